/*
 * Tests the shake lottery, the coupon list, the VIP card and the coupon push through Robolectric
 * against the local server. A @Before step gives the shadow SensorManager an accelerometer and the
 * shake sound media info. shake() feeds that sensor a jolt, and draw() waits for the toast that
 * reports the result. Paging, QR and picture checks reuse static helpers from NewsProductsTest,
 * and tests choose a shop by writing CommonConfig.NOW_SHOPID before starting a screen.
 */
package com.quadenix.c85.job;

import static com.quadenix.c85.job.NewsProductsTest.TAIJIANG;
import static com.quadenix.c85.job.NewsProductsTest.bitmap;
import static com.quadenix.c85.job.NewsProductsTest.list;
import static com.quadenix.c85.job.NewsProductsTest.more;
import static com.quadenix.c85.job.NewsProductsTest.picture;
import static com.quadenix.c85.job.NewsProductsTest.qr;
import static com.quadenix.c85.job.NewsProductsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppStart;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.ui.AccountLogin;
import com.quadenix.c85.ui.Coupon;
import com.quadenix.c85.ui.CouponContent;
import com.quadenix.c85.ui.LotteryCoupon;
import com.quadenix.c85.ui.Main;
import com.quadenix.c85.ui.NotifacatCoupon;
import com.quadenix.c85.ui.Vip;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The shake lottery, my coupons, the VIP card, the coupon push. */
public class LotteryCouponVipTest extends AppTestBase {
	/**
	 * The shop id of a branch for which the server reports no running lottery.
	 */
	private static final String MAWEI = "2b8e4c63-1f7a-4b9c-a2d4-0c85000000e4";
	/**
	 * Set up anew before each test; shake() sends its events as this sensor.
	 */
	private Sensor acc;

