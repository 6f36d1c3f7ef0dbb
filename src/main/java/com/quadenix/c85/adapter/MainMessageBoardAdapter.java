/*
 * Binds Message items to message-board rows built from main_messageboard_item and keeps each row's
 * views in a ViewHolder on its tag. Each bind shows a default avatar and then requests the
 * poster's avatar from the shared finalBitmap. It hides or loads the small picture, sets the sex
 * badge, formats the distance and renders the content through ImageUtils.parseFaceByText. The
 * adapter is also the click listener for the content picture: getView stores the row position in
 * the picture's tag, and onClick uses that position to open MainMessageBoard_Image with the
 * message's large picture URL.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.Message;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.ImageUtils;
import com.quadenix.c85.ui.MainMessageBoard_Image;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MainMessageBoardAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;

	private List<Message> list = new ArrayList<Message>();
	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;
	private Bitmap bm_touxiang;

	/**
	 * Index 0 is the male badge and index 1 is the female badge, chosen by the message's xingbie
	 * value.
	 */
	private Drawable[] drawables ;

	public MainMessageBoardAdapter(Context mContext, List<Message> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		mInflater = LayoutInflater.from(mContext);
		this.finalBitmap = ((AppContext) mContext.getApplicationContext()).finalBitmap;

		this.drawables = new Drawable[] { mContext.getResources().getDrawable(R.drawable.male), mContext.getResources().getDrawable(R.drawable.female) };
		
		// Decoded once and shared by all rows as the avatar placeholder.
		this.bm_touxiang = ImageUtils.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.head_icon));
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

	class ViewHolder {
		ImageView image_face;
		LinearLayout line_sex;
		ImageView image_content;
		TextView tv_age;
		TextView tv_back;
		TextView tv_name;
		TextView tv_time;
		TextView tv_distance;
		TextView tv_message_content;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Message message = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_messageboard_item, null);

			viewHolder = new ViewHolder();

			viewHolder.image_face = (ImageView) convertView.findViewById(R.id.image_face);
			viewHolder.line_sex = (LinearLayout) convertView.findViewById(R.id.line_sex);

			viewHolder.image_content = (ImageView) convertView.findViewById(R.id.image_content);

			viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			viewHolder.tv_back = (TextView) convertView.findViewById(R.id.tv_back);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);

			viewHolder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 没有图片时隐藏图片
		if (message.getPictureSmall() == null || message.getPictureSmall().length() == 0 || message.getPictureSmall().equals("")) {
			viewHolder.image_content.setVisibility(View.GONE);
		} else {
			finalBitmap.display(viewHolder.image_content, message.getPictureSmall(),90,90);
			viewHolder.image_content.setVisibility(View.VISIBLE);
		}

		// The placeholder is set first, so the row starts from the default head instead of the
		// previous poster's avatar.
		viewHolder.image_face.setImageBitmap(bm_touxiang);
		finalBitmap.display(viewHolder.image_face, message.getTouxiang(),50,50);
		
		// xingbie must parse to 0 or 1. Any other number throws ArrayIndexOutOfBoundsException,
		// and a non-numeric value throws NumberFormatException.
		viewHolder.line_sex.setBackgroundDrawable(drawables[Integer.valueOf(message.getXingbie())]);
		viewHolder.tv_age.setText(message.getNianling());
		viewHolder.tv_back.setText(message.getLiuyanCount());
		// An empty nickname shows 匿名; a null nickname throws here.
		viewHolder.tv_name.setText(message.getNicheng().length() == 0 ? "匿名" : message.getNicheng());
		viewHolder.tv_time.setText(message.getAddTime());

		// juli is divided by 1000 and shown with two decimals, e.g. "1234" becomes 1.234 and is
		// displayed as "1.23km". String.format uses the default locale, so the decimal separator
		// may be a comma.
		double distance = Double.valueOf(message.getJuli()) / 1000;

		String distanceText = String.format("%.2f", distance);

		viewHolder.tv_distance.setText(distanceText + "km");

		SpannableStringBuilder sb = ImageUtils.parseFaceByText(mContext, message.getContent());

		viewHolder.tv_message_content.setText(sb);

		// The position tag is rewritten on each bind, so onClick looks up the message this row
		// shows now.
		viewHolder.image_content.setTag(position);
		viewHolder.image_content.setOnClickListener(this);

		return convertView;
	}

	/**
	 * Only clicks on image_content are handled, and the tag must be the Integer position set in
	 * getView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_content:

			Intent intent = new Intent();
			intent.setClass(mContext, MainMessageBoard_Image.class);
			intent.putExtra("URL", list.get((Integer) v.getTag()).getPictureBig());
			mContext.startActivity(intent);

			break;

		default:
			break;
		}

	}

}
