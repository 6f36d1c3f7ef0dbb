/*
 * Shows a swipeable guide of coloured pages with one indicator dot per page, and finishes from a
 * button placed on the last page. The "page" extra, read once in onCreate, picks both the button
 * text and what finishing does: 1 opens Main first, any other value, including the default 0 when
 * the extra is missing, just closes. init builds the pages and dots together from PAGE_COLORS, so
 * the dots array always has one entry per page. onPageSelected keeps exactly one dot highlighted.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 导航页: swipe through the guide pages; the button on the last page ends it. Started with
 * "page" = 1 (first run) it then opens Main, otherwise (使用帮助) it just closes.
 */
public class GuidePage extends BaseActivity implements ViewPager.OnPageChangeListener {
	// 每页的背景色 (no guide images exist)
	private static final int[] PAGE_COLORS = {0xFFF4B183, 0xFFA9D18E, 0xFF9DC3E6};

	private ViewPager viewPager;
	private ImageView[] dots;
	/**
	 * Only the value 1 is treated specially; every other value acts as the plain close mode.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		page = getIntent().getIntExtra("page", 0);
		init();
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.guide_page_viewpager);
		LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
		float density = getResources().getDisplayMetrics().density;
		ArrayList<View> views = new ArrayList<View>();
		// Dots and pages are made in the same loop, so dot i always belongs to page i.
		dots = new ImageView[PAGE_COLORS.length];
		for (int i = 0; i < PAGE_COLORS.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.guide_page_item, null);
			view.findViewById(R.id.guide_page_bg).setBackgroundColor(PAGE_COLORS[i]);
			views.add(view);
			dots[i] = new ImageView(this);
			// Five density-independent pixels each side; at density 2.0 that is 10 px of padding
			// left and right.
			dots[i].setPadding((int) (5 * density), 0, (int) (5 * density), 0);
			group.addView(dots[i]);
		}
		// 最后一页的按钮
		Button button = new Button(this);
		button.setText(page == 1 ? "立即体验" : "关闭");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishGuide();
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Lifts the button 60 dp off the bottom edge, e.g. 120 px at density 2.0.
		lp.bottomMargin = (int) (60 * density);
		((ViewGroup) views.get(views.size() - 1)).addView(button, lp);

		// Pages must be fully built, including the button on the last one, before they are handed
		// to the adapter.
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(this);
		// Called by hand so the first dot is already highlighted before any swipe happens.
		onPageSelected(0);
	}

	private void finishGuide() {
		if (page == 1) {
			// Main is started before finish so the user lands on it instead of returning to
			// whatever screen lay behind the guide.
			startActivity(new Intent(this, Main.class));
		}
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.length; i++) {
			// Redraws every dot on each change, so exactly one is white and the others are black.
			dots[i].setImageResource(i == position ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
