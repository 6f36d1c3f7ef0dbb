/*
 * Starts the camera, the gallery picker and the system crop screen for an avatar image, and turns
 * their results into file paths and compressed bytes. createPhotoDialog lets the user choose
 * between selectImage and takePhoto. Each launcher casts the context to Activity and starts a
 * result activity with one of the three request codes, so the hosting Activity's onActivityResult
 * must dispatch on them. The Activity then passes the results to requestMediaImage,
 * cropAccountHead and compressBitmap. takePhoto writes to the fixed path from getAvatarPath, so
 * each new photo replaces the last one.
 */
package com.quadenix.c85.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.quadenix.c85.R;
import com.quadenix.c85.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;

public class CameraImage {
	/**
	 * The three request codes let onActivityResult tell a camera result, a crop result and a
	 * gallery pick apart, so they must differ from any other request code the Activity uses.
	 */
	public static final int ACCOUNT_CAPTURE_PICTURE_REQUEST_CODE = 12008;// 拍照返回码
	public static final int ACCOUNT_PICTURE_CROP_REQUEST_CODE = 12007; // 头像裁剪返回码
	public static final int ACCOUNT_PICTURE_REQUEST_CODE = 12009; // 选择图片返回码

	private static final String SDCARD_PATH = "/sdcard/slw_app";

	/** 自定义的图片名称 */
	private static final String CAMERA_IMAGE_NAME = "/head.png";

	/**
	 * Created on the first getInstance call and shared from then on. The class has no fields of
	 * its own, so the single instance holds no state.
	 */
	private static CameraImage image = null;

	private CameraImage() {
	}

	public static CameraImage getInstance() {
		if (image == null) {
			image = new CameraImage();
		}
		return image;
	}

	/**
	 * Row 0 of R.array.select_pic_content opens the gallery and row 1 opens the camera. Any other
	 * index does nothing and leaves the dialog open. The returned dialog is already showing.
	 */
	public Dialog createPhotoDialog(final Context context) {

		return new AlertDialog.Builder(context).setTitle("图片选择")
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(R.array.select_pic_content, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							selectImage(context);
							dialog.dismiss();
							break;
						case 1:
							takePhoto(context, getAvatarPath(context));
							dialog.dismiss();
							break;

						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * The camera app writes the full image to path through EXTRA_OUTPUT. A context that is not an
	 * Activity throws ClassCastException here, because there is no instanceof check as in
	 * selectMediaByType.
	 */
	public void takePhoto(Context context, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(path);
		Uri camerauri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, camerauri);
		((Activity) context).startActivityForResult(intent, ACCOUNT_CAPTURE_PICTURE_REQUEST_CODE);
	}

	public void selectImage(Context context) {
		selectMediaByType(context, ACCOUNT_PICTURE_REQUEST_CODE, "image/*");
	}

	/**
	 * Does nothing for a non-Activity context, so no result will arrive. The chooser is given a
	 * null title.
	 */
	public void selectMediaByType(Context context, int requestCode, String mediaType) {
		if (context instanceof Activity) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(mediaType);
			Intent wrapperdIntent = Intent.createChooser(intent, null);
			((Activity) context).startActivityForResult(wrapperdIntent, requestCode);
		}
	}

	/**
	 * Turns a picked image Uri into a file path. A content Uri is resolved through the DATA column
	 * (a media documents Uri through the media store image it names), and a file Uri's own path is
	 * used. data and its Uri must be non-null.
	 */
	public String requestMediaImage(Context context, Intent data) {
		String imagePath;

		if ("content".equals(data.getData().getScheme())) {
			Uri selectedImage = data.getData();
			if ("com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
				// 如 document/image:12 对应媒体库 images/media/12
				selectedImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						selectedImage.getLastPathSegment().split(":")[1]);
			}
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor's lifecycle to the Activity, so the cursor is not
			// closed here.
			Cursor cursor = ((Activity) context).managedQuery(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			File file = new File(picturePath);
			Uri imageUrl = Uri.fromFile(file);
			// Going through Uri.fromFile and getPath gives back the same file path, written as an
			// absolute path.
			imagePath = imageUrl.getPath();
		} else {
			File file = new File(data.getData().getPath());
			Uri imageUrl = Uri.fromFile(file);
			imagePath = imageUrl.getPath();
		}
		return imagePath;
	}

