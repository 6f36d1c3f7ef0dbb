/*
 * Tab screens hosted inside Main send the back key to their parent activity so the parent alone
 * decides what back does.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Main 中各标签页的基类：返回键交给 Main 处理（再按一次退出）
 */
public class MainTabActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			// The key is consumed here, so the tab never handles back itself while it has a
			// parent.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
