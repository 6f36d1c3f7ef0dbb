/*
 * Shows a pageable list of ProSec items for one category id taken from the launching intent, using
 * a local table as a cache. init loads up to PAGE_SIZE cached rows for that id, so the list has
 * content before the network answers, and onCreate then calls onRefresh to fetch page 1. When the
 * server returns a non-empty first page, onRefresh replaces both the list and the cached rows.
 * onMore appends and saves later pages. PAGE_INDEX is shared by both paths: refresh resets it to
 * 1, and more increments it before sending and rolls it back when nothing arrives.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ProduceSecAdapter;
import com.quadenix.c85.bean.ProSec;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Constant;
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
 * 二级分类界面
 */
public class ProduceSec extends BaseActivity implements AdapterView.OnItemClickListener,PullDownView.OnPullDownListener{

	/**
	 * Holds the condition for this category id. It is built once in init and reused for the cached
	 * read, the delete on refresh and the fallback read on failure.
	 */
	private StringBuilder sbuild;
	private ProduceSecAdapter adapter;
	private PullDownView pdView;
	private ListView listview;
	private AppContext app;
	private HeadView headview;
	private String Produce_FlGid;
	
	/**
	 * Rows asked for per request, and also the limit on every cached read.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Last page requested. Only refresh resets it, and only onMore moves it.
	 */
	private int PAGE_INDEX = 1;
	
