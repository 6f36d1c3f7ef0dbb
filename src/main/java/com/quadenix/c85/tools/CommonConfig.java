/*
 * Holds app-wide constants and mutable static state that screens share: the server endpoint, the
 * default shop, the photo storage path, and the current shop and location. NOW_SHOPID, latitude
 * and longitude are plain static fields that are read when building requests, such as the login
 * post. NOW_SHOPID starts as null, and latitude and longitude start as empty strings.
 */
package com.quadenix.c85.tools;

import android.os.Environment;

/**
 * 全局配置
 */
public class CommonConfig {
    /**
     * APPNAME feeds both PHOTO_PATH and PHOTO_BEFORE and is sent as the appname request parameter,
     * so changing it also changes the photo directory.
     */
    public final static String APPNAME = "85";

    /**
     * 接口访问路径
     */
    public final static String URL = "http://app.example/json/json.aspx?";

    /**
     * 默认店铺ID
     */
    public final static String DEFAULT_SHOPID = "89d009ac-43f0-4ad3-b902-fd7b971c5978";

    /**
     * 默认店铺名称
     */
    public static final String DEFAULT_SHOPNAME = "示例烘焙";

    /**
     * 本地存的当前店铺的名称
     */
    public static String NOW_SHOPNAME;

    /**
     * 本地存的当前店铺的ID
     */
    public static String NOW_SHOPID;

    /**
     * 拍照存储路径
     */
    public final static String PHOTO_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/slw/" + APPNAME + "c/Camera/";

    /**
     * 照片前缀
     */
    public final static String PHOTO_BEFORE = APPNAME + "c";

    /**
     * ACTION is not final, so any class can reassign it at run time.
     */
    public static String ACTION = "OpenTopPanel";

    /**
     * 默认店铺电话
     */
    public static final String SHOP_PHONE = "400-000-0000";

    /**
     * 推荐话术
     */
    public static final String SHOP_INVITE = "邀请好友安装示例烘焙APP";

    /**
     * 纬度
     */
    public static String latitude = "";

    /**
     * 经度
     */
    public static String longitude = "";
}
