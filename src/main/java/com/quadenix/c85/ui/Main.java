/*
 * Runs the app's five-tab main screen beneath a collapsible top panel that holds an endlessly
 * scrolling ad carousel. On creation it builds the tabs and binds the tab buttons. It then shows
 * the current shop's cached ads, refreshes them from the server, tries an automatic login and
 * opens the panel. Tab clicks and the panel handle close the panel, and a broadcast carrying
 * CommonConfig.ACTION toggles it; opening it reloads ads only if CommonConfig.NOW_SHOPID has
 * changed since the last load. onResume applies one-shot tab-jump flags kept on the shared
 * AppContext and, once logged in, checks VIP status.
 */
package com.quadenix.c85.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.AdBean;
import com.quadenix.c85.bean.AnimCommon;
import com.quadenix.c85.bean.UserInfo;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.manager.AppManager;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.CircleFlowIndicator;
import com.quadenix.c85.widget.Panel;
import com.quadenix.c85.widget.ViewFlow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends TabActivity implements View.OnClickListener {

	public static final int MESSAGE_INIT_PANEL = 0;
	private TabHost tabHost;
	private Panel topPanel;
	private RadioButton main_tab_discount;
	private RadioButton main_tab_person;
	private RadioButton main_tab_shopcart;
	private RadioButton main_tab_production;
	private RadioButton main_tab_ad;
	private ViewFlow viewflow;

	private ProgressBar main_gif;
	private TextView main_gif_static;
	/**
	 * Shared application object supplying the database, HTTP client, bitmap loader, screen width
	 * and login state; it is only assigned in init, so nothing that dereferences it may run
	 * earlier.
	 */
	private AppContext app;

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long currentTime;

	private LinearLayout ll_up;

	/**
	 * Cleared only when a VIP-info response arrives, so the query and prompt happen once per
	 * activity instance; a failed request leaves it true and the next resume retries.
	 */
	private boolean isFirstDialog = true;

	/**
	 * Shop id whose ads were last requested; isOpenPanel compares it with CommonConfig.NOW_SHOPID
	 * to decide whether to reload.
	 */
	private String currShopid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppConfig.setTerminate(Main.this, 1);
		initTab();
		// init assigns app and topPanel, which getData, getAutoLogin and the setOpen call below
		// all dereference, so it must come before them.
		init();
		getData();
		getAutoLogin();
		topPanel.setOpen(true, true);
	}

	private void getData() {
		System.out.println("=========获取广告资源==========");
		final String shopid = CommonConfig.NOW_SHOPID;
		final ArrayList<AdBean> list = new ArrayList<AdBean>();
		// Cached rows for this shop are loaded first, so the carousel still has content when the
		// request fails or the server reports no data.
		ArrayList<AdBean> list2 = (ArrayList<AdBean>) app.finalDb.findAllByWhere(AdBean.class, "shopid = '"
				+ shopid + "'");
		if (list2 != null && list2.size() > 0) {
			list.addAll(list2);
		}
		System.out.println("=====shopid=======" + shopid);
		System.out.println("========list=====" + list.size());
		AjaxParams params = new AjaxParams();
		params.put("op", "GetAdsList");
		params.put("shopid", shopid);
		app.finalHttp.post("http://shop.example/json/json.aspx?", params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				try {
					String str = new String(t.getBytes(), "utf-8");
					System.out.println("广告内容===" + str);
					JSONObject jsonObject = new JSONObject(str);
					// A result of "0" shows a toast and displays the cached list, returning before
					// the cache is touched.
					if (jsonObject.getString("result").equals("0")) {
						Tools.getInstance().showTextToast(Main.this, "无数据");
						initPanel(list, shopid);
						return;
					}
					// A result of "1" replaces the cached entries with freshly parsed ones; any
					// other result, or a parse exception, falls through with the cached list still
					// in place.
					if (jsonObject.getString("result").equals("1")) {
						list.clear();
						list.addAll(AdBean.parseJson(str, shopid));
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// The shop's rows are deleted and the displayed list written back, so the database
				// ends up holding exactly what the carousel shows.
				if (!list.isEmpty()) {
					app.finalDb.deleteByWhere(AdBean.class, "shopid = '" + shopid + "'");
					for (AdBean adBean : list) {
						app.finalDb.save(adBean);
					}
				}
				initPanel(list, shopid);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				System.out.println("=======广告获取网络数据失败=====list====" + list.size());
				// On network failure the cached ads are still displayed before the error toast.
				initPanel(list, shopid);
				Tools.getInstance().showTextToast(Main.this, "更新数据失败，请检查网络！");
			}
		});
	}

	private void initPanel(ArrayList<AdBean> list, String shopid) {
		// An empty list gets a placeholder bean that carries only the shop id, so the adapter
		// count is non-zero and the carousel shows one blank slide instead of nothing.
		if (list.isEmpty()) {
			AdBean bean = new AdBean();
			bean.setShopid(shopid);
			list.add(0, bean);
		}
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		// The carousel height keeps a 640:600 ratio to screen width, e.g. a 720 px wide screen
		// gives 720 * 600 / 640 = 675 px.
		Tools.getInstance().setViewLayoutParams(viewflow, 0, (int) (app.SCREEN_WIDTH * 600 / 640.0));
		viewflow.setAdapter(new ImageAdapter(this, list));
		viewflow.setmSideBuffer(list.size());
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow.setFlowIndicator(indic);
		viewflow.setTimeSpan(4500);
		// Starting deep inside the virtually endless adapter lets the user swipe backwards; the
		// slide shown is 3000 % size, e.g. 0 (the first ad) with 4 ads, or 4 (the fifth) with 7.
		viewflow.setSelection(3000);
		viewflow.startAutoFlowTimer();
	}

	public void init() {
		currShopid = CommonConfig.NOW_SHOPID;
		app = (AppContext) getApplicationContext();
		main_tab_person = (RadioButton) findViewById(R.id.main_tab_person);
		main_tab_production = (RadioButton) findViewById(R.id.main_tab_production);
		main_tab_discount = (RadioButton) findViewById(R.id.main_tab_discount);
		main_tab_shopcart = (RadioButton) findViewById(R.id.main_tab_shopcart);
		main_tab_ad = (RadioButton) findViewById(R.id.main_tab_ad);
		main_tab_discount.setOnClickListener(this);
		main_tab_production.setOnClickListener(this);
		main_tab_shopcart.setOnClickListener(this);
		main_tab_person.setOnClickListener(this);
		main_tab_ad.setOnClickListener(this);
		topPanel = (Panel) findViewById(R.id.topPanel);
		ll_up = (LinearLayout) findViewById(R.id.ll_up);
		ll_up.setOnClickListener(this);
	}

	/**
	 * The tab tags are the strings onClick and onResume switch by; note "shake" is driven by
	 * main_tab_shopcart and "home" by main_tab_person.
	 */
	public void initTab() {
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("discount").setIndicator("discount")
				.setContent(new Intent(this, MainNews.class)));
		tabHost.addTab(tabHost.newTabSpec("production").setIndicator("production")
				.setContent(new Intent(this, MainProduction.class)));
		tabHost.addTab(tabHost.newTabSpec("shake").setIndicator("shake")
				.setContent(new Intent(this, LotteryCoupon.class)));
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, MainPerson.class)));
		tabHost.addTab(tabHost.newTabSpec("ad").setIndicator("ad")
				.setContent(new Intent(this, MainMessageBoard.class)));
		tabHost.setCurrentTab(0);
		// Registered here and unregistered in onDestroy, so each activity instance holds exactly
		// one registration.
		registerReceiver(mBroadcastReceiver, new IntentFilter(CommonConfig.ACTION));

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		System.out.println("onResume");
		// Both flags are one-shot requests set elsewhere on AppContext and cleared once applied;
		// if both are set, the ad tab wins because it is applied second. The radio button is
		// checked by hand so the bar matches the shown tab.
		if (app.toShoping) {
			tabHost.setCurrentTabByTag("production");
			main_tab_production.setChecked(true);
			app.toShoping = false;
		}

		if (app.gotoTab4) {
			tabHost.setCurrentTabByTag("ad");
			main_tab_ad.setChecked(true);
			app.gotoTab4 = false;
		}

		// getAutoLogin sets isLogin and userInfo synchronously when a stored login exists, so this
		// query can already go out on the first resume after onCreate.
		if (app.isLogin && isFirstDialog) {
			AjaxParams params = new AjaxParams();
			params.put("op", "GetVipInfo");
			params.put("shopid", CommonConfig.NOW_SHOPID);
			params.put("userid", app.userInfo.getUserid());
			app.finalHttp.post("http://shop.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					System.out.println("getvipinfo " + t.toString());
					isFirstDialog = false;
					try {
						int result = new JSONObject(t.toString()).getInt("result");
						// A result of 0 is treated as not yet a VIP and offers to open the Vip
						// screen.
						if (result == 0) {
							creatVipDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A press 2000 ms or more after the last hint shows the hint again and returns without
		// calling super, so the activity stays. A press sooner cancels the notification identified
		// by Tools' id and exits the app, e.g. presses at 10000 and 11500 ms are 1500 ms apart and
		// exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long temp = System.currentTimeMillis();
			if (temp - currentTime >= 2000) {
				currentTime = temp;
				Toast.makeText(this, "再按一次回退，退出程序", Toast.LENGTH_SHORT).show();
				return result;
			}
			if (Tools.getInstance().manager != null)
				Tools.getInstance().manager.cancel(Tools.getInstance().id);
			AppManager.getAppManager().AppExit(this);
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onClick(View v) {
		// Every tab button and the panel handle call isOpenPanel(false), which always leaves the
		// panel closed.
		switch (v.getId()) {
		case R.id.main_tab_discount:
			tabHost.setCurrentTabByTag("discount");
			isOpenPanel(false);
			break;
		case R.id.main_tab_production:
			tabHost.setCurrentTabByTag("production");
			isOpenPanel(false);
			break;
		case R.id.main_tab_shopcart:
			tabHost.setCurrentTabByTag("shake");
			isOpenPanel(false);
			break;
		case R.id.main_tab_person:
			tabHost.setCurrentTabByTag("home");
			isOpenPanel(false);
			break;
		case R.id.main_tab_ad:
			tabHost.setCurrentTabByTag("ad");
			isOpenPanel(false);
			break;
		case R.id.ll_up:
			isOpenPanel(false);
			break;
		default:
			break;
		}
	}

	public static final int MESSAGE_NET_EXCEPTION_PANEL = 2;

	/**
	 * Turns a finite ad list into an endless carousel by reporting a huge count and wrapping
	 * positions with modulo.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<AdBean> list;

		public ImageAdapter(Context c, ArrayList<AdBean> list) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		// Endless carousel: any non-empty list reports a huge count
		public int getCount() {
			return getList().isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		/**
		 * Returns the position itself rather than the ad bean.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ad_item, null);
			}

			ImageView img_ad = (ImageView) convertView.findViewById(R.id.img_ad);
			// Clears any bitmap left on a recycled view so the previous ad doesn't show while the
			// new image loads.
			img_ad.setImageBitmap(null);
			// Positions wrap onto the list, e.g. position 3005 with 4 ads gives 3005 % 4 = 1, the
			// second ad.
			final AdBean adBean = getList().get(position % getList().size());
			System.out.println("getView==的图片地址===" + adBean.getTupian());
			displayImage(img_ad, adBean.getTupian(), mContext);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						// Opens the ad's URL with a VIEW intent; any exception, such as a null URL
						// or no activity to handle it, is caught and a toast is shown instead.
						intent.setData(Uri.parse(adBean.getUrl()));
						intent.setAction("android.intent.action.VIEW");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Tools.getInstance().showTextToast(Main.this, "广告URL有误");
					}
				}
			});

			return convertView;
		}

		public ArrayList<AdBean> getList() {
			return list;
		}

		/**
		 * Copies the given ads into the list the adapter already holds rather than swapping the
		 * reference.
		 */
		public void setList(ArrayList<AdBean> list) {
			this.list.clear();
			this.list.addAll(list);
		}
	}

	@Override
	protected void onPause() {
		System.out.println("pause");
		// A pending transition stored in AnimCommon is applied only when both animation ids are
		// non-zero, then cleared so it runs once.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	public void isOpenPanel(boolean flag) {
		System.out.println("flag===" + flag);
		System.out.println("topPanel.isOpen()===" + topPanel.isOpen());
		// The panel opens only when flag is true and it is currently closed; every other
		// combination closes it.
		if (flag != topPanel.isOpen()) {
			if (flag) {
				topPanel.setOpen(true, true);
				System.out.println("======广告打开=======");
				// currShopid is updated before getData so repeated opens for the same shop don't
				// reload ads.
				if (currShopid == null || !currShopid.equals(CommonConfig.NOW_SHOPID)) {
					currShopid = CommonConfig.NOW_SHOPID;
					getData();
				}
			} else {
				topPanel.setOpen(false, true);
			}
		} else {
			topPanel.setOpen(false, true);
		}
	}

	public void displayImage(ImageView imageView, String str_URL, Context context) {
		// The image is requested at screen width by width * 600 / 640, the same size initPanel
		// gives the carousel.
		app.finalBitmap.display(imageView, str_URL, (int) (app.SCREEN_WIDTH * 640 / 640.0), (int) (app.SCREEN_WIDTH * 600 / 640.0));
	}

	/**
	 * With auto-login on and a stored login JSON, the user is restored at once from that JSON and
	 * then logged in again with the stored phone and password to refresh it; a failed request is
	 * ignored and the restored session stays. Otherwise the registration prompt is shown.
	 */
	public void getAutoLogin() {
		String json = AppConfig.getLoginJson(Main.this);
		if (AppConfig.isAutoLogin(Main.this)) {
			// The stored login JSON equal to the literal string "null" means no login was saved,
			// so the registration prompt is shown.
			if (json.equals("null")) {
				creatDialog();
			} else {
				app.isLogin = true;
				UserInfo userInfo = new UserInfo();
				userInfo.parseJson(json);
				app.userInfo = userInfo;
				String accountPhone = AppConfig.getAccountPhone(Main.this);
				AjaxParams params = new AjaxParams();
				params.put("op", "UserLogin");
				params.put("appname", CommonConfig.APPNAME);
				params.put("shopid", CommonConfig.NOW_SHOPID);
				params.put("shouji", accountPhone);
				params.put("password", AppConfig.getAccountPwd(Main.this));
				params.put("jingdu", CommonConfig.longitude);
				params.put("weidu", CommonConfig.latitude);
				app.finalHttp.post("http://shop.example/json/json.aspx?", params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						try {
							System.out.println("登录===" + t);
							JSONObject jsonObject = new JSONObject(t);
							// On result "1" the response replaces the stored login JSON, the
							// current coordinates are attached, and a notification is added if
							// real name, birthday or nickname is empty.
							if (jsonObject.getString("result").equals("1")) {
								System.out.println("登录成功===" + t);
								app.isLogin = true;
								AppConfig.setLoginJson(Main.this, t.toString());
								UserInfo userInfo = new UserInfo();
								userInfo.parseJson(t);
								userInfo.setLatitude(CommonConfig.latitude);
								userInfo.setLongitude(CommonConfig.longitude);
								app.userInfo = userInfo;
								if (TextUtils.isEmpty(app.userInfo.getRealname())
										|| TextUtils.isEmpty(app.userInfo.getBirthday())
										|| TextUtils.isEmpty(app.userInfo.getNickname()))
									Tools.getInstance().addNotificaction(Main.this);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		} else
			creatDialog();
	}

	private void creatDialog() {
		new AlertDialog.Builder(this).setTitle("登录提示").setIcon(R.drawable.ic_launcher).setMessage("是否立刻注册账号？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Main.this, AccountRegister.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void creatVipDialog() {
		new AlertDialog.Builder(this).setTitle("VIP提示").setIcon(R.drawable.ic_launcher).setMessage("是否立刻申请VIP？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Main.this, Vip.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("横屏12121");
		} else {
			System.out.println("竖屏2121");
		}

	}

	/**
	 * Toggles the panel on CommonConfig.ACTION: an open panel closes, and a closed one opens and
	 * may reload ads through isOpenPanel.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CommonConfig.ACTION)) {
				if (topPanel.isOpen()) {
					isOpenPanel(false);
				} else {
					isOpenPanel(true);
				}
			}
		}
	};

}
