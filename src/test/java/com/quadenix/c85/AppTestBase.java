/*
 * Base for Robolectric tests that run the app's activities against a local HTTP backend. Each test
 * starts a BackendServer, points the JVM-wide http.proxyHost and http.proxyPort at it so the app's
 * plain HTTP requests reach it, and resets the static shop settings in CommonConfig. offline,
 * online and answering switch the proxy port to reach no server, the backend again, or a server
 * that gives one fixed answer. waitUntil drains the main looper until replies from worker threads
 * have arrived; the other helpers start screens, type, click, read toasts and collect visible
 * texts.
 */
package com.quadenix.c85;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.manager.AppStart;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.ui.AccountLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend replacement for each test and reaches it through the JVM proxy, as a run of the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String SHOP = CommonConfig.DEFAULT_SHOPID;
	protected static final String PHONE = "13800000000";
	protected static final String USERID = "0c850000-0000-4000-8000-000000000001";
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the backend take a free port, which port() reports.
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// The static config is shared by all tests, so each test sets it again.
		CommonConfig.NOW_SHOPID = SHOP;
		CommonConfig.NOW_SHOPNAME = "示例门店";
		CommonConfig.latitude = "";
		CommonConfig.longitude = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the proxy at a local port where nothing listens: every request fails as with no network. */
	protected static void offline() throws IOException {
		// The socket takes a free port and is closed when the block ends, so connections to that
		// port are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	/** Points the proxy back at the backend replacement. */
	protected void online() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs steps while every request gets body for its answer, as from a faulty server. */
	protected static void answering(String body, Runnable steps) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// The same body with status 200 for every path and method.
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		// The previous port is restored in finally even if a step throws, and the server is
		// stopped with no delay.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			http.stop(0);
		}
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds: the server's answers come back from worker threads. */
	protected static void waitUntil(BooleanSupplier cond) {
		// 20 second limit; the main looper is idled before each check so posted callbacks run.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep lets worker threads progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume, so its views exist.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, or null. */
	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		// String.valueOf turns a missing text into "null", so callers can call contains on the
		// result.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected static void waitToast(String text) {
		waitUntil(() -> toast().contains(text));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seeded user in through the login screen. */
	protected static void login() {
		AccountLogin login = start(AccountLogin.class);
		type(login, R.id.et_login_account, PHONE);
		type(login, R.id.et_login_password, "123456");
		click(login, R.id.btn_login);
		waitUntil(() -> app().isLogin && login.isFinishing());
		// Consumes the activity the login started, so a later next() sees only what the test
		// itself started.
		next();
	}

	/** Fetches the shop list into the database, as the start screen does. */
	protected static void syncShops() {
		Robolectric.buildActivity(AppStart.class).create().get().loadMessage();
		// Waits until exactly four ShopInfo rows are stored.
		waitUntil(() -> app().finalDb.findAll(ShopInfo.class).size() == 4);
	}

	/** The texts a person sees in a view tree. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Each non-empty text is followed by " | ", e.g. "A | B | ".
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
