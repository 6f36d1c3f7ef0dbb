/*
 * Stand-in for the Baidu map SDK's LocationListener, written for this project: told the device's
 * location by MKLocationManager, on the main thread.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
