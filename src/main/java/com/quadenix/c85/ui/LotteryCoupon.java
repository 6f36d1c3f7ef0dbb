/*
 * Runs a shake-to-draw coupon screen for the current shop. `init` builds the tree, notice box and
 * coupon image in code, with sizes scaled by the app's RATE. `onResume` starts the shake listener
 * and reads the shop record to decide whether drawing is open. `onShake` either shows a single
 * login prompt or, if drawing is open and no request is pending, plays feedback and posts a draw
 * request. The callback then shows the won coupon or a toast, depending on the result code.
 */
package com.quadenix.c85.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.ShakeListener;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryCoupon extends MainTabActivity implements ShakeListener.OnShakeListener{

	private ShakeListener mShakeListener = null;

	private Vibrator mVibrator = null;
	private MediaPlayer mp;
	/**
	 * Whether a shake may send a draw request. `onResume` sets it from the shop record, and a
	 * result of -1 clears it until the next resume.
	 */
	private boolean isYao = true;
	/**
	 * True while a draw request is in flight. It is set before the post and cleared in both
	 * `onSuccess` and `onFailure`, so shakes during a request are ignored.
	 */
	private boolean isSnake = false;
	/**
	 * Keeps repeated shakes from stacking login prompts. Either dialog button, or cancelling the
	 * dialog, clears it.
	 */
	private boolean isDialog = false;
	private AppContext app;
	private Animation animation_in;
	private Animation animation_out;
	//定义各屏幕大小
	private int TREE_WIDTH = 370;
	/**
	 * Base sizes, multiplied by `rate` and truncated in `init`; for example, `rate` 1.5 gives a
	 * tree of 555 by 997.
	 */
	private int TREE_HEIGH = 665;
	private int DIS_WIDTH = 408;
	private int DIS_HEIGH = 200;
	private int QUAN_WIDTH = 335;
	private int QUAN_HEIGH = 135;
	
	
	private HeadView headView;
	private RelativeLayout layout;
	private TextView notice;
	private ImageView discount;
	/**
	 * Copied from `AppContext.RATE` once in `init`; later changes to RATE do not resize the views.
	 */
	private double rate;
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_coupon);
		init();
	}

	private void init() {

		app = (AppContext) getApplication();
		rate = app.RATE;
		// Created here but only started in `onResume`, so no shake is reported before the screen
		// resumes.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// One player is reused for every shake and released in `onDestroy`.
		mp = MediaPlayer.create(this, R.raw.shake);
		
		headView = (HeadView) findViewById(R.id.headview);
		headView.initView(false, "摇一摇", false);
		
		dialog = new LoadingDialog(this);
		layout = (RelativeLayout) findViewById(R.id.lottery_rl);
		TextView tree = new TextView(this);//树
		notice = new TextView(this);//提示
		discount = new ImageView(this);//抽出优惠券
		discount.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout rl = new RelativeLayout(this);//包含notice
		
		LayoutParams params_tree = new LayoutParams((int) (TREE_WIDTH * rate), (int) (TREE_HEIGH * rate));
		LayoutParams params_rl = new LayoutParams((int) (DIS_WIDTH * rate), (int) (DIS_HEIGH * rate));
		LayoutParams params_notice = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams params_dis = new LayoutParams((int) (QUAN_WIDTH * rate), (int) (QUAN_HEIGH * rate));
		
		//设置提示图标与文字
		notice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.snake, 0, 0, 0);
		notice.setText("摇一摇参加抽奖活动！");
		notice.setTextSize(16);
		notice.setCompoundDrawablePadding(10);
		
		//设置各布局相对位置
		params_tree.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_tree.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params_rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_rl.addRule(RelativeLayout.CENTER_VERTICAL);
		params_notice.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_notice.addRule(RelativeLayout.CENTER_VERTICAL);
		params_dis.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_dis.addRule(RelativeLayout.CENTER_VERTICAL);
		
		//绑定
		layout.addView(tree, params_tree);
		layout.addView(rl, params_rl);
		rl.addView(notice, params_notice);
		layout.addView(discount, params_dis);
		
		tree.setBackgroundResource(R.drawable.lottery_tree);
		rl.setBackgroundResource(R.drawable.lottery_discount);
		
		animation_out = AnimationUtils.loadAnimation(this, R.anim.anim_out);
		animation_in = AnimationUtils.loadAnimation(this, R.anim.anim_in);
		
		discount.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps do nothing when logged out. After opening the Coupon screen, the image is
				// set to transparent so the drawn coupon is hidden on return.
				if (app.isLogin) {
					startActivity(new Intent(LotteryCoupon.this,Coupon.class));
					discount.setImageResource(R.color.transparent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShakeListener.start();
		// If no record matches the current shop id, `isYao` and the notice text keep their
		// previous values; `isYao` starts as true.
		List<ShopInfo> infos = app.finalDb.findAllByWhere(ShopInfo.class, "shopid = '"+CommonConfig.NOW_SHOPID+"'");
		if (infos.size() != 0) {
			ShopInfo info = infos.get(0);
			// A `yao` value of 0 closes drawing; any other integer reopens it, so a -1 result only
			// lasts until the next resume.
			if (Integer.parseInt(info.getYao()) == 0) {
				System.out.println("摇奖活动暂未开始！");
				notice.setText("摇奖活动暂未开始！");
				isYao = false;
			} else {
				notice.setText("摇一摇参加抽奖活动！");
				isYao = true;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mShakeListener.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopped here and again in `onStop`; since `onPause` runs first, the `onStop` call
		// repeats the stop.
		mShakeListener.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	@Override
	public void onShake() {
		// A logged-out user gets the prompt only if none is showing; `isDialog` is cleared by
		// either button or a cancel, so a later shake can prompt again.
		if(!app.isLogin){
			if(!isDialog){
				isDialog = true;
				new AlertDialog.Builder(this)
				.setMessage("请登录后再参加摇奖活动！ ")
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(LotteryCoupon.this, AccountLogin.class);
						startActivity(intent);
						isDialog = false;
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isDialog = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						isDialog = false;
					}
				}).show();
			}
			return;
		}else if(isYao && !isSnake){
			isSnake = true;
			// Vibrates for 500 ms and plays the sound before the request, so feedback does not
			// wait for the network.
			mVibrator.vibrate(500);
			mp.start();
			// Animates the current coupon image out while the new draw is pending.
			discount.startAnimation(animation_out);
			
			AjaxParams params = new AjaxParams();
			params.put("op", "YaoYiYao");
			params.put("shopid", CommonConfig.NOW_SHOPID);
			params.put("userid", app.userInfo.getUserid());
			app.finalHttp.post("http://shop.example/json/json.aspx?", params , new AjaxCallBack<Object>() {
				
				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
				};
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dialog.dismiss();
					// Cleared before parsing, so a new shake can start another request while the
					// result toast is still visible.
					isSnake = false;
					System.out.println("摇奖券"+t.toString());
					try {
						JSONObject mjson = new JSONObject(t.toString());
						int result = mjson.getInt("result");
							// Codes: 1 shows the coupon image from `imgurl` with the remaining
							// count from `num`; -1 means no draws left; 0 shows `num` without a
							// coupon; any other value does nothing.
							switch (result) {
							case 1://中奖
								String imgurl = mjson.getString("imgurl");
								String num1 = mjson.getString("num");
								
								app.finalBitmap.display(discount, imgurl);
								// Once shown, the image is tappable and opens the Coupon screen
								// through the click listener set in `init`.
								discount.startAnimation(animation_in);
								
								Tools.getInstance().showTextToast(LotteryCoupon.this, "今日剩余摇奖次数："+num1);
								
								break;
							case -1://没摇奖次数
								Tools.getInstance().showTextToast(LotteryCoupon.this, "今日的抽奖机会用完了");
								// Blocks further requests until `onResume` rereads the shop
								// record.
								isYao = false;
								break;
							case 0://未中奖
								
								String num2 = mjson.getString("num");
								
								Tools.getInstance().showTextToast(LotteryCoupon.this, "未中奖，今日剩余摇奖次数："+num2);

								break;
							}
					} catch (JSONException e) {
						e.printStackTrace();
						Tools.getInstance().showTextToast(LotteryCoupon.this, "操作失败！");
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					System.out.println("摇奖券"+strMsg);
					dialog.dismiss();
					Tools.getInstance().showTextToast(LotteryCoupon.this, "网络异常！");
					// Cleared last, after the toast, so the user can shake again to retry.
					isSnake = false;
				}
			});
		}
		
	}
}
