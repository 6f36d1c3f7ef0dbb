/*
 * Stand-in for the Baidu map SDK's Overlay, written for this project: the base of what a MapView
 * keeps in getOverlays(). The map draws no tiles, so it draws no overlay either.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
