/*
 * Settings screen with a header and three SwitchButton toggles. onCreate inflates more_system_set,
 * initComponent binds the header and switches, and registerListener gives each switch its own
 * MyOnCheckedChangeListener instance. The listener's body is empty, so toggling changes only the
 * switch's own shown state and nothing is stored or sent.
 */
package com.quadenix.c85.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;

import com.quadenix.c85.R;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.SwitchButton;

public class MoreSystemSet extends BaseActivity {

	private SwitchButton swb_btn1,swb_btn2,swb_btn3;
	private Context myContext;
	private HeadView view;
	//自定义标题
	private Button common_title_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_system_set);
		initComponent();
		registerListener();
		
	}
	
	private void initComponent(){
		myContext=this;
		
		view=(HeadView) findViewById(R.id.system_set_top);
		view.initView(true, "更多设置",false);

		//自定义开关控制
		swb_btn1=(SwitchButton) findViewById(R.id.swb_btn1);
		swb_btn2=(SwitchButton) findViewById(R.id.swb_btn2);
		swb_btn3=(SwitchButton) findViewById(R.id.swb_btn3);
	}
	
	/**
	 * This must run after initComponent, which assigns the three switches; called earlier, these
	 * calls would dereference null.
	 */
	private void registerListener(){
		
		swb_btn1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		swb_btn2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		swb_btn3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}
	
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	}
}
