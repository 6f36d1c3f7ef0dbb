/*
 * Stand-in for the Baidu map SDK's MKSearch, written for this project: no real routing. A walking,
 * driving or transit search answers one plan going in a straight line from start to end, its
 * length the great-circle distance between them; the cities are not needed. A search missing a
 * point, and every reverse geocode (there is no address data), answer an error. Answers go to the
 * listener on the main thread.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private static final int ERROR = 1;
	private static final double EARTH_RADIUS = 6371000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** The one plan is the same under every policy. */
	public int setTransitPolicy(int policy) {
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (start.pt == null || end.pt == null) {
					listener.onGetWalkingRouteResult(null, ERROR);
				} else {
					listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start,
							new MKRoutePlan(new MKRoute(distance(start.pt, end.pt)))), 0);
				}
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity,
			final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (start.pt == null || end.pt == null) {
					listener.onGetDrivingRouteResult(null, ERROR);
				} else {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start,
							new MKRoutePlan(new MKRoute(distance(start.pt, end.pt)))), 0);
				}
			}
		});
		return 0;
	}

	/** The plan's one line is "直线路" (the straight line), from stop "起点" to stop "终点". */
	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (start.pt == null || end.pt == null) {
					listener.onGetTransitRouteResult(null, ERROR);
				} else {
					MKPoiInfo on = new MKPoiInfo();
					on.name = "起点";
					MKPoiInfo off = new MKPoiInfo();
					off.name = "终点";
					listener.onGetTransitRouteResult(new MKTransitRouteResult(
							new MKTransitRoutePlan(start.pt, new MKLine("直线路", on, off),
									distance(start.pt, end.pt))), 0);
				}
			}
		});
		return 0;
	}

	public int reverseGeocode(GeoPoint point) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(null, ERROR);
			}
		});
		return 0;
	}

	/** Great-circle distance in metres (haversine). */
	private static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
	}
}
