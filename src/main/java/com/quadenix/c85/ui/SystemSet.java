/*
 * Builds a menu of six table rows and sends each click to a screen or action. One listener class
 * picks its branch by comparing the clicked view's id with each row's id. Most rows start another
 * activity, while the version row asks AppContext to check the program version instead. onResume
 * refreshes the shown shop name from CommonConfig.NOW_SHOPNAME, so a shop picked in
 * ChainShopChange appears on return.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.widget.HeadView;

public class SystemSet extends Activity {
	
	
	private Context myContext;
	private HeadView headView;
	private TableRow tbr_more_select_shop,tbr_more_system_set,tbr_more_idea_back,
	tbr_more_use_help,tbr_more_version_update,tbr_more_about_us;
	private TextView more_shopname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_set);
        
        /**
         * 初始化组件
         */
        initComponent();
        
        /**
         * 注册监听器
         */
        registerListener();
        
	}


	/**
	 * 初始化组件
	 */
	@SuppressWarnings("deprecation") 
	private void initComponent(){
		
		myContext = this;
		headView = (HeadView) findViewById(R.id.more_head);
		headView.initView(true, "更多", false);
		tbr_more_select_shop = (TableRow) findViewById(R.id.tbr_more_select_shop);
		// The name view is looked up inside the select-shop row, so it must exist in that row's
		// layout.
		more_shopname = (TextView) tbr_more_select_shop.findViewById(R.id.more_shopname);
		tbr_more_system_set = (TableRow) findViewById(R.id.tbr_more_system_set);
		tbr_more_idea_back = (TableRow) findViewById(R.id.tbr_more_idea_back);
		tbr_more_use_help = (TableRow) findViewById(R.id.tbr_more_use_help);
		tbr_more_version_update = (TableRow) findViewById(R.id.tbr_more_version_update);
		tbr_more_about_us = (TableRow) findViewById(R.id.tbr_more_about_us);
		
	}
	
	
	/**
	 * 注册各种监听器，并把监听器添加到相应的组件上
	 */
	private void registerListener(){
		// Each row gets its own listener instance; they hold no state and all dispatch on the
		// clicked view's id.
		tbr_more_select_shop.setOnClickListener(new MyOnClickListener());
		tbr_more_system_set.setOnClickListener(new MyOnClickListener());
		tbr_more_idea_back.setOnClickListener(new MyOnClickListener());
		tbr_more_use_help.setOnClickListener(new MyOnClickListener());
		tbr_more_version_update.setOnClickListener(new MyOnClickListener());
		tbr_more_about_us.setOnClickListener(new MyOnClickListener());
	   
	}
	
	



	 /**
    * 事件监听器
    */
	
	
   class MyOnClickListener implements View.OnClickListener
   {
   	public void onClick(View v)
   	{
   		// The rows need distinct ids, because if two shared one, only the first matching branch
   		// would ever run.
   		if (v.getId() == tbr_more_select_shop.getId()) {
   			Intent intent = new Intent(SystemSet.this,ChainShopChange.class);
   			startActivity(intent);
		}else if (v.getId() == tbr_more_system_set.getId()) {
			Intent intentd = new Intent();
			intentd.setClass(myContext, MoreSystemSet.class);
			startActivity(intentd);
		}else if (v.getId() == tbr_more_idea_back.getId()) {
			Intent intentd = new Intent();
			intentd.setClass(myContext, MoreIdeaBack.class);
			startActivity(intentd);
		}else if (v.getId() == tbr_more_use_help.getId()) {
			Intent intentd = new Intent(SystemSet.this,GuidePage.class);
			startActivity(intentd);
		}else if (v.getId() == tbr_more_version_update.getId()) {
			// No screen is started here; the check is handed to the application object with this
			// activity as its context.
			AppContext appcontext = (AppContext) getApplication();
			appcontext.getProgramVersion(SystemSet.this);
		}else if(v.getId() == tbr_more_about_us.getId()){
			Intent intentd = new Intent();
			intentd.setClass(myContext, AboutActivity.class);
			startActivity(intentd);
			
		}

   	}
   }
   
   
   
   @Override
	protected void onResume() {
	   super.onResume();
	   // onResume runs after onCreate and again on every return, so the name shown always follows
	   // the current shop.
	   more_shopname.setText(CommonConfig.NOW_SHOPNAME);
	}
}
