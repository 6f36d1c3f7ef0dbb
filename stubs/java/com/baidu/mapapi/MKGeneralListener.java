/*
 * Stand-in for the Baidu map SDK's MKGeneralListener, written for this project: the listener given
 * to BMapManager.init. This stand-in has no network and no key check, so nothing calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
