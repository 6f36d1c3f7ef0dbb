/*
 * Stand-in for the Baidu map SDK's MKPlanNode, written for this project: one end of a route
 * search.
 */
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}
