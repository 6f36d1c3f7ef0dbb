/*
 * Holds one product record for the ProSec SQLite table, which the afinal library maps through the
 * @Table and @Property annotations so that each field becomes the column named in its annotation.
 * The class is a plain getter/setter bean with no logic of its own. It implements Serializable, so
 * whole instances can go through Java serialization.
 */
package com.quadenix.c85.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="ProSec")
public class ProSec implements Serializable{
    
    /**
     * id is the only int column. All other fields, including the price in yuanjia, are stored and
     * returned as text, so any numeric use must parse them first.
     */
    @Property(column = "id", defaultValue = "")
    private int id;
    
    @Property(column = "gid", defaultValue = "")
    private String gid;

    @Property(column = "flgid", defaultValue = "")
    private String flgid;
    
    @Property(column = "fengmian", defaultValue = "")
    private String fengmian;//封面
    
    @Property(column = "mingcheng", defaultValue = "")
    private String mingcheng;//名称
    
    @Property(column = "miaoshu", defaultValue = "")
    private String miaoshu;//描述
    
    @Property(column = "yuanjia", defaultValue = "")
    private String yuanjia; //原价
    
    @Property(column = "datu", defaultValue = "")
    private String datu; // 大图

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

    public String getFengmian() {
        return fengmian;
    }

    public void setFengmian(String fengmian) {
        this.fengmian = fengmian;
    }

    public String getMingcheng() {
        return mingcheng;
    }

    public void setMingcheng(String mingcheng) {
        this.mingcheng = mingcheng;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public void setMiaoshu(String miaoshu) {
        this.miaoshu = miaoshu;
    }

    public String getYuanjia() {
        return yuanjia;
    }

    public void setYuanjia(String yuanjia) {
        this.yuanjia = yuanjia;
    }

    public String getDatu() {
        return datu;
    }

    public void setDatu(String datu) {
        this.datu = datu;
    }

    /**
     * The flgid accessors sit apart from the field order, but they read and write the same column
     * as declared above.
     */
    public String getFlgid() {
        return flgid;
    }

    public void setFlgid(String flgid) {
        this.flgid = flgid;
    }

}
