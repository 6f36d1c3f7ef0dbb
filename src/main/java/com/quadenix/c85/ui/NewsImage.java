/*
 * Shows one image, whose URL comes in the intent extra "contentimg", in a zoomable PhotoView
 * loaded through the app's shared finalBitmap at 640 by 960, under a header with an empty title.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.widget.HeadView;

import uk.co.senab.photoview.PhotoView;

public class NewsImage extends BaseActivity{

	private PhotoView img_view;
	private AppContext app;
	private String imgurl;
	
	private int img_width = 640;
	private int img_height =960;
	private HeadView headView;
	private LinearLayout layout;
	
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
		imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		// The extra ImageView is sized at 0.75 of the image size, 480 by 720 pixels, and nothing
		// is loaded into it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(img_width*0.75),(int) (img_height*.75));
		layout.addView(imgview, lp);
		// Loads imgurl into the PhotoView at the requested size of 640 by 960; a missing extra
		// leaves imgurl null.
		app.finalBitmap.display(img_view,
				imgurl, img_width, img_height);
	}
}
