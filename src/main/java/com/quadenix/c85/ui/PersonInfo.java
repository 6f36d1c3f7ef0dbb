/*
 * Shows and edits the logged-in user's profile held in AppContext.userInfo. initComponent fills
 * the fields from userInfo, or sends the user to AccountLogin and finishes when userInfo is null.
 * A RadioGroup listener keeps sexString in step with the checked button. The modify button runs
 * checkFormat and then modifyInfo, which posts UpUserInfo and, on result 1, copies the same field
 * values back into userInfo before closing. The password button opens ModifyPwd with the username
 * and photo.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.ConfirmUtils;
import com.quadenix.c85.tools.StringUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.MyDatePickerDialog;
import com.quadenix.c85.widget.PopError;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */

public class PersonInfo extends BaseActivity implements View.OnClickListener {

	private Button btn_modify; // 修改信息
	private Button btn_modify_pwd; // 修改密码
	private EditText et_permit; // 账号
	private EditText et_vipName; // 昵称
	private EditText et_relName; // 真实姓名
	private EditText et_tel; // 手机号码
	private EditText et_birthday; // 出生日期
	private EditText et_email; // 电子邮箱
	private RadioGroup rg_sex; // 性别
	/**
	 * Filled at load ("男" when userInfo says so, otherwise "女") and by the radio listener. It is
	 * sent as xingbie and stored back on success.
	 */
	private String sexString; // 性别内容
	private PopError popError;
	private HeadView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_info);
		initComponent();
	}

	private void initComponent() {

		view = (HeadView) findViewById(R.id.person_head);
		view.initView(true, "个人信息", false);
		popError = new PopError(this);
		et_permit = (EditText) findViewById(R.id.person_permit);
		et_vipName = (EditText) findViewById(R.id.person_vipName);
		et_relName = (EditText) findViewById(R.id.person_relName);
		et_tel = (EditText) findViewById(R.id.person_telnumber);
		et_birthday = (EditText) findViewById(R.id.person_birthday);
		et_email = (EditText) findViewById(R.id.person_email);
		btn_modify = (Button) findViewById(R.id.person_modify);
		btn_modify_pwd = (Button) findViewById(R.id.person_modify_pwd);
		rg_sex = (RadioGroup) findViewById(R.id.person_sex);
		RadioButton maleButton = (RadioButton) findViewById(R.id.person_sex_Male);
		RadioButton femaleButton = (RadioButton) findViewById(R.id.person_sex_Female);

		// 读取用户基本数据
		if (((AppContext) getApplication()).userInfo != null) {
			et_permit.setText(((AppContext) getApplication()).userInfo
					.getUsername());
			et_vipName.setText(((AppContext) getApplication()).userInfo
					.getNickname());
			et_relName.setText(((AppContext) getApplication()).userInfo
					.getRealname());
			// Any stored value other than "男", an empty one included, checks the female button.
			if (((AppContext) getApplication()).userInfo.getSex().equals("男")) {
				maleButton.setChecked(true);
				sexString = "男";
			} else {
				femaleButton.setChecked(true);
				sexString = "女";
			}
			// The phone field is filled from getUsername, the same value the account field shows.
			et_tel.setText(((AppContext) getApplication()).userInfo
					.getUsername());
			et_birthday.setText(((AppContext) getApplication()).userInfo
					.getBirthday());
			et_email.setText(((AppContext) getApplication()).userInfo.getEmail());
		} else {
			// 没有用户信息就应该重新登陆
			Tools.getInstance().showTextToast(this, "请先登入");
			this.startActivity(new Intent(this, AccountLogin.class));
			finish();
			// Returning skips the listener setup below, since the screen is already closing.
			return;
		}

		// 具备真实姓名则不可编辑
		if (!StringUtils.isEmpty(((AppContext) getApplication()).userInfo
				.getRealname())) {
			// A stored real name locks the field, but checkFormat still validates it and
			// modifyInfo still sends its current text.
			et_relName.setFocusable(false);
			et_relName.setEnabled(false);
		}
		// 具备出生日期则不可编辑
		if (!StringUtils.isEmpty(((AppContext) getApplication()).userInfo
				.getBirthday())) {
			// A disabled view receives no clicks, so a stored birthday also stops the date picker
			// from opening.
			et_birthday.setFocusable(false);
			et_birthday.setEnabled(false);
		}

		btn_modify.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
		
		// A click passes et_birthday to MyDatePickerDialog, which is how a picked date reaches the
		// field.
		et_birthday.setOnClickListener(this);
		// 性别选择监听
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's visible text becomes sexString, so the label text is
				// exactly what gets sent to the server.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) PersonInfo.this
						.findViewById(radioButtonId);
				sexString = rb.getText().toString();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 生日设置
		case R.id.person_birthday:
			MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
					this, et_birthday);
			datePickerDialog.showdate();
			break;
			// 修改资料
		case R.id.person_modify:
			if (checkFormat()) {
				modifyInfo();
				}
			break;
			// 修改密码
		case R.id.person_modify_pwd:
			Intent intent = new Intent(this, ModifyPwd.class);
			intent.putExtra("username",
					((AppContext) getApplication()).userInfo.getUsername());
			intent.putExtra("imagePath",
					((AppContext) getApplication()).userInfo.getPhoto());
			this.startActivity(intent);
			// This screen is closed after launching ModifyPwd, so Back does not return here.
			finish();
			break;
		}
	}

	// 信息格式检查
	public boolean checkFormat() {
		// Checks run in a fixed order and stop at the first failure, which gets the popup and
		// focus. For example, a bad email and an empty nickname report only the email. Birthday is
		// tested with equals("") and nickname with StringUtils.isEmpty.
		boolean result = false;
		String birthday = et_birthday.getText().toString();
		String relName = et_relName.getText().toString();
		String email = et_email.getText().toString();
		String vipname = et_vipName.getText().toString();

		if (!ConfirmUtils.isEmail(email)) {
			popError.showAsDropDown(et_email, "邮箱格式错误");
			et_email.requestFocus();
		} else if (!ConfirmUtils.checkRealName(relName)) {
			popError.showAsDropDown(et_relName, "请输入真实姓名");
			et_relName.requestFocus();
		} else if (birthday.equals("")) {
			popError.showAsDropDown(et_birthday, "请选择出生日期");
			et_birthday.requestFocus();
		}else if(StringUtils.isEmpty(vipname)){
			popError.showAsDropDown(et_vipName, "请填写昵称");
			et_vipName.requestFocus();
		}else {
			result = true;
		}
		return result;
	}

	// 修改个人信息
	public void modifyInfo() {
		AjaxParams params = new AjaxParams();
		params.put("op", "UpUserInfo");
		params.put("userid", ((AppContext) getApplication()).userInfo
				.getUserid());
		params.put("xingbie", sexString);
		params.put("csrq", et_birthday.getText().toString());
		params.put("xingming", et_relName.getText().toString());
		params.put("youxiang", et_email.getText().toString());
		params.put("nicheng", et_vipName.getText().toString());
		params.put("touxiang", "");
		((AppContext) getApplication()).finalHttp.post("http://api.example/json/json.aspx?",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("用户信息====" + t.toString());
						try {
							JSONObject mjson = new JSONObject(t.toString());
							// On result 1, the values stored locally are read from the fields
							// again when the response arrives, not when the request was sent.
							switch (mjson.getInt("result")) {
							case -1:
								Tools.getInstance().showTextToast(
										PersonInfo.this, "信息修改失败");
								et_vipName.requestFocus();
								break;
							case 0:
								Tools.getInstance().showTextToast(
										PersonInfo.this, "用户信息错误");
								et_vipName.requestFocus();
								break;
							case 1:
								Tools.getInstance().showTextToast(
										PersonInfo.this, "信息修改成功");
								// 保存到本地
								((AppContext) getApplication()).userInfo
										.setBirthday(et_birthday.getText()
												.toString());
								((AppContext) getApplication()).userInfo
										.setEmail(et_email.getText().toString());
								((AppContext) getApplication()).userInfo
										.setNickname(et_vipName.getText()
												.toString());
								((AppContext) getApplication()).userInfo
										.setRealname(et_relName.getText()
												.toString());
								((AppContext) getApplication()).userInfo
										.setSex(sexString);
								// The screen closes only on success; -1, 0 and network failure
								// keep it open with focus on the nickname.
								finish();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Tools.getInstance().showTextToast(PersonInfo.this,
								"网络异常");
						et_vipName.requestFocus();
					}
				});
	}

}
