/*
 * Shows the menu's product categories for the current shop in a grid. The categories cached in the
 * local database appear at once, and a server fetch then replaces them. The fetch runs on resume
 * when CommonConfig.NOW_SHOPID differs from the last shop fetched, and also when the header
 * refresh button is pressed. One list instance is shared with the adapter, so changes to it
 * followed by notifyDataSetChanged update the grid. A tapped cell opens ProduceSec with that
 * category's name and gid.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.MainProAdapter;
import com.quadenix.c85.bean.ProductionBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Constant;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainProduction extends MainTabActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private HeadView headview;
	private Button common_title_refresh;
	private GridView gridview;
	/**
	 * Also the adapter's data source; onItemClick indexes it by grid position, so it must stay in
	 * step with what the adapter shows.
	 */
	private ArrayList<ProductionBean> list = new ArrayList<ProductionBean>(10);
	private MainProAdapter adapter;
	private AppContext app;
	/**
	 * Shop id of the last fetch, compared in onResume to skip refetching when the shop has not
	 * changed.
	 */
	private String Branch_Shopid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_prodution);
		init();
	}
	
	/**
	 * 初始化变量
	 */
	private void init(){
		app = (AppContext) getApplicationContext();
		headview = (HeadView) findViewById(R.id.main_pro_headview);
		headview.initView(false, "菜谱", true);
		common_title_refresh = (Button) headview.findViewById(R.id.common_title_refresh);
		gridview = (GridView) findViewById(R.id.pro_list);
		// Fills the grid from the local cache for the current shop before any network reply
		// arrives.
		list.addAll(app.finalDb.findAllByWhere(ProductionBean.class,"shopid = '" + CommonConfig.NOW_SHOPID + "'"));
		adapter = new MainProAdapter(this, list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		common_title_refresh.setOnClickListener(this);
	}
	
	
	/**
	 * 菜谱产品分类
	 */
	private void initData(){
		final LoadingDialog confirmDialog  = new LoadingDialog(this); 
		confirmDialog.show();
		AjaxParams params = new AjaxParams();
		params.put("op", "GetProductType");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		params.put("pageindex", "1");
		// Asks for one page of up to 1000 categories, so all categories are loaded in a single
		// request.
		params.put("pagesize", String.valueOf(1000));
		app.finalHttp.post("http://api.example/json/json.aspx?", params,new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						confirmDialog.dismiss();
						System.out.println("请求产品类型列表成功=="+ t.toString());
						JSONObject mjson;
						try {
							mjson = new JSONObject(t.toString());
							switch (mjson.getInt("result")) {
							case -1:
								Tools.getInstance().showTextToast(MainProduction.this,"操作失败！");
								break;
							case 0:
								Tools.getInstance().showTextToast(MainProduction.this, "暂无数据！");
								break;
							case 1:
								// On success the in-memory list and the stored ProductionBean rows
								// are cleared, then refilled from the server.
								list.clear();
								app.finalDb.deleteByWhere(ProductionBean.class, null);
								JSONArray array = mjson.getJSONArray("list");
								for (int i = 0 ; i < array.length() ; i++) {
									JSONObject arr = array.getJSONObject(i);
									ProductionBean bean = new ProductionBean();
									bean.setGid(arr.getString("gid"));
									bean.setIsshow(arr.getString("isshow"));
									bean.setMingcheng(arr.getString("mingcheng"));
									bean.setSort(arr.getString("sort"));
									bean.setAddtime(arr.getString("addtime"));
									bean.setFengmian(arr.getString("fengmian"));
									// Each row is tagged with the current shop id so that the
									// shop-filtered queries in init and onFailure find it again.
									bean.setShopid(CommonConfig.NOW_SHOPID);
									list.add(bean);
									app.finalDb.save(bean);
								}
								adapter.notifyDataSetChanged();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						confirmDialog.dismiss();
						System.out.println("请求产品类型列表失败" + strMsg);
						list.clear();
						// On a network failure the grid is reloaded from the cache for the current
						// shop; only an empty cache produces the error toast.
						List<ProductionBean> news = app.finalDb.findAllByWhere(ProductionBean.class,"shopid = '" + CommonConfig.NOW_SHOPID + "'");
						if(news.size() == 0){
							Tools.getInstance().showTextToast(MainProduction.this,"网络异常！");
						}else{
							list.addAll(news);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only when the shop changed since the last fetch; the refresh button is the way
		// to force a new fetch for the same shop.
		if(!CommonConfig.NOW_SHOPID.equals(Branch_Shopid)){
			Branch_Shopid = CommonConfig.NOW_SHOPID;
			initData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, ProduceSec.class);
		intent.putExtra(Constant.SEC_PRODUCE_NAME, list.get(position).getMingcheng());
		intent.putExtra(Constant.SEC_PRODUCE_GID, list.get(position).getGid());
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_refresh:
			initData();
			break;
		default:
			break;
		}
	}
}
