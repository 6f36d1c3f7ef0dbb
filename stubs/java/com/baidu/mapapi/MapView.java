/*
 * Stand-in for the Baidu map SDK's MapView, written for this project: a ViewGroup with no tiles.
 * Its children are the map surface (0, blank), a spare slot (1, blank) and the built-in
 * ZoomControls (2); a child added with MapView.LayoutParams is placed at its GeoPoint, seen from
 * the controller's centre and zoom. Overlays are kept in a list, not drawn.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final ZoomControls zoomControls;
	private boolean drawOverlayWhenZooming;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		addView(new View(context));
		zoomControls = new ZoomControls(context);
		zoomControls.setVisibility(GONE);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setZoom(controller.zoom + 1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setZoom(controller.zoom - 1);
			}
		});
		addView(zoomControls);
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		// Only stored and never read, since no overlay is drawn, while the SDK's map uses it when
		// zooming.
		drawOverlayWhenZooming = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Blank children fill the view, the zoom controls sit at the bottom right, a point-bound child
	 * sits at its point: 256 * 2^zoom pixels to 360 degrees, the centre in the middle.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Latitude is scaled just like longitude, with none of the Mercator stretch of the SDK's
		// map, so point-bound children drift from where the SDK would place them as they move away
		// from the equator. At zoom 12 the scale is 256 * 4096 / 360E6, about 0.0029 pixels per E6
		// unit, so a point 10000 E6 units east of the centre lands 29 pixels right of the middle.
		double scale = 256 * Math.pow(2, controller.zoom) / 360E6;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int x = width / 2 + (int) ((lp.point.getLongitudeE6()
						- controller.center.getLongitudeE6()) * scale);
				int y = height / 2 - (int) ((lp.point.getLatitudeE6()
						- controller.center.getLatitudeE6()) * scale);
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (hg == Gravity.CENTER_HORIZONTAL) {
					x -= w / 2;
				} else if (hg == Gravity.RIGHT) {
					x -= w;
				}
				if (vg == Gravity.CENTER_VERTICAL) {
					y -= h / 2;
				} else if (vg == Gravity.BOTTOM) {
					y -= h;
				}
				child.layout(x, y, x + w, y + h);
			} else if (child == zoomControls) {
				child.layout(width - w, height - h, width, height);
			} else {
				child.layout(0, 0, width, height);
			}
		}
	}

	/** Places a child at a point; alignment (Gravity bits) says which side of the child touches it. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
