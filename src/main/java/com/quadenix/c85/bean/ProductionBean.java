/*
 * Maps rows of the ProductionBean SQLite table through afinal's annotations, one column per field,
 * and exposes them through getter/setter pairs with no validation or conversion. Unlike ProSec it
 * does not implement Serializable, so it cannot be passed where Java serialization is required.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="ProductionBean")
public class ProductionBean {
    
    /**
     * Besides the int id, the class keeps a separate beanId text column. The two identifiers are
     * distinct values, and a setter on one never updates the other.
     */
    @Property(column = "id", defaultValue = "")
    private int id;

    @Property(column = "gid", defaultValue = "")
    private String gid;
    
    @Property(column = "beanId", defaultValue = "")
    private String beanId;

    @Property(column = "shopid", defaultValue = "")
    private String shopid;
    
    @Property(column = "addtime", defaultValue = "")
    private String addtime;
    
    @Property(column = "mingcheng", defaultValue = "")
    private String mingcheng;
    
    /**
     * isshow and sort are kept as strings exactly as set, and nothing here parses them. Callers
     * comparing them in Java compare text, so "10".compareTo("9") is negative and "10" sorts
     * before "9".
     */
    @Property(column = "isshow", defaultValue = "")
    private String isshow;
    
    @Property(column = "sort", defaultValue = "")
    private String sort;
    
    @Property(column = "fengmian", defaultValue = "")
    private String fengmian;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMingcheng() {
        return mingcheng;
    }

    public void setMingcheng(String mingcheng) {
        this.mingcheng = mingcheng;
    }

    public String getIsshow() {
        return isshow;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFengmian() {
        return fengmian;
    }

    public void setFengmian(String fengmian) {
        this.fengmian = fengmian;
    }

    public String getBeanId() {
        return beanId;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

}