	/**
	 * 获取头像Path
	 * 
	 * @param context
	 * @return 头像Path
	 */
	public static String getAvatarPath(Context context) {
		// Joins the external storage directory with "/head.png". For a storage root of
		// /storage/emulated/0 the result is /storage/emulated/0/head.png.
		return getSDCardPath(context) + CAMERA_IMAGE_NAME;
	}

	/**
	 * 获取SDCard路经
	 * 
	 * @param context
	 * @return SDCard路经
	 */
	private static String getSDCardPath(Context context) {
		String path = Environment.getExternalStorageDirectory().toString();

		if (null == path) {
			path = SDCARD_PATH;
		}

		return path;
	}

	/**
	 * 头像裁剪
	 * 
	 * @param context
	 *            上下文
	 * @param path
	 *            头像Path
	 */
	public void cropAccountHead(Context context, String path, int cropViewWidth, int cropViewHeight, int heightMax) {
		// Does nothing for a non-Activity context.
		if (context instanceof Activity) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			File file = new File(path);
			Uri imageUrl = Uri.fromFile(file);
			intent.setDataAndType(imageUrl, "image/*");
			intent.putExtra("crop", "true");

			Bundle bundle = new Bundle();
			// return-data asks the crop activity to send the cropped image back in the result
			// Intent rather than writing it to a file.
			bundle.putBoolean("return-data", true);
			float scale = context.getResources().getDisplayMetrics().density;
			// 裁剪框宽高比固定为1:1
			bundle.putInt("aspectX", 1);
			bundle.putInt("aspectY", 1);

			// dp sizes become pixels through the display density. cropViewWidth 80 at density 2.0
			// gives outputX 160, and the cast truncates any fraction.
			bundle.putInt("outputX", (int) (cropViewWidth * scale));
			bundle.putInt("outputY", (int) (cropViewHeight * scale));

			intent.putExtras(bundle);
			((Activity) context).startActivityForResult(intent, ACCOUNT_PICTURE_CROP_REQUEST_CODE);
		}
	}

	/** 按期望大小（KB）压缩图片，返回压缩后的数据流 */
	public static InputStream compressBitmap(String filePath, int maxSizeKb) {
		// maxSize is in bytes: maxSizeKb 100 gives 102400.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int maxSize = maxSizeKb * 1024;
		File file1 = new File(filePath);
		Bitmap bm = Tools.getInstance().getBitmapFromFile(filePath);// 将原图通过BitmapFactory解码成bitmap加载到内存

		// Files below the limit are re-encoded losslessly as PNG, so the output can end up larger
		// than the source file.
		if (file1.length() < maxSize) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);// 如果原图没我们期望的那么大，就进行无损压缩（压缩多少是多少的意思吧）
		} else {
			NumberFormat nf = NumberFormat.getInstance();

			// With no fraction digits the formatted ratio is a whole number, so Integer.parseInt
			// can read it. In this branch the file is at least maxSize, so the result is 100 or
			// less.
			nf.setMaximumFractionDigits(0);
			// For maxSize 102400 and a 409600-byte file, 102400 / 409600 * 100 gives 25, so JPEG
			// quality is 25.
			String string = nf.format((double) maxSize / file1.length() * 100);// 进行压缩的比例是我们期望压缩到的大小和原图大小的比率，即maxSize/file1.length()，这样就能达到我们期望的大小。
			int quality = Integer.parseInt(string);// 因为bm.compress不接受float型的数据。
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);// PNG 不理会 quality，只能用 JPEG 压到期望大小
		}
		// The encoded bytes are copied into a new in-memory stream, so the caller reads the
		// compressed image without a temporary file.
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
