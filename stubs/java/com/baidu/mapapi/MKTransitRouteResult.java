/*
 * Stand-in for the Baidu map SDK's MKTransitRouteResult, written for this project: the answer of a
 * transit search, one plan.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public int getNumPlan() {
		return 1;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plan;
	}
}
