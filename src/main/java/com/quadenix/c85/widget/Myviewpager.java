package com.quadenix.c85.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

public class Myviewpager extends ViewPager {
	int screenWidth;
	int screenHeight;

	public Myviewpager(Context context) {
		super(context);
		init(context);
	}

	public Myviewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		float dd = dm.density;
		// widthPixels is already in pixels and is scaled again: 720 at density 2.0 gives 1440.
		screenWidth = (int) (dm.widthPixels * dd + 0.5f);
		screenHeight = (int) (dm.heightPixels * dd + 0.5f);
		// With screenWidth 1440, (1420 * 270) / 440 - 5 gives 871 - 5 = 866, using integer
		// division.
		childPxWight = (screenWidth - 20) * 270 / 440 - 5;
		childPxHeight = 100;
	}

	/**
	 * These initializers run before the constructor body, so init's values are not overwritten.
	 */
	private int childPxWight = 0;
	private int childPxHeight = 0;
	/*
	 * 重写拦截事件：首页左上区域内不拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// On page 0, touches inside the top-left childPxWight by childPxHeight box go to the child
		// view there instead of paging.
		if (this.getCurrentItem() == 0
				&& arg0.getY() < childPxHeight
				&& arg0.getX() < childPxWight) {
			return false;
		}
		return super.onInterceptTouchEvent(arg0);
	}
}
