/*
 * Composes and posts a message of up to MAX_WORDS characters, with inline emoticons and at most
 * one photo. Location and phone number arrive as intent extras in onCreate and are sent unchanged
 * with the text. A photo comes from the gallery or the camera; onActivityResult decodes it through
 * loadPicture into the picture field, which publishMessage then JPEG-encodes in Base64. The face
 * button's tag is the only record of whether the emoticon grid or the soft keyboard is showing.
 * Success closes the screen with result code 1000; every other outcome leaves it open with a
 * toast.
 */
package com.quadenix.c85.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.GridViewFaceAdapter;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布留言: text with emoticons and an optional photo, posted at the given location. Answers
 * setResult(1000) when the message is published.
 */
public class MessagePub extends BaseActivity implements OnClickListener {
	/**
	 * Enforced by the LengthFilter; the counter shows MAX_WORDS minus the current length.
	 */
	private static final int MAX_WORDS = 160;// 最多字数
	private static final int PICTURE_SIZE = 500;// 上传图片的最大边长
	private static final int REQUEST_PICTURE = 0;// 相册
	/**
	 * These codes tell onActivityResult which source a returned picture came from.
	 */
	private static final int REQUEST_CAMERA = 1;// 拍照

	private EditText mContent;
	private TextView mNumberWords;
	private ImageView mImage;
	// 表情
	private ImageView mFace;
	private GridView mGridView;
	private GridViewFaceAdapter mGVFaceAdapter;
	private InputMethodManager imm;

