/*
 * Binds MainNewsBean items to rows of main_discount_item, each with a title, a subtitle and an
 * image added in code to discount_item_lin. The image's on-screen size is the 460x215 base
 * multiplied by the application's RATE. The load request to the shared finalBitmap passes the base
 * size.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.MainNewsBean;
import com.quadenix.c85.manager.AppContext;

import java.util.List;

public class MainNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<MainNewsBean> list;
	private LayoutInflater mInflater;
	private int IMAGE_WIDTH = 460;
	private int IMAGE_HEIGHT = 215;
	private double rate;

	public MainNewsAdapter(Context context, List<MainNewsBean> list) {
		mContext = context;
		this.list = list;
		
		rate = ((AppContext) mContext.getApplicationContext()).RATE;
		
		mInflater = LayoutInflater.from(mContext);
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
		ViewHolder holder;
		final MainNewsBean bean = list.get(position);
		// The ImageView is created and added only for a fresh row, so a recycled row never gets a
		// second image.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_discount_item, null);
			LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.discount_item_lin);
			holder.img = new ImageView(mContext);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			// With rate 0.75 the image box is 345x161, because each product is truncated to an
			// int.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (IMAGE_WIDTH * rate), (int) (IMAGE_HEIGHT * rate));

			lin.addView(holder.img, params);
			holder.tv_title = (TextView) convertView.findViewById(R.id.discount_item_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.discount_item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图片路径
		((AppContext) mContext.getApplicationContext()).finalBitmap.display(holder.img, bean.getImg(),IMAGE_WIDTH,IMAGE_HEIGHT);
		// Title and subtitle are set on every bind because recycled rows still carry the previous
		// item's text.
		holder.tv_title.setText(bean.getTitle());
		holder.tv_content.setText(bean.getSubtitle());

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv_title;
		TextView tv_content;
	}
}
