/*
 * Shows one shop's details: it first fills the views from a row cached in the local finalDb for
 * CommonConfig.NOW_SHOPID, then posts op GetShopInfo and fills them again from the reply. Both
 * paths set the same text views and turn the bean's list JSON into image URLs for initPanel, which
 * runs a ViewFlow carousel backed by ImageAdapter. A reply with result "1" replaces the cached row
 * for that shop id, so the next visit can show the newer data before the network answers.
 * initComponent must run before the cache read because it sets app and every view used afterwards.
 */
package com.quadenix.c85.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.bean.ShopDescribe;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.CircleFlowIndicator;
import com.quadenix.c85.widget.HeadView;
import com.quadenix.c85.widget.ViewFlow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop_Message extends Activity {
	public static final int MESSAGE_INIT_PANEL = 0;
	public static final int MESSAGE_NET_EXCEPTION_PANEL = 2;
	private ViewFlow viewflow;
	private Button common_title_return;
	private LinearLayout ll_up,ll_shop_phone;
	private TextView tv_sjmc,tv_sjjy,tv_sjdz,tv_gjxl,tv_shop_phone;
	private AppContext app ;
	private ShopDescribe bean;
	private HeadView view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_message); // 引用布局管理器
		initComponent(); // 初始化
		registerListener(); // 注册各种监听器
		//有数据，先加载数据，后加载网络数据
		ArrayList<ShopDescribe> list = (ArrayList) app.finalDb.findAllByWhere(ShopDescribe.class, "shopid = '"+CommonConfig.NOW_SHOPID+"'");
	    tv_sjmc.setText(CommonConfig.NOW_SHOPNAME);
		// When nothing is cached, only the shop name is set here and the other views keep their
		// layout text until a reply arrives.
		if(list!=null&&list.size()>0){
			bean = list.get(0);			
			tv_sjjy.setText(Html.fromHtml(bean.getSjjy()));
			tv_shop_phone.setText("商家电话:"+bean.getDianhua());
			tv_sjdz.setText("商家地址:"+bean.getDizhi());
			tv_gjxl.setText("公交线路:"+bean.getGjxl());
			System.out.println("bean.getList==="+bean.getList());
			try {
				// The stored list is a JSON array of objects, and each object's "tupian" string
				// becomes one URL in array order; a parse error skips the carousel but keeps the
				// text already shown.
				JSONArray jsonArray = new JSONArray(bean.getList());
				ArrayList<String>url_list = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					url_list.add(jsonArray.getJSONObject(i).getString("tupian"));
				}			
				initPanel(url_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AjaxParams ap = new AjaxParams();
		ap.put("op", "GetShopInfo");
		ap.put("shopid", CommonConfig.NOW_SHOPID);
		app.finalHttp.post(CommonConfig.URL, ap, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onSuccess(String t) {
				try {
					String str = new String(t.getBytes(),"utf-8");
					System.out.println("商家信息==="+str);

					JSONObject jo = new JSONObject(str);
					// Result "0" only shows a toast and leaves any cached content on screen; a
					// result other than "0" or "1" changes nothing.
					if (jo.getString("result").equals("0")) {
						Tools.getInstance().showTextToast(
								Shop_Message.this, "无数据");
						
					} else if (jo.getString("result").equals("1")) {
						bean = ShopDescribe.parseJson(str);
						// Deleting before saving keeps a single row per shop id, which is what
						// lets onCreate take index 0 of the cache query.
						app.finalDb.deleteByWhere(ShopDescribe.class, "shopid = '"+CommonConfig.NOW_SHOPID+"'");
						app.finalDb.save(bean);
						try {
							JSONArray jsonArray = new JSONArray(bean.getList());
							ArrayList<String>url_list = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								url_list.add(jsonArray.getJSONObject(i).getString("tupian"));
							}			
							// initPanel runs again with the fresh URLs and gives the ViewFlow a
							// new adapter.
							initPanel(url_list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						   tv_sjmc.setText(CommonConfig.NOW_SHOPNAME);
							tv_sjjy.setText(Html.fromHtml(bean.getSjjy()));
							tv_shop_phone.setText("商家电话:"+bean.getDianhua());
							tv_sjdz.setText("商家地址:"+bean.getDizhi());
							tv_gjxl.setText("公交线路:"+bean.getGjxl());
					}	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				System.out.println("=======广告获取网络数据失败=====list====");
				Tools.getInstance().showTextToast(
						Shop_Message.this,
						"网络异常，请检查网络！");
			}

		
		});
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		app = (AppContext) getApplicationContext();
		view = (HeadView) findViewById(R.id.hv_head);
		view.initView(true, "商家信息", false);
		ll_shop_phone = (LinearLayout) findViewById(R.id.ll_shop_phone);
		tv_shop_phone = (TextView) findViewById(R.id.tv_shop_phone);
		tv_sjmc = (TextView) findViewById(R.id.tv_sjmc);
		tv_sjjy = (TextView) findViewById(R.id.tv_sjjy);
		tv_sjdz = (TextView) findViewById(R.id.tv_sjdz);
		tv_gjxl = (TextView) findViewById(R.id.tv_gjxl);

	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
	
	}

	/* 初始化广告数据 */
	private void initPanel(ArrayList<String> list) {
		// A null or empty list leaves the carousel untouched, so a shop without images shows no
		// slides.
		if (list != null
				&& list.size() !=0) {
			System.out.println("list="+list.size());
			int photoNum = list.size();
			viewflow = (ViewFlow) findViewById(R.id.viewflow);
			viewflow.setAdapter(new ImageAdapter(this,list));
			// The side buffer is set to the real image count, not to the adapter's count.
			viewflow.setmSideBuffer(photoNum); // 实际的图片张数
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			viewflow.setFlowIndicator(indic);
			viewflow.setTimeSpan(3000);
			// Starting deep inside the near-endless adapter leaves room to scroll backwards; with
			// 4 images, position 3000 maps to index 3000 % 4 = 0, the first image.
			viewflow.setSelection(3000); // 设置初始位置
			viewflow.startAutoFlowTimer(); // 启动自动播放
		}
	}

	class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<String> list;
		public ImageAdapter(Context c,ArrayList<String> list) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		public int getCount() {
			// Reporting Integer.MAX_VALUE items makes the carousel seem endless, and getView wraps
			// each position back onto the real list with a modulo.
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.ad_item, null);
			}
			ImageView img_ad = (ImageView) convertView
					.findViewById(R.id.img_ad);
			// The bitmap is cleared first so a recycled view does not keep showing its previous
			// image while the new one loads.
			img_ad.setImageBitmap(null);
			String url = list.get(position%list.size());
			displayImage(img_ad, url, Shop_Message.this);
			return convertView;
		}
	}

	public void displayImage(ImageView imageView, String str_URL, Context context) {
		// Loading goes through the shared finalBitmap with fixed 460 and 225 size arguments.
		app.finalBitmap.display(imageView, str_URL,460, 225);
	}

}
