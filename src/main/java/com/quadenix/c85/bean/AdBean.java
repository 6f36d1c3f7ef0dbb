/*
 * Describes one carousel ad as an afinal FinalDb table row and turns the ad list reply into beans.
 * Each column follows its @Property annotation. parseJson fills only shopid, tupian and url and
 * leaves id at 0.
 */
package com.quadenix.c85.bean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告（首页顶部轮播图），映射到 AdBean 表，按 shopid 缓存。
 */
@Table(name="AdBean")
public class AdBean {
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="shopid",defaultValue="")
	private String shopid;
	@Property(column="tupian",defaultValue="")
	private String tupian;// 图片地址
	@Property(column="url",defaultValue="")
	private String url;// 点击打开的链接

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getTupian() {
		return tupian;
	}
	public void setTupian(String tupian) {
		this.tupian = tupian;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 解析 GetAdsList 的返回：list 中每项一个 AdBean，shopid 取参数。
	 */
	public static List<AdBean> parseJson(String json, String shopid) throws JSONException {
		List<AdBean> list = new ArrayList<AdBean>();
		// getJSONArray throws JSONException when the reply has no list array, so the caller gets
		// an exception rather than an empty list.
		JSONArray array = new JSONObject(json).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AdBean bean = new AdBean();
			// All beans from one reply carry the same shopid, so cached rows can later be selected
			// per shop.
			bean.setShopid(shopid);
			// optString yields "" for a missing key, so an incomplete entry still produces a bean
			// rather than failing the whole list.
			bean.setTupian(obj.optString("tupian"));
			bean.setUrl(obj.optString("url"));
			list.add(bean);
		}
		return list;
	}
}
