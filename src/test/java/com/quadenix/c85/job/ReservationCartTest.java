/*
 * Drives the table reservation form, the reservation lists, the shopping cart, the product pager
 * and the completed order list through Robolectric, against the test server and helpers of
 * AppTestBase. reserve writes extra reservations straight to the server so the lists have more
 * than one page. pick and popError work the form's date and time dialogs and read its error
 * pop-up. pageTwo, quantity and redraws read list rows, open the cart's count dialog and find the
 * cart's background threads. The reservation tests call login() before opening a screen. The cart
 * test shares the static AppContext.carlist, so it clears that list before it starts and again in
 * its finally block.
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopCarBean;
import com.quadenix.c85.fragment.MainFragment;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.manager.AppStart;
import com.quadenix.c85.ui.AccountLogin;
import com.quadenix.c85.ui.Main;
import com.quadenix.c85.ui.OrderReserve;
import com.quadenix.c85.ui.OrderReserveList;
import com.quadenix.c85.ui.PushOrderList;
import com.quadenix.c85.ui.ShopCart;
import com.quadenix.c85.ui.UserOrderList;
import com.quadenix.c85.widget.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reservations, cart, product pager, completed orders. */
public class ReservationCartTest extends AppTestBase {

	/** Adds reservations for the seed user straight to the server (newer than the seed's two). */
	private void reserve(int n) throws Exception {
		// Each round sends one request. With n = 10 and the seed's two reservations the user has
		// 12, which is the count pageTwo relies on.
		for (int i = 0; i < n; i++) {
			// Only the user name goes through URLEncoder, because it holds non-ASCII text. The
			// time value is written already encoded, with %20 for its space.
			String q = "op=UserYuYue&sjid=" + SHOP + "&yhid=" + USERID + "&username=" + URLEncoder.encode("客" + i, "UTF-8")
					+ "&dianhua=" + PHONE + "&number=2&time=2099/1/1%2012:0";
			((HttpURLConnection) new URL("http://api.example/json/json.aspx?" + q).openConnection()).getInputStream().close();
		}
	}

	private static String row(ListView lv, int i) {
		// Builds row i through the adapter with no view to reuse, so rows that are off screen work
		// too, and joins its texts with texts().
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/** Waits for the first page, then taps "load more": the 12th row (the seed's oldest) shows its table. */
	private static void pageTwo(Activity a) {
		// With 12 reservations the first page holds rows 0 to 9 and a "load more" row at 10, so 11
		// rows. Tapping row 10 loads rows 10 and 11 and moves the footer to 12, giving 13 rows.
		ListView lv = ((PullDownView) a.findViewById(R.id.pull_down_view)).getListView();
		waitUntil(() -> lv.getAdapter().getCount() == 11);
		lv.getAdapter().getView(10, null, lv).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 13);
		assertTrue(row(lv, 11), row(lv, 11).contains("桌号:A3"));
	}

