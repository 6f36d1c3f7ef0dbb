/*
 * Holds one record for a shop and user pair in the VipBean table mapped by afinal, and fills
 * itself from a JSON string in parseJson. The caller supplies shopid and userid, which are set
 * before parsing begins. The remaining fields come from the JSON keys of the same names. jifen is
 * read as an int and rmb and money as doubles, while everything else stays text.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapped to table VipBean. id, jifen, rmb and money are numeric columns; the rest are text.
 */
@Table(name="VipBean")
public class VipBean {
    
    @Property(column = "id", defaultValue = "")
    private int id;
    
    @Property(column = "shopid", defaultValue = "")
    private String shopid;
    
    @Property(column = "userid", defaultValue = "")
    private String userid;
    
    @Property(column = "hyid", defaultValue = "")
    private String hyid;
    
    @Property(column = "dengji", defaultValue = "")
    private String dengji;
    
    @Property(column = "djmc", defaultValue = "")
    private String djmc;
    
    @Property(column = "kahao", defaultValue = "")
    private String kahao;
    
    @Property(column = "kazm", defaultValue = "")
    private String kazm;
    
    @Property(column = "kabm", defaultValue = "")
    private String kabm;
    
    @Property(column = "zhekou", defaultValue = "")
    private String zhekou;
    
    @Property(column = "shuoming", defaultValue = "")
    private String shuoming;
    
    /**
     * As Java primitives, jifen defaults to 0 and rmb and money to 0.0. An unparsed bean therefore
     * cannot be told apart from one whose values really are zero.
     */
    @Property(column = "jifen", defaultValue = "")
    private int jifen;
    
    @Property(column = "rmb", defaultValue = "")
    private double rmb;
    
    @Property(column = "money", defaultValue = "")
    private double money;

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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHyid() {
        return hyid;
    }

    public void setHyid(String hyid) {
        this.hyid = hyid;
    }

    public String getDengji() {
        return dengji;
    }

    public void setDengji(String dengji) {
        this.dengji = dengji;
    }

    public String getDjmc() {
        return djmc;
    }

    public void setDjmc(String djmc) {
        this.djmc = djmc;
    }

    public String getKahao() {
        return kahao;
    }

    public void setKahao(String kahao) {
        this.kahao = kahao;
    }

    public String getKazm() {
        return kazm;
    }

    public void setKazm(String kazm) {
        this.kazm = kazm;
    }

    public String getKabm() {
        return kabm;
    }

    public void setKabm(String kabm) {
        this.kabm = kabm;
    }

    public String getZhekou() {
        return zhekou;
    }

    public void setZhekou(String zhekou) {
        this.zhekou = zhekou;
    }

    public String getShuoming() {
        return shuoming;
    }

    public void setShuoming(String shuoming) {
        this.shuoming = shuoming;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public double getRmb() {
        return rmb;
    }

    public void setRmb(double rmb) {
        this.rmb = rmb;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    /**
     * Fills this instance in place rather than returning a new one, so calling it again on the
     * same object overwrites fields read before. shopid and userid are always replaced, even when
     * the JSON turns out to be invalid.
     */
    public void parseJson(String json,String shopid,String userid) {
        this.shopid = shopid;
        this.userid = userid;
        
        try {
            
            // Invalid JSON text throws here, leaving every JSON-sourced field with whatever value
            // it held before the call.
            JSONObject jso = new JSONObject(json);
            
            this.hyid = jso.getString("hyid");
            this.dengji = jso.getString("dengji");
            this.djmc = jso.getString("djmc");
            this.kahao = jso.getString("kahao");
            this.kazm = jso.getString("kazm");
            this.kabm = jso.getString("kabm");
            this.zhekou = jso.getString("zhekou");
            this.shuoming = jso.getString("shuoming");
            // getInt and getDouble coerce numeric strings, so "120" gives 120 and "9.5" gives 9.5.
            // getInt truncates a fractional value, turning 3.7 into 3, and a non-numeric value
            // throws.
            this.jifen = jso.getInt("jifen");
            this.rmb = jso.getDouble("rmb");
            this.money = jso.getDouble("money");
            
        } catch (JSONException e) {
            // A missing key or bad type stops the remaining reads. Fields assigned earlier in the
            // block keep their new values, and the exception is only printed.
            e.printStackTrace();
        }
        
    }

}
