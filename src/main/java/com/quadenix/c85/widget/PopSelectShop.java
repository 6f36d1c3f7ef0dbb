/*
 * Shows the shops read from the app database in a popup. Picking a shop writes its name into the
 * given EditText and closes the popup. The constructor inflates the layout and calls init, which
 * shows a loading dialog, fills the list and starts a worker thread that builds a LetterSet.
 * LetterSet works out first-letter positions on that thread. It then posts back through the
 * Handler to attach the adapter, wire up the letter index bar and close the loading dialog. The
 * owner must call show to display the window.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ChainShopAdapter;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 切换分店选择
 */
public class PopSelectShop {
	private Context context;
	private ListView listview;
	private ChainShopAdapter adapter;
	private View view = null;
	private TextView tv_shopname;
	private PopupWindow popupWindow;
	private List<ShopInfo> list;
	private Handler handler;
	private LoadingDialog dialog;
	private HeadView headView;
	private EditText et_select_shop;
	private View viewDropDown;

	public PopSelectShop(Context context, View viewDropDown, EditText et_select_shop) {
		super();
		this.context = context;
		this.viewDropDown = viewDropDown;
		this.et_select_shop = et_select_shop;
		this.view = LayoutInflater.from(context).inflate(
				R.layout.chainshopchange, null);
		// The size is a fixed 300 by 600 pixels, not converted from dp.
		popupWindow = new PopupWindow(view, 300, 600);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		init();
		
	}

	public void init() {
		dialog = new LoadingDialog(context);
		dialog.show();

		headView = (HeadView) view.findViewById(R.id.headview);
		headView.initView(true, "分店选择", false);
		headView.setVisibility(View.GONE);

		tv_shopname = (TextView) view.findViewById(R.id.chainshop_now);
		tv_shopname.setText(CommonConfig.NOW_SHOPNAME);

		listview = (ListView) view.findViewById(R.id.chainshop_listview);
		// The adapter, the click listener and LetterSet all share this one list, so a row position
		// indexes the same shop in each of them.
		list = new ArrayList<ShopInfo>();
		list.addAll(((AppContext) context.getApplicationContext()).finalDb
				.findAllByWhere(ShopInfo.class, null));
		System.out.println("list===" + list.size());

		// This Handler is bound to the thread that runs init, so the constructor must run on the
		// main thread for the posted UI work to land there.
		handler = new Handler();
		// The adapter is created here but attached only later on the main thread, once the letter
		// index is ready.
		adapter = new ChainShopAdapter(context, list);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// All the work happens in the constructor, so the instance is not kept; its
				// listener and posted runnables keep it reachable.
				new LetterSet(context, handler, listview, list, adapter, dialog);
			}
		}).start();

		// listview点击事件监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				et_select_shop.setText(list.get(position).getMingcheng());
				dismiss();
			}
		});

		// Tapping the current shop's name just closes the popup without changing the EditText.
		tv_shopname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
   
	public void show() {
		// The anchor only supplies the window token; the popup is centred on the screen.
		popupWindow.showAtLocation(viewDropDown, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);// 如果不设置，系统会独自处理
		popupWindow.setOutsideTouchable(true);// 设置可触摸弹出框以外区域
		popupWindow.update();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * 
	 * @param context
	 * @param dpValue
	 * @return 尺寸转换
	 */
	public int dipTopx(Context context, float dpValue) {
		// 获取当前手机的像素密度
		float scale = context.getResources().getDisplayMetrics().density;
		// 因为不同像素密度的手机有不同的像素密度，所以转化时必须乘上当前手机的像素密度
		return (int) (dpValue * scale + 0.5f);
	}

	class LetterSet {
		String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

		/**
		 * Maps each first letter to the lowest list position whose name starts with it.
		 */
		private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
		private String[] sections;// 存放存在的汉语拼音首字母
		private Handler handler;
		private ListView list_view;// 显示分店的ListView
		private Context context;
		private MyLetterListView letterListView;// 快速索引
		private TextView overlay;// 首字母的覆盖层字母显示
		private TextView textView;// 快速索引的首字母、

		/**
		 * Runs on the worker thread. init does only list work here, and every view access is
		 * posted to the Handler.
		 */
		public LetterSet(Context context, Handler handler, ListView listview,
				final List<ShopInfo> list, ChainShopAdapter adapter,
				LoadingDialog dialog) 
		{
			for (int i = 0; i < letters.length; i++) {
				hashMap.put(letters[i], i);
			}

			this.handler = handler;

			this.list_view = listview;
			this.context = context;
			init(list);

			// The views belong to the main thread, so they are looked up and changed inside this
			// posted runnable.
			handler.post(new Runnable() {
				@Override
				public void run() {
					letterListView = (MyLetterListView) view
							.findViewById(R.id.chainshop_MyLetter_listView);
					letterListView
							.setOnTouchingLetterChangedListener(new LetterListViewListener());
					textView = (TextView) view.findViewById(R.id.chainshop_word);
				    listview.setAdapter(adapter);
				    dialog.dismiss();
				}
			});
		}

		public void init(List<ShopInfo> list) {
			// ----------------------汉语转拼音
			alphaIndexer = new HashMap<String, Integer>();// 选转后的字母所对应的position
			// The array has one entry per shop; sections[i] is the first letter of shop i.
			sections = new String[list.size()];// 选转后的字母
			// The loop runs backwards so that the earliest index overwrites later ones. For
			// example, "B" shops at 5 and 2 store 5 first and then 2.
			for (int i = list.size() - 1; i >= 0; i--) {
				// 当前汉字拼音的首字母
				String currentStr = PinyinUtils.getFirstLetter(list.get(i)
						.getMingcheng());
				alphaIndexer.put(currentStr, i);
				sections[i] = currentStr;
			}
		}

		private class LetterListViewListener implements
				MyLetterListView.OnTouchingLetterChangedListener {

			@Override
			public void onTouchingLetterChanged(final String s) {
				// Letters with no matching shop are ignored.
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					list_view.setSelection(position);
					textView.setText(sections[position]);
					textView.setVisibility(View.VISIBLE);
					// The letter hides 1500 ms after the touch. An earlier touch's runnable can
					// hide a later letter sooner.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							textView.setVisibility(View.GONE);
						}
					}, 1500);

				}
			}

		}

	}
}
