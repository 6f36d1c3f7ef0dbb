/*
 * Hands out one of three fragments by number, keyed 0 to 2, from a static map. The first
 * newInstance call constructs the factory, and its constructor fills the map. Later calls return
 * the same fragment objects, and any other number returns null.
 */
package com.quadenix.c85.tools;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.quadenix.c85.fragment.NetEvaluationFragment;
import com.quadenix.c85.fragment.ProDetailFragment;
import com.quadenix.c85.fragment.ProIndroFragment;

import java.util.HashMap;

public class FramentsFactory {
	
	public static FramentsFactory frament_fac;
	private static HashMap<Integer, Fragment> map_frament ;
	int mNum;

	/**
	 * 返回编号对应的 Fragment，首次调用时创建工厂。
	 */
	public static Fragment newInstance(int num) {
			if(frament_fac==null){
				frament_fac = new FramentsFactory();
			}
			return map_frament.get(num);
	}

	@SuppressLint("UseSparseArrays")
	public FramentsFactory() {
		// The constructor replaces the static map, so constructing another factory discards the
		// earlier fragment instances.
		map_frament = new HashMap<Integer, Fragment>();
		map_frament.put(0, new ProIndroFragment());
		map_frament.put(1, new ProDetailFragment());
		map_frament.put(2, new NetEvaluationFragment());

	}

}
