/*
 * Lists the current user's order records for a shop, first from a local table and then from the
 * server. The shop id sent to the server comes from the intent extra, while the local table is
 * keyed by CommonConfig.NOW_SHOPID and the user id. onCreate fills the list from that table and
 * calls onRefresh. A refresh with result 1 clears both the list and the table and saves each new
 * row; onMore only appends rows to the list. The title button and the back key both start Main and
 * finish this activity.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.OrderReserveListAdapter;
import com.quadenix.c85.bean.OrderReserveBean;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushOrderList extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{

	private AppContext app;
	private PullDownView mPullDownView;
	private ListView mListView;
	
	private TextView main_discount_chainshop;
	private TextView title;
	private Button btn_return;
	
	private Intent mIntent;
	
	private OrderReserveListAdapter mAdapter;
	private String temp_shopid = "";
	
	private final int PAGE_SIZE = 10;
	/**
	 * Page counter shared by refresh and more. Refresh sets it to 1 after any answer, success or
	 * failure.
	 */
	private int PAGE_INDEX = 1;
	
	private List<OrderReserveBean> list;
	
	/**
	 * shopid from the intent is sent as sjid. yhid comes from AppConfig and is both sent to the
	 * server and used in the cache condition.
	 */
	private String shopid,yhid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_order_list);
		
		initComponent();
		onRefresh();
	}
	
	private void initComponent(){
		mIntent = getIntent();
		shopid = mIntent.getStringExtra("shopid");
		yhid = AppConfig.getUserID(this);
		
		app = (AppContext) getApplicationContext();
		title = (TextView) findViewById(R.id.od_title_name);
		btn_return = (Button) findViewById(R.id.od_title_return);
		btn_return.setOnClickListener(this);
		
		title.setText("预约记录");
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		
		mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
		mListView.setOnItemClickListener(this);
		
		list = new ArrayList<OrderReserveBean>();
		// The condition is built by concatenation inside single quotes. For shop 5 and user 9 it
		// reads shopid = '5' and yhid= '9'.
		list.addAll(app.finalDb.findAllByWhere(OrderReserveBean.class, "shopid = \'"+CommonConfig.NOW_SHOPID+"\' and yhid= \'"+yhid+"\'"));
		mAdapter = new OrderReserveListAdapter(this, list);
		mListView.setAdapter(mAdapter);
		
		mPullDownView.enableAutoFetchMore(true, 1);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.od_title_return:
			// Main is started before finishing, so leaving this screen opens Main rather than only
			// closing this activity.
			startActivity(new Intent(PushOrderList.this,Main.class));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Tapping a row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onRefresh() {
		AjaxParams params = new AjaxParams();
		params.put("op", "GetOrderList");
		params.put("sjid", shopid);
		params.put("yhid", yhid);
		// Refresh always starts at index 1 and asks for PAGE_SIZE rows.
		params.put("startindex","1");
		params.put("number", String.valueOf(PAGE_SIZE));
		
		app.finalHttp.post("http://api.shop.example/json/json.aspx?", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("我的订单列表成功==" + t.toString());
						try {
							JSONObject mjson = new JSONObject(t.toString());
							switch (mjson.getInt("result")) {
							case 1:
								// The list and cached rows are cleared before the array is read,
								// so a result 1 with an empty list empties the screen and the
								// table.
								list.clear();
								app.finalDb.deleteByWhere(OrderReserveBean.class, "shopid = \'"+CommonConfig.NOW_SHOPID+"\' and yhid= \'"+yhid+"\'");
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
									
									list.add(bean);
									app.finalDb.save(bean);
								}
								mAdapter.notifyDataSetChanged();
								
								break;
							// Empties the shown list but leaves the cached rows in the table.
							case 0:
								Tools.getInstance().showTextToast(
										PushOrderList.this, "暂无数据！");
								list.clear();
								mAdapter.notifyDataSetChanged();
								break;
							// -1 gets a toast; any other unknown result is ignored without a
							// message.
							case -1:
								Tools.getInstance().showTextToast(
										PushOrderList.this, "操作失败！");
								break;
							default:
								break;
	
							}
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
						// Reached after parsing succeeds or throws, so the pull view always leaves
						// its loading state.
						mPullDownView.notifyDidLoad();
						mPullDownView.notifyDidMore();
						mPullDownView.notifyDidRefresh();
						PAGE_INDEX = 1;
					}
	
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						System.out.println("请求新闻列表失败" + strMsg);
						// The network toast appears only when nothing is shown. Rows loaded from
						// the cache in initComponent count as something shown.
						if(list.size() == 0)
							Tools.getInstance().showTextToast(
									PushOrderList.this, "网络异常！");
						mPullDownView.notifyDidLoad();
						mPullDownView.notifyDidMore();
						mPullDownView.notifyDidRefresh();
						PAGE_INDEX = 1;
					}
				});
	}
		@Override
		public void onMore() {
			// Incremented before the request and sent as startindex, so the first "more" sends 2.
			// A refresh resets it; a "more" that brings no rows takes it back.
			PAGE_INDEX = PAGE_INDEX + 1;
			AjaxParams params = new AjaxParams();
			params.put("op", "GetOrderList");
			params.put("sjid", shopid);
			params.put("yhid",yhid);
			params.put("startindex", String.valueOf(PAGE_INDEX));
			params.put("number", String.valueOf(PAGE_SIZE));
			
			app.finalHttp.post("http://api.shop.example/json/json.aspx?", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							System.out
									.println("我的订单列表成功__加载更多==" + t.toString());
							try {
								JSONObject mjson = new JSONObject(t.toString());
								switch (mjson.getInt("result")) {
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
										
										// Rows from later pages are added to the list only, not
										// saved, so the table holds just what the last successful
										// refresh returned.
										list.add(bean);
									}
									mAdapter.notifyDataSetChanged();
									break;
								case 0:
									Tools.getInstance().showTextToast(
											PushOrderList.this, "暂无数据！");
									// Takes back the increment, so the next "more" asks for the
									// same index again.
									PAGE_INDEX = PAGE_INDEX - 1;
									break;
								case -1:
									Tools.getInstance().showTextToast(
											PushOrderList.this, "操作失败！");
									PAGE_INDEX = PAGE_INDEX - 1;
									break;
								default:
									break;
		
								}
		
							} catch (JSONException e) {
								e.printStackTrace();
							}
		
							mPullDownView.notifyDidMore();
						}
		
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							System.out.println("我的订单列表失败__加载更多" + strMsg);
							Tools.getInstance().showTextToast(
									PushOrderList.this, "网络异常！");
							// Also rolled back on a network failure, keeping the index at the last
							// page that loaded.
							PAGE_INDEX = PAGE_INDEX - 1;
							mPullDownView.notifyDidMore();
						}
					});
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back starts Main and finishes this activity. The event is still passed on to super
			// afterwards.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				startActivity(new Intent(PushOrderList.this, Main.class));
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
}
