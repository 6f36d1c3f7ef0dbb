/*
 * Collects a contact name and a mobile number and posts them, with the current shop id, as a
 * sign-up request to the shop API. confirmSubmit checks the fields in order and stops at the first
 * problem with a toast and focus on that field. Otherwise it shows a loading dialog that the HTTP
 * callback dismisses. The "result" field of the JSON reply picks the message: "0" means failure
 * and "1" success, and parse errors and network failures also report failure.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.ConfirmUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class My_Earn_Money extends Activity implements View.OnClickListener {

	private Context myContext;
	private HeadView view;
	private EditText et_people, et_phone;
	private Button btn_sure, common_title_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_earn_money);
		initComponent();
	}

	private void initComponent() {
		myContext = My_Earn_Money.this;
		view = (HeadView) findViewById(R.id.head);
		view.initView(true, "我要挣钱", false);
		et_people = (EditText) findViewById(R.id.et_people);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			confirmSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交报名
	 */
	public void confirmSubmit() {
		String str_people = et_people.getText().toString();
		String str_phone = et_phone.getText().toString();
		// A name of only spaces is not empty, so it passes this check.
		if (str_people == null || str_people.equals("")) {
			Tools.getInstance().showTextToast(this, "联系人不为空");
			et_people.requestFocus();
			return;
		}
		if (str_phone == null || str_phone.equals("")) {
			Tools.getInstance().showTextToast(this, "联系电话不为空");
			et_phone.requestFocus();
			return;
		}
		// The format check runs only once the number is known to be non-empty;
		// ConfirmUtils.isMobileNO decides what is accepted.
		if (!ConfirmUtils.isMobileNO(str_phone)) {
			Tools.getInstance().showTextToast(this, "联系电话格式错误");
			et_phone.requestFocus();
			return;
		}

		final LoadingDialog confirmDialog = new LoadingDialog(this);
		confirmDialog.show();

		// op selects the server action and sjid carries CommonConfig.NOW_SHOPID, the shop chosen
		// elsewhere in the app.
		AjaxParams params = new AjaxParams();
		params.put("op", "Addwoyaozhengqian");
		params.put("sjid", CommonConfig.NOW_SHOPID);
		params.put("contactPersonName", str_people);
		params.put("contactPhoneNumber", str_phone);
		System.out.println("CommonConfig.NOW_SHOPID="
				+ CommonConfig.NOW_SHOPID);
		AppContext ctx = (AppContext) getApplication();
		ctx.finalHttp.post("http://shop-api.example/json/json.aspx?", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						try {
							System.out.println("我要挣钱===" + t);
							t = new String(t.getBytes(), "utf-8");
							JSONObject object = new JSONObject(t);
							// getString throws JSONException if the key is missing, which the
							// catch below turns into a failure message.
							String result = object.getString("result");

							if (result.equals("0")) {
								confirmDialog.dismiss();
								Tools.getInstance().showTextToast(
										My_Earn_Money.this, "提交失败!");
							} else if (result.equals("1")) {
								confirmDialog.dismiss();
								Tools.getInstance().showTextToast(
										My_Earn_Money.this, "提交成功!");
							}
						} catch (Exception e) {
							// Any exception, a JSON parse error included, is shown as a failed
							// submission after the dialog is dismissed.
							e.printStackTrace();
							confirmDialog.dismiss();
							Tools.getInstance().showTextToast(
									My_Earn_Money.this, "提交失败!");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Network or HTTP failure dismisses the dialog and asks the user to check
						// the network.
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(My_Earn_Money.this,
								"提交失败,请检查网络!");
					}
				});
	}

}
