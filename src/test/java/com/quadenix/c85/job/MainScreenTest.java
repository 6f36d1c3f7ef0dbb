/*
 * Robolectric tests for the main screen and the screens around it, run against the test server
 * held in server. Each test uses the AppTestBase helpers (start, next, click, login, syncShops,
 * waitUntil) to drive activities, then checks alert dialogs, started intents, the local finalDb
 * tables and server rows. The tests share static state. CommonConfig.NOW_SHOPID selects the shop
 * whose data Main loads, so a test sets it before start. ShadowAlertDialog keeps the newest dialog
 * across starts, so a test calls reset() before it treats an empty dialogText() as "no prompt".
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.AccountRegister;
import com.quadenix.c85.ui.GuidePage;
import com.quadenix.c85.ui.Main;
import com.quadenix.c85.ui.MoreSystemSet;
import com.quadenix.c85.ui.SystemSet;
import com.quadenix.c85.ui.Vip;
import com.quadenix.c85.widget.Panel;
import com.quadenix.c85.widget.PopSelectShop;
import com.quadenix.c85.widget.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shop sync, auto-login, VIP prompt, ad banner, exit, help guide. */
public class MainScreenTest extends AppTestBase {
	/**
	 * Shop ids other than SHOP, set into CommonConfig.NOW_SHOPID. In these tests CANGSHAN has its
	 * own ad, TAIJIANG gives a VIP prompt, and MAWEI has no ad cached when the server is down.
	 */
	private static final String CANGSHAN = "5c1e7a20-2b4d-4e0f-9a61-0c85000000c2";
	private static final String TAIJIANG = "7d3f9b41-6a2e-4c8d-8e15-0c85000000d3";
	private static final String MAWEI = "2b8e4c63-1f7a-4b9c-a2d4-0c85000000e4";

	/**
	 * An empty string means nothing is on screen, whether no alert dialog was ever made or the
	 * latest one was dismissed, so one check covers both cases.
	 */
	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Fails with a NullPointerException if no alert dialog has been shown since the last reset.
	 * The waitUntil whose condition is true at once runs the helper's wait a single time after the
	 * click.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	/** Waits for the ads and opens the one on show; returns the link it opened. */
	private static String tapAd(Main main) {
		// The ViewFlow gets its adapter only once the ads are loaded, so waiting on it is how the
		// method knows there is an ad to tap.
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		waitUntil(() -> flow.getAdapter() != null);
		// Drops the intent already queued before the tap, so the next() after the click returns
		// the ad's own intent.
		next();
		flow.getSelectedView().performClick();
		Intent view = next();
		// Null when the tap started nothing. Otherwise the result is the action and the data
		// string joined by one space, which is what the tests compare.
		return view == null ? null : view.getAction() + " " + view.getDataString();
	}

