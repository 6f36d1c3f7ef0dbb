/*
 * Shows the shopping-cart rows: title, number, price, count and image. Deleting a row or changing
 * its count edits shared cart state. The context must be a ShopCart, whose count_money, tv_money
 * and listView are read and updated directly. Deleting asks for confirmation, subtracts that
 * line's cost from count_money and removes the entry from the static AppContext.carlist by row
 * position. Rows themselves are drawn from list, so the two must line up index by index. The count
 * button opens a ShopcartDialog, and a background thread keeps redrawing the list, total and count
 * while that dialog is open.
 */
package com.quadenix.c85.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopCarBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.ShopCart;
import com.quadenix.c85.widget.ShopcartDialog;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShopCarAdapter extends BaseAdapter {
	private List<ShopCarBean> list;
	private Context context;
	private FinalBitmap fbBitmap;
	public ShopCarAdapter(Context context,List<ShopCarBean> list) {
		this.list=list;
		this.context=context;
		// Each adapter gets its own FinalBitmap, used for every row image.
		fbBitmap=FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShopCarBean carInfo=list.get(position);
		final ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.shopcar_item, null);
			holder=new ViewHolder();
			holder.tv_title=(TextView)convertView.findViewById(R.id.shopcar_item_title);
			holder.tv_number=(TextView)convertView.findViewById(R.id.shopcar_item_number);
			holder.tv_money=(TextView)convertView.findViewById(R.id.shopcar_item_money);
			holder.btn_count=(Button)convertView.findViewById(R.id.shopcar_item_count);
			holder.btn_delete=(Button)convertView.findViewById(R.id.shopcar_item_delete);
			holder.iv=(ImageView)convertView.findViewById(R.id.shopcar_item_image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tv_title.setText(carInfo.getPro_title());
		holder.tv_number.setText(carInfo.getPro_number());
		holder.tv_money.setText("¥"+carInfo.getPro_money());
		// The count is converted to text so setText takes it as a string, not as a resource id.
		holder.btn_count.setText(String.valueOf(carInfo.getPro_count()));
		// Reapplied on every bind, so the loading drawable is the image shown when a load fails.
		fbBitmap.configLoadfailImage(R.drawable.loading);
		// Paths that fail Tools.isPicture trigger a toast and an empty-path load, which clears a
		// reused row's previous image.
		if(Tools.isPicture(carInfo.getPro_imagePath())){
			fbBitmap.display(holder.iv, carInfo.getPro_imagePath());
		}else{
			Tools.getInstance().showTextToast(context,"图片加载失败");
			fbBitmap.display(holder.iv, "");
		}
		// A new listener is attached each bind, so the captured position always matches the row
		// currently shown.
		holder.btn_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog dialog=new AlertDialog.Builder(context).setTitle("是否删除")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The new total comes from Tools.sub applied to count_money and Tools.mul
						// of the entry's price and count, then Tools.round to
						// AppContext.precision. It reads AppContext.carlist at position, not
						// carInfo. getPro_money must parse as a double or parseDouble throws.
						double money=Tools.round(Tools.sub(((ShopCart)context).count_money,Tools.mul(
								Double.parseDouble(AppContext.carlist.get(position).getPro_money()), Double.parseDouble(String.valueOf(AppContext.carlist.get(position).getPro_count())))), AppContext.precision);
						((ShopCart)context).count_money=money;
						((ShopCart)context).tv_money.setText("¥"+String.valueOf(money));
						// Removal comes after the total is updated, because the calculation above
						// still reads the entry at this position.
						AppContext.carlist.remove(position);
						// Rebinds every row, so each listener's captured position is refreshed
						// after indices shift.
						ShopCarAdapter.this.notifyDataSetChanged();
						dialog.dismiss();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				// The window exists once create() has run, so its alpha can be set before show();
				// 0.8 makes the dialog partly transparent.
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.8f;
				window.setAttributes(lp);
				dialog.show();
			}
		});
		holder.btn_count.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog receives the count button and row position, so it can act on this
				// row's count directly.
				final ShopcartDialog shopcartDialog=new ShopcartDialog(context,holder.btn_count,position);
				shopcartDialog.show();
				// Keep redrawing the list, the total and the count while the dialog may change quantities
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Polls about every 100 ms until the dialog closes. postInvalidate is used
						// because these redraws run off the UI thread.
						while(!Thread.currentThread().isInterrupted() && shopcartDialog.isShowing()){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								// Restoring the interrupt flag lets the loop condition end the
								// thread after one more redraw.
								Thread.currentThread().interrupt();
							}
							((ShopCart)context).listView.postInvalidate();
							((ShopCart)context).tv_money.postInvalidate();
							holder.btn_count.postInvalidate();
						}
					}
				}).start();
			}
		});
		return convertView;
	}
	/**
	 * Caches one cart row's child views so a reused row skips findViewById.
	 */
	class ViewHolder{
		TextView tv_title;
		TextView tv_number;
		TextView tv_money;
		Button btn_count;
		Button btn_delete;
		ImageView iv;
	}

}
