/*
 * Stand-in for the Baidu map SDK's MapController, written for this project: keeps the centre and
 * zoom of a MapView, which places its point-bound children by them.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.requestLayout();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayout();
	}

	/** No animation: the centre moves at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
