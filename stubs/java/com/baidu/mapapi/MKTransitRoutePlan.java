/*
 * Stand-in for the Baidu map SDK's MKTransitRoutePlan, written for this project: a transit plan of
 * one line, ridden in a straight line from the start to the end; it has no walking part.
 */
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	private final GeoPoint start;
	private final MKLine line;
	private final int distance;

	MKTransitRoutePlan(GeoPoint start, MKLine line, int distance) {
		this.start = start;
		this.line = line;
		this.distance = distance;
	}

	public int getNumLines() {
		return 1;
	}

	/** The plan's one line, whatever the index. */
	public MKLine getLine(int index) {
		return line;
	}

	/** The number of walking routes: none. */
	public int getNumRoute() {
		return 0;
	}

	/** There is no walking route. */
	public MKRoute getRoute(int index) {
		return null;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	public GeoPoint getStart() {
		return start;
	}
}
