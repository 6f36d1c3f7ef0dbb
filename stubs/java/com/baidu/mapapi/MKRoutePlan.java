/*
 * Stand-in for the Baidu map SDK's MKRoutePlan, written for this project: a walking or driving plan
 * of one route.
 */
package com.baidu.mapapi;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	/** The plan's one route, whatever the index. */
	public MKRoute getRoute(int index) {
		return route;
	}
}
