/*
 * Stand-in for the Baidu map SDK's MKGeocoderAddressComponent, written for this project: the parts
 * of an address in an MKAddrInfo.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}
