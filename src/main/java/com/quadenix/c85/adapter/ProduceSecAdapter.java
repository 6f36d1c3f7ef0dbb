/*
 * Binds ProSec items to produce_sec_item rows. Each row gets a cover image, a name, a price line
 * and a description. Images go through the finalBitmap held by the application's AppContext, not
 * through a bitmap loader owned by this adapter. Rows are reused through a ViewHolder kept in the
 * view's tag. The same text sizes are applied on every bind.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ProSec;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;

import java.util.List;

public class ProduceSecAdapter extends BaseAdapter {
	private Context context;
	private List<ProSec> data;
	private double rate;
	private LayoutInflater inflater;
	private int img_width=85;
	private int img_height=70;

	public ProduceSecAdapter(Context context, List<ProSec> data) {
		this.context = context;
		this.data = data;
		// The context's application context must be an AppContext or this cast throws. RATE is
		// read once into a double, so later changes to it are not seen by this adapter.
		this.rate=((AppContext)context.getApplicationContext()).RATE;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Goes through getItem and casts back, so it returns the same element as
		// data.get(position).
		ProSec prosec = (ProSec) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.produce_sec_item, null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.prosec_item_pic);
			holder.prosec_item_name = (TextView) convertView
					.findViewById(R.id.prosec_item_name);
			holder.prosec_item_price = (TextView) convertView
					.findViewById(R.id.prosec_item_price);
			holder.prosec_item_miaosu = (TextView) convertView
					.findViewById(R.id.prosec_item_miaosu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the path fails Tools.isPicture, a toast is shown on every bind of that row. The
		// image view is then loaded with an empty path, so a reused row does not keep the old
		// picture.
		if(Tools.isPicture(prosec.getFengmian())){
			((AppContext)context.getApplicationContext()).finalBitmap.display(holder.img,prosec.getFengmian());
		}else{
			Tools.getInstance().showTextToast(context,"图片加载失败");
			((AppContext)context.getApplicationContext()).finalBitmap.display(holder.img,"");
		}
		// Sizes are in dip, so they scale with screen density, and are reapplied each bind
		// regardless of the layout's own values.
		holder.prosec_item_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		holder.prosec_item_price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		holder.prosec_item_miaosu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		holder.prosec_item_name.setText(prosec.getMingcheng());
		// The yuanjia string resource is used as a format pattern, with getYuanjia() as its
		// argument.
		holder.prosec_item_price.setText(context.getResources().getString(R.string.yuanjia,prosec.getYuanjia()));
		holder.prosec_item_miaosu.setText(prosec.getMiaoshu());
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView prosec_item_name ;
		public TextView prosec_item_price;
		public TextView prosec_item_miaosu;
	}
}
