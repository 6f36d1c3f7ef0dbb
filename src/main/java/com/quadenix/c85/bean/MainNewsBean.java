package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * News item mapped to the MainNewsBean table. Fields other than id are public and also have
 * getters and setters, so both access paths see the same value.
 */
@Table(name="MainNewsBean")
public class MainNewsBean {
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="img",defaultValue="")
	public String img;
	@Property(column="shopid",defaultValue="")
	public String shopid;
	@Property(column="title",defaultValue="")
	public String title;
	@Property(column="contentimg",defaultValue="")
	public String contentimg;
	@Property(column="subtitle",defaultValue="")
	public String subtitle;
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	/**
	 * id maps to the "id" column. Every column is declared with defaultValue "".
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContentimg() {
		return contentimg;
	}
	public void setContentimg(String contentimg) {
		this.contentimg = contentimg;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
