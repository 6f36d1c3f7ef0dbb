/*
 * Binds Message_Detail replies to rows of main_messageboard_item_detail_item and keeps the avatar,
 * name, content and time views in a ViewHolder on the row's tag. Each bind shows a shared default
 * avatar before requesting the poster's image at 40x40 from the application's finalBitmap. It
 * falls back to 匿名 for an empty nickname and turns the content into a spannable through
 * ImageUtils.parseFaceByText before setting it.
 */
package com.quadenix.c85.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.Message_Detail;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MainMessageBoard_DetailAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The empty list is replaced by the constructor argument, which is held directly, so changes
	 * to the caller's list show after notifyDataSetChanged.
	 */
	private List<Message_Detail> list = new ArrayList<Message_Detail>();
	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;
	
	private Bitmap bm_touxiang;

	public MainMessageBoard_DetailAdapter(Context mContext, List<Message_Detail> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		mInflater = LayoutInflater.from(mContext);
		this.finalBitmap = ((AppContext) mContext.getApplicationContext()).finalBitmap;
		
		// Built once from head_icon and reused as every row's placeholder.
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
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message_Detail message_Detail = list.get(position);
		ViewHolder viewHolder = null;
		// Only a new row is inflated and looked up; recycled rows take their views from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_messageboard_item_detail_item, null);

			viewHolder = new ViewHolder();

			viewHolder.image_face = (ImageView) convertView.findViewById(R.id.image_face);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.image_face.setImageBitmap(bm_touxiang);
		finalBitmap.display(viewHolder.image_face, message_Detail.getTouxiang(),40,40);
		// getNicheng must not return null, because length() is called on it.
		viewHolder.tv_name.setText(message_Detail.getNicheng().length() == 0 ?"匿名" :message_Detail.getNicheng() );

		SpannableStringBuilder sb = ImageUtils.parseFaceByText(mContext, message_Detail.getContent());
		viewHolder.tv_content.setText(sb);

		viewHolder.tv_time.setText(message_Detail.getAddTime());

		return convertView;
	}
}
