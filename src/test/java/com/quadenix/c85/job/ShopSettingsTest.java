/*
 * Covers the screens behind the rows of the "我" tab, which are shop info, invite, map routes,
 * hotline, sign-up, the settings hub, feedback, about and app update, against the AppTestBase test
 * server. fromPerson taps a row and returns the intent it started, and open starts that screen
 * with that intent, as the app would. Many tests stop the server partway to check the offline
 * messages. The update tests share askForUpdate, which confirms the prompt and returns the service
 * start, and download, which runs UpdateService and reads the final notification text. The static
 * CommonConfig fields NOW_SHOPID and NOW_SHOPNAME are set directly to switch the current shop.
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.bean.BusScheme;
import com.quadenix.c85.jpush.UpdateService;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.FileUtil;
import com.quadenix.c85.ui.AboutActivity;
import com.quadenix.c85.ui.ChainShopChange;
import com.quadenix.c85.ui.GuidePage;
import com.quadenix.c85.ui.Invite;
import com.quadenix.c85.ui.MainPerson;
import com.quadenix.c85.ui.MoreIdeaBack;
import com.quadenix.c85.ui.MoreSystemSet;
import com.quadenix.c85.ui.MyMapActivity;
import com.quadenix.c85.ui.My_Earn_Money;
import com.quadenix.c85.ui.Shop_Message;
import com.quadenix.c85.ui.SystemSet;
import com.quadenix.c85.widget.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** Shop info, invite, map, hotline, sign-up, settings, update. */
public class ShopSettingsTest extends AppTestBase {
	/**
	 * The id of a second shop in the server's shop list. Its hotline differs from the default one.
	 */
	private static final String CANGSHAN = "5c1e7a20-2b4d-4e0f-9a61-0c85000000c2";

	/** Taps a row of the "我" tab and returns what it started. */
	private static Intent fromPerson(int row) {
		// MainPerson is started anew on each call. The result is null when the tap starts nothing,
		// as in consumptionRecordIsNotOpenYet.
		click(start(MainPerson.class), row);
		return next();
	}

