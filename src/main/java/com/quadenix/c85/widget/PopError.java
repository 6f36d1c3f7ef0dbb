/*
 * Shows a text message in a PopupWindow placed under an anchor view and centred on it
 * horizontally. The constructor inflates the layout once and keeps its text view. Each
 * showAsDropDown call sets the text, measures the content and then places the window, so the
 * offset always matches the current text. dismiss hides the window, and setErrorContext changes
 * the text in place.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadenix.c85.R;

/**
 * 弹出框,可修改内容
 */
public class PopError {
	private PopupWindow popupWindow;
	private Context context;
	private TextView tv_content;

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public PopError(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_error, null);
		this.tv_content = (TextView) view.findViewById(R.id.tv_content);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// On older platform versions a PopupWindow needs a background drawable before touches
		// outside it or the back key will close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 显示PopupWindow
	 * 
	 * @param viewDropDown
	 *            作为位置参照物控件
	 * @param errCont
	 *            显示的内容
	 */
	public void showAsDropDown(View viewDropDown, String errCont) {
		setErrorContext(errCont);
		// The content has not been laid out before the first show, so it is measured here; without
		// this the measured width would be 0.
		popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Half the gap between the two widths. For example, content 200 px wide over an anchor 100
		// px wide gives 100 - 50 = 50, and a shift of -50 lines up their centres.
		int xpos = popupWindow.getContentView().getMeasuredWidth() / 2 - viewDropDown.getWidth() / 2;
		// For example, an anchor 90 px tall gives 30, so the popup overlaps the anchor's lower
		// third.
		int ypos = viewDropDown.getHeight() / 3;// 获得需要上移的高度

		popupWindow.showAsDropDown(viewDropDown, -xpos, -ypos);
		// These flags are set after the window is shown, and update() below applies them to the
		// window already on screen.
		popupWindow.setFocusable(true);// 如果不设置，系统会独自处理
		popupWindow.setOutsideTouchable(true);// 设置可触摸弹出框以外区域
		popupWindow.update();

	}

	/** 消失 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * 
	 * @param context
	 * @param dpValue
	 * @return 尺寸转换
	 */
	public int dipTopx(Context context, float dpValue) {
		// 获取当前手机的像素密度
		float scale = context.getResources().getDisplayMetrics().density;
		// 因为不同像素密度的手机有不同的像素密度，所以转化时必须乘上当前手机的像素密度
		return (int) (dpValue * scale + 0.5f);
	}

	public void setErrorContext(String errCont) {
		tv_content.setText(errCont);
	}
}
