/*
 * Builds an invitation message for the current shop and lets the user send it as plain text to an
 * app chosen by package name, or by SMS. requestInvite asks the server for the shop's invite text
 * ("yaoqing") and description ("sm"), writes them onto the cached ShopInfo row, then sets
 * InfoContent and the info label. If the request fails or the reply cannot be parsed, onFailure
 * falls back to that cached row. Every send path uses InfoContent, which stays null until a reply
 * or a cached row sets it.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请有奖
 */
public class Invite extends BaseActivity implements OnClickListener {
	private HeadView headView;
	private Button btn_sina, btn_weixin, btn_sms;
	private TextView tv_Info;
	/**
	 * The message every button sends: the invite text, the URL from AppConfig.getInviteURL and the
	 * user's own invite code, or CommonConfig.SHOP_INVITE when there is no invite text.
	 */
	private String InfoContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		initComponent();
	}

	private void initComponent() {
		headView = (HeadView) findViewById(R.id.invite_head);
		headView.initView(true, "邀请有奖", false);

		btn_sina = (Button) findViewById(R.id.invite_sina);
		btn_weixin = (Button) findViewById(R.id.invite_weixin);
		btn_sms = (Button) findViewById(R.id.invite_sms);
		tv_Info = (TextView) findViewById(R.id.invite_info);

		btn_sina.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		// Started on creation and not awaited, so a button pressed before the reply sends whatever
		// InfoContent holds then.
		requestInvite();
	}

	private void requestInvite() {
		AjaxParams params = new AjaxParams();
		params.put("op", "GetJL");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		((AppContext) getApplication()).finalHttp.post("http://api.example/json/json.aspx?", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject object = new JSONObject(t.toString());
							// 0 reads only the invite text and clears the label; 1 also reads "sm"
							// and shows it; any other code leaves the label and InfoContent
							// unchanged.
							switch (object.getInt("result")) {
							case 0:
								ShopInfo info = new ShopInfo();

								// The update writes these values onto the cached row for the
								// current shop, which onFailure reads back later.
								info.setYaoqing(object.getString("yaoqing"));

								((AppContext) getApplication()).finalDb.update(
										info, "shopid = '"
												+ CommonConfig.NOW_SHOPID
												+ "'");

								tv_Info.setText("");
								if (info.getYaoqing() == null) {
									InfoContent = CommonConfig.SHOP_INVITE;
								} else {
									// Example: invite text, then " 请打开 ", the invite URL, the
									// registration prompt, the user's invite code and the reward
									// note, joined in that order.
									InfoContent = info.getYaoqing()
											+ " 请打开 "
											+ AppConfig
													.getInviteURL(Invite.this)
											+ " 下载APP,注册时候输入我的邀请码:"
											+ ((AppContext) getApplication()).userInfo
													.getYaoqing()
											+ " ,可以获取奖励。";
								}
								break;

							case 1:
								ShopInfo info2 = new ShopInfo();

								info2.setYaoqing(object.getString("yaoqing"));
								info2.setSm(object.getString("sm").toString());

								((AppContext) getApplication()).finalDb.update(
										info2, "shopid = '"
												+ CommonConfig.NOW_SHOPID
												+ "'");

								tv_Info.setText(info2.getSm());
								if (info2.getYaoqing() == null) {
									InfoContent = CommonConfig.SHOP_INVITE;
								} else {
									InfoContent = info2.getYaoqing()
											+ " 请打开 "
											+ AppConfig
													.getInviteURL(Invite.this)
											+ " 下载APP,注册时候输入我的邀请码:"
											+ ((AppContext) getApplication()).userInfo
													.getYaoqing() + " ,可以获取奖励。";
								}
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed, including one with no "result", takes
							// the same cache fallback as a network failure.
							onFailure(e, e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// With no network or an unreadable reply, use the first cached row for this
						// shop. Warn only when there is none, which leaves InfoContent unchanged.
						List<ShopInfo> list = new ArrayList<ShopInfo>();
						list.addAll(((AppContext) getApplication()).finalDb
								.findAllByWhere(ShopInfo.class, "shopid = '"
										+ CommonConfig.NOW_SHOPID + "'"));
						if (list.size() == 0) {
							Tools.getInstance()
									.showTextToast(Invite.this, "网络异常");
						} else {
							if (list.get(0).getYaoqing() == null) {
								InfoContent = CommonConfig.SHOP_INVITE;
								// The cached description is shown in both branches.
								tv_Info.setText(list.get(0).getSm());
							} else {
								InfoContent = list.get(0).getYaoqing()
										+ " 请打开 "
										+ AppConfig
												.getInviteURL(Invite.this)
										+ " 下载APP,注册时候输入我的邀请码:"
										+ ((AppContext) getApplication()).userInfo
												.getYaoqing() + " ,可以获取奖励。";
								tv_Info.setText(list.get(0).getSm());
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_sina:
			// The first argument names the target app's package; the second is the toast shown
			// when that package is absent.
			sendShare("com.sina.weibo", "请先安装新浪微博客户端再进行分享");
			break;

		case R.id.invite_weixin:
			sendShare("com.tencent.mm", "请先安装微信客户端再进行分享");
			break;

		case R.id.invite_sms:
			// "smsto:" with no number opens a compose screen with no recipient; the "sms_body"
			// extra prefills the message.
			Uri smsUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
			intent.putExtra("sms_body", InfoContent);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void sendShare(String packageName, String installName) {
		boolean isInstall = true;
		// The install check relies on getApplicationInfo throwing NameNotFoundException for an
		// unknown package.
		try {
			// No flags, so packages that were uninstalled but kept their data do not match.
			this.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			isInstall = false;
		}
		if (isInstall) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// setPackage limits the ACTION_SEND intent to the given app, so no chooser of other
			// apps appears.
			intent.setPackage(packageName);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, InfoContent);
			startActivity(intent);
		} else {
			Toast.makeText(this, installName, Toast.LENGTH_SHORT).show();
		}
	}
}
