/*
 * Stand-in for the Baidu map SDK's MKRoute, written for this project: one straight-line route of a
 * plan, with its length in metres.
 */
package com.baidu.mapapi;

public class MKRoute {
	private final int distance;

	MKRoute(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}
}
