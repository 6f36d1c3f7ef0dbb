/*
 * Shows a product's large image in a zoomable PhotoView. The ProSec must arrive as the intent
 * extra "OBJECT"; its getMingcheng sets the header title and its getDatu is the image source.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ProSec;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;

import uk.co.senab.photoview.PhotoView;

public class ProduceImg extends BaseActivity {
	private AppContext app;
	private HeadView headView;
	private PhotoView img_view;
	private LinearLayout layout;
	private ProSec prosec;
	/**
	 * Width and height passed to finalBitmap.display along with the image source.
	 */
	private int img_width=640;
	private int img_height=960;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produce_content_img);
		init();
	}
	
	private void init(){
		img_view=(PhotoView) findViewById(R.id.img_view); 
		app=(AppContext) getApplication();
		// A missing extra leaves prosec null, and the getMingcheng call then throws
		// NullPointerException.
		prosec=(ProSec) getIntent().getSerializableExtra("OBJECT");
		headView=(HeadView) findViewById(R.id.produce_img_head);
		headView.initView(true, prosec.getMingcheng(), false);
		// When Tools.isPicture rejects getDatu, a toast is shown and the view gets an empty source
		// instead.
		if(Tools.isPicture(prosec.getDatu())){
			app.finalBitmap.display(img_view, prosec.getDatu(), img_width, img_height);
		}else{
			Tools.getInstance().showTextToast(ProduceImg.this, "图片加载失败");
			app.finalBitmap.display(img_view, "");
		}
	}
	
	
}
