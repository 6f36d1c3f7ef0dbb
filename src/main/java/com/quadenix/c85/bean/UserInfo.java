/*
 * Holds the logged-in user's profile in memory and is not stored in the database. parseJson copies
 * the login reply's flat JSON keys onto these fields, and the setters let edited values change
 * locally. latitude and longitude can only be set: they have no getters and parseJson does not
 * touch them.
 */
package com.quadenix.c85.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户的信息（不存库），由 UserLogin 的返回填充。
 */
public class UserInfo {
	/**
	 * Every field starts as "", so getters return "" rather than null until something else is
	 * assigned.
	 */
	private String userid = "";
	private String username = "";// 手机号
	private String realname = "";
	private String nickname = "";
	private String birthday = "";
	private String sex = "";// "男"/"女"
	private String email = "";
	private String photo = "";// 头像地址
	private String yaoqing = "";// 自己的邀请码
	private String latitude = "";
	private String longitude = "";

	/**
	 * 解析 UserLogin 返回的整段 JSON，缺少的键为 ""。
	 */
	public void parseJson(String json) {
		try {
			// If the text is not a JSON object, the exception is printed and every field keeps its
			// previous value.
			JSONObject jso = new JSONObject(json);
			// Each assignment overwrites the field, so a key missing from a later reply blanks a
			// value that an earlier parse had filled.
			userid = jso.optString("userid");
			username = jso.optString("shouji");
			realname = jso.optString("xingming");
			nickname = jso.optString("nicheng");
			birthday = jso.optString("csrq");
			sex = jso.optString("xingbie");
			email = jso.optString("youxiang");
			photo = jso.optString("touxiang");
			yaoqing = jso.optString("yaoqing");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhoto() {
		return photo;
	}
	public String getYaoqing() {
		return yaoqing;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
