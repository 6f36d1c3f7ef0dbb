/*
 * Tests for the message board, a new post, a thread with its replies, and a thread opened from a
 * push, all against the test server. locate() gives the device a last-known location and post()
 * adds rows through the server's HTTP API. pull() fakes a finger drag on a PullToRefreshView,
 * while list, row and count read that view's list through its adapter. The board and threads load
 * pages of ten, and the page counts in the asserts add up the seeded rows and the posted ones.
 * locate() must run before the board loads, or the board shows a location toast and lists nothing.
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppStart;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.ui.AccountLogin;
import com.quadenix.c85.ui.Main;
import com.quadenix.c85.ui.MainMessageBoard;
import com.quadenix.c85.ui.MainMessageBoard_Image;
import com.quadenix.c85.ui.MainMessageBoard_ItemDetail;
import com.quadenix.c85.ui.MainMessageBoard_ItemDetail_ForJpush;
import com.quadenix.c85.ui.MessagePub;
import com.quadenix.c85.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Board, new message, thread and replies, thread opened from a push. */
public class MessageBoardTest extends AppTestBase {

	/** Gives the device a location near the default shop. */
	private static void locate() {
		// The network provider's last-known fix is set through the LocationManager shadow, which
		// is where the board reads its position.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(26.0912);
		l.setLongitude(119.3059);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/** Posts n messages by the second seed user straight to the server: replies to belong, or new ones near the shop. */
	private static void post(int n, String belong) throws Exception {
		// Each message is one GET carrying op=Addliuyan, the shop and a URL-encoded body of "留言"
		// plus the index. An empty belong adds a new message, and a message id adds a reply to it.
		// getInputStream() makes the request go out, and close() releases it.
		for (int i = 0; i < n; i++) {
			String q = "op=Addliuyan&phoneNumber=13800000001&sjid=" + SHOP + "&appname=85&locationX=119.3058&locationY=26.0911&belongGuid="
					+ belong + "&content=" + URLEncoder.encode("留言" + i, "UTF-8");
			((HttpURLConnection) new URL("http://api.example/json/json.aspx?" + q).openConnection()).getInputStream().close();
		}
	}

	/** Drags a finger over the view: dy > 0 pulls down from the top, dy < 0 pulls up at the end. */
	private static void pull(PullToRefreshView v, int dy) {
		// The first row is selected for a pull down and the last row for a pull up, so the list
		// sits at the edge where the gesture counts. idle() lets the selection lay out before the
		// drag starts.
		ListView lv = v.getListView();
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag goes down at the centre, moves in ten steps of dy/10 ten milliseconds apart,
		// and lifts at dy after 110 ms. With dy=-400, each step moves the finger 40 px up.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		// This idle runs the refresh or page load that the release posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshView) a.findViewById(R.id.pull_down_view)).getListView();
	}

	/**
	 * Builds row i through a fresh getView rather than reading an on-screen child, so rows that
	 * are not laid out can still be read.
	 */
	private static String row(Activity a, int i) {
		ListView lv = list(a);
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	private static int count(Activity a) {
		return list(a).getAdapter().getCount();
	}

	/**
	 * Starts the board and waits for its first rows. Without locate() first, count stays 0 and the
	 * wait cannot succeed.
	 */
	private static MainMessageBoard board() {
		MainMessageBoard b = start(MainMessageBoard.class);
		waitUntil(() -> count(b) > 0);
		return b;
	}

	/**
	 * The four seeded messages plus eight posted make 12, so the first page holds 10 and the next
	 * holds 2.
	 */
	@Test
	public void boardPagesAndPicture() throws Exception {
		locate();
		post(8, "");
		MainMessageBoard b = board();
		PullToRefreshView pv = b.findViewById(R.id.pull_down_view);
		assertEquals(10, count(b));
		// a pull up without a location loads nothing, and the next one loads the next page
		CommonConfig.latitude = "";
		// With latitude cleared, this pull only toasts. The board takes the device location again,
		// so the second pull loads page two.
		pull(pv, -400);
		assertEquals("无法获取您当前位置，请检查网络", toast());
		pull(pv, -400);
		waitUntil(() -> count(b) == 12);
		assertTrue(row(b, 8), row(b, 8).startsWith("小明") && row(b, 8).contains("2024-05-07 12:00 | 新出的芒果慕斯很好吃[f001] | 距离: | 0.07km | 回复: | 3"));
		TextView content = list(b).getAdapter().getView(8, null, list(b)).findViewById(R.id.tv_message_content);
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertTrue(row(b, 10).startsWith("匿名"));
		// The third page is empty. It toasts "no data", leaves 12 rows and does not move the page
		// counter.
		pull(pv, -400);
		waitToast("暂无数据");
		assertEquals(12, count(b));
		// neither the empty page nor a failed load is skipped: later messages come in
		offline();
		pull(pv, -400);
		waitToast("网络异常");
		online();
		post(9, "");
		pull(pv, -400);
		waitUntil(() -> count(b) == 13);

		// the picture opens the viewer, a tap on it closes it
		list(b).getAdapter().getView(8, null, list(b)).findViewById(R.id.image_content).performClick();
		// The viewer gets the picture's address in the "URL" extra.
		Intent it = next();
		assertEquals("http://api.example/files/msg_1.png", it.getStringExtra("URL"));
		MainMessageBoard_Image img = start(MainMessageBoard_Image.class, it);
		View photo = img.findViewById(R.id.img_view);
		waitUntil(() -> ((ImageView) photo).getDrawable() != null);
		// A single tap is a down and an up 50 ms apart. The one-second idle lets the delayed tap
		// handling run, and that handling finishes the viewer.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(img.isFinishing());
		// a pull down starts again from the first page
		pull(pv, 400);
		waitUntil(() -> count(b) == 10);
	}

	/**
	 * Without a location, the start and the publish button each toast, with the two texts
	 * differing only in their comma. Publishing while logged out toasts "请登录" and opens
	 * AccountLogin.
	 */
	@Test
	public void boardNeedsLocationAndLogin() {
		MainMessageBoard b = start(MainMessageBoard.class);
		assertEquals("无法获取您当前位置，请检查网络", toast());
		click(b, R.id.message_pub_publish);
		assertEquals("无法获取您当前位置,请检查网络", toast());
		// the board asks again: once the device knows its place, a pull loads
		locate();
		// The first pull after locate() still lists nothing. The second pull loads the four seeded
		// messages.
		pull(b.findViewById(R.id.pull_down_view), 400);
		assertEquals(0, count(b));
		pull(b.findViewById(R.id.pull_down_view), 400);
		waitUntil(() -> count(b) == 4);
		click(b, R.id.message_pub_publish);
		assertEquals("请登录", toast());
		assertEquals(AccountLogin.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * Publishing must reject empty text and the server's banned words, which are only known after
	 * the request, hence waitToast. It then stores the text with its face code, the longitude and
	 * latitude from locate(), and a picture. The activity finishes with result 1000, and the board
	 * reloads when it gets that result.
	 */
	@Test
	public void publishMessage() {
		login();
		locate();
		MainMessageBoard b = board();
		click(b, R.id.message_pub_publish);
		Intent it = next();
		assertEquals(PHONE, it.getStringExtra("phoneNumber"));
		MessagePub p = start(MessagePub.class, it);
		click(p, R.id.message_pub_publish);
		assertEquals("请输入内容", toast());
		// type() replaces the box's text while write() appends to it, so the banned word is
		// cleared before the real text goes in.
		type(p, R.id.message_pub_content, "赌博");
		click(p, R.id.message_pub_publish);
		waitToast("非法文字");

		type(p, R.id.message_pub_content, "");
		write(p, "新店开张");
		click(p, R.id.message_pub_footbar_face);
		GridView faces = p.findViewById(R.id.message_pub_faces);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		click(p, R.id.message_pub_footbar_photo);
		// Item 0 of the photo dialog starts a picker. Its result is fed back as a file URI to the
		// stub server's png.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = next();
		Uri png = Uri.fromFile(new File("stubs/server/files/msg_1.png").getAbsoluteFile());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png));
		click(p, R.id.message_pub_publish);
		waitUntil(p::isFinishing);
		assertEquals(1000, shadowOf(p).getResultCode());

		List<Map<String, String>> m = server.rows("message");
		Map<String, String> mine = m.get(m.size() - 1);
		assertEquals("新店开张[f001]|119.3059|26.0912", mine.get("content") + "|" + mine.get("locationX") + "|" + mine.get("locationY"));
		// The stored picture name ends in .jpg even though a png was picked.
		assertTrue(mine.get("picture").endsWith(".jpg"));
		// The same intent is passed back with code 1000, as the finished MessagePub would return
		// it. The board then toasts success and reloads, with the new message first.
		shadowOf(b).receiveResult(it, 1000, null);
		assertEquals("发布成功", toast());
		waitUntil(() -> count(b) == 5);
		assertTrue(row(b, 0).contains("新店开张"));
	}

	/** Opens msg-01's thread from its board row. */
	private MainMessageBoard_ItemDetail thread() {
		// Row 0 of the board is msg-01. Its thread is ready once it shows more than the header
		// row.
		locate();
		MainMessageBoard b = board();
		ListView lv = list(b);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		MainMessageBoard_ItemDetail d = start(MainMessageBoard_ItemDetail.class, next());
		waitUntil(() -> count(d) > 1);
		return d;
	}

	/** Types at the end of the text box. */
	private static void write(Activity a, String text) {
		((EditText) a.findViewById(R.id.message_pub_content)).append(text);
	}

	/**
	 * Appends rather than replaces, so a "回复 ..." prefix already in the box stays at the front of
	 * the sent text.
	 */
	private static void send(Activity a, String text) {
		write(a, text);
		click(a, R.id.btn_pub);
	}

	/**
	 * Row 0 is the message header and rows 1 to 3 are its replies. Tapping a reply puts its author
	 * into tv_who and a prefix into the box. The stored content is that prefix, then the face
	 * code, then the text. replyTo is the tapped reply and belongGuid is the message, and the
	 * header's reply count goes from 3 to 4.
	 */
	@Test
	public void replyToReply() {
		login();
		MainMessageBoard_ItemDetail d = thread();
		assertTrue(row(d, 0).contains("2024-05-07 12:00 | 新出的芒果慕斯很好吃"));
		assertEquals(4, count(d));
		ListView lv = list(d);
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		assertEquals("回复 \"小红\":", ((TextView) d.findViewById(R.id.tv_who)).getText().toString());
		click(d, R.id.message_pub_footbar_face);
		GridView faces = d.findViewById(R.id.message_pub_faces);
		faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
		send(d, "好的");
		waitToast("回复成功");
		waitUntil(() -> count(d) == 5);
		List<Map<String, String>> m = server.rows("message");
		Map<String, String> mine = m.get(m.size() - 1);
		assertEquals("回复 \"小红\": [f002]好的|msg-01|msg-01-r1", mine.get("content") + "|" + mine.get("belongGuid") + "|" + mine.get("replyTo"));
		assertTrue(row(d, 1).startsWith("小明"));
		assertTrue(row(d, 0).contains("回复: | 4"));
		// back first closes the faces
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, faces.getVisibility());
		// other keys, such as the volume, are left to the system
		assertFalse(d.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** After loading the second page, a reply reloads the first page (the newest replies). */
	private static void replyAfterMore(Activity a) {
		// With ten replies posted on top of the three seeded ones, page one is the header plus 10
		// and page two adds the other 3 (14). After a reply, the list drops back to 11 rows with
		// the new reply at row 1.
		waitUntil(() -> count(a) == 11);
		pull(a.findViewById(R.id.pull_down_view), -400);
		waitUntil(() -> count(a) == 14);
		send(a, "翻页后回复");
		waitToast("回复成功");
		waitUntil(() -> count(a) != 14);
		assertEquals(11, count(a));
		assertTrue(row(a, 1).contains("翻页后回复"));
	}

	@Test
	public void threadRules() throws Exception {
		// The checks run in order: empty text, then logged out (toast and AccountLogin), then,
		// after login, a banned word.
		post(10, "msg-01");
		MainMessageBoard_ItemDetail d = thread();
		send(d, "");
		assertEquals("请输入内容", toast());
		send(d, "你好");
		assertEquals("请登录", toast());
		assertEquals(AccountLogin.class.getName(), next().getComponent().getClassName());
		login();
		type(d, R.id.message_pub_content, "");
		send(d, "代开发票");
		waitToast("非法文字");
		// emptying the box drops the "reply to" and answers the message itself
		ListView lv = list(d);
		// Tapping a reply and then emptying the box clears tv_who. The later reply therefore
		// answers msg-01 itself, so replyTo equals belongGuid.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		type(d, R.id.message_pub_content, "");
		assertEquals("", ((TextView) d.findViewById(R.id.tv_who)).getText().toString());
		replyAfterMore(d);
		List<Map<String, String>> m = server.rows("message");
		assertEquals("msg-01|msg-01", m.get(m.size() - 1).get("belongGuid") + "|" + m.get(m.size() - 1).get("replyTo"));
	}

	@Test
	public void pushOpensThread() throws Exception {
		login();
		post(10, "msg-01");
		AppConfig.setVersionName(app(), "1.0");
		// Push extras for AppStart: a shop, result 3 and the thread id in lyid. AppStart forwards
		// them to MainMessageBoard_ItemDetail_ForJpush.
		Intent push = new Intent().putExtra("shopid", SHOP).putExtra("result", 3).putExtra("lyid", "msg-01");
		AppStart s = Robolectric.buildActivity(AppStart.class, push).setup().get();
		// Each check idles the main looper by 500 ms, so a delayed finish in AppStart gets a
		// chance to run.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return s.isFinishing();
		});
		Intent it = next();
		assertEquals(MainMessageBoard_ItemDetail_ForJpush.class.getName(), it.getComponent().getClassName());
		ActivityController<MainMessageBoard_ItemDetail_ForJpush> c = Robolectric.buildActivity(MainMessageBoard_ItemDetail_ForJpush.class, it).setup();
		MainMessageBoard_ItemDetail_ForJpush j = c.get();
		waitUntil(() -> count(j) == 11);
		assertTrue(row(j, 0).contains("2024-05-07 12:00 | 新出的芒果慕斯很好吃"));
		// The header counts 3 seeded plus 10 posted replies, and page one shows 11 rows: the
		// header plus 10.
		assertTrue(row(j, 0).contains("回复: | 13"));
		replyAfterMore(j);
		// Destroying the push thread screen sets gotoTab4 and starts Main.
		c.pause().stop().destroy();
		assertTrue(app().gotoTab4);
		assertEquals(Main.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * The failed first load must not lose the thread id. Once online again, the reply still goes
	 * to msg-01 and the list reloads to the header plus three old replies and the new one.
	 */
	@Test
	public void pushThreadTakesAReplyAfterAFailedLoad() throws Exception {
		login();
		offline();
		MainMessageBoard_ItemDetail_ForJpush j = start(MainMessageBoard_ItemDetail_ForJpush.class, new Intent().putExtra("lyid", "msg-01"));
		waitToast("网络异常");
		online();
		send(j, "你好");
		waitToast("回复成功");
		waitUntil(() -> count(j) == 5);
		List<Map<String, String>> m = server.rows("message");
		assertEquals("你好|msg-01", m.get(m.size() - 1).get("content") + "|" + m.get(m.size() - 1).get("belongGuid"));
	}
}