	/**
	 * The adapter's backing list. It is changed in place and followed by notifyDataSetChanged, so
	 * it must stay the same instance handed to the adapter.
	 */
	private List<ProSec> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produce_secondary);
		
		init();
		// Called directly, so the first page is requested as soon as the screen is built, without
		// a pull gesture.
		onRefresh();
	}
	
	private void init(){
		Produce_FlGid = getIntent().getStringExtra(Constant.SEC_PRODUCE_GID);
		sbuild = new StringBuilder();
		// sqlEscapeString wraps the id in single quotes and doubles any inner quotes.
		// String.valueOf turns a missing extra into the text null instead of throwing.
		sbuild.append("flgid= ").append(DatabaseUtils.sqlEscapeString(String.valueOf(Produce_FlGid)));
		
		app = (AppContext) getApplication();
		headview = (HeadView) findViewById(R.id.produce_sec_head);
		headview.initView(true, getIntent().getStringExtra(Constant.SEC_PRODUCE_NAME), true);
		
		
		pdView = (PullDownView ) findViewById(R.id.pro_sec_pdview);
		listview = pdView.getListView();
		
		listview.setDivider(getResources().getDrawable(android.R.color.transparent));
		list = new ArrayList<ProSec>();
		// The limit is appended to a copy, so sbuild stays a bare condition for later deletes. For
		// id 7 the query text is flgid= '7' limit 10.
		list.addAll(app.finalDb.findAllByWhere(ProSec.class, new StringBuilder(sbuild.toString()).append(" limit ").append(PAGE_SIZE).toString()));
		adapter = new ProduceSecAdapter(this, list);
		listview.setAdapter(adapter);
		
		pdView.setOnPullDownListener(this);
		listview.setOnItemClickListener(this);
		
		pdView.enableAutoFetchMore(true, 1);
		headview.setOnRefreshListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProduceImg.class);
		// The whole ProSec goes under the key OBJECT, so ProSec must be storable as an intent
		// extra. position is used directly as the index into list.
		intent.putExtra("OBJECT", list.get(position));
		startActivity(intent);
	}

	
	@Override
	public void onRefresh() {
		AjaxParams param = new AjaxParams();
		param.put("op", "GetProductList");
		param.put("shopid", CommonConfig.NOW_SHOPID);
		param.put("flid", Produce_FlGid);
		// Refresh always asks for page 1. The counter is set back to 1 only after the answer
		// arrives.
		param.put("pageindex", "1");
		param.put("pagesize", String.valueOf(PAGE_SIZE));
		
		app.finalHttp.post(
			"http://api.shop.example/json/json.aspx?", param, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("GetProductList == "+t.toString());
				JSONObject json;
				try {
					json = new JSONObject(t.toString());
					// result 1 carries rows and 0 means no rows; any other value gets the failure
					// toast.
					switch (json.getInt("result")) {
					case 1:
						JSONArray array = json.getJSONArray("list");
						// Old rows are dropped only when the new page has at least one row, so an
						// empty answer keeps the cached list on screen.
						if(array.length() > 0){
							list.clear();
							// Deletes with the same condition, so only this category's cached rows
							// are removed before the new page is saved.
							app.finalDb.deleteByWhere(ProSec.class, sbuild.toString());
						}
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							ProSec prosec = new ProSec();
							prosec.setFlgid(Produce_FlGid);
							prosec.setGid(object.getString("gid"));
							prosec.setFengmian(object.getString("fengmian"));
							prosec.setMingcheng(object.getString("mingcheng"));
							prosec.setMiaoshu(object.getString("miaoshu"));
							prosec.setYuanjia(object.getString("yuanjia"));
							prosec.setDatu(object.getString("datu"));
							list.add(prosec);
							
							app.finalDb.save(prosec);
						}
						adapter.notifyDataSetChanged();
						break;
					case 0:
						Tools.getInstance().showTextToast(ProduceSec.this, "暂无数据！");
						break;
					default:
						Tools.getInstance().showTextToast(ProduceSec.this, "操作失败！");
						break;
					}
 					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These run after the switch whether parsing succeeded or threw, so the pull view
				// leaves its loading state in every success case.
				pdView.notifyDidLoad();
				pdView.notifyDidRefresh();
				pdView.notifyDidMore();
				PAGE_INDEX = 1;
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);

				// The cache is read again only to decide whether to show the network toast. The
				// rows found are not added to list, which still holds what init loaded.
				List<ProSec> news = app.finalDb.findAllByWhere(ProSec.class, new StringBuilder(sbuild.toString()).append(" limit ").append(PAGE_SIZE).toString());
				if(news.size()==0){
					Tools.getInstance().showTextToast(ProduceSec.this, "网络异常！");
				}
				pdView.notifyDidLoad();
				pdView.notifyDidRefresh();
				pdView.notifyDidMore();
			}
		});
	}

	@Override
	public void onMore() {
		AjaxParams param = new AjaxParams();
		param.put("op", "GetProductList");
		param.put("shopid", CommonConfig.NOW_SHOPID);
		param.put("flid", Produce_FlGid);
		// Pre-increment, so the first call after a refresh sends pageindex 2.
		param.put("pageindex", String.valueOf(++PAGE_INDEX));
		param.put("pagesize", String.valueOf(PAGE_SIZE));
		
		app.finalHttp.post(
			"http://api.shop.example/json/json.aspx?", param, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("GetProductList == "+t.toString());
				JSONObject json;
				try {
					json = new JSONObject(t.toString());
					switch (json.getInt("result")) {
					case 1:
						JSONArray array = json.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							ProSec prosec = new ProSec();
							prosec.setFlgid(Produce_FlGid);
							prosec.setGid(object.getString("gid"));
							prosec.setFengmian(object.getString("fengmian"));
							prosec.setMingcheng(object.getString("mingcheng"));
							prosec.setMiaoshu(object.getString("miaoshu"));
							prosec.setYuanjia(object.getString("yuanjia"));
							prosec.setDatu(object.getString("datu"));
							list.add(prosec);
							
							// Appended pages are saved too, so the cache can hold more than
							// PAGE_SIZE rows for a category. init and the failure path still read
							// only the first PAGE_SIZE.
							app.finalDb.save(prosec);
						}
						adapter.notifyDataSetChanged();
						break;
					case 0:
						Tools.getInstance().showTextToast(ProduceSec.this, "暂无数据！");
						// Takes back the increment, so the next attempt asks for the same page
						// again.
						--PAGE_INDEX;
						break;
					default:
						Tools.getInstance().showTextToast(ProduceSec.this, "操作失败！");
						--PAGE_INDEX;
						break;
					}
 					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pdView.notifyDidMore();
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				System.out.println("请求产品列表失败__加载更多"+strMsg);
				Tools.getInstance().showTextToast(ProduceSec.this, "网络异常！");
				// Same rollback on a network failure, keeping PAGE_INDEX at the last page that
				// actually loaded.
				--PAGE_INDEX;
				pdView.notifyDidMore();
			}
		});
	}
}
