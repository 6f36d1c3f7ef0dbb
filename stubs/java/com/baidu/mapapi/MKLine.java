/*
 * Stand-in for the Baidu map SDK's MKLine, written for this project: one ride of a transit plan,
 * from the stop got on at to the stop got off at.
 */
package com.baidu.mapapi;

public class MKLine {
	private final String title;
	private final MKPoiInfo getOnStop;
	private final MKPoiInfo getOffStop;

	MKLine(String title, MKPoiInfo getOnStop, MKPoiInfo getOffStop) {
		this.title = title;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
