/*
 * Holds one table reservation mapped to the OrderReserveBean table, as plain fields with getters
 * and setters. OrderReserveListAdapter reads khmz, zuowei, yddh, ydtime and zt to build its rows.
 * It picks the status icon only when zt equals "处理中", "成功" or "失败".
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="OrderReserveBean")
public class OrderReserveBean {
	/**
	 * The only non-string field, and it defaults to 0.
	 */
	@Property(column="id",defaultValue="")
	private int id;
	@Property(column="ddid",defaultValue="")
	private String ddid;
	@Property(column="beizhu",defaultValue="")
	private String beizhu;
	@Property(column="shopid",defaultValue="")
	private String shopid;
	@Property(column="yhid",defaultValue="")
	private String yhid;
	@Property(column="khmz",defaultValue="")
	private String khmz;
	@Property(column="yddh",defaultValue="")
	private String yddh;
	@Property(column="renshu",defaultValue="")
	private String renshu;
	/**
	 * Stored as free text and shown unchanged by the list adapter.
	 */
	@Property(column="ydtime",defaultValue="")
	private String ydtime;
	/**
	 * OrderReserveListAdapter calls equals on this value, so it must be non-null when the row is
	 * drawn.
	 */
	@Property(column="zt",defaultValue="")
	private String zt;
	@Property(column="addtime",defaultValue="")
	private String addtime;
	@Property(column="zuowei",defaultValue="")
	private String zuowei;
	
	public String getDdid() {
		return ddid;
	}
	public void setDdid(String ddid) {
		this.ddid = ddid;
	}
	public String getBeizhu() {
		return beizhu;
	}
	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getYhid() {
		return yhid;
	}
	public void setYhid(String yhid) {
		this.yhid = yhid;
	}
	public String getKhmz() {
		return khmz;
	}
	public void setKhmz(String khmz) {
		this.khmz = khmz;
	}
	public String getYddh() {
		return yddh;
	}
	public void setYddh(String yddh) {
		this.yddh = yddh;
	}
	public String getRenshu() {
		return renshu;
	}
	public void setRenshu(String renshu) {
		this.renshu = renshu;
	}
	public String getYdtime() {
		return ydtime;
	}
	public void setYdtime(String ydtime) {
		this.ydtime = ydtime;
	}
	/**
	 * An unmatched value shows no status icon in the list.
	 */
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getZuowei() {
		return zuowei;
	}
	public void setZuowei(String zuowei) {
		this.zuowei = zuowei;
	}
}
