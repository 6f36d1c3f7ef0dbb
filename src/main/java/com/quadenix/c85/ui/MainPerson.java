/*
 * Shows the "me" tab: a login/logout button, a welcome line, the current shop name, an avatar and
 * a menu of entries that open other screens. onResume redraws the header from AppContext.isLogin
 * and userInfo, and onClick routes each menu row, asking for login first where needed. Tapping the
 * avatar while logged in starts an album or camera pick. onActivityResult then builds resized
 * copies of the picture on a worker thread and passes the preview back through a Handler.
 * ModifyPhoto uploads the small copy as Base64. theLarge, theThumbnail_big and theThumbnail_small
 * carry the file paths between these steps, so the steps must run in that order.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.FileUtil;
import com.quadenix.c85.tools.ImageUtils;
import com.quadenix.c85.tools.StringUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPerson extends MainTabActivity implements View.OnClickListener{

	private Context myContext;
	private HeadView headview;
	private LinearLayout ll_menu_sjxx;
	private LinearLayout ll_menu_wdyy;
	private LinearLayout ll_menu_grxx;
	private LinearLayout ll_menu_dtdw;
	private LinearLayout ll_menu_yhq;
	private LinearLayout ll_menu_xfjl;
	private LinearLayout ll_menu_qt;
	private LinearLayout ll_menu_yqpy;
	private LinearLayout ll_menu_lkzf;
	private LinearLayout ll_menu_vipk;
	private LinearLayout ll_menu_cart;
	private LinearLayout ll_menu_xtsz;
	private Button btn_login;
	private TextView tv_username;
	private ImageView img_photo;
	private TextView tv_shop;
	
	//选择图片处理
	private String theThumbnail_big = "";
	private String theThumbnail_small = "";
	/**
	 * One loading dialog reused for every image pick; each worker run ends with a what == 1
	 * message so that the Handler always dismisses it.
	 */
	private LoadingDialog dialog;
	private File imgFile;
	/**
	 * Absolute path of the chosen or captured picture. For the camera it is set before the capture
	 * starts, because onActivityResult reads it from this field.
	 */
	private String theLarge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_person);
		initComponent();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this tab, so a login or logout on another screen shows up here.
		if (((AppContext) getApplication()).isLogin) {
			btn_login.setText("注销");
			String nikename = ((AppContext)getApplication()).userInfo.getNickname();
			String username = ((AppContext)getApplication()).userInfo.getUsername();
			tv_username.setText("欢迎您:" + username);
			// A non-empty nickname overwrites the username greeting set on the line above.
			if(nikename != null && !nikename.equals("")){
				tv_username.setText("欢迎您:" + nikename);
			}
			// The default head icon is passed as both placeholder bitmaps, so the avatar shows it
			// while the photo loads.
			Drawable drawable = getResources().getDrawable(R.drawable.head_icon);
		    BitmapDrawable bd= (BitmapDrawable) drawable;
			Bitmap bm=bd.getBitmap();
			((AppContext)getApplication()).finalBitmap.display(img_photo, ((AppContext)getApplication()).userInfo.getPhoto(),bm,bm);
			tv_shop.setText(CommonConfig.NOW_SHOPNAME);
		} else {
			btn_login.setText("登录");
			tv_username.setText("欢迎您:"+getResources().getString(R.string.app_name)+"用户");
			img_photo.setImageResource(R.drawable.head_icon);
			tv_shop.setText(CommonConfig.NOW_SHOPNAME);
			((AppContext)getApplication()).userInfo = null;
		}
	}
	
	private void initComponent(){
		myContext = this;
		headview = (HeadView) findViewById(R.id.main_person_head);
		headview.initView(false, "我", false);
		ll_menu_sjxx = (LinearLayout) findViewById(R.id.ll_menu_sjxx);
		ll_menu_wdyy = (LinearLayout) findViewById(R.id.ll_menu_wdyy);
		ll_menu_grxx = (LinearLayout) findViewById(R.id.ll_menu_grxx);
		ll_menu_dtdw = (LinearLayout) findViewById(R.id.ll_menu_dtdw);
		ll_menu_yhq = (LinearLayout) findViewById(R.id.ll_menu_yhq);
		ll_menu_xfjl = (LinearLayout) findViewById(R.id.ll_menu_xfjl);
		ll_menu_qt = (LinearLayout) findViewById(R.id.ll_menu_qt);
		ll_menu_yqpy = (LinearLayout) findViewById(R.id.ll_menu_yqpy);
		ll_menu_lkzf = (LinearLayout) findViewById(R.id.ll_menu_lkzf);
		ll_menu_vipk = (LinearLayout) findViewById(R.id.ll_menu_vipk);
		ll_menu_cart = (LinearLayout) findViewById(R.id.ll_menu_cart);
		ll_menu_xtsz = (LinearLayout) findViewById(R.id.ll_menu_xtsz);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_username = (TextView) findViewById(R.id.tv_username);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		dialog = new LoadingDialog(this);
	}
	
	private void registerListener(){
		ll_menu_sjxx.setOnClickListener(this);
		ll_menu_wdyy.setOnClickListener(this);
		ll_menu_grxx.setOnClickListener(this);
		ll_menu_dtdw.setOnClickListener(this);
		ll_menu_yhq.setOnClickListener(this);
		ll_menu_xfjl.setOnClickListener(this);
		ll_menu_qt.setOnClickListener(this);
		ll_menu_yqpy.setOnClickListener(this);
		ll_menu_lkzf.setOnClickListener(this);
		ll_menu_vipk.setOnClickListener(this);
		ll_menu_cart.setOnClickListener(this);
		ll_menu_xtsz.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		img_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The action is chosen by the button's text, which onResume and the logout branch keep
			// in step with isLogin.
			if (btn_login.getText().equals("登录")) {
				startActivity(new Intent(MainPerson.this, AccountLogin.class));
			} else {
				btn_login.setText("登录");
				((AppContext) getApplication()).isLogin = false;
				tv_username.setText("欢迎您:"+getResources().getString(R.string.app_name)+"用户");
				tv_shop.setText(CommonConfig.NOW_SHOPNAME);
				img_photo.setImageResource(R.drawable.head_icon);
				// Replaces the push alias with a fixed string so that the logged-out device stops
				// receiving the user's pushes.
				JPushInterface.setAliasAndTags(getApplicationContext(), "push_is_closed", null);// 极光推送注销
			}
			break;
			
		case R.id.img_photo:
			// Changing the avatar needs userid from userInfo, so logged-out users get a toast and
			// are sent to the login screen instead.
			if (((AppContext) getApplication()).isLogin) {
				// 相册选取图片或拍照
				final CharSequence[] items = { "手机相册", "手机拍照" };
				imageChooseItem(items);
			}else{
				Tools.getInstance().showTextToast(MainPerson.this, "请在登入后上传图片");
				startActivity(new Intent(MainPerson.this, AccountLogin.class));
			}
			break;
			
		case R.id.ll_menu_sjxx:// 商家消息
			startActivity(new Intent(MainPerson.this, Shop_Message.class));
			break;

		case R.id.ll_menu_grxx: // 个人信息
			intentActivity("", PersonInfo.class);
			break;

		case R.id.ll_menu_yqpy: // 邀请朋友
			intentActivity("", Invite.class);
			break;

		case R.id.ll_menu_dtdw:// 地图定位
			startActivity(new Intent(MainPerson.this, MyMapActivity.class));
			break;

		case R.id.ll_menu_yhq: // 优惠券
			intentActivity("", Coupon.class);
			break;

		case R.id.ll_menu_vipk: // VIP卡
			intentActivity("", Vip.class);
			break;

		case R.id.ll_menu_xfjl:// 热线电话
			try {
				List<ShopInfo> list = new ArrayList<ShopInfo>();
				// Looks up the current shop in the local database; the first match supplies the
				// number to dial.
				list.addAll(((AppContext)getApplication()).finalDb.findAllByWhere(ShopInfo.class,"shopid = '" + CommonConfig.NOW_SHOPID + "'"));
				if(list != null && list.size() > 0){
					ShopInfo shopInfo = list.get(0);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + shopInfo.getDianhua()));
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + CommonConfig.SHOP_PHONE));
					startActivity(intent);
				}
			} catch (Exception e) {
				Tools.getInstance().showTextToast(myContext, "无法拨打电话");
			}
			
			break;

		case R.id.ll_menu_xtsz:// 系统设置
			Intent intentSys = new Intent();
			intentSys.setClass(myContext, SystemSet.class);
			startActivity(intentSys);
			break;

		case R.id.ll_menu_wdyy: // 我的预约
			intentActivity("", OrderReserve.class);
			break;

		case R.id.ll_menu_qt:
			intentActivity("", OrderReserveList.class);
			break;

		case R.id.ll_menu_cart:
			startActivity(new Intent(MainPerson.this,My_Earn_Money.class));
			break;

		case R.id.ll_menu_lkzf:
			Tools.getInstance().showTextToast(myContext, "消费记录,暂未开通");
			break;
		default:
			break;
		}
	}

	/**
	 * 图片修改，插入图片
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Builds a two-entry chooser. Entry 0 opens the document picker with request code 0 and
		// entry 1 opens the camera with request code 1; onActivityResult uses these codes to
		// decide how to find the picture.
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("插入图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					// 点击事件
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// 手机相册获取图片
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
						} else if (item == 1) {
							String savePath = "";
							// 判断SD卡是否存在
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
								savePath = CommonConfig.PHOTO_PATH;
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}

							// 没有挂载SD卡，无法保存文件
							if (StringUtils.isEmpty(savePath)) {
								Tools.getInstance().showTextToast(MainPerson.this,"无法保存照片，请检查SD卡是否挂载");
								return;
							}

							// A second-resolution timestamp gives each capture its own name, such
							// as "cam" plus 14 digits plus ".jpg".
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							
							String fileName = "cam" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);

							// Built by joining strings, so it names the same file as out only when
							// PHOTO_PATH ends with a separator.
							theLarge = savePath + fileName;// 该照片的绝对路径

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				})
				.create();
		imageDialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {

		// A cancelled or failed pick returns before the loading dialog is shown, so nothing needs
		// dismissing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		dialog.show();
		// Created on the UI thread, so handleMessage runs there and can touch img_photo. A message
		// with a null obj only dismisses the dialog, which skips both the preview and the upload.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						img_photo.setImageBitmap((Bitmap) msg.obj);
						ModifyPhoto();
					}
					dialog.dismiss();
				}
			}
		};

		// 获取图片路径
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				// Request code 0 is the album pick, where the path must be resolved from the
				// returned Uri; code 1 is the camera, which already stored its path in theLarge.
				if (requestCode == 0) {
					// 点击的是图片
					if (data == null) {
						handler.sendEmptyMessage(1);
						return;
					}

					Uri thisUri = data.getData();
					// Tries the non-standard Uri form first; an empty result means the Uri is a
					// standard one and is resolved through the content resolver instead.
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);

					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						theLarge = ImageUtils
								.getAbsoluteImagePath(MainPerson.this, thisUri);
					} else {
						theLarge = thePath;
					}
					String end = FileUtil.getFileFormat(theLarge);
					// Rejects anything whose extension FileUtil does not classify as "photo", for
					// example a picked document.
					if (!"photo".equals(FileUtil.getContentType(end))) {
						Tools.getInstance().showTextToast(MainPerson.this,"请选择图片文件！");
						handler.sendEmptyMessage(1);
						return;
					}

					// 获取图片缩略图
					if (AppContext.isMethodsCompat(7)) {
						String imgName = FileUtil.getFileName(theLarge);
						bitmap = ImageUtils.loadImgThumbnail(MainPerson.this, imgName,
								MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
					}
				} else if (requestCode == 1) {
					// 点击的是相机
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
					}
				}

				if (bitmap != null) {
					// 存放照片的文件夹
					String savePath = CommonConfig.PHOTO_PATH;
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}

					String largeFileName = FileUtil.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;
					// 判断是否已存在缩略图
					if (largeFileName.startsWith("thumb_big_")
							&& new File(largeFilePath).exists()) {
						theThumbnail_big = largeFilePath;
						imgFile = new File(theThumbnail_big);
					} else {
						// 生成上传的大图片
						String thumbFileName = "thumb_big_" + largeFileName;
						theThumbnail_big = savePath + thumbFileName;
						if (new File(theThumbnail_big).exists()) {
							imgFile = new File(theThumbnail_big);
						} else {
							// 生成上传的小图片
							try {
								// Swaps every "big" in the whole path, turning thumb_big_cam1.jpg
								// into thumb_small_cam1.jpg.
								theThumbnail_small = theThumbnail_big.replace("big", "small");
								// 创建缩略
								ImageUtils.createImageThumbnail(MainPerson.this, theLarge,
										theThumbnail_big, 500, 80);
								ImageUtils.createImageThumbnail(MainPerson.this,
										theThumbnail_big,
										theThumbnail_small, 200, 50);
								imgFile = new File(theThumbnail_big);
							} catch (IOException e) {
								e.printStackTrace();
								Tools.getInstance().showTextToast(MainPerson.this, "无法保存照片，请检查SD卡是否挂载");
								handler.sendEmptyMessage(1);
								return;
							}
						}
					}
					// 图片发送到服务器的路径
					theThumbnail_small = theThumbnail_big.replace("big", "small");
					// 显示
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bitmap;
					// Carries the 100-pixel preview bitmap; handleMessage shows it and then starts
					// ModifyPhoto.
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	
	/**
	 * Activity跳转（判断是是否登录）
	 * @param string
	 * @param clazz
	 */
	private void intentActivity(String string, Class clazz) {
		if (((AppContext) getApplication()).isLogin) {
			startActivity(new Intent(MainPerson.this, clazz));
		} else {
			Intent intent = new Intent(MainPerson.this,AccountLogin.class);
			// When logged out, the wanted screen's class goes to AccountLogin under the "class"
			// extra instead of being opened.
			intent.putExtra("class", clazz);
			startActivity(intent);
		}
	}
	/**
	 * app端修改头像
	 * 
	 */
	public void ModifyPhoto() {
		AjaxParams params = new AjaxParams();
		params.put("op", "ModifyPhoto");
		// Reads userid from userInfo, so this must only run while a user is logged in; the avatar
		// click checks isLogin before any pick starts.
		params.put("userid",((AppContext) getApplication()).userInfo.getUserid());
		byte[] data = null;
		// With no small copy path, the request is still sent with an empty touxiang value.
		if (theThumbnail_small.length() == 0) {
			params.put("touxiang", "");
		} else {
			File file = new File(theThumbnail_small);
			try {
				InputStream iStream = new FileInputStream(file);
				data = new byte[iStream.available()];
				iStream.read(data);
				iStream.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// data stays null only when opening or reading the file threw; the upload is then
			// dropped with a toast.
			if (data == null) {
				Tools.getInstance().showTextToast(MainPerson.this, "图片修改失败,请稍后重试");
				return;
			}
			// Base64编码
			String imagepathString = Base64.encodeToString(data, Base64.DEFAULT);
			params.put("touxiang", imagepathString);
		}

		((AppContext) getApplication()).finalHttp.post(
				"http://api.example/json/json.aspx?", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("头像信息===="+ t.toString());
						JSONObject mjson;
						try {
							mjson = new JSONObject(t.toString());
							// Only result codes -1 and 1 give feedback. Other codes and unparsable
							// replies are ignored apart from a stack trace.
							switch (mjson.getInt("result")) {
							case -1:
								Tools.getInstance().showTextToast(
										MainPerson.this, "图片修改失败,请稍后重试");
								break;
							case 1:
								Tools.getInstance().showTextToast(
										MainPerson.this, "图片成功");
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Tools.getInstance().showTextToast(MainPerson.this, "网络异常");

					}
				});

	}

}
