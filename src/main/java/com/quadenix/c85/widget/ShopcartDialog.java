/*
 * Lets the user edit the quantity of one cart entry in a dialog, starting from the count shown on
 * the given button. Plus and minus change a local counter that never drops below zero. Confirm
 * writes the field's text to the button and to the entry at position in AppContext.carlist, then
 * recomputes the cart total and pushes it to the ShopCart screen. The context must be a ShopCart,
 * because confirm casts it. The caller displays the dialog with show.
 */
package com.quadenix.c85.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.ShopCart;

/**
 * 购物车自定义dialog
 */
public class ShopcartDialog implements View.OnClickListener {
	private Context context;
	private Button btn_count;// 显示数量的按钮
	private EditText number;// 显示数量的文本框
	private int counts;// 商品数量
	/**
	 * Index of the edited entry in AppContext.carlist.
	 */
	private int position;

	private Button btn_confirm, btn_cancel;// 确定按钮,关闭按钮
	private Button btn_add;// 加
	private Button btn_subtract;// 减
	private Dialog dialog;// dialog
	/**
	 * Not read or written anywhere in this class.
	 */
	public boolean changerData;// 数据是否改变

	public ShopcartDialog(Context context, Button btn_count, int position) {
		super();
		this.context = context;
		this.btn_count = btn_count;
		this.position = position;
		initDialog();
	}

	public void initDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.shopcar_dialog, null);
		LinearLayout rl = (LinearLayout) view.findViewById(R.id.dialog_bg);
		// An alpha of 150 out of 255 makes the dialog background partly see-through.
		rl.getBackground().setAlpha(150);
		btn_add = (Button) view.findViewById(R.id.dialog_add);
		btn_subtract = (Button) view.findViewById(R.id.dialog_subtract);
		btn_confirm = (Button) view.findViewById(R.id.dialog_confirm);
		btn_cancel = (Button) view.findViewById(R.id.dialog_cancel);
		number = (EditText) view.findViewById(R.id.dialog_num);

		btn_add.setOnClickListener(this);
		btn_subtract.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		dialog = new Dialog(context, R.style.dialogstyle);
		dialog.setContentView(view);

		number.setText(btn_count.getText().toString());
		// parseInt throws NumberFormatException if the button text is not a whole number.
		counts = Integer.parseInt(number.getText().toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_add:
			// There is no upper bound; only the minus branch clamps.
			counts++;
			number.setText(String.valueOf(counts));
			break;
		case R.id.dialog_subtract:
			counts--;
			// Keeps the count at zero or above. For example, pressing minus at 0 gives -1, which
			// is reset to 0.
			if (counts < 0) {
				counts = 0;
			}
			number.setText(String.valueOf(counts));
			break;
		case R.id.dialog_confirm:
			// Takes the field's text, so a hand-typed number is applied; counts only follows the +
			// and - buttons, and stands in for a field left empty.
			if (number.getText().length() == 0) {
				number.setText(String.valueOf(counts));
			}
			btn_count.setText(number.getText().toString());
			// Asks the button to redraw so it shows the new count.
			btn_count.postInvalidate();
			AppContext.carlist.get(position).setPro_count(
					btn_count.getText().toString());
			
			// Sums price times count over every cart entry, rounding to AppContext.precision after
			// each addition. For example, 3.5×2 gives 7, and then adding 1.25×4 gives 12.
			double money=0;
			for (int j = 0; j < AppContext.carlist.size(); j++) {
				money = Tools.round(
						Tools.add(
								money,
								Tools.mul(Double.parseDouble(AppContext.carlist.get(j)
										.getPro_money()), Double
										.parseDouble(String.valueOf(AppContext.carlist.get(
												j).getPro_count())))),
						AppContext.precision);
			}
			((ShopCart)context).count_money=money;
			((ShopCart)context).tv_money.setText("¥"
					+ String.valueOf(money));
			// Closed only after the total has been pushed to the screen.
			close();
			break;
		case R.id.dialog_cancel:
			close();
			break;
		}

	}

	/**
	 * 显示dialog
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * dialog是否显示
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * 关闭dialog
	 */
	public void close() {
		dialog.dismiss();
	}
}
