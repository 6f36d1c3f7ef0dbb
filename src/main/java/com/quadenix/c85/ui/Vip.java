/*
 * Shows a shop member's VIP card screen. On creation it builds the scaled card artwork, then posts
 * a GetVipInfo request for the current shop and user and picks one of two scroll panels from the
 * reply's result code. A card the server returns is saved to the local database. If the request
 * fails or the reply is not valid JSON, the first saved card for the same shop and user is shown
 * instead. Tapping the card code row opens a popup built from the member id kept in the code
 * view's tag, and the apply button posts a VIPSQ request.
 */
package com.quadenix.c85.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.VipBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading and display all happen once, from onCreate through init; clicks are routed through
 * onClick by view id.
 */
public class Vip extends BaseActivity implements View.OnClickListener {
	private AppContext app;
	private VipBean bean;
	private HeadView headView;
	/**
	 * Panel made visible when result is 1 or when a saved card is shown after a failure.
	 */
	private ScrollView isvip;
	/**
	 * Panel made visible when result is 0 or 2; it holds the description text and the apply
	 * button.
	 */
	private ScrollView not_vip;
	private LoadingDialog dialog;
	/** 产看VIP虚拟卡码按钮 */
	private LinearLayout code_lin;
	/**
	 * Shows the card number; its tag holds the member id read by onClick, and stays null until a
	 * card is shown.
	 */
	private TextView tv_tcode;
	/** 是否已经是VIP用户--申请VIP按钮 */
	private Button vip_update;
	private RelativeLayout vip_rl_1, vip_rl_2, vip_rl_light;
	private TextView tv_balance, tv_jinbi, tv_credits, tv_discount, tv_shuoming;
	private ImageView vip_1;

