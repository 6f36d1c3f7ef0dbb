/*
 * Shows a paged news list for the currently selected shop, first filled from rows cached in the
 * local database and then from the server. onRefresh asks for page 1 and replaces both the
 * in-memory list and the cached rows for that shop. onMore asks for the next page and appends it
 * to the in-memory list only. The list backs the adapter, so each change to it is followed by
 * notifyDataSetChanged. PAGE_INDEX holds the last page loaded: refresh resets it to 1, and
 * load-more raises it before the request and lowers it again when the request yields nothing.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.MainNewsAdapter;
import com.quadenix.c85.bean.AnimCommon;
import com.quadenix.c85.bean.MainNewsBean;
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

/**
 * 新闻首页
 */
public class MainNews extends MainTabActivity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Wraps the ListView and calls back into onRefresh and onMore when the user pulls or scrolls.
	 */
	private PullDownView mPullDownView;
	private AppContext app;
	private ListView mListView;
	/**
	 * Shared with the adapter and only changed in place, so the adapter always reads the current
	 * contents.
	 */
	private List<MainNewsBean> list;
	private MainNewsAdapter mAdapter;
	/**
	 * Shown only by the refresh button, but both refresh callbacks dismiss it.
	 */
	private LoadingDialog dialog;

	private TextView main_discount_chainshop;
	private Button btn_refresh;
	/**
	 * Root view kept as the anchor for the QR-code popup.
	 */
	private View view;
	private final int PAGE_SIZE = 10;
	//分页 下标记录
	private int PAGE_INDEX = 1;
	/**
	 * Shop id of the last refresh; onResume compares it with the current shop to detect a switch.
	 */
	private String temp_shopid="";
	private Button btn_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.main_discount,null);// 获取布局文件view
		setContentView(view);// 显示该view
		// Must run before the version check below, because it assigns app.
		initComponent();
//		去获取服务器新版本
		app.getProgramVersion(this);
	}

	boolean isFirstDialog = true;

	private void initComponent() {
		app = (AppContext) getApplicationContext();
		dialog = new LoadingDialog(this);
		main_discount_chainshop = (TextView) findViewById(R.id.main_discount_chainshop);
		btn_refresh = (Button) findViewById(R.id.main_discount_refresh);
		btn_code = (Button) findViewById(R.id.main_discount_tcode);
		main_discount_chainshop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		main_discount_chainshop.setText(CommonConfig.NOW_SHOPNAME);
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mListView.setOnItemClickListener(this);
		list = new ArrayList<MainNewsBean>();
		//从数据库中获取所有的最新 消息
		list.addAll(app.finalDb.findAllByWhere(MainNewsBean.class,"shopid = '"
				+ CommonConfig.NOW_SHOPID + "'"));
		mAdapter = new MainNewsAdapter(this, list);

		mListView.setAdapter(mAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);

		main_discount_chainshop.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);

		
		btn_code.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		main_discount_chainshop.setText(CommonConfig.NOW_SHOPNAME);
		// A changed shop id means a different shop was picked, so the list is reloaded.
		if(!temp_shopid.equals(CommonConfig.NOW_SHOPID) )
		{
//			表示切换联盟店
			onRefresh();//执行刷新
			// Set right after the request is sent, not when it answers, so a failed refresh is not
			// repeated on the next resume.
			temp_shopid = CommonConfig.NOW_SHOPID;
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_discount_tcode://二维码
//			弹出二维码弹框
			Tools.getInstance().createPop2Tcode(view,this, AppConfig.getInviteURL(this), "扫描下载商家APP");
			break;
		case R.id.main_discount_chainshop://切换联盟店
//			启用切换入场动画  以及切换activity
			AnimCommon.set(R.anim.chainshop, R.anim.chainshop_out);
			startActivity(new Intent(this, ChainShopChange.class));
			break;
		case R.id.main_discount_refresh://刷新
			dialog.show();
			onRefresh();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		Intent intent = new Intent(this,NewsImage.class);
		// position is used directly as the index into list.
		intent.putExtra("contentimg", list.get(position).getContentimg());
		startActivity(intent);
	}

