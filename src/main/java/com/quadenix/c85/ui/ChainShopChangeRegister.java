/*
 * A shop picker that also returns the choice to the activity that started it. It loads the same
 * ShopInfo rows and hands them to LetterSet on a worker thread. A pick updates the static
 * CommonConfig fields and calls AppConfig.setLatShop. It then sets result code 200 with the name
 * under str_select_shop and the id under shopid. Tapping the current shop's name returns the
 * current CommonConfig values the same way without changing them.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ChainShopAdapter;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LetterSet;
import com.quadenix.c85.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *主要功能:分店选择界面,将选中的分店返回给调用方
 */
public class ChainShopChangeRegister extends Activity {
	private HeadView headView;
	private TextView tv_shopname;
	private ChainShopAdapter adapter;
	private ListView listview;
	private List<ShopInfo> list;
	private Handler handler;
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.chainshopchange);
			init();
	}

	private void init() {
		dialog=new LoadingDialog(this);
		dialog.show();
		headView = (HeadView) findViewById(R.id.headview);
		headView.initView(true, "分店选择", false);
		tv_shopname = (TextView) findViewById(R.id.chainshop_now);
		tv_shopname.setText(CommonConfig.NOW_SHOPNAME);
		listview = (ListView) findViewById(R.id.chainshop_listview);
		list = new ArrayList<ShopInfo>();
		// Reads all ShopInfo rows (null condition) into the list before the adapter is built.
		list.addAll(((AppContext)getApplicationContext()).finalDb.findAllByWhere(ShopInfo.class, null));
		// Created on the main thread so the worker below gets a Handler on the UI looper.
		handler = new Handler();
		adapter = new ChainShopAdapter(this, list);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				new LetterSet(ChainShopChangeRegister.this, handler, listview, list, adapter, dialog);	
			}
		}).start();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shared selection is updated before the result is built, so the caller and
				// CommonConfig agree on the shop.
				CommonConfig.NOW_SHOPID=list.get(position).getShopid();
				CommonConfig.NOW_SHOPNAME=list.get(position).getMingcheng();
				AppConfig.setLatShop(ChainShopChangeRegister.this);
				System.out.println("====================");
				//将选中的分店返回给调用方
				Intent intent=getIntent();
				intent.putExtra("str_select_shop", list.get(position).getMingcheng());//选择的分店名称 
				intent.putExtra("shopid", list.get(position).getShopid());//选择分店 所对应的id编号
				// Callers must test for result code 200, not RESULT_OK, which is -1.
				setResult(200, intent);
				finish();
			}
		});
		//点击当前分店名称，返回当前分店并关闭页面
		tv_shopname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将当前分店返回给调用方
				Intent intent=getIntent();
				// Returns the current values unchanged, so the caller still gets a result when the
				// user keeps the current shop.
				intent.putExtra("str_select_shop", CommonConfig.NOW_SHOPNAME);//当前分店名称 
				intent.putExtra("shopid",CommonConfig.NOW_SHOPID);//当前分店 所对应的id编号
				setResult(200, intent);
				finish();
			}
		});
	}
}
