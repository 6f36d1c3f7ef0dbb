/*
 * Drives a two-step password recovery screen: the phone number is checked locally, then sent to
 * the server to request an SMS code, and only when the server confirms the send does the
 * ViewSwitcher move on to where the code and a new password are entered. onClick validates each
 * step before its request, so confirmRetrievePwd only runs with a number that
 * ConfirmUtils.isMobileNO accepts. confirmUpdate only runs with a non-empty code and two matching
 * non-empty passwords. Both requests use the AppContext HTTP client, show a LoadingDialog while
 * pending and branch on the JSON "result" code in the callback. The phone field keeps its text
 * across steps, so confirmUpdate reads it again.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.ConfirmUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.ConfirmDialog;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PopError;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 *  账号找回密码
 */
public class AccountRetrievePassword extends Activity implements
		View.OnClickListener {
	private EditText et_login_account;
	private PopError popError;
	private Button btn_next;
	private TextView common_title_name;
	private Button common_title_return;
	private TextView tv_txt;
	private EditText et_note_confirm;
	private EditText et_register_password1;
	private EditText et_register_password2;
	private TextView tv_re_send_confirm;
	private Button btn_set_pwd;
	/**
	 * Advanced with showNext only after the server reports that the SMS code was sent.
	 */
	private ViewSwitcher vs_retrieve;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_retrieve_password);
		initComponent();
		// Must follow initComponent, since the listeners attach to the views looked up there.
		registerListener();
	}

	private void initComponent() {
		btn_next = (Button) findViewById(R.id.btn_next);
		popError = new PopError(this);
		HeadView headView=(HeadView) findViewById(R.id.account_register_head);
		headView.initView(true, "找回密码", false);

		vs_retrieve = (ViewSwitcher) findViewById(R.id.vs_retrieve);
		et_login_account = (EditText) findViewById(R.id.et_login_account);
		tv_txt = (TextView) findViewById(R.id.tv_txt);
		et_note_confirm = (EditText) findViewById(R.id.et_note_confirm);
		et_register_password1 = (EditText) findViewById(R.id.et_register_password1);
		et_register_password2 = (EditText) findViewById(R.id.et_register_password2);
		tv_re_send_confirm = (TextView) findViewById(R.id.tv_re_send_confirm);
		btn_set_pwd = (Button) findViewById(R.id.btn_set_pwd);
	}

	private void registerListener() {
		vs_retrieve.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_re_send_confirm.setOnClickListener(this);
		btn_set_pwd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// 下一步
			String str_login_account = et_login_account.getText().toString();
			// An invalid number shows an "enter an 11-digit phone number" popup under the field
			// and sends no request.
			if (!ConfirmUtils.isMobileNO(str_login_account)) {
				// 提示框
				popError.showAsDropDown(et_login_account, "请输入11位手机号");
				et_login_account.requestFocus();
			} else {
				// 请求网络 判断账号是否存在
				confirmRetrievePwd();
			}

			break;
		case R.id.btn_set_pwd:
			// 设置密码
			String str_register_password1 = et_register_password1.getText().toString();
			String str_register_password2 = et_register_password2.getText().toString();
			String str_note_confirm = et_note_confirm.getText().toString();
			// Checks run in order: code, first password, second password, then match. Only the
			// first failing field gets the popup and focus, so an empty code with mismatched
			// passwords reports just the missing code.
			if (str_note_confirm == null || str_note_confirm.equals("")) {
				// 提示框
				popError.showAsDropDown(et_note_confirm, "验证码不允许为空");
				et_note_confirm.requestFocus();
			} else if (str_register_password1 == null || str_register_password1.equals("")) {
				// 提示框
				popError.showAsDropDown(et_register_password1, "密码不允许为空");
				et_register_password1.requestFocus();
			} else if (str_register_password2 == null || str_register_password2.equals("")) {
				// 提示框
				popError.showAsDropDown(et_register_password2, "密码不允许为空");
				et_register_password2.requestFocus();
			} else if (!str_register_password1.equals(str_register_password2)) {
				// 提示框
				popError.showAsDropDown(et_register_password2, "密码不一致");
				et_register_password2.requestFocus();
			} else {
				// Reached only when all four checks pass.
				confirmUpdate();
			}
			break;
		case R.id.tv_re_send_confirm:
			// 重新发送验证码
			Tools.getInstance().showTextToast(this, "重新发送验证码");
			break;
		default:
			break;
		}
		
	}

	/*
	 * 找回密码界面 发送验证码
	 * **/
	public void confirmRetrievePwd() {
		// This local LoadingDialog shadows the confirmDialog field, and every handled branch below
		// dismisses this instance.
		final LoadingDialog confirmDialog=new LoadingDialog(this);
		confirmDialog.show();
		AjaxParams params=new AjaxParams();
		// op GetYzm with the shouji number asks the server to send the code.
		params.put("op", "GetYzm");
		params.put("shouji", et_login_account.getText().toString());
		((AppContext)getApplication()).finalHttp.post("http://shop-app.example/json/json.aspx?", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A network failure leaves the user on the current step so the request can be
				// retried.
				confirmDialog.dismiss();
				Tools.getInstance().showTextToast(AccountRetrievePassword.this, "网络异常");
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t) {
				System.out.println("找回密码==="+t);
				try {
					// Re-encodes the response with the platform charset and decodes it as UTF-8
					// before parsing.
					String str = new String(t.getBytes(), "utf-8");
					JSONObject jsonObject = new JSONObject(str);
					// getString throws if "result" is missing, which lands in the catch and shows
					// a data-processing error toast.
					String result = jsonObject.getString("result");
					// Here -1 means no such user, 1 means sent and 0 means the send failed. Only 1
					// fills tv_txt with the target number and advances the switcher.
					if(result.equals("-1")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "用户不存在");
						
					}else if(result.equals("1")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "短信已发送，请查收");
						tv_txt.setText("验证码短信已发送到手机"+et_login_account.getText().toString());
						vs_retrieve.showNext();
					}else if(result.equals("0")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "短信发送失败,请重试");
					};
				} catch (Exception e) {
					confirmDialog.dismiss();
					Tools.getInstance().showTextToast(AccountRetrievePassword.this, "数据处理错误");
				}
				
				
			}
		});
	}
	/*
	 * 找回密码界面 找回密码
	 * **/
	public void confirmUpdate() {
		final LoadingDialog confirmDialog=new LoadingDialog(this);
		confirmDialog.show();
		AjaxParams params=new AjaxParams();
		// GetPassword sends the number, the code as yzm and the new password as mima. The second
		// password field is used only for the local match check.
		params.put("op", "GetPassword");
		params.put("shouji", et_login_account.getText().toString());
		params.put("yzm", et_note_confirm.getText().toString());
		params.put("mima", et_register_password1.getText().toString());
		((AppContext)getApplication()).finalHttp.post("http://shop-app.example/json/json.aspx?", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				confirmDialog.dismiss();
				Tools.getInstance().showTextToast(AccountRetrievePassword.this, "网络异常");
			}

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(String t) {
				System.out.println("找回密码界面——修改密码==="+t);
				try {
					String str = new String(t.getBytes(), "utf-8");
					JSONObject jsonObject = new JSONObject(str);
					String result = jsonObject.getString("result");
					// The codes differ from the send step: -2 is a processing error, -1 means the
					// change failed, 0 means no such user, and 1 means success, which closes the
					// activity.
					if(result.equals("-2")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "数据处理错误");
					}else if(result.equals("-1")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "密码修改失败");
					}else if(result.equals("1")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "密码修改成功");
						// Closing returns to the screen that opened this one.
						finish();
					}else if(result.equals("0")){
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRetrievePassword.this, "用户不存在");
					}
				} catch (Exception e) {
					confirmDialog.dismiss();
					Tools.getInstance().showTextToast(AccountRetrievePassword.this, "数据处理错误");
				}
			}
		});
	}

}