//	刷新
	@Override
	public void onRefresh() {
		AjaxParams params = new AjaxParams();
		params.put("op", "GetNewsList");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		// Refresh always asks for the first page, whatever PAGE_INDEX holds.
		params.put("pageindex", 1 + "");
		params.put("pagesize", PAGE_SIZE + "");
		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("请求新闻列表成功==" + t.toString());
				dialog.dismiss();
				try {
					JSONObject mjson = new JSONObject(t.toString());

					// Result -1 means failure, 0 means no data and 1 carries a list; any other
					// value leaves the list unchanged.
					switch (mjson.getInt("result")) {
					case -1://操作失败
						Tools.getInstance().showTextToast(MainNews.this, "操作失败！");
						break;
					case 0://0值
						Tools.getInstance().showTextToast(MainNews.this, "暂无数据！");
						// An empty answer clears both the screen and the cached rows for this
						// shop.
						list.clear();
						app.finalDb.deleteByWhere(MainNewsBean.class,"shopid = '"
										+ CommonConfig.NOW_SHOPID + "'");
						mAdapter.notifyDataSetChanged();// 通知数据刷新
						break;
					case 1://1值
						list.clear();
						// The shop's cached rows are deleted before the new page is saved, so
						// repeated refreshes do not stack copies.
						app.finalDb.deleteByWhere(MainNewsBean.class,"shopid = '"
										+ CommonConfig.NOW_SHOPID + "'");

						JSONArray array = mjson.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							MainNewsBean newsBean = new MainNewsBean();
							JSONObject arr = array.getJSONObject(i);
							newsBean.setTitle(arr.getString("title"));
						
							newsBean.setSubtitle(arr.getString("subtitle"));
							newsBean.setImg(arr.getString("img"));
							newsBean.setContentimg(arr.getString("contentimg"));
							newsBean.setShopid(CommonConfig.NOW_SHOPID);
							list.add(newsBean);
							// Each item is also saved, so the next launch can show it before the
							// network answers.
							app.finalDb.save(newsBean);
						}

						mAdapter.notifyDataSetChanged();// 通知数据刷新
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The pull view is told the load ended whatever the result, so its progress
				// indicators stop.
				mPullDownView.notifyDidLoad();
				mPullDownView.notifyDidMore();
				mPullDownView.notifyDidRefresh();
				PAGE_INDEX = 1;
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求新闻列表失败" + strMsg);
				dialog.dismiss();
				// The network toast appears only when there is nothing cached to show.
				if (list.size() == 0) {
					Tools.getInstance().showTextToast(MainNews.this, "网络异常！");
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
		// Raised before the request so that it asks for the page after the last one loaded.
		PAGE_INDEX++;
		AjaxParams params = new AjaxParams();
		params.put("op", "GetNewsList");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		params.put("pageindex", PAGE_INDEX + "");
		params.put("pagesize", PAGE_SIZE + "");
		app.finalHttp.post("http://api.example/json/json.aspx?", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("请求新闻列表成功__加载更多==" + t.toString());
				try {
					JSONObject mjson = new JSONObject(t.toString());
					switch (mjson.getInt("result")) {
					case -1:
						Tools.getInstance().showTextToast(MainNews.this, "操作失败！");
						// Rolled back so the next onMore asks for the same page again.
						PAGE_INDEX--;
						break;
					case 0:
						Tools.getInstance().showTextToast(MainNews.this, "暂无数据！");
						PAGE_INDEX--;
						break;
					case 1:
						JSONArray array = mjson.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							MainNewsBean newsBean = new MainNewsBean();
							JSONObject arr = array.getJSONObject(i);
							newsBean.setTitle(arr.getString("title"));
							newsBean.setSubtitle(arr.getString("subtitle"));
							newsBean.setImg(arr.getString("img"));
							newsBean.setContentimg(arr.getString("contentimg"));
							newsBean.setShopid(CommonConfig.NOW_SHOPID);
							// Items from later pages go only into memory, so the cache holds just
							// the first page.
							list.add(newsBean);
						}

						mAdapter.notifyDataSetChanged();// 通知数据刷新
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the load-more indicator is reset here; refresh state is left alone.
				mPullDownView.notifyDidMore();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求新闻列表失败__加载更多" + strMsg);
				Tools.getInstance().showTextToast(MainNews.this, "网络异常！");
				// Rolled back after a network failure, the same way as after an empty or failed
				// result.
				PAGE_INDEX--;
				mPullDownView.notifyDidMore();
			}
		});

	}
}
