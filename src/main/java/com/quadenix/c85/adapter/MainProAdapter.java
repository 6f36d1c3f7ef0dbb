/*
 * Binds ProductionBean items to product tiles built from main_prodution_item. A fresh tile is
 * resized to a 210x210 square scaled by the application's RATE. It then gets a cover ImageView and
 * a black 16dp name TextView added in code, and both are kept in a ViewHolder on its tag. Each
 * bind loads the cover through the shared finalBitmap when Tools.isPicture accepts the path;
 * otherwise it shows a toast and passes an empty path. The product name is set last.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ProductionBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;

import java.util.List;

public class MainProAdapter extends BaseAdapter {

	private Context context;
	private List<ProductionBean> list;
	private LayoutInflater inflater;

	private int img_width = 160;
	private int img_height = 130;
	private double rate;

	public MainProAdapter(Context context, List<ProductionBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.rate = ((AppContext) context.getApplicationContext()).RATE;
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
		final ProductionBean bean = list.get(position);
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.main_prodution_item, null);
			LinearLayout layout_bg = (LinearLayout) convertView.findViewById(R.id.pro_item_bg);

			// The existing LayoutParams are edited in place, which resizes the background before
			// the view is attached; with rate 1 it is 210 units square.
			layout_bg.getLayoutParams().width = (int) (210 * rate);
			layout_bg.getLayoutParams().height = (int) (210 * rate);

			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.pro_item_llayout);

			// Image width plus side margins is 24+160+24 = 208 base units, so at rate 1 the image
			// fits inside the 210-wide background with 2 units spare.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (img_width * rate), (int) (img_height * rate));

			lp.topMargin =  (int) (24 * rate);
			lp.leftMargin = (int) (24 * rate);
			lp.rightMargin = (int) (24 * rate);

			holder.img = new ImageView(context);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(holder.img, lp);

			LinearLayout tvlayout = (LinearLayout) convertView.findViewById(R.id.pro_item_tvlayout);
			LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tvlp.setMargins(0, (int) (6 * rate), 0, 0);
			holder.pro_item_name = new TextView(context);
			holder.pro_item_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			holder.pro_item_name.setTextColor(context.getResources().getColor(android.R.color.black));

			tvlayout.addView(holder.pro_item_name, tvlp);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// 图片路径
		if (Tools.isPicture(bean.getFengmian())) {
			((AppContext) context.getApplicationContext()).finalBitmap.display(holder.img, bean.getFengmian());
		} else {
			// The toast appears on every bind of a tile whose cover path fails the check,
			// including each time the tile scrolls back into view.
			Tools.getInstance().showTextToast(context, "图片加载失败");
			((AppContext) context.getApplicationContext()).finalBitmap.display(holder.img, "");
		}

		holder.pro_item_name.setText(bean.getMingcheng());
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView pro_item_name;// 名称
		public TextView pro_item_intro;// 介绍

	}
}
