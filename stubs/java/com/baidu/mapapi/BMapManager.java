/*
 * Stand-in for the Baidu map SDK's BMapManager, written for this project: holds the location
 * manager. There is no map engine, key check or network behind it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/** Nothing to set up; the listener is never called. */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/** Gives the location listeners the device's last known location. */
	public boolean start() {
		locationManager.start();
		return true;
	}

	/** Nothing runs between start and stop. */
	public boolean stop() {
		return true;
	}
}
