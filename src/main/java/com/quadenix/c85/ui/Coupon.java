/*
 * Shows the current shop's coupons for the logged-in user in a pull-down list, first from rows
 * cached in the local database and then from the server. onRefresh asks for page 1; on a result of
 * 0 or 1 it replaces both the in-memory list and the cached rows. onMore asks for the next page
 * and appends its rows to the list only, without saving them. Both share list, which backs
 * mAdapter, and PAGE_INDEX, which every refresh reply resets to 1 and onMore raises or lowers. The
 * loading dialog is shown only by the refresh button and is dismissed by the refresh callbacks.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.CouponAdapter;
import com.quadenix.c85.bean.CouponBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PullDownView;
import com.quadenix.c85.widget.PullDownView.OnPullDownListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class Coupon extends BaseActivity implements OnPullDownListener,
		OnClickListener {
	private TextView title;
	private Button btn_refresh, btn_return;
	private LoadingDialog dialog;

	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Changed only in place, by clear and add, each time followed by notifyDataSetChanged on
	 * mAdapter.
	 */
	private List<CouponBean> list;
	private CouponAdapter mAdapter;
	/**
	 * Sent as pagesize by both the refresh and the load-more request.
	 */
	private final int PAGE_SIZE = 10; // 每页的记录数
	/**
	 * Highest page held in list: 1 after any refresh reply, raised by onMore before it sends,
	 * lowered again when that request fails or yields no rows.
	 */
	private int PAGE_INDEX = 1; // 页码
	/**
	 * Supplies the local database, the HTTP client and the current user's id to every query and
	 * request here.
	 */
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_page);

		// initComponent must run first, because the refresh callbacks use dialog, list, mAdapter
		// and mPullDownView.
		initComponent();
		onRefresh();
	}

	private void initComponent() {
		// Set before anything else, since the cache query and the request parameters read
		// app.userInfo.
		app = (AppContext) getApplicationContext();

		dialog = new LoadingDialog(this);
		title = (TextView) findViewById(R.id.coupon_title_name);
		btn_refresh = (Button) findViewById(R.id.coupon_title_refresh);
		btn_return = (Button) findViewById(R.id.coupon_title_return);

		title.setText("优惠券");

		mPullDownView = (PullDownView) findViewById(R.id.coupon_pull_down_view);
		// This activity is the OnPullDownListener, so it supplies onRefresh and onMore to the
		// view.
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));

		list = new ArrayList<CouponBean>();
		// Shows the cached rows for this shop and user at once; a refresh reply of 0 or 1 replaces
		// them.
		list.addAll(app.finalDb.findAllByWhere(CouponBean.class,
				"shopid = '" + CommonConfig.NOW_SHOPID + "' and userid = '"
						+ app.userInfo.getUserid() + "'"));
		
		mAdapter = new CouponAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		onRefresh();

		btn_return.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1, whatever PAGE_INDEX holds.
		AjaxParams params = new AjaxParams();
		params.put("op", "GetCouponList");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		params.put("userid", app.userInfo.getUserid());
		params.put("pageindex", "1");
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("请求优惠券列表成功==" + t.toString());
				// Dismissed on every reply, because the refresh button shows the dialog before it
				// calls onRefresh.
				dialog.dismiss();
				try {
					JSONObject mjson = new JSONObject(t.toString());
					// -1 keeps the list and the cache; 0 empties both; 1 replaces both with the
					// reply; any other code changes nothing. A missing or non-numeric "result"
					// throws JSONException, which skips to the notify calls below.
					switch (mjson.getInt("result")) {
					case -1:
						Tools.getInstance().showTextToast(Coupon.this, "操作失败！");
						break;

					case 0:
						Tools.getInstance().showTextToast(Coupon.this, "暂无数据！");
						list.clear();
						// Clearing the cache together with the list keeps the two in step, so the
						// next launch shows what the user saw last.
						app.finalDb.deleteByWhere(CouponBean.class,
								"shopid = '" + CommonConfig.NOW_SHOPID
										+ "' and userid = '"
										+ app.userInfo.getUserid() + "'");
						mAdapter.notifyDataSetChanged();
						break;

					case 1:
						list.clear();
						// Deleted before saving, so afterwards the cache for this shop and user
						// holds exactly the rows of this page 1. If parsing fails partway, the
						// rows read before the error stay listed and saved.
						app.finalDb.deleteByWhere(CouponBean.class,
								"shopid = '" + CommonConfig.NOW_SHOPID
										+ "' and userid = '"
										+ app.userInfo.getUserid() + "'");
						JSONArray array = mjson.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							CouponBean bean = new CouponBean();
							JSONObject arr = array.getJSONObject(i);
							bean.setName(arr.getString("name"));
							bean.setQid(arr.getString("gid"));
							bean.setBegintime(arr.getString("begintime"));
							bean.setEnd_time(arr.getString("endtime"));
							bean.setState(arr.getString("state"));
							bean.setImg(arr.getString("img"));
							bean.setContentimg(arr.getString("contentimg"));
							// The reply carries no shop or user, so the current ones are stamped
							// on each row; the cache query in initComponent matches on them.
							bean.setShopid(CommonConfig.NOW_SHOPID);
							bean.setUserid(app.userInfo.getUserid());
							list.add(bean);
							// Only a refresh saves rows; pages added by onMore live in memory
							// only.
							app.finalDb.save(bean);
						}
						mAdapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every reply, parsed or not, to end all three loading states of the
				// view. PAGE_INDEX returns to 1 even on -1, when the list keeps its rows.
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidMore();
				mPullDownView.notifyDidRefresh();
				PAGE_INDEX = 1;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求优惠券列表失败" + strMsg);
				dialog.dismiss();
				// Warns only when nothing is on screen; otherwise the cached or earlier rows stay
				// in view.
				if (list.size() == 0) {
					Tools.getInstance().showTextToast(Coupon.this, "网络异常！");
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
		// Advance before sending. After a refresh this requests page 2. A reply without rows steps it
		// back, so the page is asked for again.
		++PAGE_INDEX;
		AjaxParams params = new AjaxParams();
		params.put("op", "GetCouponList");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		params.put("userid", app.userInfo.getUserid());
		// Sends the already advanced index, for example "2" for the first load-more after a
		// refresh.
		params.put("pageindex", String.valueOf(PAGE_INDEX));
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("请求优惠券列表成功__加载更多==" + t.toString());
				try {
					JSONObject mjson = new JSONObject(t.toString());
					// -1 and 0 step the index back; 1 appends the rows; any other code, or a
					// JSONException, leaves the index advanced.
					switch (mjson.getInt("result")) {
					case -1:
						Tools.getInstance().showTextToast(Coupon.this, "操作失败！");
						PAGE_INDEX--;
						break;

					case 0:
						Tools.getInstance().showTextToast(Coupon.this, "暂无数据！");
						PAGE_INDEX--;
						break;

					case 1:
						JSONArray array = mjson.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							CouponBean bean = new CouponBean();
							JSONObject arr = array.getJSONObject(i);
							bean.setName(arr.getString("name"));
							bean.setQid(arr.getString("gid"));
							bean.setBegintime(arr.getString("begintime"));
							bean.setEnd_time(arr.getString("endtime"));
							bean.setState(arr.getString("state"));
							bean.setImg(arr.getString("img"));
							bean.setContentimg(arr.getString("contentimg"));
							bean.setShopid(CommonConfig.NOW_SHOPID);
							bean.setUserid(app.userInfo.getUserid());
							// Appended without finalDb.save, so these rows are gone after the next
							// refresh or relaunch.
							list.add(bean);
						}
						mAdapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called whether or not the reply parsed, so the view always leaves its
				// loading-more state.
				mPullDownView.notifyDidMore(); // 通知组建处理结束
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求新闻列表失败__加载更多" + strMsg);
				Tools.getInstance().showTextToast(Coupon.this, "网络异常！");
				// Stepped back so that the next onMore asks for the same page again.
				PAGE_INDEX--;
				mPullDownView.notifyDidMore(); // 通知组建处理结束
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_title_return:
			this.finish();
			break;

		case R.id.coupon_title_refresh:
			// The dialog is dismissed only by the onRefresh callbacks.
			dialog.show();
			onRefresh();
			break;

		default:
			break;
		}
	}
}
