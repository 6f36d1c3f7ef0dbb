/*
 * Checks the splash screen's routing and its launch reports. launch builds AppStart, moves
 * main-looper time on until the splash finishes, and returns the intent it started. The test
 * launches three times in a row. The first run goes to the guide and reports a first install. The
 * second goes to Main and reports a plain launch. The third carries a push whose result has no
 * screen of its own.
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.bean.VipBean;
import com.quadenix.c85.db.DbHandle;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppStart;
import com.quadenix.c85.ui.GuidePage;
import com.quadenix.c85.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The launcher's splash leads to the guide on a first start, to Main later, and reports each launch. */
public class StartTest extends AppTestBase {

	private Intent launch(Intent intent) {
		// The splash finishes after a delay, so each round moves main-looper time on by 500 ms
		// until it does.
		AppStart start = Robolectric.buildActivity(AppStart.class, intent).setup().get();
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return start.isFinishing();
		});
		return next();
	}

	@Test
	public void firstStartShowsGuideThenMain() {
		ReflectionHelpers.setStaticField(DbHandle.class, "dbHandle", null);// a new process makes its tables again
		Intent guide = launch(new Intent());
		assertEquals(GuidePage.class.getName(), guide.getComponent().getClassName());
		// The guide is opened at page 1.
		assertEquals(1, guide.getIntExtra("page", 0));
		waitUntil(() -> server.rows("launch").size() == 1);
		// The first launch is reported with install "1" and every later one with "0". The reports
		// arrive in the background, so the test waits for each one.
		assertEquals("1", server.rows("launch").get(0).get("install"));
		assertEquals("http://api.example/files/c85-1.1.apk", AppConfig.getInviteURL(app()));
		assertEquals(0, app().finalDb.findAll(VipBean.class).size());

		Intent main = launch(new Intent());
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		waitUntil(() -> server.rows("launch").size() == 2);
		assertEquals("0", server.rows("launch").get(1).get("install"));

		// a push with a result that has no screen of its own opens the main screen
		Intent push = launch(new Intent().putExtra("shopid", SHOP).putExtra("result", 4));
		assertEquals(Main.class.getName(), push.getComponent().getClassName());
	}
}
