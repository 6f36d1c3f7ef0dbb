/*
 * Describes one shop for the ShopInfo table mapped by afinal, with id, shopid, name, the yao and
 * yaoqing values, update time, coordinates, phone and sm. Every column is text except the int id,
 * and all are exposed through plain getters and setters.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="ShopInfo")
public class ShopInfo {
    
    @Property(column = "id", defaultValue = "")
    private int id;

    @Property(column = "shopid", defaultValue = "")
    private String shopid;

    @Property(column = "mingcheng", defaultValue = "")
    private String mingcheng;
    
    /**
     * yao and yaoqing are separate columns with separate accessors, so setting one leaves the
     * other unchanged.
     */
    @Property(column = "yao", defaultValue = "")
    private String yao;// 邀请码

    @Property(column = "yaoqing", defaultValue = "")
    private String yaoqing;// 邀请码

    @Property(column = "gengxin", defaultValue = "")
    private String gengxin;// 更新时间

    /**
     * Coordinates are strings, so distance or map work must parse them first. For example,
     * Double.parseDouble("116.40") gives 116.4, while an empty or non-numeric value throws
     * NumberFormatException.
     */
    @Property(column = "longitude", defaultValue = "")
    private String longitude; // 经度

    @Property(column = "latitude", defaultValue = "")
    private String latitude; // 纬度

    /**
     * ShopInfo keeps its own dianhua, separate from the one in ShopDescribe. The two live in
     * different tables, and nothing here keeps them in sync.
     */
    @Property(column = "dianhua", defaultValue = "")
    private String dianhua;

    @Property(column = "sm", defaultValue = "")
    private String sm;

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

    public String getMingcheng() {
        return mingcheng;
    }

    public void setMingcheng(String mingcheng) {
        this.mingcheng = mingcheng;
    }

    public String getGengxin() {
        return gengxin;
    }

    public void setGengxin(String gengxin) {
        this.gengxin = gengxin;
    }

    public String getYao() {
        return yao;
    }

    public void setYao(String yao) {
        this.yao = yao;
    }

    public String getYaoqing() {
        return yaoqing;
    }

    public void setYaoqing(String yaoqing) {
        this.yaoqing = yaoqing;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDianhua() {
        return dianhua;
    }

    public void setDianhua(String dianhua) {
        this.dianhua = dianhua;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

}
