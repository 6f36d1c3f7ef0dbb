/*
 * Shows a paged list of reservation records for the current shop and user, first filled from rows
 * cached in finalDb and then replaced by a network request. onCreate builds the views and calls
 * onRefresh at once, and PullDownView calls onRefresh and onMore through the listener interface.
 * Both send GetOrderList with startindex and number. A refresh clears the list and the cached rows
 * and saves the new first page, while onMore appends later pages to the same list in memory only.
 * PAGE_INDEX is shared between them: refresh resets it to 1, and onMore raises it before sending
 * and lowers it again when nothing is added.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.OrderReserveListAdapter;
import com.quadenix.c85.bean.AnimCommon;
import com.quadenix.c85.bean.OrderReserveBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约记录界面
 */
public class OrderReserveList extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private PullDownView mPullDownView;
	private HeadView view;
	private ListView mListView;
	private OrderReserveListAdapter mAdapter;
	private TextView main_discount_chainshop;
	private AppContext app;
	private List<OrderReserveBean> list;

	/**
	 * Sent as "number" on both the refresh and the load-more request.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Last page loaded so far. After a refresh it is 1, so the first onMore sends startindex "2".
	 * If that answers 0, it drops back to 1 and the next attempt asks for page 2 again.
	 */
	private int PAGE_INDEX = 1;// 页数
	private String temp_shopid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_reserve_list_info);
		initComponent();
		// Must run after initComponent, because the callbacks write into list and mAdapter and
		// call mPullDownView, which are only assigned there.
		onRefresh();
	}

	private void initComponent() {
		view = (HeadView) findViewById(R.id.order_head);
		view.initView(true, "预约记录", false);

		app = (AppContext) getApplicationContext();
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
		mListView.setOnItemClickListener(this);
		list = new ArrayList<OrderReserveBean>();
		// Seeds the list with cached rows for NOW_SHOPID and the current getUserid, so something
		// shows before the request returns; app.userInfo must already be set here.
		list.addAll(app.finalDb.findAllByWhere(OrderReserveBean.class, "shopid = '" + CommonConfig.NOW_SHOPID + "' and yhid= '" +  app.userInfo.getUserid()+"'"));
		mAdapter = new OrderReserveListAdapter(this, list);
		mListView.setAdapter(mAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);// 设置加载更多
		mListView.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_discount_chainshop:
			AnimCommon.set(R.anim.chainshop, R.anim.chainshop_out);
			startActivity(new Intent(this, ChainShopChange.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// Captured once so every bean saved by this response carries the yhid the request was made
		// with.
		final String yhid = app.userInfo.getUserid();
		AjaxParams params = new AjaxParams();
		params.put("op", "GetOrderList");
		params.put("sjid", CommonConfig.NOW_SHOPID);
		params.put("yhid", yhid);
		// A refresh always asks from page "1", whatever PAGE_INDEX holds.
		params.put("startindex", "1");
		params.put("number", String.valueOf(PAGE_SIZE));  
		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的订单列表成功==" + t.toString());
				try {
					JSONObject mjson = new JSONObject(t.toString());
					// -1 keeps the current rows, 0 empties the list, and 1 replaces it. Any other
					// value changes nothing, and a missing "result" throws JSONException, which is
					// caught below.
					switch (mjson.getInt("result")) {
					case -1:// 异常
						Tools.getInstance().showTextToast(OrderReserveList.this, "操作失败！");
						break;
					case 0:
						Tools.getInstance().showTextToast(OrderReserveList.this, "暂无数据！");
						list.clear();
						mAdapter.notifyDataSetChanged();
						break;
					case 1:
						list.clear();
						// Cached rows for the same shop and yhid are deleted before the new page
						// is saved, so the cache holds only the latest first page.
						app.finalDb.deleteByWhere(OrderReserveBean.class, "shopid = '" + CommonConfig.NOW_SHOPID+ "' and yhid= '"+app.userInfo.getUserid()+"'");
						
						JSONArray array = mjson.getJSONArray("list");
						// If any field is missing, getString throws, and the beans added so far
						// stay in the list and the database without notifyDataSetChanged being
						// called.
						for (int i = 0; i < array.length(); i++) {
							OrderReserveBean bean = new OrderReserveBean();
							JSONObject arr = array.getJSONObject(i);
							bean.setKhmz(arr.getString("khmz"));
							bean.setRenshu(arr.getString("renshu"));
							bean.setYddh(arr.getString("yddh"));
							bean.setYdtime(arr.getString("ydtime"));
							bean.setZt(arr.getString("zt"));
							bean.setBeizhu(arr.getString("beizhu"));
							bean.setDdid(arr.getString("ddid"));
							// shopid and yhid are not read from the response; they are set here so
							// that the where clauses in initComponent and above match these rows.
							bean.setShopid(CommonConfig.NOW_SHOPID);
							bean.setYhid(yhid);
							bean.setZuowei(arr.getString("zuowei"));
							list.add(bean);
							app.finalDb.save(bean);
						}
						mAdapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every outcome, a parse error included, so the header and footer stop
				// their loading state. Resetting PAGE_INDEX makes the next onMore ask for page 2.
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidMore();
				mPullDownView.notifyDidRefresh();
				PAGE_INDEX = 1;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求新闻列表失败" + strMsg);
				// The toast shows only when no cached rows are on screen, so a failed refresh
				// leaves the cached list visible without a message.
				if (list.size() == 0) {// 在数据库没有数据的情况下
					Tools.getInstance().showTextToast(OrderReserveList.this, "网络异常！");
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
		final String yhid = app.userInfo.getUserid();
		// Raised before the request, so startindex carries the page number: 2 on the first
		// load-more, then 3, and so on.
		PAGE_INDEX += 1;
		AjaxParams params = new AjaxParams();
		params.put("op", "GetOrderList");
		params.put("sjid", CommonConfig.NOW_SHOPID);
		params.put("yhid", yhid);
		params.put("startindex", String.valueOf(PAGE_INDEX));
		params.put("number", String.valueOf(PAGE_SIZE));  
		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				System.out.println("我的订单列表成功__加载更多==" + t.toString());
				try {
					JSONObject mjson = new JSONObject(t.toString());
					switch (mjson.getInt("result")) {
					case -1:// 异常
						Tools.getInstance().showTextToast(OrderReserveList.this, "操作失败！");
						// Rolled back so the next load-more requests the same page again.
						PAGE_INDEX -= 1;
						break;
					case 0:
						Tools.getInstance().showTextToast(OrderReserveList.this, "暂无数据！");
						PAGE_INDEX -= 1;
						break;
					case 1:
						JSONArray array = mjson.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							OrderReserveBean bean = new OrderReserveBean();
							JSONObject arr = array.getJSONObject(i);
							bean.setKhmz(arr.getString("khmz"));
							bean.setRenshu(arr.getString("renshu"));
							bean.setYddh(arr.getString("yddh"));
							bean.setYdtime(arr.getString("ydtime"));
							bean.setZt(arr.getString("zt"));
							bean.setBeizhu(arr.getString("beizhu"));
							bean.setDdid(arr.getString("ddid"));
							bean.setShopid(CommonConfig.NOW_SHOPID);
							bean.setYhid(yhid);
							bean.setZuowei(arr.getString("zuowei"));
							// Appended in memory only and not saved to finalDb, so the next screen
							// start shows the first page alone from the cache.
							list.add(bean);
						}
						mAdapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the footer was loading, so only notifyDidMore is needed; PAGE_INDEX is not
				// reset here.
				mPullDownView.notifyDidMore();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("我的订单列表失败__加载更多" + strMsg);
				Tools.getInstance().showTextToast(OrderReserveList.this, "网络异常！");
				// As with an empty answer, the page counter returns to the last page that loaded.
				PAGE_INDEX -= 1;
				mPullDownView.notifyDidMore();
			}
		});
	}
}
