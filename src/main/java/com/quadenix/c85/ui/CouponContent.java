/*
 * Shows one coupon's detail image, read from the URL in the "contentimg" intent extra, in a
 * zoomable PhotoView below a HeadView. An ImageView is also added to pro_content_layout, sized
 * from 480×800 scaled by app.RATE; the bitmap itself is loaded into img_view.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.widget.HeadView;

import uk.co.senab.photoview.PhotoView;

public class CouponContent extends BaseActivity {
	private PhotoView img_view;
	private LinearLayout layout;

	private String imgurl;
	private AppContext app;
	private HeadView headView;
	/**
	 * Base size in pixels: multiplied by app.RATE for the added view, but passed unscaled to
	 * finalBitmap.display.
	 */
	private int img_width = 480, img_height = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produce_content_img);
		init();
	}

	private void init() {
		img_view = (PhotoView) findViewById(R.id.img_view);

		imgurl = getIntent().getStringExtra("contentimg");

		app = (AppContext) getApplication();

		headView = (HeadView) findViewById(R.id.produce_img_head);
		headView.initView(true, "", false);

		layout = (LinearLayout) findViewById(R.id.pro_content_layout);

		ImageView imgview = new ImageView(this);
		imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (img_width * app.RATE), (int) (img_height * app.RATE));
		layout.addView(imgview, lp);
		app.finalBitmap.display(img_view, imgurl, img_width, img_height);
	}
}