	/**
	 * Copied from the application's RATE and used to multiply the base sizes below into pixel
	 * sizes.
	 */
	private double rate;
	/**
	 * Base sizes multiplied by rate in init; for example, a rate of 1.5 gives a table of 591 by
	 * 382 pixels after int truncation.
	 */
	private int TABLE_WIDTH = 394, TABLE_HEIGHT = 255;
	private int VIP_WIDTH = 350, VIP_HEIGHT = 200;
	private int LIGHT_WIDTH = 480, LIGHT_HEIGHT = 220;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip);
		init();
	}

	/**
	 * Views must be looked up before the request is posted, because the callbacks write into them.
	 */
	private void init() {
		app = (AppContext) getApplication();
		headView = (HeadView) findViewById(R.id.vip_head);
		headView.initView(true, "VIP", false);
		dialog = new LoadingDialog(this);
		isvip = (ScrollView) findViewById(R.id.isvip);
		not_vip = (ScrollView) findViewById(R.id.not_vip);
		vip_update = (Button) findViewById(R.id.vip_update);
		vip_rl_1 = (RelativeLayout) findViewById(R.id.vip_rl_1);
		vip_rl_2 = (RelativeLayout) findViewById(R.id.vip_rl_2);
		vip_rl_light = (RelativeLayout) findViewById(R.id.vip_rl_light);
		code_lin = (LinearLayout) findViewById(R.id.vip_code_lin);
		tv_tcode = (TextView) findViewById(R.id.vip_code);
		tv_balance = (TextView) findViewById(R.id.vip_balance);
		tv_jinbi = (TextView) findViewById(R.id.vip_xjinbi);
		tv_credits = (TextView) findViewById(R.id.vip_credits);
		tv_discount = (TextView) findViewById(R.id.vip_discount);
		tv_shuoming = (TextView) findViewById(R.id.vip_shuoming);
		code_lin.setOnClickListener(this);
		vip_update.setOnClickListener(this);
		rate = app.RATE;
		// Each size is truncated by the int cast, so a rate under 1 shrinks the artwork and never
		// rounds up.
		RelativeLayout.LayoutParams light_params = new RelativeLayout.LayoutParams((int) (LIGHT_WIDTH * rate),
				(int) (LIGHT_HEIGHT * rate));
		RelativeLayout.LayoutParams table_params = new RelativeLayout.LayoutParams((int) (TABLE_WIDTH * rate),
				(int) (TABLE_HEIGHT * rate));
		RelativeLayout.LayoutParams pager_params = new RelativeLayout.LayoutParams((int) (VIP_WIDTH * rate),
				(int) (VIP_HEIGHT * rate));
		// Card image with a loading drawable as background; finalBitmap later loads the card
		// picture into it.
		vip_1 = new ImageView(this);
		vip_1.setScaleType(ImageView.ScaleType.FIT_XY);
		vip_1.setBackgroundResource(R.drawable.loading);
		vip_1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		ImageView light = new ImageView(this);

		ImageView table_1 = new ImageView(this);
		// Centers the card at the top of vip_rl_1, so it sits over the table image added first.
		pager_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pager_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Index 0 puts the light image beneath any children that vip_rl_light already has.
		vip_rl_light.addView(light, 0, light_params);
		vip_rl_1.addView(table_1, table_params);
		vip_rl_1.addView(vip_1, pager_params);

		light.setBackgroundResource(R.drawable.vip_light);
		table_1.setBackgroundResource(R.drawable.vip_table);

		AjaxParams params = new AjaxParams();
		params.put("op", "GetVipInfo");
		params.put("shopid", CommonConfig.NOW_SHOPID);
		params.put("userid", app.userInfo.getUserid());
		// Runs asynchronously; the loading dialog shows in onStart and is dismissed in both
		// outcomes.
		app.finalHttp.post(CommonConfig.URL, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						System.out.println("getvipinfo " + t.toString());
						try {
							JSONObject obj = new JSONObject(t.toString());
							// A missing or non-integer result throws JSONException, which takes
							// the cache fallback in onFailure.
							switch (obj.getInt("result")) {
							// Result 0: not a member, so only the description is shown and the
							// apply button stays enabled.
							case 0:
								not_vip.setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.vip_describe))
										.setText(Html
												.fromHtml("<div>"
														+ "专属手机客户端，用户只需扫描二维码即可下载安装成功，通过客户端用户不仅可以得到优惠促销、信息推送、用户留言、一键呼叫等丰富的使用功能，而且可以轻松的实现掌上浏览套餐、产品，掌上预订，掌上买单，掌上导航，掌上分享等互动功能。具体功能介绍如下："
														+ "<br>"
														+ "1.资讯：图文并茂宣传企业的文化，全面提升企业的品牌形象和档次。"
														+ "<br>"
														+ "2.产品：商家所有产品图文并茂展现给用户，给用户愉悦的消费体验。"
														+ "<br>"
														+ "3.套餐：消费者可以快速在商家发布的众多套餐中选择自己中意的，节省商家介绍的时间。"
														+ "<br>"
														+ "4.主菜单：记录用户基本的个人资料、消费历史记录、积分详情、充值情况、用户消费评价等资料，方便查询。"
														+ "<br>"
														+ "5.在线预订：免费提前在线预订预约，省时省钱省力。"
														+ "<br>"
														+ "6.帐户功能：商户审核通过后会向会员客户端发送虚拟会员卡。会员消费时可点击打开出示给商家客服人员，方便快捷。"
														+ "<br>"
														+ "7.邀请功能：用户通过微博、短信、微信等方式一键分享链接，邀请朋友一起下载使用。"
														+ "<br>"
														+ "8.导航功能：无论会员身在何地，打开导航功能，客户端可准确定位会员所处位置并规划出距离目标商户最近线路，并指引其到达。"
														+ "<br>"
														+ "9.VIP虚拟卡功能：商户向会员客户端发送虚拟会员卡，避免了实物VIP卡印刷成本高。"
														+ "</div>"));
								break;
							// Result 1: member. The reply is parsed into a bean tagged with the
							// current shop and user ids, which onFailure matches when it looks up
							// the saved card.
							case 1:
								isvip.setVisibility(View.VISIBLE);
								bean = new VipBean();
								bean.parseJson(t.toString(),
										CommonConfig.NOW_SHOPID,
										app.userInfo.getUserid());
								// Saved on every successful load; the lookup in onFailure takes
								// the first match, so repeated saves may leave several rows.
								app.finalDb.save(bean);
								tv_tcode.setText(getResources().getString(
										R.string.vip_tcode, bean.getKahao()));
								tv_tcode.setTag(bean.getHyid());
								tv_balance.setText(getResources().getString(
										R.string.vip_balance, bean.getRmb()));
								tv_credits.setText(getResources().getString(
										R.string.vip_credits, bean.getJifen()));
								tv_discount.setText(getResources().getString(
										R.string.vip_discount,
										bean.getZhekou()));
								tv_jinbi.setText(getResources().getString(
										R.string.vip_xjinbi, bean.getMoney()));
								tv_shuoming
										.setText(getResources()
												.getString(
														R.string.vip_shuoming,
														bean.getShuoming()));
								// Uses the unscaled VIP_WIDTH and VIP_HEIGHT, not the rate-scaled
								// sizes used for the layout.
								app.finalBitmap.display(vip_1, bean.getKazm(),
										VIP_WIDTH, VIP_HEIGHT);
								break;
							// Result 2: same description as result 0, but the button text is
							// changed and the button is disabled, so no further request can be
							// sent.
							case 2:
								not_vip.setVisibility(View.VISIBLE);
								vip_update.setText("VIP审核中");
								((TextView) findViewById(R.id.vip_describe))
										.setText(Html
												.fromHtml("<div>"
														+ "专属手机客户端，用户只需扫描二维码即可下载安装成功，通过客户端用户不仅可以得到优惠促销、信息推送、用户留言、一键呼叫等丰富的使用功能，而且可以轻松的实现掌上浏览套餐、产品，掌上预订，掌上买单，掌上导航，掌上分享等互动功能。具体功能介绍如下："
														+ "<br>"
														+ "1.资讯：图文并茂宣传企业的文化，全面提升企业的品牌形象和档次。"
														+ "<br>"
														+ "2.产品：商家所有产品图文并茂展现给用户，给用户愉悦的消费体验。"
														+ "<br>"
														+ "3.套餐：消费者可以快速在商家发布的众多套餐中选择自己中意的，节省商家介绍的时间。"
														+ "<br>"
														+ "4.主菜单：记录用户基本的个人资料、消费历史记录、积分详情、充值情况、用户消费评价等资料，方便查询。"
														+ "<br>"
														+ "5.在线预订：免费提前在线预订预约，省时省钱省力。"
														+ "<br>"
														+ "6.帐户功能：商户审核通过后会向会员客户端发送虚拟会员卡。会员消费时可点击打开出示给商家客服人员，方便快捷。"
														+ "<br>"
														+ "7.邀请功能：用户通过微博、短信、微信等方式一键分享链接，邀请朋友一起下载使用。"
														+ "<br>"
														+ "8.导航功能：无论会员身在何地，打开导航功能，客户端可准确定位会员所处位置并规划出距离目标商户最近线路，并指引其到达。"
														+ "<br>"
														+ "9.VIP虚拟卡功能：商户向会员客户端发送虚拟会员卡，避免了实物VIP卡印刷成本高。"
														+ "</div>"));
								vip_update.setEnabled(false);
								break;
							// Any other code leaves both panels as the layout sets them and shows
							// no toast.
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply is handled like a network failure, so the dialog
							// is dismissed again and the saved card is tried.
							onFailure(e, e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						dialog.dismiss();
						// Fall back to the cached card; quotes are doubled so the values stay literals
						List<VipBean> vips = app.finalDb.findAllByWhere(
								VipBean.class, "shopid = '"
										+ String.valueOf(CommonConfig.NOW_SHOPID).replace("'", "''")
										+ "' and userid = '"
										+ String.valueOf(app.userInfo.getUserid()).replace("'", "''") + "'");
						// With no saved row, neither panel is made visible; only the toast
						// appears.
						if (vips.size() != 0) {
							VipBean bean = vips.get(0);
							isvip.setVisibility(View.VISIBLE);
							tv_tcode.setText(getResources().getString(
									R.string.vip_tcode, bean.getKahao()));
							tv_tcode.setTag(bean.getHyid());
							tv_balance.setText(getResources().getString(
									R.string.vip_balance, bean.getRmb()));
							tv_credits.setText(getResources().getString(
									R.string.vip_credits, bean.getJifen()));
							tv_discount.setText(getResources().getString(
									R.string.vip_discount, bean.getZhekou()));
							tv_jinbi.setText(getResources().getString(
									R.string.vip_xjinbi, bean.getMoney()));
							tv_shuoming.setText(getResources().getString(
									R.string.vip_shuoming, bean.getShuoming()));
							app.finalBitmap.display(vip_1, bean.getKazm(),
									VIP_WIDTH, VIP_HEIGHT);
						}
						// Shown even when a saved card was displayed.
						Tools.getInstance().showTextToast(Vip.this, "网络异常");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_code_lin:
			// Passes the member id from the tag; before any card is shown, that tag is null.
			Tools.getInstance().createPop2Tcode(isvip, this,
					(String) tv_tcode.getTag(), "扫描验证VIP卡号！");
			break;
		// Posts a VIPSQ request for the same shop and user as the info request.
		case R.id.vip_update:
			AjaxParams params = new AjaxParams();
			params.put("op", "VIPSQ");
			params.put("shopid", CommonConfig.NOW_SHOPID);
			params.put("userid", app.userInfo.getUserid());
			app.finalHttp.post(CommonConfig.URL, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
							dialog.show();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							dialog.dismiss();
							System.out.println("申请VIP " + t.toString());
							try {
								JSONObject obj = new JSONObject(t.toString());
								// Only result 1 counts as accepted. The button is then disabled,
								// so a second request can't be sent from this screen; any other
								// code leaves the button active for a retry.
								if (obj.getInt("result") == 1) {
									Tools.getInstance().showTextToast(Vip.this,
											"申请成功,等待审核中!");
									vip_update.setText("等待审核！");
									vip_update.setEnabled(false);
								} else {
									Tools.getInstance().showTextToast(Vip.this,
											"操作失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.getInstance().showTextToast(Vip.this,
										"操作失败！");
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.dismiss();
							Tools.getInstance().showTextToast(Vip.this,
									"网络异常！");
						}
					});
			break;
		}
	}

}
