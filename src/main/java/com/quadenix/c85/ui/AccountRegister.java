/*
 * Runs a phone-number sign-up screen. The user asks for an SMS code, enters two matching passwords
 * and an optional recommender, then submits. Typing a recommender shows a branch-shop picker, and
 * its result comes back through onActivityResult as a name plus a shop id kept in the field's tag.
 * Submission runs judgeForm, then posts UserRegister. On result "1" it chains into confirmLogin,
 * which posts UserLogin with the same hashed password, stores the session in AppConfig and
 * AppContext, and finishes the screen. Every request goes through the shared finalHttp client on
 * AppContext, and its callbacks dismiss a LoadingDialog.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.UserInfo;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.manager.AppManager;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.ConfirmUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PopError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 * 
 */
public class AccountRegister extends Activity implements View.OnClickListener {

	private Button common_title_return;
	private TextView common_title_name;
	private Button btn_register;
	private Button btn_go_login;

	private EditText et_register_account;
	private EditText et_register_password1;
	private EditText et_register_password2;
	private EditText et_note_confirm;
	private EditText et_register_recommender;

	private LinearLayout ll_select_shop;
	private Button btn_select_shop;
	private EditText et_select_shop;

	private PopError popError;

	private Button btn_send_confirm; // 发送验证码
	/**
	 * Created on the UI thread during field initialisation, so Runnables that the countdown thread
	 * posts to it run on the main thread, where the button may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Last second value written by the countdown thread. Each posted Runnable reads it when it
	 * runs, not when it was posted.
	 */
	int tempTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		initComponent();
		// Listeners are attached after initComponent because they use the views it looks up; in
		// the other order the buttons would still be null.
		registerListener();
	}

	private void initComponent() {
		et_register_account = (EditText) findViewById(R.id.et_register_account);
		et_register_password1 = (EditText) findViewById(R.id.et_register_password1);
		et_register_password2 = (EditText) findViewById(R.id.et_register_password2);
		et_register_recommender = (EditText) findViewById(R.id.et_register_recommender);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_go_login = (Button) findViewById(R.id.btn_go_login);

		et_note_confirm = (EditText) findViewById(R.id.et_note_confirm);
		btn_send_confirm = (Button) findViewById(R.id.btn_send_confirm);
		popError = new PopError(this);

		HeadView account_register_head = (HeadView) findViewById(R.id.account_register_head);
		account_register_head.initView(true, "注册", false);

		ll_select_shop = (LinearLayout) findViewById(R.id.ll_select_shop);
		et_select_shop = (EditText) findViewById(R.id.et_select_shop);
		btn_select_shop = (Button) findViewById(R.id.btn_select_shop);
	}

	private void registerListener() {
		btn_register.setOnClickListener(this);
		btn_go_login.setOnClickListener(this);
		btn_send_confirm.setOnClickListener(this);
		btn_select_shop.setOnClickListener(this);

		// Keeps the shop row in step with the recommender text: empty text hides it and any
		// character shows it. judgeForm applies the same rule and requires a shop only when a
		// recommender is present.
		et_register_recommender.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				System.out.println("text=====" + text);
				if (text == null || text.equals("")) {
					// Visibility is changed only when it differs, so each keystroke does not reset
					// it again.
					if (ll_select_shop.getVisibility() != View.GONE) {
						ll_select_shop.setVisibility(View.GONE);
					}
				} else {
					if (ll_select_shop.getVisibility() != View.VISIBLE) {
						ll_select_shop.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_shop:
			Intent intent = new Intent(this, ChainShopChangeRegister.class);
			// Request code 100 is matched in onActivityResult, which fills et_select_shop from the
			// picker's extras.
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_send_confirm:
			Send_confirm();
			break;

		case R.id.btn_register:
			// Only a fully valid form reaches the server. judgeForm shows the first error itself
			// and returns false.
			if (judgeForm()) {
				confirmRegister();
			}
			break;

		case R.id.btn_go_login:
			Intent intenttologin = new Intent(this, AccountLogin.class);
			startActivity(intenttologin);
			// Finishing here removes this screen, so pressing back from the login screen does not
			// return to it.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交注册到服务器
	 */
	public void confirmRegister() {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		String phoneNum = et_register_account.getText().toString();
		// The password is sent as its Tools.string2MD5 hash. confirmLogin hashes the same field
		// the same way, so both requests carry an identical value.
		String password = Tools.string2MD5(et_register_password1.getText()
				.toString());
		String smscode = et_note_confirm.getText().toString();
		String str_register_recommender = et_register_recommender.getText()
				.toString();

		et_select_shop.getText().toString();

		String shopid = null;

		// The shop id lives in the tag of et_select_shop, which only onActivityResult sets. If the
		// picker never returned a selection, sjid is sent as null.
		if (et_select_shop.getTag() != null) {
			shopid = et_select_shop.getTag().toString();
		}

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("op", "UserRegister");
		ajaxParams.put("shouji", phoneNum);
		ajaxParams.put("mima", password);
		ajaxParams.put("smscode", smscode);
		ajaxParams.put("yaoqing", str_register_recommender);
		ajaxParams.put("sjid", shopid);
		System.out.println("shopid====" + shopid);
		AppContext appContext = (AppContext) this.getApplication();

		appContext.finalHttp.post(CommonConfig.URL, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						try {
							String result = "";
							// The reply is re-decoded as UTF-8 and read by Tools.getData into a
							// map whose result entry selects the outcome.
							String strParams = new String(t.getBytes(), "utf-8");
							System.out.println("onSuccess====" + strParams);
							HashMap<String, String> hashMap = Tools
									.getInstance().getData(strParams);
							result = hashMap.get("result").toString();
							// Result "1" means the account was created. Login is posted to a
							// Handler made here, so confirmLogin runs in a later message on this
							// thread's looper rather than inside this callback.
							if (result.equals("1")) {
								loadingDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "注册成功");
								/*
								 * 去登陆
								 */
								Handler mainHandler = new Handler();
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										confirmLogin();
									}
								});

							}
							// Each known failure code dismisses the dialog and shows its own
							// toast. For example, "-1" reports an expired code and "-3" a wrong
							// one.
							if (result.equals("0")) {
								// 注册失败，用户已存在
								loadingDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "注册失败，用户已存在");
							} else if (result.equals("-1")) {
								// 注册失败，验证码过期
								loadingDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "注册失败，验证码过期");
							} else if (result.equals("-3")) {
								// 注册失败，验证码错误
								loadingDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "注册失败，验证码错误");
							} else if (result.equals("-2")) {
								// 注册失败
								loadingDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "注册失败");
							} else {
								// Codes not matched by this chain are only logged.
								System.out.println("注册返回的值=====" + strParams);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						System.out.println("注册失败=====" + strMsg);
						// On a transport failure the dialog is dismissed and a generic failure is
						// shown; the form keeps its contents so the user can submit again.
						loadingDialog.dismiss();
						Tools.getInstance().showTextToast(AccountRegister.this,
								"注册失败");
					}
				});

	}

	/**
	 * 发送验证码
	 */
	private void Send_confirm() {
		String phoneNum = et_register_account.getText().toString();
		// ConfirmUtils.isMobileNO validates the number before any request, with the same check and
		// message that judgeForm uses.
		if (ConfirmUtils.isMobileNO(phoneNum) == false) {
			popError.showAsDropDown(et_register_account, "请输入11位手机号");
			et_register_account.requestFocus();
		} else {

			final LoadingDialog loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			// 提交验证码获取到服务器
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("op", "GetCode");
			ajaxParams.put("shouji", phoneNum);
			AppContext appContext = (AppContext) this.getApplication();

			appContext.finalHttp.post(CommonConfig.URL, ajaxParams,
					new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
						}

						@Override
						public void onSuccess(String t) {
							try {
								String strParams = new String(t.getBytes(),
										"utf-8");
								String result = Tools.getInstance()
										.getData(strParams).get("result")
										.toString();
								// The countdown length is fixed at 60 seconds here and is not
								// taken from the reply.
								String timesecond = "60";// 倒计时默认60
								if (result.equals("-2")) {
									Tools.getInstance().showTextToast(
											AccountRegister.this, "用户已注册过");
								} else if (result.equals("1")) {
									Tools.getInstance().showTextToast(
											AccountRegister.this, "验证短信已发送，请查收");
									changeEditText(Integer.valueOf(timesecond));
								} else if (result.equals("2")) {
									Tools.getInstance().showTextToast(
											AccountRegister.this, "验证短信已发送，请查收");
									changeEditText(Integer.valueOf(timesecond));
								} else if (result.equals("0")) {
									Tools.getInstance().showTextToast(
											AccountRegister.this, "验证短信发送失败");
								} else if (result.equals("-1")) {
									Tools.getInstance().showTextToast(
											AccountRegister.this, "验证短信发送失败");
								}
								// The dialog is dismissed after every parsed reply, whichever
								// branch matched.
								loadingDialog.dismiss();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							System.out.println("验证码获取失败" + strMsg);
							loadingDialog.dismiss();
							Tools.getInstance().showTextToast(
									AccountRegister.this, "获取失败,请检查网络");
						}
					});
		}
	}

	/**
	 * 设置发送验证码倒计时
	 * 
	 * @param time
	 *            倒计时秒数
	 */
	private void changeEditText(final int time) {
		// The label and disabled state are set at once on the UI thread, so the button cannot be
		// tapped again before the worker's first tick.
		btn_send_confirm.setText("验证码(" + time + "秒)");
		btn_send_confirm.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts i from time down to 1 with a one-second sleep per step, and stops early
				// once the activity is finishing. Traced with 60, the label shows 60 for about two
				// seconds, then 59 down to 1.
				for (int i = time; i > 0 && !isFinishing(); i--) {
					tempTime = i;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							btn_send_confirm.setText("验证码(" + tempTime + "秒)");
							System.out.println("验证码(" + tempTime + "秒)");

						}
					});
				}
				// Runs after the loop ends, whether the count finished or stopped because the
				// activity was finishing, and restores the button.
				handler.post(new Runnable() {

					@Override
					public void run() {
						btn_send_confirm.setEnabled(true);
						btn_send_confirm.setText("发送验证码");
					}
				});

			}
		}).start();
	}

	/**
	 * 判断注册表单提交
	 * 
	 * @return true or false
	 */
	private boolean judgeForm() {
		// Checks fields in a fixed order and stops at the first failure, showing a PopError under
		// that field and focusing it. It returns true only when every applicable rule passes.
		boolean isJudged = false;

		String str_register_account = et_register_account.getText().toString();
		String str_register_password1 = et_register_password1.getText()
				.toString();
		String str_register_password2 = et_register_password2.getText()
				.toString();
		String str_note_confirm = et_note_confirm.getText().toString();

		String str_register_recommender = et_register_recommender.getText()
				.toString();
		String str_select_shop = et_select_shop.getText().toString();

		if (ConfirmUtils.isMobileNO(str_register_account) == false) {
			popError.showAsDropDown(et_register_account, "请输入11位手机号");
			et_register_account.requestFocus();
		} else if (str_register_password1 == null
				|| str_register_password1.equals("")) {
			popError.showAsDropDown(et_register_password1, "密码不允许为空");
			et_register_password1.requestFocus();
		} else if (str_register_password1.length() < 6) {
			popError.showAsDropDown(et_register_password1, "密码不能小于6位");
			et_register_password1.requestFocus();
		} else if (str_register_password2 == null
				|| str_register_password2.equals("")) {
			popError.showAsDropDown(et_register_password2, "密码不允许为空");
			et_register_password2.requestFocus();
		} else if (!str_register_password1.equals(str_register_password2)) {
			popError.showAsDropDown(et_register_password2, "密码不一致");
			et_register_password2.requestFocus();
		} else if (str_register_recommender != null
				&& !str_register_recommender.equals("")) {

			if (str_select_shop == null || str_select_shop.equals("")) {
				popError.showAsDropDown(btn_select_shop, "分店选择不允许为空");
				btn_select_shop.requestFocus();
			} else if (str_note_confirm == null || str_note_confirm.equals("")) {
				popError.showAsDropDown(et_note_confirm, "验证码不允许为空");
				et_note_confirm.requestFocus();
			} else {
				isJudged = true;
			}

		} else if (str_note_confirm == null || str_note_confirm.equals("")) {
			popError.showAsDropDown(et_note_confirm, "验证码不允许为空");
			et_note_confirm.requestFocus();
		} else {
			isJudged = true;
		}
		return isJudged;
	}

	/**
	 * 注册成功后去登陆
	 */
	public void confirmLogin() {
		final LoadingDialog confirmDialog = new LoadingDialog(this);
		confirmDialog.show();
		// The account and password are read again from the form instead of being passed in from
		// confirmRegister, so those fields must still hold the submitted values when this runs.
		final String phoneNum = et_register_account.getText().toString();

		final String temppassword = et_register_password1.getText().toString();
		final String password = Tools.string2MD5(temppassword);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("op", "UserLogin");
		// Besides the user's values, the request carries shop and app identifiers and coordinates
		// from CommonConfig. The same coordinates are later stored on UserInfo.
		ajaxParams.put("shopid", CommonConfig.NOW_SHOPID);
		ajaxParams.put("appname", CommonConfig.APPNAME);
		ajaxParams.put("shouji", phoneNum);
		ajaxParams.put("password", password);
		ajaxParams.put("jingdu", CommonConfig.longitude);
		ajaxParams.put("weidu", CommonConfig.latitude);
		AppContext appContext = (AppContext) AccountRegister.this
				.getApplication();

		appContext.finalHttp.post(CommonConfig.URL, ajaxParams,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						try {
							System.out.println("登录===" + t);
							String strParams;
							strParams = new String(t.getBytes(), "utf-8");

							// Unlike the register reply, this reply is parsed directly as JSON,
							// and result is read as a string.
							JSONObject jo = new JSONObject(strParams);
							String result = jo.getString("result");
							if (result.equals("0")) {
								confirmDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "登录失败，用户不存在");
							} else if (result.equals("-1")) {
								confirmDialog.dismiss();
								Tools.getInstance().showTextToast(
										AccountRegister.this, "登录失败，密码错误");
							} else if (result.equals("-2")) {
								confirmDialog.dismiss();
								// 登录失败
								Tools.getInstance().showTextToast(
										AccountRegister.this, "登录失败");
							} else {
								if (result.equals("1")) {
									confirmDialog.dismiss();
									// 登录成功
									JPushInterface.setAliasAndTags(getApplicationContext(), phoneNum, null); //设置别名

									((AppContext) getApplication()).isLogin = true;
									// The phone, the hashed password and the raw reply are
									// persisted through AppConfig. The plain-text password is
									// never stored.
									AppConfig
											.setAccountPhone(
													AccountRegister.this,
													phoneNum);
									AppConfig.setAccountPwd(
											AccountRegister.this, password);
									AppConfig.setLoginJson(
											AccountRegister.this, t.toString());
									// 填充用户信息
									UserInfo userInfo = new UserInfo();
									// UserInfo is filled from the same decoded JSON, given the
									// CommonConfig coordinates, and published on AppContext, where
									// the profile check below reads it.
									userInfo.parseJson(strParams);
									userInfo
											.setLatitude(CommonConfig.latitude);
									userInfo
											.setLongitude(CommonConfig.longitude);
									((AppContext) getApplication()).userInfo = userInfo;
									// A caller can pass a target Activity class in the "class"
									// extra. After login that activity is opened, so the user
									// continues to where they were headed.
									if (getIntent().getSerializableExtra("class") != null) {
										Intent intent = new Intent();

										@SuppressWarnings("unchecked")
										Class<Activity> targetClass = (Class<Activity>) getIntent()
												.getSerializableExtra("class");
										intent.setClass(AccountRegister.this, targetClass);
										startActivity(intent);
									}
									AppConfig.setUserID(AccountRegister.this,
											userInfo.getUserid());
									// 关闭登录界面
									AppManager.getAppManager().finishActivity(
											AccountLogin.class);
								}

								// If the real name, birthday or nickname is still empty,
								// Tools.addNotificaction is called before the screen closes.
								if (TextUtils
										.isEmpty(((AppContext) getApplication()).userInfo
												.getRealname())
										|| TextUtils
												.isEmpty(((AppContext) getApplication()).userInfo
														.getBirthday())
										|| TextUtils
												.isEmpty(((AppContext) getApplication()).userInfo
														.getNickname())) {
									Tools.getInstance().addNotificaction(
											AccountRegister.this);
								}

								// Finish is reached only outside the three error branches, so
								// those codes leave the screen open.
								finish();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						System.out.println("登录失败===" + strMsg);
						confirmDialog.dismiss();
						Tools.getInstance().showTextToast(
								AccountRegister.this, "登录失败");
						// A transport failure during the automatic login still closes the screen;
						// registration itself has already succeeded by this point.
						finish();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// data is null when the picker closes without setting a result, which leaves any
			// earlier selection in place.
			if (data != null) {
				// 分店
				et_select_shop.setText(data.getStringExtra("str_select_shop"));
				// The id travels in the view's tag, so it stays paired with the displayed name
				// until confirmRegister reads it back.
				et_select_shop.setTag(data.getStringExtra("shopid"));
			}

			break;
		}

	}

}
