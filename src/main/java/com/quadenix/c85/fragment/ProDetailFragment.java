/*
 * Shows the pro_detail_fragment layout as a fragment, holding no state and handling no events.
 */
package com.quadenix.c85.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadenix.c85.R;

/**
 * 商品详情页 (page 1 of MainFragment): the layout's plain content.
 */
public class ProDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here, because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.pro_detail_fragment, container, false);
	}
}
