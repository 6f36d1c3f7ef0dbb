/*
 * Logs a user in by phone number and password against the shop's JSON endpoint, then stores the
 * session. onResume prefills the saved phone and the auto-login box. onClick validates the input
 * and calls confirmLogin, which posts the password's MD5 through the application's shared
 * FinalHttp client. On result "1" it sets the AppContext login flag and UserInfo and persists the
 * credentials through AppConfig. It then optionally starts the Activity class passed in the
 * "class" extra, registers a JPush alias and finishes; other result codes only show a toast.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.UserInfo;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.ConfirmUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PopError;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLogin extends BaseActivity implements View.OnClickListener {
    private EditText et_login_account;
    private EditText et_login_password;
    private Button btn_login;
    private Button btn_login_register;
    private TextView tv_login_forget_pwd;
    private CheckBox ckb_auto_login;
    private CheckBox ckb_remember_account;
    private TextView common_title_name;
    private Button common_title_return;
    /**
     * A single popup, created in initComponent, points each validation error at the field that
     * failed.
     */
    private PopError popError;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        initComponent();
        registerListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefills the account only when a non-empty phone was saved; the password field is left
        // blank, and only the checkbox mirrors the stored auto-login flag.
        if (AppConfig.getAccountPhone(AccountLogin.this) != null &&!AppConfig.getAccountPhone(AccountLogin.this).equals("")) {
            et_login_account.setText(AppConfig.getAccountPhone(AccountLogin.this));
        }
        if (AppConfig.isAutoLogin(AccountLogin.this)) {
            ckb_auto_login.setChecked(true);
        } else {
            ckb_auto_login.setChecked(false);
        }
    }

    private void initComponent() {
        et_login_account = (EditText) findViewById(R.id.et_login_account);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login_register = (Button) findViewById(R.id.btn_login_register);
        popError = new PopError(this);


        HeadView view = (HeadView) findViewById(R.id.account_login_head);
        view.initView(true, "登录", false);

        tv_login_forget_pwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
        ckb_auto_login = (CheckBox) findViewById(R.id.ckb_auto_login);
        ckb_remember_account = (CheckBox) findViewById(R.id.ckb_remember_account);

    }

    private void registerListener() {
        // Only these three views get the click listener; the auto-login checkbox is read directly
        // when login succeeds.
        btn_login.setOnClickListener(this);
        btn_login_register.setOnClickListener(this);
        tv_login_forget_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String str_login_account = et_login_account.getText().toString();
                String str_login_password = et_login_password.getText().toString();

                // The checks run in order and stop at the first failure, showing the popup and
                // focusing that field; ConfirmUtils.isMobileNO decides whether the phone format is
                // valid.
                if (!ConfirmUtils.isMobileNO(str_login_account)) {
                    popError.showAsDropDown(et_login_account,"请输入11位手机号");
                    et_login_account.requestFocus();
                    return;
                }
                if (str_login_password==null||str_login_password.equals("")) {
                    popError.showAsDropDown(et_login_password,"密码不允许为空");
                    et_login_password.requestFocus();
                    return;
                }
                // An empty password and a short one get different messages: "12345" fails here,
                // while "123456" passes.
                if (str_login_password.length()<6) {
                    popError.showAsDropDown(et_login_password,"密码不能小于6位");
                    et_login_password.requestFocus();
                    return;
                }
                confirmLogin();
                break;
            case R.id.btn_login_register:
                Intent it_register = new Intent(this, AccountRegister.class);
                // The "class" extra is passed on unchanged, so the register screen receives the
                // same target this screen would open after login.
                it_register.putExtra("class", getIntent().getSerializableExtra("class"));
                startActivity(it_register);
                break;
            case R.id.tv_login_forget_pwd:
                Intent it_fp = new Intent(this, AccountRetrievePassword.class);
                startActivity(it_fp);
                break;

            default:
                break;
        }
    }

    /**
     * 确定登录
     *
     */
    public void confirmLogin  () {
        // The dialog is shown before the request and is final so that the callbacks can dismiss
        // it.
        final LoadingDialog confirmDialog = new LoadingDialog (this);
        confirmDialog.show();
        final String phoneNum = et_login_account.getText().toString();
        // Only the MD5 hash is sent, and the same hash is what setAccountPwd stores on success.
        final String password = Tools.string2MD5(et_login_password.getText().toString());
        AjaxParams params = new AjaxParams();
        params.put("op", "UserLogin");
        // The shop ID and coordinates are read from CommonConfig at send time; if nothing has set
        // them, the shop ID is null and the coordinates are empty strings.
        params.put("shopid", CommonConfig.NOW_SHOPID);
        params.put("appname",CommonConfig.APPNAME);
        params.put("shouji",phoneNum);
        params.put("password", password);
        params.put("jingdu", CommonConfig.longitude);
        params.put("weidu", CommonConfig.latitude);

        ((AppContext) getApplication()).finalHttp.post(CommonConfig.URL, params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onSuccess(String t) {
                        // The result field picks the outcome: "0" means unknown user, "-1" wrong
                        // password, "-3" operation failed and "1" success. A body without a result
                        // field throws a JSONException and shows the generic failure toast.
                        try {
                            System.out.println("登录===" + t);
                            // Re-encodes the body with the platform charset and decodes it as
                            // UTF-8; this string is both parsed and saved as the login JSON.
                            final String str = new String(t.getBytes(), "utf-8");
                            JSONObject jObject = new JSONObject(str);
                            String result = jObject.getString("result");
                            if (result.equals("0")) {
                                Tools.getInstance().showTextToast(AccountLogin.this, "用户不存在");
                                confirmDialog.dismiss();
                            } else if (result.equals("-1")) {
                                Tools.getInstance().showTextToast(AccountLogin.this, "密码错误");
                                confirmDialog.dismiss();
                            } else if (result.equals("-3")) {
                                Tools.getInstance().showTextToast(AccountLogin.this, "操作失败");
                                confirmDialog.dismiss();
                            } else if (result.equals("1")) {
                                ((AppContext) getApplication()).isLogin = true;
                                // Credentials and the auto-login choice are saved only on success,
                                // so a failed attempt keeps the previously stored values.
                                AppConfig.setAccountPhone(AccountLogin.this, phoneNum);
                                AppConfig.setAccountPwd(AccountLogin.this, password);
                                AppConfig.setIsAutoLogin(AccountLogin.this, ckb_auto_login.isChecked());
                                AppConfig.setLoginJson(AccountLogin.this, str);

                                // UserInfo is built from the same JSON and installed on AppContext
                                // before any follow-up screen starts, so that screen sees the
                                // logged-in user.
                                UserInfo userInfo = new UserInfo();
                                userInfo.parseJson(str);
                                ((AppContext) getApplication()).userInfo=userInfo;
                                // The "class" extra names the Activity to open after login;
                                // without it, the screen just finishes back to its caller.
                                if(getIntent().getSerializableExtra("class")!=null){
                                    Intent it = new Intent();
                                    Class<?> class_l = (Class<?>) getIntent().getSerializableExtra("class");
                                    it.setClass(AccountLogin.this,class_l);
                                    startActivity(it);
                                }
                                // The stored user ID comes from the parsed UserInfo, not straight
                                // from the JSON.
                                AppConfig.setUserID(AccountLogin.this,userInfo.getUserid());
                                confirmDialog.dismiss();
                                // Registers the phone number as the JPush alias, with no tags, so
                                // pushes can be addressed to this user.
                                JPushInterface.setAliasAndTags(getApplicationContext(),
                                        phoneNum, null);
                                // Tools.addNotificaction runs if any one of real name, birthday or
                                // nickname is empty; a user with only a nickname set still
                                // triggers it.
                                if (TextUtils.isEmpty(((AppContext) getApplication()).userInfo.getRealname())
                                        || TextUtils.isEmpty(((AppContext) getApplication()).userInfo.getBirthday())
                                        || TextUtils.isEmpty(((AppContext) getApplication()).userInfo.getNickname())) {
                                    Tools.getInstance().addNotificaction(AccountLogin.this);
                                }

                                // finish runs after the target Activity is started, so pressing
                                // Back from that screen does not return to login.
                                finish();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            confirmDialog.dismiss();
                            Tools.getInstance().showTextToast(AccountLogin.this, "登录失败");
                        }
                    }

                    // Network and HTTP errors land here: the dialog closes and the generic failure
                    // toast appears.
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        System.out.println("登录失败===" + strMsg);
                        confirmDialog.dismiss();
                        Tools.getInstance().showTextToast(AccountLogin.this, "登录失败");
                    }
                });
    }


}