	/** Starts the screen an intent names, as the app does. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			// The class is found by reflection from the intent's component and started with the
			// intent itself, so its extras reach the screen. A missing class is rethrown
			// unchecked.
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> only(java.util.List<Map<String, String>> rows) {
		// Exactly one row must exist, so a second or failed-but-sent submit also makes the test
		// fail.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test
	public void shopInformationShowsAndStaysOffline() {
		Shop_Message shop = open(fromPerson(R.id.ll_menu_sjxx));
		// Shop info loads in the background, so the test waits for the phone line before reading
		// the other fields. The intro text is trimmed before the texts are joined with spaces.
		waitUntil(() -> text(shop, R.id.tv_shop_phone).equals("商家电话:0591-88000001"));
		assertEquals("商家地址:福州市五一中路1号 公交线路:1路,5路,17路 示例烘焙五一店，现烤面包与蛋糕。",
				text(shop, R.id.tv_sjdz) + " " + text(shop, R.id.tv_gjxl) + " " + text(shop, R.id.tv_sjjy).trim());
		assertEquals(2, ((ViewFlow) shop.findViewById(R.id.viewflow)).getmSideBuffer());

		server.stop();
		// The server is down, yet the phone still shows, along with the network-error toast.
		Shop_Message offline = start(Shop_Message.class);
		assertEquals("商家电话:0591-88000001", text(offline, R.id.tv_shop_phone));
		waitToast("网络异常，请检查网络！");
	}

	@Test
	public void inviteSendsTheShopTextWithMyCode() {
		// The shop list is synced before login because the invite text comes from it, as the
		// offline half of this test shows. The message joins the shop's text, the invite URL and
		// the user's code.
		syncShops();
		login();
		Invite invite = open(fromPerson(R.id.ll_menu_yqpy));
		waitUntil(() -> text(invite, R.id.invite_info).startsWith("每邀请一位好友注册"));
		String message = "示例烘焙五一店邀您品尝新品！ 请打开 " + AppConfig.getInviteURL(app()) + " 下载APP,注册时候输入我的邀请码:A1B2C3 ,可以获取奖励。";
		click(invite, R.id.invite_sms);
		Intent sms = next();
		// An SMS share is ACTION_SENDTO with "smsto:" data and the text in the sms_body extra.
		assertEquals(Intent.ACTION_SENDTO + " smsto: " + message,
				sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));

		click(invite, R.id.invite_sina);
		// With no client for this share installed, it only shows this toast.
		assertEquals("请先安装新浪微博客户端再进行分享", toast());
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Once a package with this name is installed, the share goes to that package, with the
		// same message in EXTRA_TEXT.
		shadowOf(app().getPackageManager()).installPackage(weixin);
		click(invite, R.id.invite_weixin);
		Intent send = next();
		assertEquals("com.tencent.mm " + message, send.getPackage() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

		// offline, the text saved into the shop list is used
		server.stop();
		Invite offline = start(Invite.class);
		waitUntil(() -> text(offline, R.id.invite_info).startsWith("每邀请一位好友注册"));
		click(offline, R.id.invite_sms);
		assertEquals(message, next().getStringExtra("sms_body"));
	}

	private static void locate(double lat, double lon) {
		// The map stub's location manager reads the device's last known location. Setting it here
		// for the network provider is what gives the map a fix.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	private static BusScheme busPlan(MyMapActivity map) {
		click(map, R.id.btn_bus);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Taps the bus button, requires its pop-up to be showing, and returns the first plan in
		// the pop-up's list.
		return (BusScheme) ((ListView) pop.getContentView().findViewById(R.id.bus_line_lv)).getAdapter().getItem(0);
	}

	@Test
	public void mapPlansRoutesToTheShop() {
		MyMapActivity lost = open(fromPerson(R.id.ll_menu_dtdw));
		// Before syncShops the map has no shop to route to, so the walking search shows the
		// not-found toast.
		click(lost, R.id.btn_work);
		assertEquals("抱歉，未找到结果", toast());

		syncShops();
		ActivityController<MyMapActivity> c = Robolectric.buildActivity(MyMapActivity.class).setup();
		MyMapActivity map = c.get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertEquals("示例门店", text(map, R.id.edt_map_head));
		// After setup, with the shop list synced, the map holds two overlays.
		assertEquals(2, mapView.getOverlays().size());
		// back on the screen, the shop's marker is put there again, not once more
		c.pause().resume();
		assertEquals(2, mapView.getOverlays().size());
		click(map, R.id.btn_work);
		// The walking and driving routes each go in as a RouteOverlay at index 0.
		assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);
		click(map, R.id.btn_drive);
		assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);
		// No location has been set yet, so the bus plan's distance is 0.0 km.
		assertEquals("0.0公里", busPlan(map).getDistance());

		// from where the device now is, the pop-up lists the new plan and a tap draws it
		locate(26.05, 119.30);
		// The pause and resume make the map take the location again, so the new fix is used.
		c.pause().resume();
		waitUntil(() -> true);
		BusScheme plan = busPlan(map);
		assertEquals("4.6公里", plan.getDistance());
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bus_line_lv);
		// Tapping the plan leaves one overlay on the map, the TransitOverlay for that plan.
		list.performItemClick(null, 0, 0);
		assertEquals(1, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(0) instanceof TransitOverlay);
	}

	@Test
	public void closedMapNoLongerGetsTheLocation() {
		locate(26.05, 119.30);
		// The first map is set up and closed completely before the second one opens. Toasts are
		// reset in between, so only the second map's toasts are counted.
		Robolectric.buildActivity(MyMapActivity.class).setup().pause().stop().destroy();
		waitUntil(() -> true);
		ShadowToast.reset();
		Robolectric.buildActivity(MyMapActivity.class).setup();
		waitUntil(() -> true);
		// one answer to the location: the address look-up fails, then the (empty) address
		assertTrue(ShadowToast.showedToast("获取地理信息失败"));
		// A first map that still listened would answer the location as well and push the count
		// above two.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void hotlineDialsTheShopsPhone() {
		// Before the shop list is synced the hotline dials a fixed number. After syncing, with
		// NOW_SHOPID set to CANGSHAN, it dials that shop's phone.
		assertEquals("android.intent.action.DIAL tel:400-000-0000", dial(fromPerson(R.id.ll_menu_xfjl)));
		syncShops();
		CommonConfig.NOW_SHOPID = CANGSHAN;
		assertEquals("android.intent.action.DIAL tel:0591-88000002", dial(fromPerson(R.id.ll_menu_xfjl)));
	}

	private static String dial(Intent i) {
		// Joins action and data so each call can be checked with one assertion.
		return i.getAction() + " " + i.getDataString();
	}

	@Test
	public void earnMoneySignUpReachesTheShop() {
		My_Earn_Money earn = open(fromPerson(R.id.ll_menu_cart));
		// Each triple is contact, phone and expected toast, in the order the form checks them:
		// empty contact, empty phone, then a seven-digit phone.
		String[][] bad = {{"", "13900000000", "联系人不为空"}, {"张三", "", "联系电话不为空"}, {"张三", "1390000", "联系电话格式错误"}};
		for (String[] b : bad) {
			type(earn, R.id.et_people, b[0]);
			type(earn, R.id.et_phone, b[1]);
			click(earn, R.id.btn_sure);
			assertEquals(b[2], toast());
		}
		// After the loop the contact field still holds the last triple's name, so only the phone
		// needs retyping.
		type(earn, R.id.et_phone, "13900000000");
		click(earn, R.id.btn_sure);
		waitToast("提交成功!");
		// The three failed checks sent nothing, so the only lead row is the one from this submit.
		Map<String, String> lead = only(server.rows("lead"));
		assertEquals(SHOP + " 张三 13900000000", lead.get("sjid") + " " + lead.get("name") + " " + lead.get("phone"));

		server.stop();
		// The same form, with the server stopped, reports a network failure.
		click(earn, R.id.btn_sure);
		waitToast("提交失败,请检查网络!");
	}

	@Test
	public void consumptionRecordIsNotOpenYet() {
		// This row starts no screen and only shows a toast.
		assertEquals(null, fromPerson(R.id.ll_menu_lkzf));
		assertEquals("消费记录,暂未开通", toast());
	}

	@Test
	public void settingsHubOpensEachScreen() {
		ActivityController<SystemSet> c = Robolectric.buildActivity(SystemSet.class, fromPerson(R.id.ll_menu_xtsz)).setup();
		SystemSet set = c.get();
		assertEquals("示例门店", text(set, R.id.more_shopname));
		int[] rows = {R.id.tbr_more_select_shop, R.id.tbr_more_system_set, R.id.tbr_more_idea_back,
				R.id.tbr_more_use_help, R.id.tbr_more_about_us};
		Class<?>[] screens = {ChainShopChange.class, MoreSystemSet.class, MoreIdeaBack.class, GuidePage.class,
				AboutActivity.class};
		// rows and screens are parallel arrays. Each tap's started intent must name the screen at
		// the same index.
		for (int i = 0; i < rows.length; i++) {
			click(set, rows[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		// The shop name is read again on resume, so a change to the static NOW_SHOPNAME shows up
		// after pause and resume.
		CommonConfig.NOW_SHOPNAME = "仓山店";
		c.pause().resume();
		assertEquals("仓山店", text(set, R.id.more_shopname));

		MoreSystemSet more = start(MoreSystemSet.class);
		for (int id : new int[] {R.id.swb_btn1, R.id.swb_btn2, R.id.swb_btn3}) {
			CheckBox box = (CheckBox) more.findViewById(id);
			// Each tap must flip its switch, whatever state it starts in.
			boolean was = box.isChecked();
			click(more, id);
			assertNotEquals(was, box.isChecked());
		}
	}

	@Test
	public void feedbackIsSentWithTheContact() throws Exception {
		MoreIdeaBack idea = start(MoreIdeaBack.class);
		// An empty idea is refused with a prompt before anything is sent.
		click(idea, R.id.btn_submit);
		assertEquals("请填写反馈信息，谢谢您的支持!", toast());
		type(idea, R.id.et_idea, "蛋糕很好吃");
		type(idea, R.id.et_contact, "13900000000");
		click(idea, R.id.btn_submit);
		waitToast("提交成功，谢谢您的支持!");
		// The screen stays open after a successful submit.
		assertFalse(idea.isFinishing());
		Map<String, String> row = only(server.rows("feedback"));
		// The contact is added to the feedback text after the idea.
		assertEquals(SHOP + " 蛋糕很好吃  联系方式:13900000000", row.get("shopid") + " " + row.get("text"));

		// an answer that is not JSON, or an unknown result, ends the wait as a failure
		for (String body : new String[] {"<html></html>", "{\"result\":\"2\"}"}) {
			answering(body, () -> {
				// Clearing the toasts means the wait can only match the toast from this round.
				ShadowToast.reset();
				click(idea, R.id.btn_submit);
				waitToast("提交失败!");
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			});
		}

		server.stop();
		// With the server stopped, the same screen reports a network failure.
		click(idea, R.id.btn_submit);
		waitToast("提交失败,请检查网络!");
	}

	@Test
	public void aboutShowsTheVersionAndDialsService() {
		AboutActivity about = start(AboutActivity.class);
		assertEquals("版本号:1.0", text(about, R.id.about_version));
		click(about, R.id.about_tel);
		assertEquals("android.intent.action.DIAL tel:400-000-0001", dial(next()));
	}

	/** Checks for an update from the settings and says yes; returns the service's start. */
	private static Intent askForUpdate() {
		// The prompt appears only once the server has answered with a newer version, so the test
		// waits for the dialog. Yes starts UpdateService, and the intent of that start is
		// returned.
		click(start(SystemSet.class), R.id.tbr_more_version_update);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立即更新？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		return shadowOf(app()).getNextStartedService();
	}