	/**
	 * v is year, month and day for a date picker, or hour and minute for a time picker. The month
	 * is 1-based here and moved to the 0-based month DatePickerDialog takes: 2030, 5, 1 becomes
	 * updateDate(2030, 4, 1). Idling the main looper after OK runs the dialog's listener before
	 * the next step.
	 */
	private static void pick(int id, Activity a, int... v) {
		click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof DatePickerDialog) {
			((DatePickerDialog) d).updateDate(v[0], v[1] - 1, v[2]);
		} else {
			((TimePickerDialog) d).updateTime(v[0], v[1]);
		}
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The form reports a failed check in a pop-up window, not a toast, so the message is read from
	 * that window's tv_content. If a date is given, it is picked before submitting.
	 */
	private static String popError(Activity a, int... date) {
		if (date.length > 0) {
			pick(R.id.et_date, a, date);
		}
		click(a, R.id.btn_submit);
		return ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void reserveTable() throws Exception {
		login();
		OrderReserve r = start(OrderReserve.class);
		// The phone field starts with the logged-in user's phone.
		assertEquals(PHONE, ((TextView) r.findViewById(R.id.et_phone)).getText().toString());
		type(r, R.id.et_people_num, "4");
		type(r, R.id.et_remark, "靠窗");
		LocalDate d = LocalDate.now().plusDays(1);
		pick(R.id.et_date, r, d.getYear(), d.getMonthValue(), d.getDayOfMonth());
		pick(R.id.et_time, r, 18, 30);
		// an answer that is not JSON ends the wait as a failure
		answering("<html></html>", () -> {
			click(r, R.id.btn_submit);
			waitToast("预定失败");
			// A failed submit must also close the progress dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		// This second submit is outside answering, so the server gives its normal answer.
		click(r, R.id.btn_submit);
		waitToast("预定成功");
		assertTrue(r.isFinishing());
		// The seed has two orders, so the new one is at index 2. ydtime pads month and day to two
		// digits, for example 2030/05/01 18:30.
		Map<String, String> o = server.rows("order").get(2);
		assertEquals("处理中|4|靠窗|" + d.getYear() + "/" + String.format("%02d/%02d", d.getMonthValue(), d.getDayOfMonth()) + " 18:30",
				o.get("zt") + "|" + o.get("renshu") + "|" + o.get("beizhu") + "|" + o.get("ydtime"));
	}

	@Test
	public void reserveChecks() {
		login();
		OrderReserve r = start(OrderReserve.class);
		// The checks run in order: phone, people, date given, date not before today, time. Each
		// field is made valid before the next check is reached. Seven digits fail the 11-digit
		// rule.
		type(r, R.id.et_phone, "1380000");
		assertEquals("请输入11位手机号", popError(r));
		type(r, R.id.et_phone, PHONE);
		type(r, R.id.et_people_num, "0");
		assertEquals("人数必须大于0人", popError(r));
		type(r, R.id.et_people_num, "2");
		assertEquals("就餐日期不允许为空", popError(r));
		LocalDate y = LocalDate.now().minusDays(1), t = LocalDate.now();
		// The time 00:00 is set once. With yesterday's date the date check fires first. With
		// today's date, 00:00 is always earlier than now plus half an hour.
		pick(R.id.et_time, r, 0, 0);
		assertEquals("就餐日期不小于当前日期", popError(r, y.getYear(), y.getMonthValue(), y.getDayOfMonth()));
		assertEquals("就餐时间必须在当前时间半小时后", popError(r, t.getYear(), t.getMonthValue(), t.getDayOfMonth()));
		// None of the failed submits reached the server, so only the seed's two orders remain.
		assertEquals(2, server.rows("order").size());

		// logged out, the form sends the user to log in
		app().isLogin = false;
		OrderReserve out = start(OrderReserve.class);
		assertTrue(out.isFinishing());
		assertEquals(AccountLogin.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void myReservationsPage() throws Exception {
		login();
		reserve(10);
		OrderReserveList l = start(OrderReserveList.class);
		assertEquals("预约记录", ((TextView) l.findViewById(R.id.common_title_name)).getText().toString());
		ListView lv = ((PullDownView) l.findViewById(R.id.pull_down_view)).getListView();
		// a failed "more" leaves page two to the next one
		waitUntil(() -> lv.getAdapter().getCount() == 11);
		// Going offline makes the tap on the footer row fail. The next line proves that the
		// failure does not skip page two.
		offline();
		lv.getAdapter().getView(10, null, lv).performClick();
		waitToast("网络异常！");
		online();
		pageTwo(l);
		// After two pages, row 12 is the footer. All 12 reservations are already shown, so a third
		// request finds nothing, shows "暂无数据" and adds no row.
		lv.getAdapter().getView(12, null, lv).performClick();
		waitToast("暂无数据");
		assertEquals(13, lv.getAdapter().getCount());
	}

	@Test
	public void pushOpensReservations() throws Exception {
		login();
		reserve(10);
		AppConfig.setVersionName(app(), "1.0");
		// With result 2 the splash opens PushOrderList. StartTest shows that result 4 opens Main
		// instead.
		Intent push = new Intent().putExtra("shopid", SHOP).putExtra("result", 2);
		AppStart s = Robolectric.buildActivity(AppStart.class, push).setup().get();
		// The splash finishes only after a delay, so each round moves main-looper time on by 500
		// ms until it does.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return s.isFinishing();
		});
		Intent it = next();
		assertEquals(PushOrderList.class.getName(), it.getComponent().getClassName());
		PushOrderList p = start(PushOrderList.class, it);
		assertEquals("预约记录", ((TextView) p.findViewById(R.id.od_title_name)).getText().toString());
		pageTwo(p);
		// Back on the push list does more than close it: it also starts Main.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		assertEquals(Main.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * Every item has the same product number and image. Only the title, price and count differ,
	 * and all three are kept as strings.
	 */
	private static ShopCarBean item(String title, String money, String count) {
		ShopCarBean b = new ShopCarBean();
		b.setPro_title(title);
		b.setPro_number("pro-w-01");
		b.setPro_money(money);
		b.setPro_count(count);
		b.setPro_imagePath("http://api.example/files/pro_1.png");
		return b;
	}

	@Test
	public void cart() {
		AppContext.carlist.clear();
		ShopCart empty = start(ShopCart.class);
		// With an empty cart, the go-shopping button sets app().toShoping and starts Main.
		click(empty, R.id.shopcar_go);
		assertTrue(app().toShoping);
		assertEquals(Main.class.getName(), next().getComponent().getClassName());

		AppContext.carlist.add(item("芒果慕斯", "12.5", "2"));
		AppContext.carlist.add(item("可颂", "3", "1"));
		ShopCart c = start(ShopCart.class);
		TextView total = c.findViewById(R.id.shopcar_count_money);
		// Total = 12.5 × 2 + 3 × 1 = 28.0.
		assertEquals("¥28.0", total.getText().toString());
		try {
			ListView lv = c.findViewById(R.id.shopcar_list);
			Dialog d = quantity(lv, 0);
			click(d, R.id.dialog_add);
			click(d, R.id.dialog_confirm);
			// Add raises row 0 from 2 to 3, so 12.5 × 3 + 3 = 40.5. The new count is also written
			// back into carlist.
			assertEquals("¥40.5", total.getText().toString());
			assertEquals("3", AppContext.carlist.get(0).getPro_count());
			// minus stops at 0; a typed number is taken as it is
			d = quantity(lv, 1);
			click(d, R.id.dialog_subtract);
			click(d, R.id.dialog_subtract);
			// From 1, the first minus gives 0 and the second minus keeps it at 0.
			assertEquals("0", ((TextView) d.findViewById(R.id.dialog_num)).getText().toString());
			((TextView) d.findViewById(R.id.dialog_num)).setText("5");
			click(d, R.id.dialog_confirm);
			// 12.5 × 3 + 3 × 5 = 52.5.
			assertEquals("¥52.5", total.getText().toString());
			// a field left empty keeps the count
			d = quantity(lv, 1);
			((TextView) d.findViewById(R.id.dialog_num)).setText("");
			click(d, R.id.dialog_confirm);
			assertEquals("¥52.5", total.getText().toString());

			// Delete first asks for confirmation. Only the positive button removes the row, which
			// leaves 3 × 5 = 15.0.
			lv.getChildAt(0).findViewById(R.id.shopcar_item_delete).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("¥15.0", total.getText().toString());
			assertEquals(1, AppContext.carlist.size());
			// The row's texts start with the title, which ends at the first space.
			assertEquals("可颂", texts(lv.getChildAt(0)).split(" ")[0]);
			// the quantity button's redraw loops end with their dialogs
			waitUntil(() -> redraws().isEmpty());
		} finally {
			AppContext.carlist.clear();
			// Any redraw loop still alive is interrupted, so it cannot outlive this test.
			redraws().forEach(Thread::interrupt);
		}
	}

	/** The threads running a redraw loop of the cart rows. */
	private static List<Thread> redraws() {
		List<Thread> found = new ArrayList<Thread>();
		// Checks every live thread's stack. startsWith also matches ShopCarAdapter's inner and
		// anonymous classes. The break adds each thread only once, however many such frames it
		// has.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().startsWith("com.quadenix.c85.adapter.ShopCarAdapter")) {
					found.add(e.getKey());
					break;
				}
			}
		}
		return found;
	}

	private static Dialog quantity(ListView lv, int i) {
		// getChildAt counts the row views laid out on screen, not adapter positions. The looper is
		// idled so the count dialog is showing before it is fetched.
		lv.getChildAt(i).findViewById(R.id.shopcar_item_count).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static View page(MainFragment f, int i) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>".
		// This finds page i only if that page's fragment has already been created.
		return f.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vP_parent + ":" + i).getView();
	}

