/*
 * Lazily created singleton that gathers unrelated app helpers. Instance methods keep small state:
 * the last Toast, so a new message can cancel it, and the notification manager and id used by
 * addNotificaction. The QR popup encodes text with ZXing into a black-and-white bitmap and shows
 * it in a centred PopupWindow. Static helpers do decimal arithmetic through BigDecimal built from
 * Double.toString, MD5 hashing, and date parsing and formatting with a caller-supplied pattern.
 */
package com.quadenix.c85.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadenix.c85.R;
import com.quadenix.c85.ui.PersonInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类（单例）：提示、二维码弹框、通知、版本号、计算和日期
 */
public class Tools {
	private static Tools tools;

	/** 完善资料通知的管理器和 id，由 addNotificaction 设置 */
	public NotificationManager manager;
	public int id;

	/**
	 * The last toast shown, kept only so the next call can cancel it.
	 */
	private Toast toast;

	private Tools() {
	}

	public static Tools getInstance() {
		if (tools == null) {
			tools = new Tools();
		}
		return tools;
	}

	/**
	 * 短提示，新的提示顶替上一个；不在主线程调用时转到主线程
	 */
	public void showTextToast(final Context context, final String msg) {
		// Off the main thread, the call re-posts itself to the main looper and returns, so the
		// toast is always created on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showTextToast(context, msg);
				}
			});
			return;
		}
		if (toast != null) {
			// Cancelling first makes a quick series of messages replace each other instead of
			// queueing.
			toast.cancel();
		}
		// The application context is used so the toast does not hold on to the caller's activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 弹出 content 的二维码，下面显示 caption
	 */
	public void createPop2Tcode(View anchor, Context context, String content, String caption) {
		if (content == null || content.length() == 0) {
			showTextToast(context, "暂无二维码");
			return;
		}
		int size = Constant.TCODE_WIDTH;
		Bitmap bitmap;
		try {
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A margin of 1 keeps the quiet border around the code to one module.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major index: with w = 300, the module at x = 5, y = 2 goes to
					// pixels[605].
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			showTextToast(context, "二维码生成失败");
			return;
		}

		float dd = context.getResources().getDisplayMetrics().density;
		// 10 dp rounded to pixels; density 2 gives 20 px and density 1.5 gives 15 px.
		int pad = (int) (10 * dd + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(pad, pad, pad, pad);
		ImageView img = new ImageView(context);
		img.setImageBitmap(bitmap);
		layout.addView(img, new LinearLayout.LayoutParams(size, size));
		TextView tv = new TextView(context);
		tv.setText(caption);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The last argument makes the popup focusable, so it receives key events such as back.
		PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点外面或按返回关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Centred in the window that holds anchor; anchor's own position is not used.
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * 当前程序的版本名（manifest 的 versionName）
	 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback "0", which compares as older than any real decimal version.
			return "0";
		}
	}

	/**
	 * 把一层的 JSON 对象转成 键-值文本 的表
	 */
	public HashMap<String, String> getData(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jso = new JSONObject(json);
			Iterator<String> keys = jso.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString gives nested objects and arrays as their JSON text and numbers as
				// plain text. Text that is not a JSON object yields an empty map.
				map.put(key, jso.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 通知栏提示完善个人资料，点击打开个人信息
	 */
	public void addNotificaction(Context context) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed at 1, so repeated calls replace one notification; manager.cancel(id)
		// removes it.
		id = 1;
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "请完善个人资料";
		notification.when = System.currentTimeMillis();
		// FLAG_AUTO_CANCEL clears the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.customer_notitfication_layout);
		contentView.setImageViewResource(R.id.m_icon, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.m_title, "完善个人资料");
		contentView.setTextViewText(R.id.m_text, "您的资料还不完整，点击完善");
		notification.contentView = contentView;
		Intent intent = new Intent(context, PersonInfo.class);
		// Request code 0 and flags 0 mean an existing matching PendingIntent is reused as is.
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		manager.notify(id, notification);
	}

	/**
	 * 设置控件宽高，0 表示不改
	 */
	public void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet attached may have no params, so WRAP_CONTENT params are created first.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Only positive values apply, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) cannot be set
		// through this method.
		if (width > 0) {
			lp.width = width;
		}
		if (height > 0) {
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}

	/**
	 * 读取图片文件，长边大于 1024 时按 2 的倍数缩小
	 */
	public Bitmap getBitmapFromFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Halves until the long side is 1024 or less; a 3000 px image goes 1, 2, 4 and decodes at
		// 750 px.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 1024) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 精确除法，四舍五入到 scale 位小数 */
	public double div(double v1, double v2, int scale) {
		// Double.toString keeps the decimal as printed, so div(10, 3, 2) gives 3.33. A zero
		// divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				RoundingMode.HALF_UP).doubleValue();
	}

	/** 路径或地址是否是图片 */
	public static boolean isPicture(String path) {
		if (path == null) {
			return false;
		}
		String p = path.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png")
				|| p.endsWith(".gif") || p.endsWith(".bmp");
	}

	/** UTF-8 文本的 MD5，32位小写十六进制 */
	public static String string2MD5(String inStr) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0 to 255 so %02x prints two digits; for
				// example, byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must exist on every Java platform, so these wrap errors that are not
			// expected to occur.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 四舍五入到 scale 位小数 */
	public static double round(double v, int scale) {
		// round(2.345, 2) gives 2.35; building the BigDecimal from the raw double would hold
		// 2.34499… and give 2.34.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 精确加法 */
	public static double add(double v1, double v2) {
		// add(0.1, 0.2) gives 0.3, where plain double addition gives 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 精确减法 */
	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 精确乘法 */
	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 比较两个日期：d1 早于 d2 为 -1，相同为 0，晚于为 1；解析不了为 0
	 */
	public static int compareDate(String d1, String d2, String pattern) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe. It
		// uses the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		try {
			// parse reads from the start and ignores trailing text, so "2020-01-02 extra" still
			// parses with pattern yyyy-MM-dd.
			Date dt1 = df.parse(d1);
			Date dt2 = df.parse(d2);
			return dt1.compareTo(dt2);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 按 pattern 格式的当前时间 */
	public static String getCurrentTime(String pattern) {
		// Formats in the device's default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
