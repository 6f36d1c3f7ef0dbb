/*
 * Holds one message-detail record mapped to the Message_Detail table. It is filled from JSON by
 * parseJson and read through getters. It has the same fields as Message except juli and
 * liuyanCount. xingbie gets the same "1"/"2" to "0"/"1" remap.
 */
package com.quadenix.c85.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="Message_Detail")
public class Message_Detail implements Serializable{
	
	/**
	 * Not assigned by parseJson; it is 0 on a new object.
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
	 * Keys are read in this order. The first missing key stops the copy, leaving earlier fields
	 * updated and later ones as they were.
	 */
	public void parseJson(JSONObject jsonObject){
		try {
			guid=jsonObject.getString("guid");
			phoneNumber=jsonObject.getString("phoneNumber");
			nianling=jsonObject.getString("nianling");
			// "1" becomes "0", "2" becomes "1"
			if(jsonObject.getString("xingbie").equals("1")){
				// Values other than "1" and "2" leave xingbie as it was, null on a fresh object.
				xingbie="0";
			}else if(jsonObject.getString("xingbie").equals("2")){
				xingbie="1";
			}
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
