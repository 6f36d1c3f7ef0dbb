/*
 * Shows the net_evaluation_fragment layout as a fragment, with no state or logic of its own.
 */
package com.quadenix.c85.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadenix.c85.R;

/**
 * 网友评价页 (page 2 of MainFragment): the layout's plain content.
 */
public class NetEvaluationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// False: the fragment manager attaches the view, and container only supplies layout
		// params.
		return inflater.inflate(R.layout.net_evaluation_fragment, container, false);
	}
}
