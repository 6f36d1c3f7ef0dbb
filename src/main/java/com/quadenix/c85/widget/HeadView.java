/*
 * Inflates the shared title bar layout and inserts it as this LinearLayout's first child. initView
 * then sets up the left slot, the refresh button and the title. The left slot holds either a back
 * button that finishes the hosting Activity or a QR icon that opens an invite popup. The refresh
 * button forwards clicks to the listener from setOnRefreshListener.
 */
package com.quadenix.c85.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.tools.Tools;

public class HeadView extends LinearLayout{
	LayoutInflater inflater;
	private View titleView;
	private TextView common_title_name;
	private LinearLayout common_title_return;
	private Button common_title_refresh;
	private Context context;
	
	private PullDownView.OnPullDownListener pullDownListener;
	
	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// init runs before this field is set, so init uses only its parameter. The click handlers
		// read the field later.
		this.context=context;
	}
   
	
	public HeadView(Context context) {
		super(context);
		init(context);
		this.context=context;
	}
	
	private void init(Context context){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleView = inflater.inflate(R.layout.common_title, null);
		common_title_name=(TextView)titleView.findViewById(R.id.common_title_name);
		common_title_return=(LinearLayout)titleView.findViewById(R.id.common_title_return);
		common_title_refresh=(Button)titleView.findViewById(R.id.common_title_refresh);
		// Index 0 puts the title bar ahead of any children declared in XML, and it fills the
		// parent.
		addView(titleView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	/** 
	 * @param back_visi 是否需要返回按钮
	 * @param name      标题名称
	 * @param refresh_visi   是否需要刷新按钮
	 * 
	 * 
	 * 
	 */
	public void initView(boolean back_visi, String name,boolean refresh_visi) {
		 // The back handler casts the context to Activity, so this view must be inflated in an
		 // Activity.
		 if(back_visi){
			  common_title_return.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_title_back));
			  common_title_return.setVisibility(View.VISIBLE);
			  common_title_return.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});
		 }else{
			 // A 35 dp square icon with a 5 dp left margin. At density 2.0, 35 * 2 + 0.5 = 70.5
			 // truncates to 70 px and the margin is 10 px. Each call with back_visi false adds
			 // another icon to the slot.
			 float dd = context.getResources().getDisplayMetrics().density;
			 LayoutParams lp = new LayoutParams((int) (35 * dd + 0.5f), (int) (35 * dd + 0.5f));
			 lp.leftMargin = (int) (5 * dd + 0.5f);
			 lp.gravity = Gravity.CENTER;
			 ImageView ig=new ImageView(context);
			 ig.setBackgroundDrawable(getResources().getDrawable(R.drawable.tcode));
			 common_title_return.addView(ig,lp);
			 common_title_return.setVisibility(View.VISIBLE);
			 ig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.getInstance().createPop2Tcode(titleView, context, AppConfig.getInviteURL(context), "扫描下载商家APP");
				}
			});
		 }	 
		 if(refresh_visi){
			 common_title_refresh.setVisibility(View.VISIBLE);
			 // The listener is read at click time, so setOnRefreshListener can be called before or
			 // after initView. Clicks with no listener are ignored.
			 common_title_refresh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(pullDownListener!=null){
							pullDownListener.onRefresh();
						}	
					}
				});
		}
		 // A null or empty name leaves the layout's default title text and size.
		 if(!TextUtils.isEmpty(name)){
			 common_title_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			 common_title_name.setText(name);
		 }
	}
	      
	public void setOnRefreshListener(PullDownView.OnPullDownListener onPullDownListener) {
 		pullDownListener=onPullDownListener;
	}
}
