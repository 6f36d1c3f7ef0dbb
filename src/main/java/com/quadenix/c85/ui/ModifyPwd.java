/*
 * Lets a user change their password. The three form fields are checked locally first. The old and
 * new passwords are then passed through Tools.string2MD5 and posted, with the username from the
 * launching Intent, to CommonConfig.URL on the application's shared finalHttp client. The server's
 * integer "result" decides the toast, which field gets focus, and whether the screen closes.
 * Control runs from onCreate to initComponent, then from a click through checkFormat and modifyPwd
 * to the asynchronous callback.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.PopError;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwd extends BaseActivity implements View.OnClickListener {

	private HeadView headView;
	private EditText et_newPwd, et_newPwd_confirm, et_oldPwd;
	private Button btn_confirm, btn_cancle;
	/**
	 * A single popup is created once in initComponent and reused for every field error, anchored
	 * under whichever field failed.
	 */
	private PopError popError;
	private ImageView iView;
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);

		initComponent();
	}

	/**
	 * This must run after setContentView, because findViewById searches the inflated modify_pwd
	 * layout; called earlier, the views would be null and setting the listeners would throw.
	 */
	private void initComponent() {
		headView = (HeadView) findViewById(R.id.modify_head);
		headView.initView(true, "修改密码", false);
		popError = new PopError(this);
		et_oldPwd = (EditText) findViewById(R.id.modify_oldPwd);
		et_newPwd = (EditText) findViewById(R.id.modify_newPwd);
		et_newPwd_confirm = (EditText) findViewById(R.id.modify_newPwd_confirm);
		btn_confirm = (Button) findViewById(R.id.modify_confirm);
		btn_cancle = (Button) findViewById(R.id.modify_cancle);

		btn_confirm.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_cancle:
			// 取消
			finish();

			break;
		case R.id.modify_confirm:
			if (checkFormat()) {
				// 确定之后，将密码传递给后台
				modifyPwd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, which shows the popup under that
	 * field and moves focus to it. The method returns true only when the old and new passwords
	 * each have at least 6 characters and the confirmation equals the new one exactly. Example:
	 * old "abc123", new "abcdef", confirm "abcdeg" passes both length checks, fails the equality
	 * check, anchors the popup under the confirm field and returns false.
	 */
	public boolean checkFormat() {
		boolean isBoolean = false;
		String newPwd = et_newPwd.getText().toString();
		String newPwd_confirm = et_newPwd_confirm.getText().toString();
		String oldPwd = et_oldPwd.getText().toString();
		if (oldPwd.length()<6) {
			popError.showAsDropDown(et_oldPwd, "密码长度至少为6位");
			et_oldPwd.requestFocus();
		}else if (newPwd.length()<6) {
			popError.showAsDropDown(et_newPwd, "密码长度至少为6位");
			et_newPwd.requestFocus();
		} else if (!newPwd_confirm.equals(newPwd)) {
			popError.showAsDropDown(et_newPwd_confirm, "密码不一致");
			et_newPwd_confirm.requestFocus();
		} else if (oldPwd == null || oldPwd.equals("")) {
			popError.showAsDropDown(et_oldPwd, "密码不允许为空");
			et_oldPwd.requestFocus();
		} else if (newPwd == null || newPwd.equals("")) {
			popError.showAsDropDown(et_newPwd, "密码不允许为空");
			et_newPwd.requestFocus();
		} else {
			isBoolean = true;
		}

		return isBoolean;
	}

	public void modifyPwd() {
		AjaxParams params = new AjaxParams();
		params.put("op", "UpdatePwd");
		// The username comes only from the Intent extra "username", so the activity that starts
		// this screen must supply it.
		params.put("username", getIntent().getStringExtra("username"));
		params.put("oldpwd", Tools.string2MD5(et_oldPwd.getText().toString()));
		params.put("newpwd", Tools.string2MD5(et_newPwd.getText().toString()));

		((AppContext) getApplication()).finalHttp.post(CommonConfig.URL,
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject obj = new JSONObject(result.toString());
							// getInt throws JSONException if "result" is missing or not a number;
							// the catch below then shows the failure toast. A value of -1 means
							// failure and refocuses the new password, 0 refocuses the old
							// password, 1 closes the screen, and any other value does nothing.
							switch (obj.getInt("result")) {
							case -1:
								Tools.getInstance().showTextToast(
										ModifyPwd.this, "密码修改失败");
								et_newPwd.requestFocus();
								break;
							case 0:
								Tools.getInstance().showTextToast(
										ModifyPwd.this, "信息错误");
								et_oldPwd.requestFocus();
								break;
							case 1:
								Tools.getInstance().showTextToast(
										ModifyPwd.this, "密码修改成功");
								finish();
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Tools.getInstance().showTextToast(
									ModifyPwd.this, "密码修改失败");
						}
					}

					// On a network failure the screen stays open with the form intact, so the user
					// can retry.
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Tools.getInstance().showTextToast(ModifyPwd.this,
								"网络异常");
						et_newPwd.requestFocus();
					}
				});
	}
}
