/*
 * Describes one transit route plan stored under the BusScheme table. It is filled by repeated
 * setter calls. Line names build up as a list of distinct prefixes, walk distance is summed across
 * calls, and only the first start point name is kept. The getters format these values for display,
 * joining line names with arrows and adding distance units.
 */
package com.quadenix.c85.bean;

import android.util.Log;

import com.baidu.mapapi.MKTransitRoutePlan;
import com.quadenix.c85.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="BusScheme")
public class BusScheme  {
	/**
	 * Not mapped to a column; it keeps distinct line prefixes in the order they were first seen.
	 */
	private List<String> lineNameList=new ArrayList<String>();
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="routePlan",defaultValue="")
	private MKTransitRoutePlan routePlan;
	private String dirString="→";
	@Property(column="startPointName",defaultValue="")
	private String startPointName;
	@Property(column="endPointName",defaultValue="")
	private String endPointName;
	@Property(column="walkdistance",defaultValue="")
	private int walkdistance;
	@Property(column="distance",defaultValue="")
	private String distance;
	// Keeps the part before "路" and adds it once
	public void setLineName(String lineName) {
		// For example, "3路" keeps "3".
		String lineString=lineName.split("路")[0];
		Log.d("BusScheme  lineName",lineName);
		Log.d("BusScheme",lineString);
		if (!lineNameList.contains(lineString)) {
			lineNameList.add(lineString);
		}
	}
	/**
	 * For prefixes ["3","15"] this returns "3路→15路". The break stops the arrow from being added
	 * after the last name, and an empty list gives "".
	 */
	public String getLineName() {
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < lineNameList.size(); i++) {
			sb.append(lineNameList.get(i)).append("路");
			if (i==lineNameList.size()-1) {
				break;
			}
			sb.append(dirString);
		}
		return sb.toString();
	}
	public MKTransitRoutePlan getRoutePlan() {
		return routePlan;
	}
	public void setRoutePlan(MKTransitRoutePlan routePlan) {
		this.routePlan = routePlan;
	}
	public String getStartPointName() {
		return startPointName;
	}
	public void setStartPointName(String startPointName) {
		// The first non-null value wins, and later calls are ignored.
		if (this.startPointName==null) {
			this.startPointName = startPointName;
		}
	}
	public String getEndPointName() {
		return endPointName;
	}
	public void setEndPointName(String endPointName) {
		this.endPointName = endPointName;
	}
	public String getWalkdistance() {
		return walkdistance+"米"+"";
	}
	public void setWalkdistance(int walkdistance) {
		// Adds rather than assigns. For example, calls with 200 and 150 leave 350, which
		// getWalkdistance shows as "350米".
		this.walkdistance += walkdistance;
	}
	public String getDistance() {
		// distance must be non-null numeric text, or parseDouble throws. The Tools.div result with
		// 1000 and 1 is shown followed by "公里".
		double dis=Tools.getInstance().div(Double.parseDouble(distance), 1000, 1);
		return dis+"公里"+"";
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
