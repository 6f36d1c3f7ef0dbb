/*
 * Binds BusScheme transit options to rows of map_listview_item. Each row shows the line name and
 * four texts filled from string resources: total distance, walking distance, start point and end
 * point. Row views are looked up once and kept in a ViewHolder on the row's tag. Every bind
 * rewrites all five text views from the scheme at that position.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.BusScheme;

import java.util.List;

public class MapPopwindowAdapter extends BaseAdapter {

	private Context context;
	private List<BusScheme> busSchemes;
	private int resId;

	/**
	 * The list is held directly, so getCount and getView follow later changes to the caller's
	 * list.
	 */
	public MapPopwindowAdapter(Context context, List<BusScheme> busSchemes, int resId) {
		this.context = context;
		this.busSchemes = busSchemes;

		this.resId = resId;
	}

	@Override
	public int getCount() {
		return busSchemes.size();
	}

	@Override
	public Object getItem(int position) {
		return busSchemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated with a null parent only when no recycled view is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.map_listview_item, null);
			holder = new ViewHolder();

			holder.map_lineName = (TextView) convertView.findViewById(R.id.map_lineName);
			holder.map_all_distance = (TextView) convertView.findViewById(R.id.map_all_distance);
			holder.map_walk_distance = (TextView) convertView.findViewById(R.id.map_walk_distance);
			holder.map_start_lineName = (TextView) convertView.findViewById(R.id.map_start_lineName);
			holder.map_end_lineName = (TextView) convertView.findViewById(R.id.map_end_lineName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusScheme busScheme = busSchemes.get(position);
		
		holder.map_lineName.setText(busScheme.getLineName());
		// Each value is passed as a format argument to its string resource, which supplies the
		// surrounding label.
		holder.map_all_distance.setText(context.getResources().getString(R.string.all_distance, busScheme.getDistance()));
		holder.map_walk_distance.setText(context.getResources().getString(R.string.walk_distance, busScheme.getWalkdistance()));
		holder.map_start_lineName.setText(context.getResources().getString(R.string.start_lineName, busScheme.getStartPointName()));
		holder.map_end_lineName.setText(context.getResources().getString(R.string.end_lineName, busScheme.getEndPointName()));

		return convertView;
	}

	class ViewHolder {
		TextView map_lineName;
		TextView map_all_distance;
		TextView map_walk_distance;
		TextView map_start_lineName;
		TextView map_end_lineName;

	}

}
