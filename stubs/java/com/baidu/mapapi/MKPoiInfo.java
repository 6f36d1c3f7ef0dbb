/*
 * Stand-in for the Baidu map SDK's MKPoiInfo, written for this project: a named place (here a stop
 * of a transit line).
 */
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
}
