/*
 * afinal table bean for one order: an int id plus order fields that are all held as strings.
 * Nothing here parses or validates them, so whatever fills the bean sets each field through its
 * setter.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 订单，映射到 OrderList 表。
 */
@Table(name="OrderList")
public class OrderList {
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="order_title",defaultValue="")
	private String order_title;
	@Property(column="order_number",defaultValue="")
	private String order_number;
	/**
	 * Money is text; parse it before arithmetic and prefer Tools.add or Tools.mul. Plain doubles
	 * give results like 0.1 + 0.2 = 0.30000000000000004.
	 */
	@Property(column="order_money",defaultValue="")
	private String order_money;
	/**
	 * Dates are text, so string order matches time order only for zero-padded formats; use
	 * Tools.compareDate otherwise.
	 */
	@Property(column="order_date",defaultValue="")
	private String order_date;
	@Property(column="order_count",defaultValue="")
	private String order_count;
	@Property(column="order_imagePath",defaultValue="")
	private String order_imagePath;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrder_title() {
		return order_title;
	}
	public void setOrder_title(String order_title) {
		this.order_title = order_title;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getOrder_money() {
		return order_money;
	}
	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}
	public String getOrder_date() {
		return order_date;
	}
	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}
	public String getOrder_count() {
		return order_count;
	}
	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}
	public String getOrder_imagePath() {
		return order_imagePath;
	}
	public void setOrder_imagePath(String order_imagePath) {
		this.order_imagePath = order_imagePath;
	}
}
