/*
 * Replacement for the afinal library's FinalBitmap, written for this project: display() fetches an
 * image over HTTP with HttpURLConnection on a thread of its own, decodes it no larger than the size
 * given and sets it on the ImageView on the main thread. No cache.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	private static final int TIMEOUT = 10 * 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// The latest uri asked for each view, so an older answer does not land on a reused row.
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private Drawable loadfailDrawable;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	/** A new loader each time, with its own fail image. */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** The image shown by later displays of this loader when a load fails. */
	public FinalBitmap configLoadfailImage(int resId) {
		loadfailDrawable = context.getResources().getDrawable(resId);
		return this;
	}

	/** Decoded no larger than the screen. */
	public void display(ImageView imageView, String uri) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		display(imageView, uri, dm.widthPixels, dm.heightPixels);
	}

	public void display(ImageView imageView, String uri, int width, int height) {
		load(imageView, uri, width, height, loadfailDrawable);
	}

	/** Shows loadingBitmap until the image arrives, loadfailBitmap if it fails. */
	public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		imageView.setImageBitmap(loadingBitmap);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		load(imageView, uri, dm.widthPixels, dm.heightPixels,
				new BitmapDrawable(context.getResources(), loadfailBitmap));
	}

	/** A null or empty uri leaves the view as it is. */
	private void load(final ImageView imageView, final String uri, final int width,
			final int height, final Drawable failDrawable) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		pending.put(imageView, uri);
		// An answer is dropped when the app has set another image on the view meanwhile.
		final Drawable before = imageView.getDrawable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(fetch(uri), width, height);
				} catch (IOException e) {
					// bitmap stays null: the fail image is shown
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(imageView)) || imageView.getDrawable() != before) {
							return;
						}
						pending.remove(imageView);
						if (result != null) {
							imageView.setImageBitmap(result);
						} else if (failDrawable != null) {
							imageView.setImageDrawable(failDrawable);
						}
					}
				});
			}
		}).start();
	}

	private static byte[] fetch(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				throw new IOException("response status error code:" + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Halves the decode size until it fits width x height (a size of 0 sets no limit); null if the
	 * data is no image.
	 */
	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		while (width > 0 && height > 0
				&& (opts.outWidth / sample > width || opts.outHeight / sample > height)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
