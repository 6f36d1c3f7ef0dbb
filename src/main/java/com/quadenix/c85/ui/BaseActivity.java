/*
 * Registers each screen with the AppManager singleton when created and removes it when destroyed,
 * so subclasses must call through to super.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.os.Bundle;

import com.quadenix.c85.manager.AppManager;

/**
 * 界面基类：创建时加入 AppManager，销毁时移除
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
