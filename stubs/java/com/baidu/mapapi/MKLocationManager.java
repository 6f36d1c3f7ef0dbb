/*
 * Stand-in for the Baidu map SDK's MKLocationManager, written for this project: the location comes
 * from the device's android.location.LocationManager, last known location of the network provider,
 * then of the GPS.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean gps;
	private boolean network;

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 0 turns on the GPS, 1 the network provider. */
	public boolean enableProvider(int provider) {
		if (provider == 0) {
			gps = true;
		} else {
			network = true;
		}
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners the last known location, later on the main thread; nothing if none is known. */
	void start() {
		// Reports only once per start() call, and only to the listeners added before this runs; no
		// update follows when the device moves, unlike the SDK's manager, which keeps telling its
		// listeners as the location changes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location location = null;
				if (network) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location == null && gps) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (location != null) {
					for (LocationListener listener : listeners) {
						listener.onLocationChanged(location);
					}
				}
			}
		});
	}
}