	@Test
	public void productPager() {
		MainFragment f = start(MainFragment.class);
		ViewPager vp = f.findViewById(R.id.vP_parent);
		assertEquals("商品名称", ((TextView) page(f, 0).findViewById(R.id.produce_name)).getText().toString());
		// Tapping the evaluations tab moves the pager to page 2.
		click(f, R.id.layout_net_friend_evaluation);
		assertEquals(2, vp.getCurrentItem());
		assertTrue(texts(page(f, 2)).contains("暂无网友评价"));
		// a swipe to the details page moves the tab highlight
		vp.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(page(f, 1)).contains("暂无商品详情"));
		// After the swipe to page 1, only the details tab has color_pro. The evaluations tab has
		// lost that colour.
		int selected = f.getResources().getColor(R.color.color_pro);
		assertEquals(selected, ((TextView) f.findViewById(R.id.pro_details)).getCurrentTextColor());
		assertFalse(selected == ((TextView) f.findViewById(R.id.net_friend_evaluation)).getCurrentTextColor());
	}

	@Test
	public void completedOrders() {
		UserOrderList u = start(UserOrderList.class);
		ListView lv = u.findViewById(R.id.order_list);
		// No login happens here. The list shows three completed orders, and the third shows ¥32.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(row(lv, 2).contains("¥32"));
	}
}