	/**
	 * The sync runs twice so the test can check that a second sync adds no duplicate rows. Four
	 * shops stay four, sorted by the pinyin of their names (C, M, S, T), with the default shop's
	 * fields stored as the server sent them.
	 */
	@Test
	public void shopListIsSyncedInPinyinOrder() {
		syncShops();
		syncShops();
		List<String> names = new ArrayList<String>();
		for (ShopInfo s : app().finalDb.findAll(ShopInfo.class)) {
			names.add(s.getMingcheng());
		}
		assertEquals("[仓山店, 马尾店, 示例门店, 台江店]", names.toString());
		ShopInfo wuyi = app().finalDb.findAllByWhere(ShopInfo.class, "shopid = '" + SHOP + "'").get(0);
		assertEquals("0591-88000001 1 26.091054 119.305788", wuyi.getDianhua() + " " + wuyi.getYao() + " "
				+ wuyi.getLatitude() + " " + wuyi.getLongitude());

		// the shop picker closes its loading dialog once its list is filled
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The PopSelectShop constructor starts loading on its own. Its private listview is read
		// through reflection because the popup exposes no getter for it.
		ListView lv = ReflectionHelpers.getField(new PopSelectShop(a, a.getWindow().getDecorView(), new EditText(a)), "listview");
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(4, lv.getAdapter().getCount());
		// The latest dialog is the popup's loading dialog. It must be hidden once the four rows
		// are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * There are three starts. With no saved login, Main offers registration. After login() and a
	 * cleared in-memory session, Main logs in again from the saved account. With auto-login turned
	 * off, the register prompt comes back.
	 */
	@Test
	public void savedLoginLogsInAgainElseRegisterIsOffered() {
		start(Main.class);
		assertEquals("是否立刻注册账号？", dialogText());
		confirm();
		assertEquals(AccountRegister.class.getName(), next().getComponent().getClassName());

		login();
		// Clearing isLogin and userInfo acts like a fresh process that has only the saved login,
		// so the second start has to do the auto-login itself.
		app().isLogin = false;
		app().userInfo = null;
		CommonConfig.NOW_SHOPID = CANGSHAN;
		ShadowAlertDialog.reset();
		start(Main.class);
		assertTrue(app().isLogin);
		assertEquals(USERID, app().userInfo.getUserid());
		// The auto-login reports the current shop to the server. The user row's lastshop becomes
		// CANGSHAN, and the wait covers the request being asynchronous.
		waitUntil(() -> CANGSHAN.equals(user().get("lastshop")));
		assertEquals("", dialogText());

		AppConfig.setIsAutoLogin(app(), false);
		start(Main.class);
		assertEquals("是否立刻注册账号？", dialogText());
	}

	/**
	 * Finds the server's user row whose shouji column equals PHONE, and returns null if there is
	 * none.
	 */
	private Map<String, String> user() {
		for (Map<String, String> u : server.rows("user")) {
			if (PHONE.equals(u.get("shouji"))) {
				return u;
			}
		}
		return null;
	}

	/**
	 * The prompt depends on the shop that is current at start. A user with no card at TAIJIANG is
	 * asked, and confirming opens Vip.
	 */
	@Test
	public void vipPromptAsksForTheCurrentShop() {
		login();
		CommonConfig.NOW_SHOPID = TAIJIANG;
		start(Main.class);
		waitUntil(() -> "是否立刻申请VIP？".equals(dialogText()));
		confirm();
		assertEquals(Vip.class.getName(), next().getComponent().getClassName());

		// the seeded user holds a card at the default shop: no prompt there
		ShadowAlertDialog.reset();
		CommonConfig.NOW_SHOPID = SHOP;
		Main main = start(Main.class);
		// Main clears isFirstDialog once its first-dialog check is done. Waiting on the flag keeps
		// the empty-dialog assert from passing only because the check has not run yet.
		waitUntil(() -> !(Boolean) ReflectionHelpers.getField(main, "isFirstDialog"));
		assertEquals("", dialogText());
	}

	/**
	 * The top panel starts open. Each tab radio selects the tag at the same index in tags and
	 * closes the panel, so the two arrays must stay in step.
	 */
	@Test
	public void adPanelOpensTheTappedAdsLink() {
		Main main = start(Main.class);
		Panel panel = (Panel) main.findViewById(R.id.topPanel);
		assertTrue(panel.isOpen());
		assertEquals("android.intent.action.VIEW http://www.example/promo/may", tapAd(main));

		int[] radios = {R.id.main_tab_production, R.id.main_tab_shopcart, R.id.main_tab_person, R.id.main_tab_ad,
				R.id.main_tab_discount};
		String[] tags = {"production", "shake", "home", "ad", "discount"};
		for (int i = 0; i < radios.length; i++) {
			click(main, radios[i]);
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			assertFalse(panel.isOpen());
		}
		// reopened after a shop change, the panel shows that shop's ads
		CommonConfig.NOW_SHOPID = CANGSHAN;
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		// The old adapter is kept so the wait can tell that reopening the panel replaced it with
		// the ads of the shop that is now current.
		Object before = flow.getAdapter();
		main.findViewById(R.id.panelHandle).performClick();
		waitUntil(() -> panel.isOpen() && flow.getAdapter() != before);
		assertEquals("android.intent.action.VIEW http://www.example/promo/cangshan", tapAd(main));
	}

	/**
	 * The first start stores SHOP's ads. With the server stopped, a restart shows the stored ad
	 * together with the update-failed toast. MAWEI was never stored, so its ad tap opens nothing
	 * and a bad-URL toast follows.
	 */
	@Test
	public void adsAreCachedPerShopForOfflineStarts() {
		tapAd(start(Main.class));
		server.stop();
		Main main = start(Main.class);
		assertEquals("android.intent.action.VIEW http://www.example/promo/may", tapAd(main));
		assertEquals("更新数据失败，请检查网络！", toast());

		CommonConfig.NOW_SHOPID = MAWEI;
		assertNull(tapAd(start(Main.class)));
		waitToast("广告URL有误");
	}

	/**
	 * A notification is posted first so the test can see that leaving the app cancels it. A second
	 * open activity (MoreSystemSet) checks that leaving finishes every screen, not just Main.
	 */
	@Test
	public void twoBackPressesLeaveTheApp() {
		Main main = start(Main.class);
		MoreSystemSet other = start(MoreSystemSet.class);
		Tools.getInstance().addNotificaction(main);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// The first back press only shows the "press again" toast. The second one finishes Main
		// and the other activity and clears all notifications.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次回退，退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
		assertEquals(0, shadowOf(nm).size());
	}

	/** The guide's last page and its button. */
	private static Button lastPageButton(GuidePage guide) {
		((ViewPager) guide.findViewById(R.id.guide_page_viewpager)).setCurrentItem(2, false);
		// Only the last page's button counts as shown, so the search returns it rather than a
		// button on another page.
		return button(guide.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first Button that is a Button and is shown, or null. The
	 * isShown check skips buttons on pages that are hidden.
	 */
	private static Button button(View v) {
		if (v instanceof Button && v.isShown()) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Opened from settings without a "page" extra, the guide's last button closes the guide and
	 * starts nothing. With page=1 in the same intent, the button reads "立即体验" and opens Main.
	 */
	@Test
	public void helpGuideFromSettingsJustCloses() {
		click(start(SystemSet.class), R.id.tbr_more_use_help);
		Intent help = next();
		assertEquals(GuidePage.class.getName(), help.getComponent().getClassName());
		GuidePage guide = start(GuidePage.class, help);
		Button close = lastPageButton(guide);
		assertEquals("关闭", close.getText());
		close.performClick();
		assertTrue(guide.isFinishing());
		assertNull(next());

		help.putExtra("page", 1);
		Button go = lastPageButton(start(GuidePage.class, help));
		assertEquals("立即体验", go.getText());
		go.performClick();
		assertEquals(Main.class.getName(), next().getComponent().getClassName());
	}
}
