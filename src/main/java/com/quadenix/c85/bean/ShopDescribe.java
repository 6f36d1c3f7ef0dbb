/*
 * Holds a shop's descriptive details for the ShopDescribe table mapped by afinal and builds them
 * from a JSON object string in parseJson. parseJson copies each JSON key into its field as text.
 * It stores the list array in serialized form, with "\/" turned back into "/". Callers get a bean
 * back even when parsing fails, so they must not assume every field was filled.
 */
package com.quadenix.c85.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="ShopDescribe")
public class ShopDescribe {
    
    @Property(column = "id", defaultValue = "")
    private int id;
    
    @Property(column = "shopid", defaultValue = "")
    private String shopid; 
    
    @Property(column = "sjjy", defaultValue = "")
    private String sjjy; //视觉焦点
    
    /**
     * list holds the whole JSON array as one string rather than as rows of its own, so readers
     * must re-parse it with JSONArray to reach its items.
     */
    @Property(column = "list", defaultValue = "")
    private String list;// JSON 数组文本
    
    @Property(column = "sjjs", defaultValue = "")
    private String sjjs;//商家介绍：
    
    @Property(column = "xfxiao", defaultValue = "")
    private String xfxiao;//消费小贴士：
    
    @Property(column = "xfda", defaultValue = "")
    private String xfda;//消费答疑：
    
    @Property(column = "yysj", defaultValue = "")
    private String yysj;//营业时间
    
    @Property(column = "dizhi", defaultValue = "")
    private String dizhi;//地址：
    
    @Property(column = "map", defaultValue = "")
    private String map;//地图
    
    @Property(column = "lxdh", defaultValue = "")
    private String lxdh;//联系电话：
    
    @Property(column = "tese", defaultValue = "")
    private String tese;//本店特色：
    
    @Property(column = "shuaka", defaultValue = "")
    private String shuaka;//刷卡
    
    @Property(column = "baoxiang", defaultValue = "")
    private String baoxiang;//包厢
    
    @Property(column = "chewei", defaultValue = "")
    private String chewei;//车位
    
    @Property(column = "wuxian", defaultValue = "")
    private String wuxian;//免费无线网络
    
    @Property(column = "yao", defaultValue = "")
    private String yao;//邀请码
    
    @Property(column = "gengxin", defaultValue = "")
    private String gengxin;//更新时间
    
    @Property(column = "gjxl", defaultValue = "")
    private String gjxl;//公交线路
    
    @Property(column = "dianhua", defaultValue = "")
    private String dianhua;//电话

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

    public String getSjjy() {
        return sjjy;
    }

    public void setSjjy(String sjjy) {
        this.sjjy = sjjy;
    }

    public String getSjjs() {
        return sjjs;
    }

    public void setSjjs(String sjjs) {
        this.sjjs = sjjs;
    }

    public String getXfxiao() {
        return xfxiao;
    }

    public void setXfxiao(String xfxiao) {
        this.xfxiao = xfxiao;
    }

    public String getXfda() {
        return xfda;
    }

    public void setXfda(String xfda) {
        this.xfda = xfda;
    }

    public String getYysj() {
        return yysj;
    }

    public void setYysj(String yysj) {
        this.yysj = yysj;
    }

    public String getDizhi() {
        return dizhi;
    }

    public void setDizhi(String dizhi) {
        this.dizhi = dizhi;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getLxdh() {
        return lxdh;
    }

    public void setLxdh(String lxdh) {
        this.lxdh = lxdh;
    }

    public String getDianhua() {
        return dianhua;
    }

    public void setDianhua(String dianhua) {
        this.dianhua = dianhua;
    }

    public String getGjxl() {
        return gjxl;
    }

    public void setGjxl(String gjxl) {
        this.gjxl = gjxl;
    }

    public String getTese() {
        return tese;
    }

    public void setTese(String tese) {
        this.tese = tese;
    }

    public String getBaoxiang() {
        return baoxiang;
    }

    public void setBaoxiang(String baoxiang) {
        this.baoxiang = baoxiang;
    }

    public String getShuaka() {
        return shuaka;
    }

    public void setShuaka(String shuaka) {
        this.shuaka = shuaka;
    }

    public String getChewei() {
        return chewei;
    }

    public void setChewei(String chewei) {
        this.chewei = chewei;
    }

    public String getWuxian() {
        return wuxian;
    }

    public void setWuxian(String wuxian) {
        this.wuxian = wuxian;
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

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    /**
     * Builds a new ShopDescribe from a JSON object string, reading each field with getString,
     * which throws JSONException when a key is absent.
     */
    public static ShopDescribe parseJson(String string) {

        ShopDescribe bean = new ShopDescribe();

        // All reads share one try block, so the first missing key stops the copy there. Fields set
        // before that point keep their values, and the rest stay null.
        try {
            // Text that is not a JSON object makes this constructor throw JSONException, which
            // leaves every field null.
            JSONObject json = new JSONObject(string);
            // After shopid, the list array is re-serialized. toString writes each "/" as "\/", so
            // an item "a/b" would be stored as ["a\/b"] without the replacement that follows.
            bean.setShopid(json.getString("shopid"));
            // unescape "\/" in the serialized array
            bean.setList(json.getJSONArray("list").toString().replaceAll("\\\\/", "/"));
            
            // getString returns non-string values such as numbers as their text, so a numeric sjjy
            // is still stored; for example, 5 becomes "5".
            bean.setSjjy(json.getString("sjjy"));
            bean.setDianhua(json.getString("dianhua"));
            bean.setDizhi(json.getString("dizhi"));
            bean.setGjxl(json.getString("gjxl"));
            bean.setSjjs(json.getString("sjjs"));
            bean.setXfxiao(json.getString("xfxiao"));
            bean.setXfda(json.getString("xfda"));
            bean.setYysj(json.getString("yysj"));
            bean.setMap(json.getString("map"));
            bean.setLxdh(json.getString("lxdh"));
            bean.setTese(json.getString("tese"));

            bean.setBaoxiang(json.getString("baoxiang"));
            bean.setShuaka(json.getString("shuaka"));
            bean.setChewei(json.getString("chewei"));
            bean.setGengxin(json.getString("gengxin"));
            bean.setYao(json.getString("yao"));
            // The wuxian field is filled from the key "wuxiang". The JSON must carry that
            // spelling, or this read throws and the field stays null.
            bean.setWuxian(json.getString("wuxiang"));

            return bean;
        } catch (JSONException e) {
            // Parse errors are only printed, and nothing reports them to the caller.
            e.printStackTrace();
        }

        // Reached only after a JSONException, this returns the partly filled bean instead of null.
        return bean;

    }
}
