/*
 * Plain afinal table bean for one coupon. Each private field is stored under the column named in
 * its @Property annotation and is read or written through its getter and setter. shopid and userid
 * let cached coupons be selected per shop and per user.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 优惠券，映射到 CouponBean 表，按 shopid 和 userid 缓存。
 */
@Table(name="CouponBean")
public class CouponBean {
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="name",defaultValue="")
	private String name;
	@Property(column="qid",defaultValue="")
	private String qid;// 服务器字段 gid
	/**
	 * begintime and end_time are plain strings, so date comparisons must parse them first, for
	 * example with Tools.compareDate and the matching pattern.
	 */
	@Property(column="begintime",defaultValue="")
	private String begintime;
	@Property(column="end_time",defaultValue="")
	private String end_time;// 服务器字段 endtime
	/**
	 * state is text, so compare it against "1", not the int 1.
	 */
	@Property(column="state",defaultValue="")
	private String state;// 1 未使用 2 已使用 3 已过期
	@Property(column="img",defaultValue="")
	private String img;
	@Property(column="contentimg",defaultValue="")
	private String contentimg;
	@Property(column="shopid",defaultValue="")
	private String shopid;
	@Property(column="userid",defaultValue="")
	private String userid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getContentimg() {
		return contentimg;
	}
	public void setContentimg(String contentimg) {
		this.contentimg = contentimg;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
