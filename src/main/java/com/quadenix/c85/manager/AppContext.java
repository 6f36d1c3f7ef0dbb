/*
 * Process-wide Application that owns the afinal HTTP, database and bitmap objects, created once in
 * onCreate and shared through public fields. It also holds login state, screen scaling values and
 * navigation flags, plus a static cart list and money precision shared by all code. Helper methods
 * cover Baidu Map error toasts, reading the last known location into CommonConfig, and a version
 * check that posts to the server and, when the reply reports a higher version, offers to start
 * UpdateService.
 */
package com.quadenix.c85.manager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopCarBean;
import com.quadenix.c85.bean.UserInfo;
import com.quadenix.c85.jpush.UpdateService;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用程序类：保存全局的网络、数据库、图片加载对象和登录状态
 */
public class AppContext extends Application {
	/**
	 * These three are null until Application.onCreate has run.
	 */
	public FinalHttp finalHttp;
	public FinalDb finalDb;
	public FinalBitmap finalBitmap;

	/** 屏幕宽度与 480 的比例（AppStart 里计算） */
	public double RATE = 1.0;
	/**
	 * Default pairing with RATE 1.0; for example, a 720 px wide screen gives RATE 1.5.
	 */
	public int SCREEN_WIDTH = 480;

	public boolean isLogin = false;
	/**
	 * Not created in this class, so it is null until assigned.
	 */
	public UserInfo userInfo;

	/** 回到 Main 时切到产品页 */
	public boolean toShoping = false;
	/** 回到 Main 时切到留言板 */
	public boolean gotoTab4 = false;

	/** 百度地图，第一次打开地图时创建 */
	public BMapManager mBMapMan = null;
	/** 百度地图授权Key */
	public String myKey = "";

	/** 购物车 */
	public static List<ShopCarBean> carlist = new ArrayList<ShopCarBean>();
	/** 金额保留的小数位 */
	public static int precision = 2;

	@Override
	public void onCreate() {
		super.onCreate();
		finalHttp = new FinalHttp();
		finalDb = FinalDb.create(this);
		finalBitmap = FinalBitmap.create(this);
	}

	/**
	 * 百度地图的网络和授权错误提示
	 */
	public MKGeneralListener MyGeneralListener() {
		return new MKGeneralListener() {
			@Override
			public void onGetNetworkState(int iError) {
				// Shows the toast on every network callback, whatever iError holds.
				Tools.getInstance().showTextToast(AppContext.this, "网络出错啦！");
			}

			@Override
			public void onGetPermissionState(int iError) {
				// A zero code shows nothing; any other code warns about the key.
				if (iError != 0) {
					Tools.getInstance().showTextToast(AppContext.this, "地图授权Key错误！");
				}
			}
		};
	}

	/**
	 * 取设备最近一次的位置（先网络后GPS）存入 CommonConfig，没有则不变
	 */
	public void setLongitudeAndLatitude() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The network provider is tried first and GPS only when it has no fix. Only cached fixes
		// are read, so no new location request is made.
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location != null) {
			// Stored as decimal text such as "31.2304"; if both providers return null, the earlier
			// CommonConfig values stay.
			CommonConfig.latitude = String.valueOf(location.getLatitude());
			CommonConfig.longitude = String.valueOf(location.getLongitude());
		}
	}

	/**
	 * 检查服务器上的新版本，有则提示下载
	 */
	public void getProgramVersion(final Context context) {
		AjaxParams params = new AjaxParams();
		params.put("op", "GetVersion");
		params.put("appname", CommonConfig.APPNAME);
		finalHttp.post("http://api.example/json/json.aspx?", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.d("获取版本信息", t.toString());
						try {
							JSONObject json = new JSONObject(t.toString());
							// Any result other than 1 ends the check silently; only onSuccess is
							// overridden, so a failed request shows nothing either.
							if (json.getInt("result") == 1) {
								// Versions are compared as decimal numbers, so "2.1" counts as
								// newer than "2.05". getVersionName's "0" fallback makes any
								// server version look newer.
								double version = Double.valueOf(json.getString("version"));
								double current = Double.valueOf(Tools.getInstance().getVersionName(context));
								if (version > current) {
									showUpdateDialog(context, json.getString("url"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 新版本提示框，确认后开始下载
	private void showUpdateDialog(final Context context, final String url) {
		// Uses the passed context, not the application, because an AlertDialog needs an activity
		// window to show.
		new AlertDialog.Builder(context).setTitle(R.string.new_version)
				.setMessage(R.string.version_message)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, UpdateService.class);
						// Passes the app name and download url to UpdateService as the extras
						// app_name and url.
						intent.putExtra("app_name", getResources().getString(R.string.app_name));
						intent.putExtra("url", url);
						context.startService(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 当前系统版本是否不低于 VersionCode */
	public static boolean isMethodsCompat(int VersionCode) {
		// For example, isMethodsCompat(11) is true on API 11 and above.
		return Build.VERSION.SDK_INT >= VersionCode;
	}
}
