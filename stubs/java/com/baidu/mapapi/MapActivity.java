/*
 * Stand-in for the Baidu map SDK's MapActivity, written for this project: a plain Activity that a
 * screen holding a MapView extends.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Nothing to set up: the MapView draws no tiles. */
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
