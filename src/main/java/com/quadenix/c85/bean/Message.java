/*
 * Holds one message record mapped to the Message table, filled from a JSON object by parseJson and
 * read through getters only. parseJson copies each key as a string and remaps xingbie from "1"/"2"
 * to "0"/"1". It implements Serializable, so instances can be passed whole where serialization is
 * used.
 */
package com.quadenix.c85.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="Message")
public class Message implements Serializable{
	
	/**
	 * parseJson never sets id, so it stays 0 unless assigned another way.
	 */
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="guid",defaultValue="")
	private String guid;
	@Property(column="phoneNumber",defaultValue="")
	private  String phoneNumber;
	@Property(column="nianling",defaultValue="")
	private String nianling;
	@Property(column="xingbie",defaultValue="")
	private String xingbie;
	@Property(column="juli",defaultValue="")
	private String juli;
	@Property(column="liuyanCount",defaultValue="")
	private String liuyanCount;
	@Property(column="content",defaultValue="")
	private String content;
	@Property(column="addTime",defaultValue="")
	private String addTime;
	@Property(column="pictureBig",defaultValue="")
	private String pictureBig;
	@Property(column="pictureSmall",defaultValue="")
	private String pictureSmall;
	@Property(column="touxiang",defaultValue="")
	private  String touxiang;
	@Property(column="nicheng",defaultValue="")
	private String nicheng;
	
	public int getId() {
    	return id;
    }
	public String getGuid() {
    	return guid;
    }
	public String getPhoneNumber() {
    	return phoneNumber;
    }
	public String getNianling() {
    	return nianling;
    }
	public String getXingbie() {
		return xingbie;
	}
	public String getJuli() {
    	return juli;
    }
	public String getLiuyanCount() {
    	return liuyanCount;
    }
	public String getContent() {
    	return content;
    }
	public String getAddTime() {
    	return addTime;
    }
	public String getPictureBig() {
	    return pictureBig;
    }
	public String getPictureSmall() {
    	return pictureSmall;
    }
	public String getTouxiang() {
    	return touxiang;
    }
	public String getNicheng() {
    	return nicheng;
    }
	
	/**
	 * getString throws JSONException for a missing key. Fields assigned before that key keep their
	 * new values, and the rest keep whatever they held before.
	 */
	public void parseJson(JSONObject jsonObject){
		try {
			guid=jsonObject.getString("guid");
			phoneNumber=jsonObject.getString("phoneNumber");
			nianling=jsonObject.getString("nianling");
			// "1" becomes "0", "2" becomes "1"
			if(jsonObject.getString("xingbie").equals("1")){
				xingbie="0";
			}else if(jsonObject.getString("xingbie").equals("2")){
				xingbie="1";
			}
			// juli and liuyanCount are stored as strings, exactly as the JSON gives them.
			juli=jsonObject.getString("juli");
			liuyanCount=jsonObject.getString("liuyanCount");
			content=jsonObject.getString("content");
			addTime=jsonObject.getString("addTime");
			pictureBig=jsonObject.getString("pictureBig");
			pictureSmall=jsonObject.getString("pictureSmall");
			touxiang=jsonObject.getString("touxiang");
			nicheng=jsonObject.getString("nicheng");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
}