	/** The phone's accelerometer and the shake sound. */
	@Before
	public void device() {
		acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(acc);
		// The shake sound gets a 500 ms media entry so the shadow player has something to prepare
		// and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.shake),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	private static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A second later, one jolt of the phone; true if the screen answers it with a dialog (the draw's or the login's). */
	private boolean shake() {
		// The number of dialogs shown so far, so that only a dialog caused by this shake counts.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A second of main-looper time passes first, so work left over from the previous shake has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Two readings with gravity on z, where x jumps from 0 to 20; that jump is the jolt.
		for (float x : new float[] {0, 20}) {
			shadowOf(sensors()).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {x, 0, 9.8f}).build());
		}
		return ShadowDialog.getShownDialogs().size() > dialogs;
	}

	/** Shakes and returns the toast that answers the draw. */
	private String draw() {
		// Remembers the toast count so the wait ends only on a new toast.
		int n = ShadowToast.shownToastCount();
		assertTrue(shake());
		waitUntil(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	@Test
	public void shakeWinsLosesAndDrawsRunOut() {
		login();
		// A fixed seed makes the server's draws repeatable: a win first, then a loss, then one
		// more draw before the daily draws run out.
		server.setSeed(4098);
		LotteryCoupon lottery = start(LotteryCoupon.class);
		ViewGroup rl = lottery.findViewById(R.id.lottery_rl);
		assertTrue(texts(rl).contains("摇一摇参加抽奖活动！"));
		assertEquals("今日剩余摇奖次数：2", draw());
		waitUntil(() -> bitmap(rl) != null);
		// After the first win there are two coupons with this name in the server's coupon table.
		assertEquals(2, server.rows("coupon").stream().filter(c -> c.get("name").equals("满50减10")).count());
		assertEquals("未中奖，今日剩余摇奖次数：1", draw());
		assertEquals("今日剩余摇奖次数：0", draw());
		assertEquals("今日的抽奖机会用完了", draw());
		// Once the draws are used up, a shake no longer opens any dialog.
		assertFalse(shake());

		// The third child of the lottery layout opens the user's coupon list.
		rl.getChildAt(2).performClick();
		assertEquals(Coupon.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void noLotteryLoggedOutOrWhereYaoIsZero() {
		ActivityController<LotteryCoupon> out = Robolectric.buildActivity(LotteryCoupon.class).setup();
		assertTrue(shake());
		// a prompt put away with the back key comes again on the next shake
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(shake());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请登录后再参加摇奖活动！ ", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountLogin.class.getName(), next().getComponent().getClassName());
		// The logged-out screen is paused before the logged-in one starts, as a real switch of
		// screens would do.
		out.pause();

		login();
		syncShops();
		// Choosing the branch without a lottery after the shop sync leaves the screen showing its
		// not-started text and ignoring shakes.
		CommonConfig.NOW_SHOPID = MAWEI;
		LotteryCoupon lottery = start(LotteryCoupon.class);
		assertTrue(texts(lottery.findViewById(R.id.lottery_rl)).contains("摇奖活动暂未开始！"));
		assertFalse(shake());
	}

	@Test
	public void myCouponsPagingQrAndPicture() throws Exception {
		login();
		Coupon coupons = start(Coupon.class);
		ListView lv = list(coupons, R.id.coupon_pull_down_view);
		waitUntil(() -> rows(lv) == 3);
		// The three seed coupons come back in the order unused, used, expired, each with its
		// matching badge.
		int[] badges = {R.drawable.ic_not_used, R.drawable.ic_used, R.drawable.ic_past_due};
		for (int i = 0; i < 3; i++) {
			ViewGroup image = lv.getAdapter().getView(i, null, lv).findViewById(R.id.coupon_image_lin);
			assertEquals(badges[i], shadowOf(image.getChildAt(1).getBackground()).getCreatedFromResId());
		}
		// The server has no second page, so loading more shows a toast and leaves three rows.
		more(lv);
		waitToast("暂无数据！");
		assertEquals(3, rows(lv));

		View row = lv.getAdapter().getView(0, null, lv);
		((ViewGroup) row.findViewById(R.id.coupon_lin_code)).getChildAt(0).performClick();
		assertEquals("cp-0001", qr("扫描验证优惠券！"));
		((ViewGroup) row.findViewById(R.id.coupon_image_lin)).getChildAt(0).performClick();
		Intent intent = next();
		// The picture address comes from the server row, and picture() then opens CouponContent
		// with this Intent.
		assertEquals("http://api.example/files/coupon_1b.png", intent.getStringExtra("contentimg"));
		picture(CouponContent.class, intent);
	}

	@Test
	public void vipCardQrOrApplyAndPending() throws Exception {
		login();
		Vip vip = start(Vip.class);
		waitUntil(() -> vip.findViewById(R.id.isvip).getVisibility() == View.VISIBLE);
		// The default shop's account has a card, so the card number is shown and its QR code holds
		// "VIP0001".
		assertTrue(texts(vip.findViewById(R.id.isvip)).contains("8500000001"));
		click(vip, R.id.vip_code_lin);
		assertEquals("VIP0001", qr("扫描验证VIP卡号！"));
		waitUntil(() -> bitmap(vip.findViewById(R.id.vip_rl_1)) != null);

		// In TAIJIANG the user has no card, so the apply button shows; a successful request
		// disables it, and a fresh screen shows the pending text with the button still disabled.
		CommonConfig.NOW_SHOPID = TAIJIANG;
		Vip apply = start(Vip.class);
		Button button = apply.findViewById(R.id.vip_update);
		waitUntil(() -> apply.findViewById(R.id.not_vip).getVisibility() == View.VISIBLE);
		click(apply, R.id.vip_update);
		waitToast("申请成功,等待审核中!");
		assertFalse(button.isEnabled());
		Button again = start(Vip.class).findViewById(R.id.vip_update);
		waitUntil(() -> again.getText().toString().equals("VIP审核中"));
		assertFalse(again.isEnabled());
	}

	@Test
	public void vipCardFromCacheOffline() {
		login();
		Vip vip = start(Vip.class);
		waitUntil(() -> vip.findViewById(R.id.isvip).getVisibility() == View.VISIBLE);
		// Once the server is stopped, the next screen shows a network error toast but fills the
		// card from what the first screen cached.
		server.stop();
		Vip offline = start(Vip.class);
		waitToast("网络异常");
		assertEquals(View.VISIBLE, offline.findViewById(R.id.isvip).getVisibility());
		assertEquals(texts(vip.findViewById(R.id.isvip)), texts(offline.findViewById(R.id.isvip)));
	}

	@Test
	public void couponPushOpensThePushedShopsCoupons() {
		// The version, user and last shop are stored first, so AppStart has a saved user and last
		// shop when it handles the push.
		AppConfig.setVersionName(app(), "1.0");
		AppConfig.setUserID(app(), USERID);
		CommonConfig.NOW_SHOPID = TAIJIANG;
		AppConfig.setLatShop(app());
		// The push extras are a shop id and result 1, and the launcher forwards the shop id to
		// NotifacatCoupon.
		Intent push = new Intent(app(), AppStart.class).putExtra("shopid", SHOP).putExtra("result", 1);
		AppStart start = Robolectric.buildActivity(AppStart.class, push).setup().get();
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return start.isFinishing();
		});
		Intent intent = next();
		assertEquals(NotifacatCoupon.class.getName(), intent.getComponent().getClassName());
		assertEquals(SHOP, intent.getStringExtra("shopid"));

		NotifacatCoupon coupons = start(NotifacatCoupon.class, intent);
		ListView lv = list(coupons, R.id.coupon_pull_down_view);
		waitUntil(() -> rows(lv) == 3);
		// The return button leads to Main and closes the coupon list.
		click(coupons, R.id.coupon_title_return);
		assertEquals(Main.class.getName(), next().getComponent().getClassName());
		assertTrue(coupons.isFinishing());
	}
}
