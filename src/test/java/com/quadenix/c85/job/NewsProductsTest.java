/*
 * Tests for the news tab, the app's download QR code, changing the shop through the letter list,
 * and the product screens. Lists sit in PullDownView wrappers with a "more" footer. rows() leaves
 * that footer out, and more() taps it to load the next page of ten. qr() decodes the code shown in
 * a popup with ZXing, and touch() plays a one-finger gesture. The shop-change test pauses the news
 * and product screens before the change and resumes them after, which makes them reload for the
 * new shop.
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.bean.ProSec;
import com.quadenix.c85.bean.ProductionBean;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.ui.ChainShopChange;
import com.quadenix.c85.ui.MainNews;
import com.quadenix.c85.ui.MainProduction;
import com.quadenix.c85.ui.NewsImage;
import com.quadenix.c85.ui.ProduceImg;
import com.quadenix.c85.ui.ProduceSec;
import com.quadenix.c85.widget.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The news tab, the app's QR code, switching the shop, products. */
public class NewsProductsTest extends AppTestBase {
	/**
	 * The same TAIJIANG id as in MainScreenTest. Its shop has two news items and two product
	 * categories.
	 */
	static final String TAIJIANG = "7d3f9b41-6a2e-4c8d-8e15-0c85000000d3";

	static ListView list(Activity a, int id) {
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** Data rows of a pull-down list, without its "more" footer. */
	static int rows(ListView lv) {
		// A pull-down list counts its footer in getCount(), so data rows are the count minus the
		// footers.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** Taps the "more" row at the end of a pull-down list. */
	static void more(ListView lv) {
		// The last position is the footer, so building its view and clicking it acts like tapping
		// "more".
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
	}

	static void tapRow(ListView lv, int position) {
		// idle() lays out the list first, because getChildAt needs laid-out children and takes
		// position as a child index. That only matches the data position while the list is
		// scrolled to the top.
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	/** The text of the QR code in the showing pop-up, after checking its caption. */
	static String qr(String caption) throws Exception {
		// Takes the latest popup, checks that it is showing and has the caption, and takes the
		// first bitmap image in it. Its pixels feed an RGBLuminanceSource, a HybridBinarizer and a
		// QRCodeReader. decode throws if no code is found.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(texts(pop.getContentView()).contains(caption));
		Bitmap b = bitmap(pop.getContentView());
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/**
	 * Depth-first search that returns the bitmap of the first ImageView holding a BitmapDrawable,
	 * or null if there is none.
	 */
	static Bitmap bitmap(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Bitmap b = bitmap(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Opens a picture screen and waits for the server's picture. */
	static void picture(Class<? extends Activity> cls, Intent intent) {
		// The picture is loaded once img_view holds a bitmap, which lets the caller's test end
		// only after the download is done.
		Activity a = start(cls, intent);
		waitUntil(() -> bitmap(a.findViewById(R.id.img_view)) != null);
	}

	/**
	 * One finger at x=10 follows ys. The first point is a down, the last an up, and those between
	 * are moves 50 ms apart. (10, 40, 400, 400) is a pull down of 390 px that ends where it stops.
	 * Each event is recycled after it is dispatched.
	 */
	private static void touch(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, 10, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Twelve news items make pages of 10 and 2. An offline "more" fails and does not move the
	 * page, so the next "more" still loads page two. A third "more" finds nothing, and a pull down
	 * starts again from page one.
	 */
	@Test
	public void newsPullToRefreshPagingAndPicture() throws Exception {
		MainNews news = start(MainNews.class);
		ListView lv = list(news, R.id.pull_down_view);
		waitUntil(() -> rows(lv) == 10);
		assertTrue(texts(lv).startsWith("五月新品芒果慕斯 | 清爽芒果，限时上市 | 母亲节蛋糕预订"));
		// a failed "more" leaves its page to the next one
		offline();
		more(lv);
		waitToast("网络异常！");
		online();
		more(lv);
		waitUntil(() -> rows(lv) == 12);
		more(lv);
		waitToast("暂无数据！");
		assertEquals(12, rows(lv));
		touch(news.findViewById(R.id.pull_down_view), 10, 40, 400, 400);
		waitUntil(() -> rows(lv) == 10);
		more(lv);
		waitUntil(() -> rows(lv) == 12);

		tapRow(lv, 1);
		Intent intent = next();
		assertEquals(NewsImage.class.getName(), intent.getComponent().getClassName());
		// A row tap opens NewsImage with the large picture in contentimg.
		assertEquals("http://api.example/files/news_big.png", intent.getStringExtra("contentimg"));
		picture(NewsImage.class, intent);
	}

	/**
	 * The first start stores SHOP's news. With the server stopped, refresh shows those 10 stored
	 * rows and no toast once its dialog closes. TAIJIANG was never stored, so its start toasts a
	 * network error.
	 */
	@Test
	public void newsOfflineShowCacheOrWarn() {
		ListView cached = list(start(MainNews.class), R.id.pull_down_view);
		waitUntil(() -> rows(cached) == 10);
		server.stop();
		ShadowToast.reset();
		MainNews news = start(MainNews.class);
		click(news, R.id.main_discount_refresh);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, rows(list(news, R.id.pull_down_view)));
		assertEquals(0, ShadowToast.shownToastCount());

		CommonConfig.NOW_SHOPID = TAIJIANG;
		start(MainNews.class);
		waitToast("网络异常！");
	}

	@Test
	public void appQrCode() throws Exception {
		AppConfig.setInviteURL(app(), "http://api.example/files/c85-1.1.apk");
		click(start(MainNews.class), R.id.main_discount_tcode);
		// The popup's code encodes the invite URL saved in AppConfig. The last child of the
		// products screen's title bar opens the same popup.
		assertEquals("http://api.example/files/c85-1.1.apk", qr("扫描下载商家APP"));

		shadowOf(app()).getLatestPopupWindow().dismiss();
		ViewGroup title = (ViewGroup) start(MainProduction.class).findViewById(R.id.common_title_return);
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertEquals("http://api.example/files/c85-1.1.apk", qr("扫描下载商家APP"));
	}

	@Test
	public void switchShopWithLetterBar() {
		syncShops();
		ActivityController<MainNews> news = Robolectric.buildActivity(MainNews.class).setup();
		ActivityController<MainProduction> prod = Robolectric.buildActivity(MainProduction.class).setup();
		ListView newsList = list(news.get(), R.id.pull_down_view);
		waitUntil(() -> rows(newsList) == 10);
		click(news.get(), R.id.main_discount_chainshop);
		Intent intent = next();
		assertEquals(ChainShopChange.class.getName(), intent.getComponent().getClassName());
		// Pausing both screens before the change means their resume below is what makes them
		// reload for the new shop.
		news.pause();
		prod.pause();

		ChainShopChange change = start(ChainShopChange.class, intent);
		ListView lv = change.findViewById(R.id.chainshop_listview);
		waitUntil(() -> lv.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Each row carries its letter and its shop name, sorted C, M, S, T, so row 3 is the
		// TAIJIANG shop.
		assertEquals("C | 仓山店 | M | 马尾店 | S | 示例门店 | T | 台江店 | ", texts(lv));
		View bar = change.findViewById(R.id.chainshop_MyLetter_listView);
		// A touch held at 20.5/27 of the bar's height selects T. The letter shows in
		// chainshop_word and is hidden again after 1.5 s.
		float t = bar.getHeight() * 20.5f / 27;
		touch(bar, t, t);
		TextView word = change.findViewById(R.id.chainshop_word);
		assertEquals("T", word.getText().toString());
		assertEquals(View.VISIBLE, word.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, word.getVisibility());

		tapRow(lv, 3);
		// Choosing a row finishes the screen. Setting NOW_SHOPID back to SHOP and calling
		// getLastShop shows that the choice was saved, since it restores the TAIJIANG id and name.
		assertTrue(change.isFinishing());
		CommonConfig.NOW_SHOPID = SHOP;
		AppConfig.getLastShop(app());
		assertEquals(TAIJIANG, CommonConfig.NOW_SHOPID);
		assertEquals("台江店", CommonConfig.NOW_SHOPNAME);

		news.resume();
		prod.resume();
		GridView grid = prod.get().findViewById(R.id.pro_list);
		// After resume, both screens show TAIJIANG's data: two news rows and two categories, with
		// the title set to the new shop name.
		waitUntil(() -> rows(newsList) == 2 && grid.getCount() == 2);
		assertEquals("台江店", ((TextView) news.get().findViewById(R.id.main_discount_chainshop)).getText().toString());
		assertTrue(texts(newsList).startsWith("江景下午茶"));
		assertEquals("甜点 | 茶饮 | ", texts(grid));
	}

	/**
	 * Three categories are shown and stored with their sort and add time. A category opens
	 * ProduceSec by name, with pages of 10 then 12, and refresh drops back to 10. A product opens
	 * ProduceImg with the ProSec in "OBJECT".
	 */
	@Test
	public void productCategoriesListAndPicture() {
		MainProduction prod = start(MainProduction.class);
		GridView grid = prod.findViewById(R.id.pro_list);
		waitUntil(() -> grid.getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("蛋糕 | 面包 | 饮品 | ", texts(grid));
		ProductionBean cake = app().finalDb.findAllByWhere(ProductionBean.class, "gid = 'type-w-1'").get(0);
		assertEquals("1", cake.getSort());
		assertEquals("2024-05-01 10:00", cake.getAddtime());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = next();
		assertEquals("蛋糕", intent.getStringExtra("SEC_PRODUCE_NAME"));
		ProduceSec sec = start(ProduceSec.class, intent);
		ListView lv = list(sec, R.id.pro_sec_pdview);
		waitUntil(() -> rows(lv) == 10);
		more(lv);
		waitUntil(() -> rows(lv) == 12);
		click(sec, R.id.common_title_refresh);
		waitUntil(() -> rows(lv) == 10);

		tapRow(lv, 0);
		intent = next();
		assertEquals("芒果慕斯", ((ProSec) intent.getSerializableExtra("OBJECT")).getMingcheng());
		picture(ProduceImg.class, intent);

		// A ProSec whose picture address loads nothing makes ProduceImg toast that the picture
		// failed to load.
		ProSec none = new ProSec();
		none.setDatu("http://api.example/files/none");
		start(ProduceImg.class, new Intent(app(), ProduceImg.class).putExtra("OBJECT", none));
		assertEquals("图片加载失败", toast());
	}
}
