/*
 * Turns a list of OrderReserveBean reservations into list rows. Each row shows the name, table,
 * phone and reservation time, plus a status image chosen from zt. getView inflates
 * order_reserve_list_info_item only when no recycled row is passed in. The looked-up child views
 * are cached in a ViewHolder stored as the row's tag, so reused rows skip findViewById.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.OrderReserveBean;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 订餐列表
 */

public class OrderReserveListAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so getCount and getItem always reflect the caller's current
	 * list.
	 */
	private List<OrderReserveBean> list;
	private Context context;
	private FinalBitmap fbBitmap;
	public OrderReserveListAdapter(Context context,List<OrderReserveBean> list) {
		this.list=list;
		this.context=context;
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
		// The id is just the position, so it shifts when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderReserveBean orderReserveBean=list.get(position);
		ViewHolder holder;
		// A null convertView means there is no row to reuse; the holder is built once here and
		// found again through getTag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.order_reserve_list_info_item, null);
			holder=new ViewHolder();
			holder.tv_real_name=(TextView)convertView.findViewById(R.id.tv_real_name);
			holder.tv_table_num=(TextView)convertView.findViewById(R.id.tv_table_num);
			holder.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
			holder.tv_order_date=(TextView)convertView.findViewById(R.id.tv_order_date);
			holder.img_state=(ImageView)convertView.findViewById(R.id.img_state);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Resetting every field first matters for reused rows: if zt matches none of the three
		// states below, the image stays transparent instead of keeping the previous row's icon.
		holder.tv_real_name.setText("姓名:");
		holder.tv_table_num.setText("桌号:");
		holder.tv_phone.setText("预约电话:");
		holder.tv_order_date.setText("预定时间:");
		holder.img_state.setBackgroundResource(android.R.color.transparent);
		
		// Concatenation with a null field prints "null" rather than throwing.
		holder.tv_real_name.setText("姓名:"+orderReserveBean.getKhmz()+"");
		holder.tv_table_num.setText("桌号:"+orderReserveBean.getZuowei()+"");
		holder.tv_phone.setText("预约电话:"+orderReserveBean.getYddh()+"");
		holder.tv_order_date.setText("预约时间:"+orderReserveBean.getYdtime()+"");
		// zt must be non-null here; an unmatched value falls through and leaves the transparent
		// background.
		if(orderReserveBean.getZt().equals("处理中")){
			holder.img_state.setBackgroundResource(R.drawable.order_processing);
		}else if(orderReserveBean.getZt().equals("成功")){
			holder.img_state.setBackgroundResource(R.drawable.order_succeed);
		}else if(orderReserveBean.getZt().equals("失败")){
			holder.img_state.setBackgroundResource(R.drawable.order_failed);
		}
		return convertView;
	}

	
	class ViewHolder{
		TextView tv_real_name;
		TextView tv_table_num;
		TextView tv_phone;
		TextView tv_order_date;
		ImageView img_state;
	}
}
