/*
 * Binds OrderList entries to rows of order_list_info_item, showing title, order number, amount,
 * date, count and a product image. Unlike the other adapters here, it creates its own FinalBitmap
 * from the given context instead of using the application's shared instance.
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
import com.quadenix.c85.bean.OrderList;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderList> list;
	private Context context;
	private FinalBitmap fbBitmap;

	public OrderListAdapter(Context context, List<OrderList> list) {
		this.list = list;
		this.context = context;
		this.fbBitmap = FinalBitmap.create(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderList listInfo = list.get(position);
		ViewHolder vh = null;

		// Views are looked up only for a fresh row and are reused from the tag afterwards.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_info_item, null);
			vh = new ViewHolder();
			vh.tv_title = (TextView) convertView.findViewById(R.id.order_item_title);
			vh.tv_date = (TextView) convertView.findViewById(R.id.order_item_date);
			vh.tv_number = (TextView) convertView.findViewById(R.id.order_item_orderNum);
			vh.tv_money = (TextView) convertView.findViewById(R.id.order_item_money);
			vh.tv_count = (TextView) convertView.findViewById(R.id.order_item_count);
			vh.iv = (ImageView) convertView.findViewById(R.id.order_item_image);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.tv_title.setText(listInfo.getOrder_title());
		vh.tv_number.setText(listInfo.getOrder_number());
		// The amount is shown as given with a ¥ prefix; no rounding or number formatting is
		// applied.
		vh.tv_money.setText("¥" + listInfo.getOrder_money());
		vh.tv_date.setText(listInfo.getOrder_date());
		// The count is already text; String.valueOf shows a missing count as "null".
		vh.tv_count.setText(String.valueOf(listInfo.getOrder_count()));
		// The fallback image is set before every display call, so a failed load shows the launcher
		// icon.
		fbBitmap.configLoadfailImage(R.drawable.ic_launcher);
		fbBitmap.display(vh.iv, listInfo.getOrder_imagePath());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_date;
		TextView tv_number;
		TextView tv_money;
		TextView tv_count;
		ImageView iv;

	}
}
