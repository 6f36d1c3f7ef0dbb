/*
 * Shows one message-board post as a list header, with its replies paged below it and a reply box
 * with an emoji grid. onCreate builds the views, reads the post from the launching Intent, fills
 * the header, then POSTs for page 1 of the replies. A footer pull raises index and appends the
 * next page; a successful reply resets index and reloads page 1. Several pieces share state: list
 * backs the adapter, index is the current page, tv_who's tag carries the guid the reply belongs
 * to, and mFace's tag records whether the emoji grid is showing. initComponent and addHeadView
 * must run before getIntentThenSetData, and message must be set before initData reads its guid.
 */
package com.quadenix.c85.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.GridViewFaceAdapter;
import com.quadenix.c85.adapter.MainMessageBoard_DetailAdapter;
import com.quadenix.c85.bean.Message;
import com.quadenix.c85.bean.Message_Detail;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.ImageUtils;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.LoadingDialog;
import com.quadenix.c85.widget.PullToRefreshView;
import com.quadenix.c85.widget.PullToRefreshView.OnFooterRefreshListener;
import com.quadenix.c85.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, list taps and pull callbacks, and routes clicks by view id in onClick.
 */
public class MainMessageBoard_ItemDetail extends BaseActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener, OnClickListener,
		OnItemClickListener {

	private TextView common_title_name;
	private LinearLayout common_title_return;
	private Button common_title_refresh;

	private ImageView image_face;// 头像
	private LinearLayout line_sex;
	private ImageView image_content;
	private TextView tv_age;// 年龄
	private TextView tv_backCount;// 回复次数
	private TextView tv_name;// 昵称
	private TextView tv_time;// 时间
	private TextView tv_distance;// 距离
	private TextView tv_message_content;// 内容

	private List<Message_Detail> list = new ArrayList<Message_Detail>();
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private Message message;
	/**
	 * One-based page number: raised before a MORE load, lowered again if that load fails, and
	 * reset to 1 on refresh or after a successful reply.
	 */
	private int index = 1;
	private String perpagecount = "10";
	private BaseAdapter adapter;
	/**
	 * Load modes for initData: REFRRESH shows the dialog, clears the list and ends the header
	 * refresh; MORE appends and ends the footer refresh.
	 */
	private static final int REFRRESH = 1;
	private static final int MORE = 2;
	// 表情
	private ImageView mFace;
	private EditText mContent;
	private GridView mGridView;
	private GridViewFaceAdapter mGVFaceAdapter;
	private InputMethodManager imm;
	/**
	 * Shows the "reply to" prefix that is prepended when sending; its tag holds the guid sent as
	 * belongGuid, which defaults to the post's own guid.
	 */
	private TextView tv_who;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_messageboard_item_detail);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The header views and tv_who must exist before getIntentThenSetData fills them, and
		// message must be set before initData uses its guid.
		initComponent();
		initGridView();
		getIntentThenSetData();
		initData(REFRRESH);
	}

	private void initComponent() {
		common_title_return = (LinearLayout) findViewById(R.id.common_title_return);
		common_title_refresh = (Button) findViewById(R.id.common_title_refresh);
		common_title_name = (TextView) findViewById(R.id.common_title_name);
		common_title_name.setVisibility(View.VISIBLE);
		common_title_return.setVisibility(View.VISIBLE);
		common_title_refresh.setVisibility(View.VISIBLE);
		common_title_refresh.setOnClickListener(this);
		common_title_return.setOnClickListener(this);
		common_title_name.setText("留言详情");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_down_view);
		mPullToRefreshView.setEmpty_cancel(false);
		listView = mPullToRefreshView.getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.listline));
		listView.setDividerHeight(1);
		listView.setCacheColorHint(0);
		View head_view = addHeadView();
		// The header takes list position 0, so a tapped row at position p maps to list index p - 1
		// in onItemClick.
		listView.addHeaderView(head_view);
		listView.setOnItemClickListener(this);
		// The pull header is hidden and onHeaderRefresh completes at once, so only the title
		// refresh button reloads page 1.
		mPullToRefreshView.findViewById(R.id.pull_to_refresh_header)
				.setVisibility(View.INVISIBLE);
		adapter = new MainMessageBoard_DetailAdapter(this, list);
		mPullToRefreshView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mFace = (ImageView) findViewById(R.id.message_pub_footbar_face);
		mContent = (EditText) findViewById(R.id.message_pub_content);
		tv_who = (TextView) findViewById(R.id.tv_who);
		mFace.setOnClickListener(this);
		mContent.setOnClickListener(this);
		// The 160-character cap covers only the typed text; the tv_who prefix is added at send
		// time, so the text sent can be longer.
		InputFilter[] filters = { new InputFilter.LengthFilter(160) };
		mContent.setFilters(filters);
		findViewById(R.id.btn_pub).setOnClickListener(this);
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When an edit leaves the cursor at 0, for example after deleting the leading
				// space that onItemClick inserts, the reply target falls back to the post itself.
				if (mContent.getSelectionStart() == 0) {
					tv_who.setText("");
					tv_who.setTag(message.getGuid());
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_return:
			finish();
			break;
		case R.id.common_title_refresh:
			// Reset to page 1 so the REFRRESH load replaces the list instead of appending.
			index = 1;
			initData(REFRRESH);
			break;
		case R.id.image_content:
			Intent intent = new Intent();
			intent.setClass(MainMessageBoard_ItemDetail.this,
					MainMessageBoard_Image.class);
			intent.putExtra("URL", message.getPictureBig());
			startActivity(intent);
			break;
		case R.id.message_pub_footbar_face:
			showOrHideIMM();
			break;
		case R.id.btn_pub: {
			String content = mContent.getText().toString();
			// Whitespace-only input is rejected before any network call.
			if (content.trim().length() == 0) {
				Tools.getInstance().showTextToast(this, "请输入内容");
				return;
			}
			String phoneNumber = AppConfig
					.getAccountPhone(MainMessageBoard_ItemDetail.this);
			// An empty stored phone number is treated as logged out, and the user is sent to the
			// login screen instead of posting.
			if (phoneNumber.trim().length() == 0) {
				Tools.getInstance().showTextToast(this, "请登录");
				Intent intent1 = new Intent(this, AccountLogin.class);
				startActivity(intent1);
				return;
			}
			// The plain text of tv_who, such as 回复 "name": for a reply to a row, or empty for the
			// post, is sent ahead of the typed content.
			publishMessage(tv_who.getText().toString() + content, phoneNumber);
			break;
		}
		case R.id.message_pub_content:
			showIMM();
			break;

		default:
			break;
		}
	}

	private void publishMessage(String content, String phoneNumber) {
		String sjid = CommonConfig.NOW_SHOPID;
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		AjaxParams params = new AjaxParams();
		params.put("op", "Addliuyan");
		params.put("phoneNumber", phoneNumber);
		// The shop id comes from global config, not from the message being viewed.
		params.put("sjid", sjid);
		params.put("content", content);
		// Replies carry no location or pictures, so these fields are sent empty.
		params.put("locationX", "");
		params.put("locationY", "");
		params.put("pictureBig", "");
		params.put("pictureSmall", "");
		// The reply is attached to whichever guid tv_who's tag holds: the post's, or that of the
		// tapped reply.
		params.put("belongGuid", tv_who.getTag().toString());
		params.put("appname", CommonConfig.APPNAME);
		((AppContext) getApplication()).finalHttp.post("http://service.example/json/json.aspx?",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The dialog is dismissed before parsing, so a malformed response still
						// closes it; a JSONException is only printed.
						loadingDialog.dismiss();
						System.out.println("网络请求成功==" + t);
						try {
							JSONObject mjson = new JSONObject(t.toString());
							int result = mjson.getInt("result");
							switch (result) {
							// On result 1 the box is cleared, the keyboard hidden and page 1
							// reloaded so the new reply shows. Codes 0, 2 and 3 only toast, and
							// any other code gives no feedback.
							case 1:
								mContent.setText("");
								imm.hideSoftInputFromWindow(
										mContent.getWindowToken(), 0);
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail.this,
										"回复成功！");
                                index = 1;
                                initData(REFRRESH);
								break;
							case 0:
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail.this,
										"添加失败！");
								break;
							case 2:
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail.this,
										"该留言被删除！");
								break;
							case 3:
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail.this,
										"留言含有非法文字！");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						loadingDialog.dismiss();
						System.out.println("网络请求失败" + strMsg);
						Tools.getInstance().showTextToast(
								MainMessageBoard_ItemDetail.this, "网络异常！");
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid cell's tag holds the emoji's text code. The ImageSpan covers that whole
				// code, so the box shows the picture while its text keeps the code characters that
				// are sent.
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				Drawable d = getResources().getDrawable(
						(int) mGVFaceAdapter.getItemId(position));
				// The image is drawn at 35 by 35 pixels regardless of the drawable's own size.
				d.setBounds(0, 0, 35, 35);// 设置表情图片的显示大小
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserted at the cursor, so an emoji can go in the middle of existing text.
				mContent.getText().insert(mContent.getSelectionStart(), ss);
			}
		});
	}

	private void showIMM() {
		// A non-null tag steers showOrHideIMM into its keyboard branch, so tapping the box always
		// brings up the keyboard and hides the grid.
		mFace.setTag(1);
		showOrHideIMM();
	}

	/**
	 * 显示表情
	 */
	private void showFace() {
		// 显示表情布局并设置图片
		mFace.setImageResource(R.drawable.widget_bar_keyboard);
		mFace.setTag(1);
		mGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情
	 */
	private void hideFace() {
		// 隐藏表情布局并设置图片
		mFace.setImageResource(R.drawable.widget_bar_face);
		mFace.setTag(null);
		mGridView.setVisibility(View.GONE);
	}

	/**
	 * 在软键盘与表情之间切换
	 */
	private void showOrHideIMM() {
		// A null tag means the grid is hidden: hide the keyboard and show the grid. Otherwise show
		// the keyboard and hide the grid, so the face button toggles between the two.
		if (mFace.getTag() == null) {
			imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
			showFace();
		} else {
			imm.showSoftInput(mContent, 0);
			hideFace();
		}
	}

	/**
	 * 读取数据
	 */
	private void initData(final int state) {
		// The dialog is always created but only shown for REFRRESH, so dismiss is called only in
		// that mode.
		final LoadingDialog dialog = new LoadingDialog(
				MainMessageBoard_ItemDetail.this);
		if (state == REFRRESH) {
			dialog.show();
		}
		AjaxParams params = new AjaxParams();

		params.put("op", "GetliuyanByBelongGuid");
		params.put("belongGuid", message.getGuid());
		params.put("pageindex", index + "");
		params.put("perpagecount", perpagecount);
		((AppContext) getApplication()).finalHttp.post("http://service.example/json/json.aspx?",
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The response is parsed into list before the refresh view is told the
						// load has finished.
						success(t, state);
						switch (state) {
						case REFRRESH:
							dialog.dismiss();
							mPullToRefreshView.onHeaderRefreshComplete();
							break;
						case MORE:
							mPullToRefreshView.onFooterRefreshComplete();
							break;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						System.out.println("网络请求成功失败" + strMsg);
						Tools.getInstance().showTextToast(
								MainMessageBoard_ItemDetail.this, "网络异常！");
						switch (state) {
						case REFRRESH:
							dialog.dismiss();
							mPullToRefreshView.onHeaderRefreshComplete();
							break;
						case MORE:
							// Lowering index undoes onFooterRefresh's increment, so the next pull
							// asks for the same page again.
							index--;
							mPullToRefreshView.onFooterRefreshComplete();
							break;
						}
					}
				});
	}

	private void success(String content, int state) {
		System.out.println("网络请求成功==" + content);
		try {
			JSONObject mjson = new JSONObject(content.toString());
			// The reply count is read before result, so a response without "count" throws here and
			// leaves the list untouched.
			tv_backCount.setText(mjson.getInt("count") + "");
			int result = mjson.getInt("result");
			switch (result) {
			case 1:
				if (state == REFRRESH) {
					// Only a refresh clears the list; a MORE load with result 1 appends its page
					// after the rows already there.
					list.clear();
				}
				JSONArray array = mjson.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject arr = array.getJSONObject(i);
					Message_Detail message_Detail = new Message_Detail();
					message_Detail.parseJson(arr);
					list.add(message_Detail);
				}
				break;
			case 0:
				Tools.getInstance().showTextToast(this, "查询失败！");
				break;
			// Result 3 means the post was deleted; any other unlisted code is ignored without a
			// message.
			case 3:
				Tools.getInstance().showTextToast(this, "该留言被删除！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View addHeadView() {
		// Inflated without a parent, and the header fields are kept so getIntentThenSetData can
		// fill them.
		View head_view = getLayoutInflater().inflate(
				R.layout.main_messageboard_item, null);
		image_face = (ImageView) head_view.findViewById(R.id.image_face);// 头像
		line_sex = (LinearLayout) head_view.findViewById(R.id.line_sex);
		image_content = (ImageView) head_view.findViewById(R.id.image_content);
		tv_age = (TextView) head_view.findViewById(R.id.tv_age);// 年龄
		tv_backCount = (TextView) head_view.findViewById(R.id.tv_back);// 回复次数
		tv_name = (TextView) head_view.findViewById(R.id.tv_name);// 昵称
		tv_time = (TextView) head_view.findViewById(R.id.tv_time);// 时间
		tv_distance = (TextView) head_view.findViewById(R.id.tv_distance);// 距离
		tv_message_content = (TextView) head_view
				.findViewById(R.id.tv_message_content);// 内容
		return head_view;
	}

	private void getIntentThenSetData() {
		// The "message" extra is used below without a null check, so the launcher must always
		// supply it.
		message = (Message) getIntent().getSerializableExtra("message");
		FinalBitmap finalBitmap = ((AppContext) getApplicationContext()).finalBitmap;
		// Index 0 is the male background and 1 the female; getXingbie must parse to 0 or 1, or the
		// array lookup throws.
		Drawable[] d = new Drawable[] {
				getResources().getDrawable(R.drawable.male),
				getResources().getDrawable(R.drawable.female), };
		// A null or empty small picture hides the image view; otherwise a 90 by 90 image is loaded
		// into it.
		if (message.getPictureSmall() == null
				|| message.getPictureSmall().length() == 0) {
			image_content.setVisibility(View.GONE);
		} else {
			finalBitmap.display(image_content, message.getPictureSmall(), 90,
					90);
			image_content.setVisibility(View.VISIBLE);
		}
		finalBitmap.display(image_face, message.getTouxiang(), 50, 50);
		line_sex.setBackgroundDrawable(d[Integer.valueOf(message.getXingbie())]);
		tv_age.setText(message.getNianling());
		tv_backCount.setText(message.getLiuyanCount());
		String name = message.getNicheng();
		// An empty nickname is shown as 匿名.
		tv_name.setText(name.length() == 0 ? "匿名" : name);
		tv_time.setText(message.getAddTime());
		// Juli is divided by 1000 and shown to two decimals: "1234" gives 1.234, shown as
		// "1.23km". A value that is not numeric throws NumberFormatException.
		double distance = Double.valueOf(message.getJuli()) / 1000;
		tv_distance.setText(String.format("%.2f", distance) + "km");
		SpannableStringBuilder builder = ImageUtils.parseFaceByText(this,
				message.getContent());
		tv_message_content.setText(builder);
		image_content.setOnClickListener(this);
		// The default reply target is the post, until a reply row is tapped.
		tv_who.setTag(message.getGuid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the emoji grid when returning to the screen, so it never reopens together with
		// the keyboard.
		if (mGridView.getVisibility() == View.VISIBLE) {
			hideFace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open emoji grid and consumes the key; only a second press
			// reaches the default handling.
			if (mGridView.getVisibility() != View.VISIBLE) {
				return super.onKeyDown(keyCode, event);
			} else {
				hideFace();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFooterRefresh() {
		// The page is raised before loading; initData's failure path lowers it again.
		index++;
		initData(MORE);
	}

	@Override
	public void onHeaderRefresh() {
		// Ends the pull at once without loading, since the list is refreshed only from the title
		// button.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position,
			long id) {
		// Position 0 is the header (the post), which is ignored; a tap on position 3, for example,
		// replies to list.get(2).
		if (position != 0) {
			showIMM();
			Message_Detail message_Detail = list.get(position - 1);
			String content = "<font color=\"#939393\">回复 \""
					+ message_Detail.getNicheng() + "\":</font>";
			tv_who.setText(Html.fromHtml(content));
			// The leading space moves the cursor off position 0, so the TextWatcher does not reset
			// the target just set; deleting back to that space clears it again.
			mContent.getEditableText().insert(0, " ");
			tv_who.setTag(message_Detail.getGuid());
		}
	}

}
