/*
 * Binds CouponBean items to coupon rows built from coupon_page_item. A fresh row gets a coupon
 * image, a state badge and a QR-code button added in code, sized from the application's RATE
 * factor, and keeps them in a ViewHolder on its tag. Each bind picks the badge from the coupon's
 * numeric state and loads the image through the shared finalBitmap. It also wires two clicks: the
 * button opens a QR popup for the coupon's qid, and the image starts CouponContent with the
 * coupon's contentimg.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.CouponBean;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.CouponContent;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context mContext;
	private List<CouponBean> list;
	private LayoutInflater mInflater;
	/**
	 * Base sizes that are multiplied by rate at layout time, e.g. rate 1.5 gives a 652x225 image
	 * and a 90x90 code button after int truncation.
	 */
	private int IMAGE_WIDTH = 435;
	private int IMAGE_HEIGHT = 150;
	private int CODE_WIDTH = 60;
	private double rate;

	public CouponAdapter(Context context, List<CouponBean> list) {
		mContext = context;
		this.list = list;
		// The rate is copied once here, so later changes to AppContext.RATE do not resize rows
		// built by this adapter.
		rate = ((AppContext) mContext.getApplicationContext()).RATE;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final ViewHolder holder;
		final CouponBean bean = list.get(position);
		// Views are created only for a fresh row; a recycled row reuses the holder from its tag,
		// so everything set below must be set again on every bind.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_page_item, null);
			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.coupon_image_lin);
			LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.coupon_lin_code);
			holder.tv_title = (TextView) convertView.findViewById(R.id.coupon_title);
			holder.tv_endtime = (TextView) convertView.findViewById(R.id.coupon_end_time);
			holder.tv_begintime = (TextView) convertView.findViewById(R.id.coupon_begin_time);
			holder.img = new ImageView(mContext);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.tv_state = new TextView(mContext);
			holder.btn_code = new Button(mContext);
			RelativeLayout.LayoutParams params_image = new RelativeLayout.LayoutParams((int) (IMAGE_WIDTH * rate), (int) (IMAGE_HEIGHT * rate));
			RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			android.widget.LinearLayout.LayoutParams params_code = new android.widget.LinearLayout.LayoutParams(
			 (int) (CODE_WIDTH*rate), (int) (CODE_WIDTH*rate));

			rl.addView(holder.img, params_image);
			rl.addView(holder.tv_state, params_tv);
			lin.addView(holder.btn_code, params_code);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// parseInt throws on a non-numeric state, and values other than 1, 2 and 3 leave whatever
		// badge background a recycled row already had.
		int state = Integer.parseInt(bean.getState());
		switch (state) {
		case 1:
			holder.tv_state.setBackgroundResource(R.drawable.ic_not_used);
			break;
		case 2:
			holder.tv_state.setBackgroundResource(R.drawable.ic_used);
			break;
		case 3:
			holder.tv_state.setBackgroundResource(R.drawable.ic_past_due);
			break;
		default:
			break;
		}
		
		//设置二维码图片
		holder.btn_code.setBackgroundResource(R.drawable.tcode);

		// 图片路径
		((AppContext) mContext.getApplicationContext()).finalBitmap.display(holder.img, bean.getImg(), IMAGE_WIDTH, IMAGE_HEIGHT);
		holder.tv_title.setText(bean.getName());
		holder.tv_endtime.setText(mContext.getResources().getString(R.string.end_time, bean.getEnd_time()));
		holder.tv_begintime.setText(mContext.getResources().getString(R.string.begin_time, bean.getBegintime()));
	
		
		// Listeners are reattached on every bind so they capture this position's bean rather than
		// the bean the recycled row showed last.
		holder.btn_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.getInstance().createPop2Tcode(parent, mContext, bean.getQid(),"扫描验证优惠券！");
			}
		});
		
		
		
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CouponContent.class);
				intent.putExtra("contentimg", bean.getContentimg());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv_begintime;
		TextView tv_endtime;
		TextView tv_title;
		TextView tv_state;
		Button btn_code;
	}

}
