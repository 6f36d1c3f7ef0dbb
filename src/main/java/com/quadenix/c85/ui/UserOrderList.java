/*
 * Shows a list of orders under a header, built in code from fixed entries and handed to
 * OrderListAdapter.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.OrderListAdapter;
import com.quadenix.c85.bean.OrderList;
import com.quadenix.c85.widget.HeadView;

import java.util.ArrayList;
import java.util.List;

public class UserOrderList  extends BaseActivity{

	private HeadView view; 
	
	private ListView listView;
	
	private List<OrderList> list;
	
	private OrderListAdapter adapter;
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_info);
		
		initComponent();
		
	}
	
	
	private void initComponent(){
		view = (HeadView) findViewById(R.id.order_head);
		view.initView(true, "已完成的订单", false);
		listView = (ListView) findViewById(R.id.order_list);
		
		list = new ArrayList<OrderList>();
		
		// Three entries are built with i from 0 to 2, so each has count "2" and the amounts come
		// out "30", "31" and "32", with i also appended to the date text.
		for(int i = 0;i<3;i++){
			OrderList orderList = new OrderList();
			orderList.setOrder_count("2");
			orderList.setOrder_title("ajfwof");
			orderList.setOrder_date("2013-01-"+i);
			orderList.setOrder_money("3"+i);
			list.add(orderList);
		}
		
		adapter =  new OrderListAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	
}
