/*
 * Represents one shopping-cart row in the ShopCarBean table mapped by afinal, holding a product's
 * title, number, money, count and image path as text alongside an int id.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="ShopCarBean")
public class ShopCarBean {
    
    @Property(column = "id", defaultValue = "")
    private int id;
    
    @Property(column = "pro_title", defaultValue = "")
    private String pro_title;
    
    /**
     * pro_number, pro_money and pro_count are all strings. A line total such as money "2.5" times
     * count "4" = 10.0 needs both parsed first, and nothing here checks that they are numeric.
     */
    @Property(column = "pro_number", defaultValue = "")
    private String pro_number;
    
    @Property(column = "pro_money", defaultValue = "")
    private String pro_money;
    
    @Property(column = "pro_count", defaultValue = "")
    private String pro_count;
    
    /**
     * pro_imagePath is stored as given, and this class never checks that the path exists.
     */
    @Property(column = "pro_imagePath", defaultValue = "")
    private String pro_imagePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPro_title() {
        return pro_title;
    }

    public void setPro_title(String pro_title) {
        this.pro_title = pro_title;
    }

    public String getPro_number() {
        return pro_number;
    }

    public void setPro_number(String pro_number) {
        this.pro_number = pro_number;
    }

    public String getPro_money() {
        return pro_money;
    }

    public void setPro_money(String pro_money) {
        this.pro_money = pro_money;
    }

    public String getPro_count() {
        return pro_count;
    }

    public void setPro_count(String pro_count) {
        this.pro_count = pro_count;
    }

    public String getPro_imagePath() {
        return pro_imagePath;
    }

    public void setPro_imagePath(String pro_imagePath) {
        this.pro_imagePath = pro_imagePath;
    }

}
