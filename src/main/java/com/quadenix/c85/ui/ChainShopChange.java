/*
 * Lists the shops stored in the local database so the user can switch the current shop. A pick
 * writes the shop's id and name into the shared static CommonConfig fields, then calls
 * AppConfig.setLatShop and closes. A LoadingDialog is shown at start and handed to LetterSet,
 * together with the handler, list view, list and adapter. LetterSet is constructed on a worker
 * thread.
 */
package com.quadenix.c85.ui;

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

public class ChainShopChange extends BaseActivity {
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
		// Loads every ShopInfo row (null condition) before the adapter is built, so the adapter
		// and LetterSet share this already filled list.
		list.addAll(((AppContext)getApplicationContext()).finalDb.findAllByWhere(ShopInfo.class, null));
		// Created on the main thread, so the Handler is bound to the UI looper while the worker
		// below runs.
		handler = new Handler();
		adapter = new ChainShopAdapter(this, list);
		// listview gets no adapter in this method; the adapter is only passed to LetterSet.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				new LetterSet(ChainShopChange.this, handler, listview, list, adapter, dialog);	
			}
		}).start();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, so the adapter must show the items in list
				// order.
				CommonConfig.NOW_SHOPID=list.get(position).getShopid();
				CommonConfig.NOW_SHOPNAME=list.get(position).getMingcheng();
				AppConfig.setLatShop(ChainShopChange.this);
				finish();
			}
		});
		tv_shopname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the current shop's name closes the screen without changing the
				// selection.
				finish();
			}
		});
	}
}
