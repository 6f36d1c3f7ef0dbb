/*
 * Stand-in for the Baidu map SDK's MKAddrInfo, written for this project: the answer type of a
 * reverse geocode. MKSearch has no address data, so it never makes one.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
