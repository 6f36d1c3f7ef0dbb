/*
 * Shows a paged list of coupons for one shop and the current user, first from rows cached in
 * finalDb and then from the server's GetCouponList reply. onRefresh always asks for page 1. On a
 * result of 0 or 1 it clears the in-memory list and the cached rows for this shop and user, and on
 * 1 it refills both, so the cache holds only the latest first page. onMore appends later pages to
 * the list alone and never writes them to the database. PAGE_INDEX is the state the two requests
 * share: onMore raises it before posting and lowers it again on any non-success, and every refresh
 * reply resets it to 1.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.CouponAdapter;
import com.quadenix.c85.bean.CouponBean;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifacatCoupon extends BaseActivity implements PullDownView.OnPullDownListener,View.OnClickListener {

	private PullDownView mPullDownView;
	private ListView mListView;
	private CouponAdapter mAdapter;
	private List<CouponBean> list;
	private AppContext app;
	private LoadingDialog dialog;
	/**
	 * Sent as pagesize on both first-page and later-page requests.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Number of the last page asked for; for example, two successful onMore calls after a refresh
	 * leave it at 3.
	 */
	private int PAGE_INDEX = 1;
	private String shopid;
	private TextView title;
	private Button btn_refresh;
	private Button btn_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_page);
		initComponent();
		onRefresh();
	}
	
	
	/**
	 * Reads shopid from the launching intent. A missing extra is null, which sqlLiteral turns into
	 * the quoted text 'null' rather than SQL NULL.
	 */
	private void initComponent(){
		dialog = new LoadingDialog(this);
		shopid = getIntent().getStringExtra("shopid");
		app = (AppContext) getApplicationContext();
		mPullDownView = (PullDownView)findViewById(R.id.coupon_pull_down_view);
		
		title = (TextView)findViewById(R.id.coupon_title_name);
		btn_refresh = (Button)findViewById(R.id.coupon_title_refresh);
		btn_return = (Button) findViewById(R.id.coupon_title_return);
		
		title.setText("优惠券");
		
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		
		list = new ArrayList<CouponBean>();
		// Cached rows for this shop and user are shown at once, before any network reply arrives.
		list.addAll(app.finalDb.findAllByWhere(CouponBean.class, "shopid = " + sqlLiteral(shopid) + " and userid = " + sqlLiteral(AppConfig.getUserID(this))));
		// The adapter is given this same list object, so later code must change it in place and
		// then call notifyDataSetChanged.
		mAdapter = new CouponAdapter(this,list);
		mListView.setAdapter(mAdapter);
		
	    mPullDownView.enableAutoFetchMore(true, 1);
	    btn_return.setOnClickListener(this);
	    btn_refresh.setOnClickListener(this);
	    
	    onRefresh();
	}

	/**
	 * Quotes a value as an SQL string literal through sqlEscapeString, which doubles inner single
	 * quotes, so O'Neil becomes 'O''Neil' and the concatenated where clauses keep each value as
	 * one literal.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}


	@Override
	public void onRefresh() {
		AjaxParams params = new AjaxParams();
		params.put("op", "GetCouponList");
		params.put("shopid", shopid);
		params.put("userid", AppConfig.getUserID(this));
		// Page 1 is hard-coded here whatever PAGE_INDEX holds, because a refresh always starts
		// over.
		params.put("pageindex", "1");
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		app.finalHttp.post(CommonConfig.URL, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("请求优惠券列表成功=="+t.toString());
				// The dialog is only shown by the refresh button, but it is dismissed on every
				// reply, including replies to pull-to-refresh and onCreate.
				dialog.dismiss();

				try {
					JSONObject mjson = new JSONObject(t.toString());
					// On -1 the list and cache are left unchanged. On 0 both are emptied. On 1
					// both are replaced. Any other code changes nothing.
					switch (mjson.getInt("result")) {
						case -1:
							Tools.getInstance().showTextToast(NotifacatCoupon.this, "操作失败！");
							break;
						case 0:
							Tools.getInstance().showTextToast(NotifacatCoupon.this, "暂无数据！");
							list.clear();
							app.finalDb.deleteByWhere(CouponBean.class, "shopid = " + sqlLiteral(shopid) + " and userid = " + sqlLiteral(AppConfig.getUserID(NotifacatCoupon.this)));
							mAdapter.notifyDataSetChanged();
							break;
						case 1:
							list.clear();
							// The old cached rows are deleted before the loop saves new ones, so
							// repeated refreshes do not pile up duplicates.
							app.finalDb.deleteByWhere(CouponBean.class, "shopid = " + sqlLiteral(shopid) + " and userid = " + sqlLiteral(AppConfig.getUserID(NotifacatCoupon.this)));
							JSONArray array = mjson.getJSONArray("list");

							for(int i = 0; i < array.length(); i ++){
								CouponBean bean = new CouponBean();
								JSONObject arr = array.getJSONObject(i);
								bean.setName(arr.getString("name"));
								// The server's gid is stored through setQid.
								bean.setQid(arr.getString("gid"));
								bean.setBegintime(arr.getString("begintime"));
								bean.setEnd_time(arr.getString("endtime"));
								bean.setState(arr.getString("state"));
								bean.setImg(arr.getString("img"));
								bean.setContentimg(arr.getString("contentimg"));
								bean.setShopid(shopid);
								bean.setUserid(AppConfig.getUserID(NotifacatCoupon.this));
								list.add(bean);
								app.finalDb.save(bean);
							}

							mAdapter.notifyDataSetChanged();
							break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// All three notify calls run because a reply may end a first load, a
				// pull-to-refresh or a load-more gesture.
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidMore();
				mPullDownView.notifyDidRefresh();
				// Resetting to 1 makes the next onMore ask for page 2.
				PAGE_INDEX = 1;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求优惠券列表失败" + strMsg);
				dialog.dismiss();

				// The toast appears only when nothing is on screen; otherwise the cached rows stay
				// visible without comment.
				if(list.size() == 0){
					Tools.getInstance().showTextToast(NotifacatCoupon.this, "网络异常！");
				}
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidMore();
				mPullDownView.notifyDidRefresh();
				PAGE_INDEX = 1;
			}

			
		});
	}

	@Override
	public void onMore() {
		// The page is raised before the request, and every failure path below lowers it again, so
		// a retry asks for the same page.
		PAGE_INDEX ++;
		AjaxParams params = new AjaxParams();
		params.put("op", "GetCouponList");
		params.put("shopid", shopid);
		params.put("userid", AppConfig.getUserID(this));
		params.put("pageindex", String.valueOf(PAGE_INDEX));
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		app.finalHttp.post(CommonConfig.URL, params, new AjaxCallBack<Object>(){
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("请求优惠券列表成功__加载更多=="+t.toString());
				try {
					JSONObject mjson = new JSONObject(t.toString());
					switch (mjson.getInt("result")) {
						case -1:
							Tools.getInstance().showTextToast(NotifacatCoupon.this, "操作失败！");
							PAGE_INDEX --;
							break;
						case 0:
							Tools.getInstance().showTextToast(NotifacatCoupon.this, "暂无数据！");
							PAGE_INDEX --;
							break;
						case 1:
							JSONArray array = mjson.getJSONArray("list");
							for(int i = 0; i < array.length(); i ++){
								CouponBean bean = new CouponBean();
								JSONObject arr = array.getJSONObject(i);
								bean.setName(arr.getString("name"));
								bean.setQid(arr.getString("gid"));
								bean.setBegintime(arr.getString("begintime"));
								bean.setEnd_time(arr.getString("endtime"));
								bean.setState(arr.getString("state"));
								bean.setImg(arr.getString("img"));
								bean.setContentimg(arr.getString("contentimg"));
								bean.setShopid(shopid);
								bean.setUserid(AppConfig.getUserID(NotifacatCoupon.this));
								// These beans are not saved, so reopening the screen shows only
								// the first page from cache.
								list.add(bean);
							}
							mAdapter.notifyDataSetChanged();
							break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the load-more state is ended here, and PAGE_INDEX keeps the page just
				// loaded.
				mPullDownView.notifyDidMore();
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求新闻列表失败__加载更多"+strMsg);
				Tools.getInstance().showTextToast(NotifacatCoupon.this, "网络异常！");
				PAGE_INDEX --;
				mPullDownView.notifyDidMore();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Main and finishes this screen. The event is still passed on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,Main.class);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_title_return:
			Intent intent = new Intent(this,Main.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.coupon_title_refresh:
			dialog.show();
			onRefresh();
			break;
		default:
			break;
		}
	}
}