	private String latitude;
	private String longitude;
	private String phoneNumber;
	/**
	 * Set just before the camera starts, because onActivityResult rebuilds the file URI from this
	 * path and not from the returned Intent.
	 */
	private String cameraPath;// 拍照保存的路径
	/**
	 * Null means no photo is attached; only onActivityResult assigns it.
	 */
	private Bitmap picture;// 要上传的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_pub);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		initComponent();
		initGridView();
	}

	private void initComponent() {
		mContent = (EditText) findViewById(R.id.message_pub_content);
		mNumberWords = (TextView) findViewById(R.id.message_pub_numberwords);
		mImage = (ImageView) findViewById(R.id.message_pub_image);
		mFace = (ImageView) findViewById(R.id.message_pub_footbar_face);
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_WORDS) };
		mContent.setFilters(filters);
		mNumberWords.setText(String.valueOf(MAX_WORDS));
		// 剩余字数
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters, not words: 30 characters typed shows 130, and each emoticon
				// counts as the full length of its code text.
				mNumberWords.setText(String.valueOf(MAX_WORDS - s.length()));
			}
		});
		mContent.setOnClickListener(this);
		mFace.setOnClickListener(this);
		findViewById(R.id.message_pub_publish).setOnClickListener(this);
		findViewById(R.id.message_pub_clearwords).setOnClickListener(this);
		findViewById(R.id.message_pub_footbar_photo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_pub_publish:
			publishMessage();
			break;
		case R.id.message_pub_clearwords:
			mContent.setText("");
			break;
		case R.id.message_pub_footbar_face:
			showOrHideIMM();
			break;
		case R.id.message_pub_footbar_photo:
			imageChooseItem();
			break;
		case R.id.message_pub_content:
			showIMM();
			break;

		default:
			break;
		}
	}

	private void publishMessage() {
		String content = mContent.getText().toString();
		// Whitespace-only input is rejected, but the text is sent untrimmed.
		if (content.trim().length() == 0) {
			Tools.getInstance().showTextToast(this, "请输入内容");
			return;
		}
		// Both the success and failure callbacks dismiss this dialog, so it never stays on screen
		// after a reply.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		AjaxParams params = new AjaxParams();
		params.put("op", "Addliuyan");
		params.put("belongGuid", "");
		params.put("phoneNumber", phoneNumber);
		params.put("sjid", CommonConfig.NOW_SHOPID);
		params.put("content", content);
		params.put("appname", CommonConfig.APPNAME);
		// Longitude goes out as locationX and latitude as locationY; swapping them would misplace
		// the message.
		params.put("locationX", longitude);
		params.put("locationY", latitude);
		if (picture != null) {
			// Base64编码的JPEG
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 80 JPEG of the already downscaled bitmap, whose longer side is at most
			// PICTURE_SIZE.
			picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
			params.put("tupian", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
		}
		((AppContext) getApplication()).finalHttp.post("http://service.example/json/json.aspx?",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						loadingDialog.dismiss();
						System.out.println("发布留言==" + t);
						// Stays 0 when the reply is not JSON or has no integer "result", which
						// falls through to the generic failure toast.
						int result = 0;
						try {
							result = new JSONObject(t).getInt("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						switch (result) {
						case 1:
							// Result code 1000 tells the calling screen that a message was
							// actually published.
							setResult(1000);
							finish();
							break;
						case 3:
							Tools.getInstance().showTextToast(MessagePub.this, "留言含有非法文字！");
							break;
						default:
							Tools.getInstance().showTextToast(MessagePub.this, "发布失败！");
							break;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						loadingDialog.dismiss();
						System.out.println("发布留言失败" + strMsg);
						Tools.getInstance().showTextToast(MessagePub.this, "网络异常！");
					}
				});
	}

	/**
	 * 初始化表情
	 */
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		mGridView = (GridView) findViewById(R.id.message_pub_faces);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid cell's tag carries the emoticon's text code, and the adapter's item id
				// is the drawable resource shown for it.
				String code = view.getTag().toString();
				SpannableString ss = new SpannableString(code);
				Drawable d = getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
				// Fixed 35 by 35 pixels, not scaled by screen density.
				d.setBounds(0, 0, 35, 35);// 设置表情图片的显示大小
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, code.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The span covers the whole code, so the text holds the code while the field
				// displays the image.
				mContent.getText().insert(mContent.getSelectionStart(), ss);
			}
		});
	}

	private void showIMM() {
		// Marks the grid as showing, so the toggle always takes its keyboard branch when the text
		// field is tapped.
		mFace.setTag(1);
		showOrHideIMM();
	}

	/**
	 * 显示表情
	 */
	private void showFace() {
		mFace.setImageResource(R.drawable.widget_bar_keyboard);
		mFace.setTag(1);
		mGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情
	 */
	private void hideFace() {
		mFace.setImageResource(R.drawable.widget_bar_face);
		mFace.setTag(null);
		mGridView.setVisibility(View.GONE);
	}

	/**
	 * 在软键盘与表情之间切换
	 */
	private void showOrHideIMM() {
		// A null tag means the grid is hidden, so a tap hides the keyboard and shows the faces; a
		// non-null tag does the reverse.
		if (mFace.getTag() == null) {
			imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
			showFace();
		} else {
			imm.showSoftInput(mContent, 0);
			hideFace();
		}
	}

	/**
	 * 插入图片: 相册或拍照
	 */
	private void imageChooseItem() {
		CharSequence[] items = { "手机相册", "手机拍照" };
		new AlertDialog.Builder(this).setTitle("插入图片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICTURE);
				} else {
					// 没有挂载SD卡，无法保存照片
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Tools.getInstance().showTextToast(MessagePub.this, "无法保存照片，请检查SD卡是否挂载");
						return;
					}
					File savedir = new File(CommonConfig.PHOTO_PATH);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					// File names are built from a timestamp with seconds precision.
					File out = new File(savedir, "pub" + timeStamp + ".jpg");
					cameraPath = out.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
					startActivityForResult(intent, REQUEST_CAMERA);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves any earlier picture attached and unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		// Gallery results carry the URI in the Intent; camera results rely on the path saved
		// before capture.
		if (requestCode == REQUEST_PICTURE && data != null) {
			uri = data.getData();
		} else if (requestCode == REQUEST_CAMERA && cameraPath != null) {
			uri = Uri.fromFile(new File(cameraPath));
		}
		// A null bitmap covers both no URI and a file that cannot be decoded as an image.
		Bitmap bitmap = uri == null ? null : loadPicture(uri);
		if (bitmap == null) {
			Tools.getInstance().showTextToast(this, "请选择图片文件！");
			return;
		}
		picture = bitmap;
		mImage.setImageBitmap(bitmap);
		mImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the picture scaled down by a power of two until its longer side is at most
	 * PICTURE_SIZE; null when it is not an image.
	 */
	private Bitmap loadPicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions; the stream is consumed by it, so a fresh one
			// is opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Integer division: a 1920x1080 image gives 1920, then 960, then 480 at sample 4,
			// which is within 500, so the decoded bitmap is about 480x270.
			while (Math.max(options.outWidth, options.outHeight) / sample > PICTURE_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
