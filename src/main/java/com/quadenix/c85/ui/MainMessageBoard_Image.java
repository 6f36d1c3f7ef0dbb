/*
 * Shows the image whose URL arrives in the "URL" extra in a zoomable PhotoView, with the header
 * hidden; a tap on the photo closes the screen.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.view.View;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.widget.HeadView;

import net.tsz.afinal.FinalBitmap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看Activity，点击图片关闭
 */
public class MainMessageBoard_Image extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener{
	private boolean isFinishActivity = false;
	private FinalBitmap finalBitmap;
	private PhotoView img_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produce_content_img);
		init();
	}

	
	private HeadView headView;
	private void init() {
		finalBitmap = ((AppContext) getApplicationContext()).finalBitmap;
		img_view = (PhotoView) findViewById(R.id.img_view);
		headView=(HeadView) findViewById(R.id.produce_img_head);
		String url = getIntent().getStringExtra("URL");
		// finalBitmap comes from AppContext, so this screen uses the application's shared loader.
		finalBitmap.display(img_view, url, 10000, 10000);
		img_view.setOnPhotoTapListener(this);
		headView.setVisibility(View.GONE);
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Any tap on the photo ends the activity, whatever the tap position.
		finish();
	}

}
