/*
 * Starts the launcher screen twice against the local test server and lets it move on by itself,
 * each time recording the screen it shows. Each round advances the main looper until the splash
 * finishes, builds whatever activity its outgoing Intent names, then waits for shop rows in the
 * app's database and prints their names. show() idles the looper, prints the screen's texts and
 * writes a PNG of its decor view under target/screens. Native graphics mode is what makes the
 * drawn bitmaps hold real pixels.
 */
package com.quadenix.c85;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The README's start command: runs the launcher through the splash to the next screen, twice (first and later start). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("backend replacement on 127.0.0.1:" + server.port());
		for (int n = 1; n <= 2; n++) {
			AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
			show(start, "start-" + n);
			// Each poll moves the paused main looper 500 ms forward, so the splash's delayed work
			// gets to run; a plain idle() would never reach it.
			waitUntil(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return start.isFinishing();
			});
			Intent next = next();
			// The class is resolved from the Intent's component so that any screen the launcher
			// picks can be built.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			show(Robolectric.buildActivity(cls, next).setup().get(), cls.getSimpleName().toLowerCase() + "-" + n);
			// The shops come in asynchronously, so this waits until finalDb holds at least one
			// ShopInfo row before listing them.
			waitUntil(() -> app().finalDb.findAll(ShopInfo.class).size() > 0);
			StringBuilder shops = new StringBuilder();
			for (ShopInfo s : app().finalDb.findAll(ShopInfo.class)) {
				shops.append(s.getMingcheng()).append(' ');
			}
			System.out.println("shops fetched from the server: " + shops);
		}
	}

	private static void show(Activity a, String name) throws Exception {
		// Idling first runs pending layout and posted work, so the decor view has a size and its
		// final texts.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		System.out.println("== screen " + a.getClass().getSimpleName() + ": " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file name is the caller's label, e.g. "start-1.png" for the first round.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
