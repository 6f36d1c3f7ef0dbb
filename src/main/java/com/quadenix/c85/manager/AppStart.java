/*
 * Splash activity that fades in its layout and then routes the user on. When the fade starts it
 * records the screen-width ratio and asks the server for the invite link. When the fade ends it
 * waits 2000 ms, then calls intent2Next and loadMessage. intent2Next compares the stored version
 * with the installed one to choose between the guide page and the main or push-target screens,
 * reports a launch count, and finishes the activity. loadMessage replaces the cached ShopInfo rows
 * with the server's list, sorted by name on a background thread.
 */
package com.quadenix.c85.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.db.DbHandle;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.GuidePage;
import com.quadenix.c85.ui.Main;
import com.quadenix.c85.ui.MainMessageBoard_ItemDetail_ForJpush;
import com.quadenix.c85.ui.NotifacatCoupon;
import com.quadenix.c85.ui.PushOrderList;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 * 
 */
public class AppStart extends Activity{
	/**
	 * Rebuilt in loadMessage's success callback, then reordered in place by the sorting thread.
	 */
	private List<ShopInfo> list;
	public AppContext app ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		
		// The application object, cast to AppContext, supplies the finalHttp, finalDb,
		// SCREEN_WIDTH and RATE used throughout.
		app = (AppContext) getApplicationContext();
		//读取上次浏览的 门店ID
		AppConfig.getLastShop(this);
		loadAnimation(view);
	
	}
	
	
	/**
	 * Posts op=GetShangjia. When result > 0, all cached ShopInfo rows are deleted before the list
	 * is parsed, so a response with an empty or missing list leaves the table empty.
	 */
	public void loadMessage(){
		
		Log.d("AppStart","请求分店列表");
		AjaxParams params = new AjaxParams();
		params.put("op", "GetShangjia");
		params.put("appname", CommonConfig.APPNAME);
		app.finalHttp.post("http://api.example/json/json.aspx?", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.d("请求分店列表--成功", t.toString());
						// Created fresh for each response. A result <= 0 or a JSON error leaves it
						// empty, and then nothing is sorted or saved.
						list=new ArrayList<ShopInfo>();
						
						try {
							JSONObject mjson = new JSONObject(t.toString());
							int result = mjson.getInt("result");
							if(result>0){
								//清空以前缓存的信息，以服务器最新的为准
								app.finalDb.deleteByWhere(ShopInfo.class, null);
								JSONArray array = mjson.getJSONArray("list");
								for(int i=0;i<array.length();i++){
									ShopInfo info =new ShopInfo();
									JSONObject object = array.getJSONObject(i);
									// optString yields "" for a missing field, so every ShopInfo
									// gets non-null strings.
									info.setShopid(object.optString("sjid"));
									info.setMingcheng(object.optString("mingcheng"));
									info.setGengxin(object.optString("gengxin"));
									info.setLongitude(object.optString("longitude"));
									info.setLatitude(object.optString("latitude"));
									info.setYao(object.optString("yao"));
									info.setDianhua(object.optString("dianhua"));
									list.add(info);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(list.size()>0){
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									System.out.println("AppStart ====分店排序");
									List<String> temp=new ArrayList<String>();
									// Buckets shops by name. Shops that share a name go into one
									// bucket in arrival order, and temp holds the name once per
									// shop.
									HashMap<String, List<ShopInfo>> temp1 =new HashMap<String, List<ShopInfo>>();
									for(int i=0;i<list.size();i++){
										temp.add(list.get(i).getMingcheng());
										if(!temp1.containsKey(list.get(i).getMingcheng())){
											temp1.put(list.get(i).getMingcheng(), new ArrayList<ShopInfo>());
										}
										temp1.get(list.get(i).getMingcheng()).add(list.get(i));
									}
									// Names are ordered with a Collator for Locale.CHINA rather
									// than by raw character codes.
									Collections.sort(temp, Collator.getInstance(Locale.CHINA));
									list.clear();
									for(int i=0;i<temp.size();i++){
										// Each name takes the next shop from its bucket and saves
										// it. For names [B, A, B], temp sorts to [A, B, B], so the
										// rows are saved as A, then the first B, then the second
										// B.
										list.add(temp1.get(temp.get(i)).remove(0));
										app.finalDb.save(list.get(i));
									}
									
	
								}
							});
							thread.start();
						}									

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// On failure the old table has already been left untouched, since the
						// delete only happens on success.
						super.onFailure(t, strMsg);


					}
				});

	
	}

	
	// 跳转到下一个界面
	private void intent2Next() {
		String verson_name = AppConfig.getVersonName(this);
		// Double.valueOf throws NumberFormatException if the stored or installed version name is
		// not numeric.
		double v = Double.valueOf(verson_name);
		
		String str_app_versin_name = Tools.getInstance().getVersionName(this);
		double app_versin_name = Double.valueOf(str_app_versin_name);
		
		String install="0";
		
		// 判断app版本 是否一致
		if (v < 0
				|| v< app_versin_name) { 	// 第一次登陆 或者 app更新之后
			// 跳转导航页
			Intent intent = new Intent(AppStart.this, GuidePage.class);
			intent.putExtra("page", 1);
			startActivity(intent);
			
			// 记住当前版本信息
			AppConfig.setVersionName(AppStart.this, str_app_versin_name);
			
			if(v < 0){
				install="1";
			}else{
				install="0";
			}
			DbHandle.getInstance(app.finalDb); 
				
			
		} else { // 不是第一次登陆（普通登陆）
			
			String shopid=this.getIntent().getStringExtra("shopid");
			// Defaults to 1, so a shopid without a result extra opens NotifacatCoupon.
			int result = this.getIntent().getIntExtra("result", 1);
			// Without a shopid extra, Main opens and the result extra is ignored.
			if(shopid==null){
				startActivity(new Intent(AppStart.this, Main.class));
			}else{
				Intent intent=null;
				switch (result) {
				case 1:
					intent=new Intent(AppStart.this, NotifacatCoupon.class);
					break;
				case 2:
					intent=new Intent(AppStart.this, PushOrderList.class);
					break;
				case 3:
					intent=new Intent(AppStart.this, MainMessageBoard_ItemDetail_ForJpush.class);
					// Only case 3 passes on the lyid extra.
					intent.putExtra("lyid", this.getIntent().getStringExtra("lyid"));
					break;

				default:
					intent=new Intent(AppStart.this, Main.class);
					break;
				}
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}
		}
		
		// 上报启动统计
		AjaxParams params =new AjaxParams();
		// Sent on every path, after the next screen has been started.
		params.put("op", "Count");
		params.put("appname", CommonConfig.APPNAME);
		params.put("install", install);
		app.finalHttp.post("http://api.example/json/json.aspx?", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.d("请求统计成功", t.toString());
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

					}
				});
		
		//结束当前的启动页面
		finish();
	}

	// 启动页面动画
	private void loadAnimation(View view) {
		// Fades from 30% to full opacity over 1000 ms. Navigation follows 2000 ms after the fade
		// ends, about 3 seconds in total.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Both run at fade start. getURL is asynchronous, so its reply may arrive before
				// or after navigation.
				setRate();
				//获取邀请链接
				getURL();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 跳转到下一个界面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// intent2Next calls finish() before loadMessage posts. The shop request
						// still goes through the application-level finalHttp and finalDb.
						intent2Next();
						loadMessage();
					}
				}, 2000);
			}
		});

	}

	

	private void setRate() {
		// 获取屏幕宽度并计算比例
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		app.SCREEN_WIDTH = dm.widthPixels;

		// Width relative to a 480-pixel base, e.g. a 1080-pixel-wide screen gives RATE 2.25.
		app.RATE = app.SCREEN_WIDTH
				/ ((double) 480);
		System.out.println("屏幕宽度比例RATE"
				+ app.RATE);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	public void getURL(){
		AjaxParams params =new AjaxParams();
		params.put("op","GetURL");
		params.put("Appname", CommonConfig.APPNAME);

		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("geturl======="+t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// A missing yaoqingURL key throws and is caught below. An empty value leaves
					// the stored link unchanged.
					String yurl = jsonObject.getString("yaoqingURL");
					if(!TextUtils.isEmpty(yurl)){
						AppConfig.setInviteURL(AppStart.this, yurl);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}

		


		});
	}
}
