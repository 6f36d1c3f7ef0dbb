/*
 * Builds a first-letter index over a list of shops and connects it to a letter side bar. The
 * constructor computes the index at once. It then posts view lookup, adapter setup and
 * loading-dialog dismissal to the given Handler, so the side bar listener is attached only when
 * that Runnable runs. Touching a letter with shops scrolls the list to the first of them and shows
 * the letter in an overlay for 1.5 s.
 */
package com.quadenix.c85.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.ChainShopAdapter;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.tools.PinyinUtils;

import java.util.HashMap;
import java.util.List;

public class LetterSet
{
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;
	String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z"};// "#"及26个字母
 
	private TextView overlay;// 对话框首字母textview
	private String[] sections;
	private TextView textView;
	/**
	 * Maps "#" to 0, "A" to 1 and so on up to "Z" to 26.
	 */
	HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
	private Handler handler;
	private Context context;
	private ListView list_view;

	@SuppressWarnings("static-access")
	public LetterSet(final Context context, Handler handler, final ListView list_view, List<ShopInfo> sortList,
			final ChainShopAdapter adapter, final LoadingDialog load)
	{
		super();
		for (int i = 0; i < letters.length; i++)
		{
			hashMap.put(letters[i], i);// 每个字母对应的位置
		}

		this.handler = handler;
		this.list_view = list_view;
		this.context = context;
		init(sortList);
		// Both views are looked up in the Activity's layout, so it must contain
		// chainshop_MyLetter_listView and chainshop_word, or the posted code throws.
		handler.post(new Runnable()
		{
			public void run()
			{
				letterListView = (MyLetterListView) ((Activity) context).findViewById(R.id.chainshop_MyLetter_listView);
				// 设置监听事件
				letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
				textView = (TextView) ((Activity) context).findViewById(R.id.chainshop_word);
				list_view.setAdapter(adapter);
				load.dismiss();

			}
		});

	}

	public void init(List<ShopInfo> sortList)
	{
		// 初始化汉字列表对应的拼音首字母的Map
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[sortList.size()];
		// Walking backwards means the last put for a letter is its lowest index. If shops with B
		// sit at 3 and 5, B maps to 3. sections holds one letter per shop, so a list position
		// indexes it directly.
		for (int i = sortList.size() - 1; i >= 0; i--)
		{

			// 将拼音的首字母
			String currentStr = PinyinUtils.getFirstLetter(sortList.get(i).getMingcheng());
			alphaIndexer.put(currentStr, i);
			sections[i] = currentStr;
		}

	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// Letters with no shop are ignored, and the overlay stays as it is.
			if (alphaIndexer.get(s) != null)
			{
				int position = alphaIndexer.get(s);
				list_view.setSelection(position);
				textView.setText(sections[position]);
				textView.setVisibility(View.VISIBLE);
				// Each touch posts its own hide. A pending hide from an earlier touch still runs,
				// so the letter can disappear less than 1.5 s after the latest touch.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						textView.setVisibility(View.GONE);
					}
				}, 1500);

			}
		}

	}

}
