/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay, written for this project: keeps the device
 * location it is told, and whether location and compass are on.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private boolean myLocationEnabled;
	private boolean compassEnabled;
	private Location location;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public boolean enableMyLocation() {
		// Only sets a flag: no locating starts here, unlike the SDK's overlay, which begins
		// listening for the location.
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}
}
