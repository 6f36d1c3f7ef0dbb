/*
 * A Baidu map overlay that holds at most one marker. addLayoutItem replaces the marker, calls
 * populate so the overlay rebuilds from size and createItem, then re-anchors the popup view at the
 * marker's point.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	public MyItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the marker's bounds so that its bottom center sits on the item's
		// point.
		super(boundCenterBottom(defaultMarker));
	}

	/** 覆盖物链表 */
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	Context context;
	View popView;
	MapView mapView;

	public MyItemizedOverlay(Drawable defaultMarker, Context context, MapView mapview, View pview) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.mapView = mapview;
		popView = pview;

	}

	/**
	 * Needs at least one item, because it reads overlayItems.get(0). With the one-argument
	 * constructor popView is null and nothing happens.
	 */
	public void addPopView() {
		// 更新Popupoverlay
		if (popView != null) {
			// Removing first keeps the popup from being added twice when the marker changes.
			mapView.removeView(popView);
			// 81: 底部居中对齐
			mapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, overlayItems.get(0).getPoint(), 81));
		}
	}

	public void removiPopView(View v) {
		mapView.removeView(v);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		super.draw(canvas, mapView, shadow);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return super.onTouchEvent(event, mapView);
	}

	protected OverlayItem createItem(int i) {

		return overlayItems.get(i);
	}

	@Override
	public int size() {

		return overlayItems.size();
	}

	public void addLayoutItem(OverlayItem overlayItem) {
		// Clearing first keeps the list at exactly one item. populate has to run after the list
		// changes, because it reads size and createItem.
		overlayItems.clear();
		overlayItems.add(overlayItem);
		this.populate();
		this.addPopView();
	}

}
