/*
 * Shows the shopping cart held in the static AppContext.carlist: an empty panel when it has no
 * items, otherwise the item list and a total. The total is summed once in initData when the
 * activity is created, not recomputed later. The go button sets toShoping on the application
 * object and opens Main; the checkout button only shows a toast.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ShopCarAdapter;
import com.quadenix.c85.bean.ShopCarBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;

import java.util.List;

public class ShopCart extends BaseActivity implements View.OnClickListener{

	private HeadView view;
	
	private RelativeLayout rLayout1,rLayout2;
	private Button btn_go,btn_refet;
	public ListView listView;
	public TextView tv_money,tv_titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_shopcar);
		
		initComponent();
		initData();
	}
	
	private void initComponent(){
		view = (HeadView) findViewById(R.id.shopcar_title);
		view.initView(true, "购物车", false);
		
		rLayout1 = (RelativeLayout) findViewById(R.id.shopcar_empty);
		btn_go = (Button) findViewById(R.id.shopcar_go);
		
		rLayout2 = (RelativeLayout) findViewById(R.id.shopcar_full);
		btn_refet = (Button) findViewById(R.id.shopcar_count_refet);
		tv_money = (TextView) findViewById(R.id.shopcar_count_money);
		listView = (ListView) findViewById(R.id.shopcar_list);
		
		btn_go.setOnClickListener(this);
		btn_refet.setOnClickListener(this);
	}
	
	private ShopCarAdapter adapter;
	private List<ShopCarBean> shopCarList;
	/**
	 * Starts at 0 and is only added to in initData, so it reflects the cart as it was when this
	 * activity was created.
	 */
	public double count_money=0;
	private void initData(){
		// Choosing between the two panels depends only on whether carlist has any items. An empty
		// cart skips the adapter and the total entirely.
		if(AppContext.carlist.size()>0){
			rLayout1.setVisibility(View.GONE);
			rLayout2.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			adapter = new ShopCarAdapter(this, AppContext.carlist);
			listView.setAdapter(adapter);
			for(int i=0;i<AppContext.carlist.size();i++){
				// Each item's price string and count are parsed to doubles, multiplied and added
				// through Tools, and the running total is rounded to AppContext.precision after
				// every item. For 2 at 3.5 and 1 at 1.25, this gives 7.0 and then 8.25. A price
				// that is not numeric throws NumberFormatException.
				count_money = Tools.round(Tools.add(count_money,Tools.mul(Double.parseDouble(AppContext.carlist.get(i).getPro_money()),
						Double.parseDouble(String.valueOf(AppContext.carlist.get(i).getPro_count())))), AppContext.precision);
			}
			tv_money.setText("¥"+String.valueOf(count_money));
		}else{
			rLayout1.setVisibility(View.VISIBLE);
			rLayout2.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopcar_go:
			((AppContext)getApplication()).toShoping = true;
			startActivity(new Intent(ShopCart.this, Main.class));
			break;
		case R.id.shopcar_count_refet:
			Toast.makeText(this, "去结账", 500).show();
			break;

		default:
			break;
		}
	}
	
}
