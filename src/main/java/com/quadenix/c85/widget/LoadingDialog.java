/*
 * The outer Dialog is only a front for an inner Dialog built with R.style.dialogstyle. show and
 * dismiss go to the inner one, and the outer window is never shown. The inner dialog holds the
 * inflated loading layout.
 */
package com.quadenix.c85.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadenix.c85.R;

public class LoadingDialog extends Dialog
{
	private Context mContext;

	private Dialog myDialog;

	// 获取自定义布局文件的视图
	private ProgressBar bar;
	private TextView tv_no, tv_ok, tv_notice;

	public LoadingDialog(Context context)
	{
		super(context);
		mContext = context;
		// The inner dialog owns the window and the layout, which is why show and dismiss are
		// overridden below.
		myDialog = new Dialog(context, R.style.dialogstyle);
		init();
	}

	private void init()
	{
		// 获取Dialog视图
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mView = inflater.inflate(R.layout.loadingdialog, null);
		// 将布局设置给Dialog
		myDialog.setContentView(mView);
		

		bar = (ProgressBar) mView.findViewById(R.id.bar);
		tv_notice = (TextView) mView.findViewById(R.id.tv_notice);
		tv_no = (TextView) mView.findViewById(R.id.dialog_no);
		tv_ok = (TextView) mView.findViewById(R.id.dialog_ok);

		// An alpha of 160 out of 255 makes the panel background partly see-through. This changes
		// the drawable held by this view.
		mView.findViewById(R.id.dialog_lin).getBackground().setAlpha(160);

	}

	@Override
	public void show()
	{
		myDialog.show();
	}

	@Override
	public void dismiss()
	{
		myDialog.dismiss();
	}

}
