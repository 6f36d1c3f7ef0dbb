/*
 * Shows a product screen with three tabs (introduction, details and evaluation) above a
 * Myviewpager whose pages come from FragmentAdapter. Tab clicks and page swipes both go through
 * changeBac. It restores the previously highlighted tab, tracked in checkPos, to its plain look
 * and highlights the new one. This keeps the tab strip and the pager in step whichever one the
 * user moves.
 */
package com.quadenix.c85.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.FragmentAdapter;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.Myviewpager;

import java.util.ArrayList;

public class MainFragment extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private HeadView headview;
	private Myviewpager parentVPager;

	private LinearLayout layout_pro_introduce;
	private TextView tv_introduce;

	private LinearLayout layout_pro_details;
	private TextView tv_pro_details;

	private LinearLayout net_friend_evaluation;
	private TextView tv_evaluation;

	private ArrayList<Fragment> framentlist;

	/**
	 * Index of the currently highlighted tab, 0 to 2. changeBac reads it to know which tab to
	 * restore before overwriting it with the new position.
	 */
	private int checkPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_produce);
		
		// init must run first, because initPager uses parentVPager and the tab views that init
		// looks up.
		init();
		initPager();
	}

	private void init() {
		headview = (HeadView) findViewById(R.id.main_pro_headview);
		headview.initView(true, "商品详情", false);
		parentVPager = (Myviewpager) findViewById(R.id.vP_parent);

		layout_pro_introduce = (LinearLayout) findViewById(R.id.layout_pro_introduce);
		tv_introduce = (TextView) layout_pro_introduce
				.findViewById(R.id.pro_introduce);

		layout_pro_details = (LinearLayout) findViewById(R.id.layout_pro_details);
		tv_pro_details = (TextView) layout_pro_details
				.findViewById(R.id.pro_details);

		net_friend_evaluation = (LinearLayout) findViewById(R.id.layout_net_friend_evaluation);
		tv_evaluation = (TextView) net_friend_evaluation
				.findViewById(R.id.net_friend_evaluation);

		layout_pro_introduce.setOnClickListener(this);
		layout_pro_details.setOnClickListener(this);
		net_friend_evaluation.setOnClickListener(this);
		parentVPager.setOnPageChangeListener(this);
	}

	private void initPager() {
		framentlist = new ArrayList<Fragment>();
		parentVPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		parentVPager.setCurrentItem(0);

		// checkPos is still 0 here, so changeBac restores tab 0 and then highlights it again,
		// leaving the introduction tab selected at start.
		changeBac(layout_pro_introduce, tv_introduce, 0);
	}

	/**
	 * Example: with tab 0 highlighted, changeBac(layout_pro_details, tv_pro_details, 1) restores
	 * tab 0 through reductionBac. It then gives the details layout the tab1 drawable and its text
	 * the color_pro color on color_background, and finally sets checkPos to 1. A checkPos outside
	 * 0 to 2 restores nothing.
	 */
	private void changeBac(View view, TextView tv, int pos) {
		switch (checkPos) {
		case 0:
			reductionBac(layout_pro_introduce, tv_introduce);
			break;
		case 1:
			reductionBac(layout_pro_details, tv_pro_details);
			break;
		case 2:
			reductionBac(net_friend_evaluation, tv_evaluation);
			break;
		default:
			break;
		}
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));
		tv.setBackgroundResource(R.color.color_background);
		tv.setTextColor(getResources().getColor(R.color.color_pro));
		checkPos = pos;
	}

	/**
	 * Plain, unselected look, the inverse of the highlight: the layout takes the solid color_pro
	 * background, and the text turns white on the tab2 drawable.
	 */
	private void reductionBac(View layout, TextView tv_re) {
		layout.setBackgroundResource(R.color.color_pro);
		tv_re.setBackgroundResource(R.drawable.tab2);
		tv_re.setTextColor(getResources().getColor(android.R.color.white));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pro_introduce:
			changeBac(layout_pro_introduce, tv_introduce, 0);
			// If the page actually changes, the ViewPager also calls onPageSelected, which applies
			// the same highlight again and ends in the same state.
			parentVPager.setCurrentItem(0);
			break;
		case R.id.layout_pro_details:
			changeBac(layout_pro_details, tv_pro_details, 1);
			parentVPager.setCurrentItem(1);
			break;
		case R.id.layout_net_friend_evaluation:
			changeBac(net_friend_evaluation, tv_evaluation, 2);
			parentVPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab strip in step when the user swipes. Positions outside 0 to 2 leave the
		// tabs as they are.
		switch (position) {
		case 0:
			changeBac(layout_pro_introduce, tv_introduce, 0);
			break;
		case 1:
			changeBac(layout_pro_details, tv_pro_details, 1);
			break;
		case 2:
			changeBac(net_friend_evaluation, tv_evaluation, 2);
			break;

		default:
			break;
		}
	}
}