	/** Runs the update service and waits until its notification says how the download ended. */
	private static String download(Intent intent) {
		// Runs the service's start with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 gets its text when the download ends. The pause and idle that follow let
		// a later report replace it, so the text returned is the final one.
		waitUntil(() -> shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT) != null);
		try {
			Thread.sleep(200);// a second report would come right after the first
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		waitUntil(() -> true);
		return shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void updateDownloadsTheNewVersion() throws Exception {
		Intent service = askForUpdate();
		// The service learns the app name and the file URL from the app_name and url extras.
		assertEquals(UpdateService.class.getName() + " 示例烘焙 http://api.example/files/c85-1.1.apk",
				service.getComponent().getClassName() + " " + service.getStringExtra("app_name") + " "
						+ service.getStringExtra("url"));
		assertEquals("下载成功，点击安装", download(service));
		// The saved update file must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/c85-1.1.apk")),
				Files.readAllBytes(FileUtil.updateFile.toPath()));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the finished notification opens the downloaded file as an Android package.
		Intent install = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("android.intent.action.VIEW application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		// after a kill the system starts the service again with the same download
		UpdateService again = Robolectric.buildService(UpdateService.class).create().get();
		// START_REDELIVER_INTENT means the system gives the same download intent back after a
		// kill. This run uses start id 2 and must end with the service stopping itself.
		assertEquals(Service.START_REDELIVER_INTENT, again.onStartCommand(service, 0, 2));
		waitUntil(() -> shadowOf(again).isStoppedBySelf());
	}

	@Test
	public void noPromptWithoutANewerVersion() {
		// The installed version is made equal to the offered 1.1. The log under this tag marks the
		// end of the check, after which no prompt may exist.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
		click(start(SystemSet.class), R.id.tbr_more_version_update);
		waitUntil(() -> !ShadowLog.getLogsForTag("获取版本信息").isEmpty());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void brokenDownloadsAreReportedAsFailed() throws Exception {
		Intent service = askForUpdate();
		// With the server stopped, both the notification and a toast report the failure.
		server.stop();
		assertEquals("下载失败", download(service));
		waitToast("更新失败");

		// the connection breaks after 3000 of 10000 bytes
		try (ServerSocket half = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = half.accept()) {
					// The request is read once, up to 8192 bytes, before the answer is sent.
					s.getInputStream().read(new byte[8192]);
					OutputStream out = s.getOutputStream();
					// The header promises 10000 bytes, but only 3000 follow.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 10000\r\n\r\n".getBytes());
					out.write(new byte[3000]);
					out.flush();
					Thread.sleep(300);
					// A linger time of 0 makes the close at the end of the try abort the
					// connection with a reset, not a normal end of stream.
					s.setSoLinger(true, 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			// Setting the proxy port to this socket's port routes the download request here, so it
			// gets the cut-off answer.
			System.setProperty("http.proxyPort", String.valueOf(half.getLocalPort()));
			assertEquals("下载失败", download(service));
		}
	}
}
