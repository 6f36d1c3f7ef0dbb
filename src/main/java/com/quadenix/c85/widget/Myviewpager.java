/*
 * A ViewPager that does not intercept touches in a top-left rectangle while page 0 is shown, so a
 * child there can handle its own horizontal drags. The rectangle's width is derived from the
 * screen width, and its height is fixed.
 */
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
		// widthPixels is already in pixels.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// With screenWidth 720, (700 * 270) / 440 - 5 gives 429 - 5 = 424, using integer division.
		childPxWight = (screenWidth - 20) * 270 / 440 - 5;
		// Fixed at 100 px, whatever the screen density.
		childPxHeight = 100;
	}

	private int childPxWight = 0;
	private int childPxHeight = 0;
	/*
	 * 重写拦截事件：首页左上区域内不拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the rectangle 424 px wide, a touch at (300, 50) on page 0 is left to the children,
		// while the same touch on page 1 goes to the ViewPager.
		if (this.getCurrentItem() == 0
				&& ev.getY() < childPxHeight
				&& ev.getX() < childPxWight) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
