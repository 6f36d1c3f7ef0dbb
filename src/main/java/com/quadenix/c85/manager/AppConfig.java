/*
 * Static helpers that read and write launch settings in the app's default SharedPreferences. Each
 * setting lives under one fixed key, and each getter returns a fallback when that key is absent.
 * Every setter opens an editor, puts its value (two values for the shop) and calls commit, which
 * writes to disk before returning. getLastShop and setLatShop do not take or return values: they
 * copy between the store and CommonConfig's static NOW_SHOPID and NOW_SHOPNAME fields.
 */
package com.quadenix.c85.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quadenix.c85.tools.CommonConfig;

// 配置信息类
public class AppConfig{
    
	//判断是否自动登录
	public static boolean isAutoLogin(Context context){
		SharedPreferences preference = getSharedPreferences(context);
		// Defaults to true, so auto-login stays on until setIsAutoLogin(false) has been stored.
		return preference.getBoolean("isAutoLogin", true);
	}
	
	//设置是否自动登录
	public static void setIsAutoLogin(Context context,boolean isAutoLogin){
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.commit();
	}
	
    //取出手机号码
	public static String getAccountPhone(Context context) {
		SharedPreferences preference = getSharedPreferences(context);
		// An empty string means no phone number has been saved yet.
		return preference.getString("accountPhone", "");
	}
	
	//设置手机号码
	public static void setAccountPhone(Context context,String accountPhone){
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("accountPhone", accountPhone);
		editor.commit();
	}
	
	//取出密码
	public static String getAccountPwd(Context context) {
		SharedPreferences preference = getSharedPreferences(context);
		return preference.getString("accountPwd", "");
	}
	
		//设置密码
	public static void setAccountPwd(Context context,String accountPwd){
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("accountPwd", accountPwd);
		editor.commit();
	}
	
	/**
	 * Removes every key in the default store, not just the ones written here. Afterwards
	 * getVersonName returns "-1", so AppStart treats the next launch as a first install.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Every method goes through this one default store for the context's package, so these keys
	 * share a namespace with anything else that uses it.
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/** 获取记住的程序版本*/
	public static String getVersonName(Context context){
		SharedPreferences preference = getSharedPreferences(context);
		// AppStart parses this text with Double.valueOf, and the "-1" default is what marks a
		// first launch there, so any stored value must remain a parseable number.
		return preference.getString("versionName", "-1");
	}
	
	/** 记住当前程序版本*/
	public static void setVersionName(Context context,String versionname){
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("versionName", versionname);
		editor.commit();
	}
	
	/** 获取上次浏览过的门店  */
	public static void getLastShop(Context context){
		
		// Nothing is returned: both results land in static fields. When nothing is stored, the
		// shop id falls back to CommonConfig.DEFAULT_SHOPID and the name falls back to a fixed
		// default.
		CommonConfig.NOW_SHOPID=getSharedPreferences(context).getString("lastshopid", CommonConfig.DEFAULT_SHOPID);
	    CommonConfig.NOW_SHOPNAME=getSharedPreferences(context).getString("lastshopname", "示例门店");
	}
	
	/**记住 上次浏览的门店 */
	public static void setLatShop(Context context){
		
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Saves whatever the static fields hold at the moment of the call, so they must be set
		// before this runs.
		editor.putString("lastshopid", CommonConfig.NOW_SHOPID);
		editor.putString("lastshopname", CommonConfig.NOW_SHOPNAME);
		editor.commit();
	}
    
	/**store UserID*/
	public static void setUserID(Context context,String userid){
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userid", userid);
		editor.commit();
	}
	
	/**get userID*/
	public static String getUserID(Context context){
		
		SharedPreferences preference = getSharedPreferences(context);
	
		// The default is the four-letter text "null", not a Java null, so callers must compare
		// against that string.
		return preference.getString("userid", "null");
	}
	
	
	/**终端通知 */
	public static void setTerminate(Context context,int terminate){
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The key is spelled "erminate" here, and getTerminate reads the same spelling; the two
		// must change together.
		editor.putInt("erminate", terminate);
		editor.commit();
		
	}
	
	
	public static int getTerminate(Context context){
		SharedPreferences preference = getSharedPreferences(context);
		// Returns 1 when setTerminate has never been called.
		return preference.getInt("erminate", 1);
	}
	
	
	public static void setInviteURL(Context context,String url){
		
		SharedPreferences preferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("invite", url);
		editor.commit();
		
	}

     public static String getInviteURL(Context context){
		
		SharedPreferences preference = getSharedPreferences(context);
		// This fallback link is used until AppStart.getURL stores a non-empty link from the
		// server.
		return preference.getString("invite", "http://www.invite.example");
	}
     
     public static void setLoginJson(Context context,String json){
    	 SharedPreferences preferences = getSharedPreferences(context);
 		 SharedPreferences.Editor editor = preferences.edit();
 		 editor.putString("json", json);
 		 editor.commit();
     }
     
     public static String getLoginJson(Context context){
    	 SharedPreferences preference = getSharedPreferences(context);
 		 // Like getUserID, the default is the text "null".
 		 return preference.getString("json", "null");
     }
}
