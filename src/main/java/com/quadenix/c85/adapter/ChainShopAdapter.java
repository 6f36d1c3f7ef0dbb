/*
 * Binds a list of ShopInfo rows to a list view and recycles row views through a ViewHolder kept in
 * each view's tag. A row shows its section letter only when its name's first letter differs from
 * the row above. Grouping therefore works only when the list is ordered by that letter; otherwise
 * a letter header repeats.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.tools.PinyinUtils;

import java.util.List;

/**
 * 分店列表: one row per shop, positions equal list indexes. The first shop of each initial shows
 * that letter above its name.
 */
public class ChainShopAdapter extends BaseAdapter {
	private List<ShopInfo> list;
	private LayoutInflater mInflater;

	public ChainShopAdapter(Context context, List<ShopInfo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// Inflated with a null parent, so the layout params declared on the row's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.chainshop_list_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.chainshop_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String mingcheng = list.get(position).getMingcheng();
		holder.name.setText(mingcheng);
		// 首字母与上一家不同时显示字母
		String letter = PinyinUtils.getFirstLetter(mingcheng);
		// Position 0 compares against null, so the first row always shows its letter.
		String previous = position > 0 ? PinyinUtils.getFirstLetter(list.get(position - 1).getMingcheng()) : null;
		// Both branches set visibility because a recycled row may still carry the previous row's
		// GONE or VISIBLE state.
		if (letter.equals(previous)) {
			holder.alpha.setVisibility(View.GONE);
		} else {
			holder.alpha.setText(letter);
			holder.alpha.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView alpha;
		TextView name;
	}
}
