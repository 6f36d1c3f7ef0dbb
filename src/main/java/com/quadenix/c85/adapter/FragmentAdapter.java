/*
 * Supplies the three pager pages by asking FramentsFactory for a fragment per position.
 * FragmentPagerAdapter calls getItem only when that page's fragment is not already held by the
 * manager.
 */
package com.quadenix.c85.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadenix.c85.tools.FramentsFactory;

/**
 * 商品详情的三页: 0 介绍, 1 详情, 2 评价 (fragments from FramentsFactory).
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return FramentsFactory.newInstance(position);
	}

	@Override
	public int getCount() {
		// Fixed at three, so getItem only ever receives positions 0 to 2.
		return 3;
	}
}
