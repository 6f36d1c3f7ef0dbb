/*
 * Static image helpers built on the platform graphics and MediaStore APIs. parseFaceByText turns
 * [fNNN] codes into inline ImageSpans by looking up same-named R.drawable fields. The Uri helpers
 * resolve file and media-store Uris to paths. The thumbnail methods share decodeFile, which picks
 * a power-of-two sample size so a large image is decoded just above the wanted size before final
 * scaling or cropping.
 */
package com.quadenix.c85.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.quadenix.c85.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片工具：表情解析、缩略图、Uri 转路径
 */
public class ImageUtils {

	/** 表情 fNNN 的文字代码是 [fNNN] */
	private static final Pattern FACE = Pattern.compile("\\[(f\\d{3})\\]");

	/**
	 * 把 Drawable 画成 Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the bitmap the drawable already holds instead of drawing a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, for example a ColorDrawable, so the size
		// is raised to 1×1 because createBitmap rejects zero or negative sizes.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 把文字里的表情代码换成表情图片
	 */
	public static SpannableStringBuilder parseFaceByText(Context context, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
		// Matches on a String snapshot; adding spans never changes the text, so the match offsets
		// stay valid in builder.
		Matcher matcher = FACE.matcher(builder.toString());
		while (matcher.find()) {
			int resId;
			try {
				// For example, "[f012]" looks up the field f012 on R.drawable through reflection.
				resId = R.drawable.class.getField(matcher.group(1)).getInt(null);
			} catch (Exception e) {
				continue;// 没有这个表情（如 f066、f102），保留原文字
			}
			Drawable d = context.getResources().getDrawable(resId);
			// 35 is in pixels and is not scaled by screen density.
			d.setBounds(0, 0, 35, 35);// 表情的显示大小
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
			builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * file:// 这类非媒体库的 Uri 取其路径，其它返回 null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 媒体库 Uri 对应的文件路径，查不到返回 null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
				// DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 媒体库中名为 imgName 的图片的系统缩略图，没有返回 null
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Bitmap bitmap = null;
		ContentResolver cr = context.getContentResolver();
		String[] proj = { MediaStore.Images.Media._ID };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				// kind is a MediaStore thumbnail kind such as MINI_KIND or MICRO_KIND.
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, null);
			}
			cursor.close();
		}
		return bitmap;
	}

	/**
	 * 读取图片文件并裁成 w×h 的缩略图，读不了返回 null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		// Decodes with a long side of at least max(w, h), for example at least 100 px for a 100×60
		// request, so the crop never has to upscale a heavily sampled image.
		Bitmap bitmap = decodeFile(filePath, Math.max(w, h));
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail scales and centre-crops to exactly w×h, so aspect ratio is kept by
		// cutting edges.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * 生成缩略图文件：长边缩到 square_size（原图更小则不放大），按 quality 存为 JPEG
	 */
	public static void createImageThumbnail(Context context, String largeImagePath,
			String thumbfilePath, int square_size, int quality) throws IOException {
		Bitmap bitmap = decodeFile(largeImagePath, square_size);
		if (bitmap == null) {
			throw new IOException("无法读取图片: " + largeImagePath);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Example: a 4000×3000 source with square_size 800 decodes at sample 4 to about 1000×750.
		// Scale 0.8 then gives 800×600. A source already at or under 800 is left as is.
		if (Math.max(w, h) > square_size) {
			float scale = square_size / (float) Math.max(w, h);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		// The stream is closed in finally, so a failed compress does not leak the file handle.
		FileOutputStream out = new FileOutputStream(thumbfilePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/** 按 2 的倍数缩小读取，长边不小于 size */
	private static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only pass reads the size without allocating pixels. An unreadable file
		// leaves outWidth at -1, so the loop is skipped and the second decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles while the halved long side would still be at least size. For 4000 px and size
		// 1000, sample goes 1, 2, 4 and stops, because 4000 / 8 = 500 is below 1000.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
