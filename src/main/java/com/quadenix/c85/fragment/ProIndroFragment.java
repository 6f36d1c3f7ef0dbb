package com.quadenix.c85.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ViewPagerAdapter;

import java.util.ArrayList;

	/**
	 * Builds the product introduction page. It inflates pro_intro_fragment, finds the name, price,
	 * spec and description text views and the cart and buy buttons, and fills an image ViewPager
	 * with three placeholder images through ViewPagerAdapter. init has to run before
	 * initViewPager, because initViewPager sets the adapter on the pager that init finds.
	 */
	public class ProIndroFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

		private ViewPager pro_intro_viewPager;
		private TextView produce_name;
		private TextView produce_original_price;
		private TextView produce_rel_price;
		private TextView produce_guige; 
		private TextView produce_introduce_text;
		private Button produce_add_shopcar;
		private Button produce_immediate_buy;
		
		private ViewPagerAdapter pagerAdapter;
		private ArrayList<View> listPic;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// attachToRoot is false because the fragment manager adds the returned view to
			// container itself.
			View v = inflater.inflate(R.layout.pro_intro_fragment, container, false);
			init(v);
			initViewPager();
			return v;
		}
		
		private void initViewPager() {
			listPic = new ArrayList<View>();
			// Three ImageViews, each 250 by 300 pixels with the loading drawable as background,
			// serve as the pager's pages. The adapter receives this list of views directly.
			for(int i=0;i<3;i++){
				ImageView iv = new ImageView(getActivity());
				iv.setBackgroundResource(R.drawable.loading);;
				iv.setLayoutParams( new  ViewGroup.LayoutParams(250,300));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				listPic.add(iv);
			}
			pagerAdapter = new ViewPagerAdapter(listPic);
			pro_intro_viewPager.setAdapter(pagerAdapter);
		}

		private void init(View view) {
			
			pro_intro_viewPager = (ViewPager) view.findViewById(R.id.produces_viewPage);
			produce_name = (TextView) view.findViewById(R.id.produce_name);  
			produce_original_price = (TextView) view.findViewById(R.id.produce_original_price);
			produce_rel_price = (TextView) view.findViewById(R.id.produce_rel_price);  
			produce_guige = (TextView) view.findViewById(R.id.produce_guige);  
			produce_introduce_text = (TextView) view.findViewById(R.id.produce_introduce_text); 
			produce_add_shopcar = (Button) view.findViewById(R.id.produce_add_shopcar); 
			produce_immediate_buy = (Button) view.findViewById(R.id.produce_immediate_buy);
			
			// The fragment itself receives page changes and clicks on both buttons.
			pro_intro_viewPager.setOnPageChangeListener(this);
			produce_add_shopcar.setOnClickListener(this);
			produce_immediate_buy.setOnClickListener(this);
			
			// 原价加删除线
			produce_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
		}

		@Override
		public void onClick(View v) {
			
		}
	}
