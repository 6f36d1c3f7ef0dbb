/*
 * Shows one message-board post with its paged replies and lets the user reply either to the post
 * or to a single reply. onCreate reads the post guid "lyid" from the intent, and firstInitData
 * fetches the post plus the first page of replies; successFirst fills the list header through
 * setHeadData and fills the shared reply list that MainMessageBoard_DetailAdapter renders. Footer
 * pulls and the title refresh button call initData, which pages through replies with the shared
 * index counter. The tag on tv_who holds the guid a new reply will belong to, and publishMessage
 * sends it as belongGuid, while the tag on mFace records whether the emoji grid or the keyboard is
 * showing.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言详情，及回复
 *
 */
public class MainMessageBoard_ItemDetail_ForJpush extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request modes for initData: MORE appends the next page, REFRRESH reloads from page one and
	 * clears the list first.
	 */
	private static final int MORE = 2;
	private static final int REFRRESH = 1;

	/**
	 * Created and shown by firstInitData from onCreate and dismissed in onDestroy; initData and
	 * publishMessage use their own local dialogs.
	 */
	LoadingDialog loadingDialog;
	private LinearLayout line_sex;
	private TextView tv_name;// 昵称
	private TextView tv_age;// 年龄
	private TextView tv_message_content;// 内容
	private TextView tv_distance;// 距离
	private TextView tv_time;// 时间
	private TextView tv_backCount;// 回复数
	/**
	 * Its text is the visible reply prefix and its tag the guid of the item being replied to;
	 * publishMessage reads both.
	 */
	private TextView tv_who;// 回复谁的头部

	private ImageView image_face;
	private ImageView image_content;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * The same list object is handed to the adapter; success and successFirst change it in place
	 * rather than replacing it.
	 */
	private List<Message_Detail> list = new ArrayList<Message_Detail>();

	private ListView listView;
	private BaseAdapter adapter;

	/**
	 * One-based page number for reply requests: onFooterRefresh raises it, a refresh resets it to
	 * 1, and a failed MORE request lowers it again so the same page is asked for next time.
	 */
	private int index = 1;
	private String perpagecount = "10";

	/**
	 * 留言详情数据
	 */
	private Message message;
	/**
	 * Guid of the post; used as belongGuid for every reply query and as the fallback reply target.
	 */
	private String lyid;//留言id


	// 返回，刷新
	private LinearLayout common_title_return;
	private Button common_title_refresh;
	private TextView common_title_name;
	
	
	//表情
	private ImageView mFace;
	
	private GridViewFaceAdapter mGVFaceAdapter;
	private GridView mGridView;
	
	private EditText mContent;
	
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_messageboard_item_detail);
		// Must be set before initComponent, which already uses it to hide the keyboard.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initComponent();
		// initComponent has to run before the tag below is set, because it is what finds tv_who.
		initGridView();//用于表情的盛放地
		//通过intent获取到留言的guid
		lyid = getIntent().getStringExtra("lyid");
		//未加载到详情时，回复留言本身
		tv_who.setTag(lyid);
		//首次加载留言详情
		firstInitData();
		System.out.println("onCreate=============");
	}

	private void initComponent() {
		// 找到刷新，返回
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
		// 创建listview头部view
		View head_view = addHeadView();
		// 增加头部
		listView.addHeaderView(head_view);
		//设置item监听
		listView.setOnItemClickListener(this);
		// The pull header is hidden and onHeaderRefresh completes at once, so reloading happens
		// through the title refresh button instead.
		mPullToRefreshView.findViewById(R.id.pull_to_refresh_header).setVisibility(View.INVISIBLE);
		adapter = new MainMessageBoard_DetailAdapter(this, list);
		mPullToRefreshView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mFace=(ImageView)findViewById(R.id.message_pub_footbar_face);
		mContent=(EditText)findViewById(R.id.message_pub_content);
		imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
		//回复谁
		tv_who = (TextView)findViewById(R.id.tv_who);
		
		mFace.setOnClickListener(this);
		mContent.setOnClickListener(this);
		
		//防止录入数据长度过长
		InputFilter[] filters = {new InputFilter.LengthFilter(160)};
		// Caps the input at 160 characters; an inserted emoji counts as the length of its code
		// text, not as one character.
		mContent.setFilters(filters);
		
		findViewById(R.id.btn_pub).setOnClickListener(this);
		
		mContent.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// Whenever the cursor ends at position 0, for example after the text is deleted, the
			// prefix is cleared and the reply target falls back to the post guid.
			public void afterTextChanged(Editable s) {
				if(mContent.getSelectionStart() == 0){//清除回复谁
					tv_who.setText("");
					tv_who.setTag(lyid);
				}
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_return:// 返回
			finish();
			break;
		case R.id.common_title_refresh://刷新
			// Restarts at page one; REFRRESH makes success clear the list before adding the new
			// page.
			index = 1;
			initData(REFRRESH);
			break;
		case R.id.image_content://图片预览
			Intent intent=new Intent();
			intent.setClass(MainMessageBoard_ItemDetail_ForJpush.this,MainMessageBoard_Image.class);
			// image_content only gets this listener in setHeadData, after message has been parsed.
			intent.putExtra("URL", message.getPictureBig());
			startActivity(intent);
			break;
		case R.id.message_pub_footbar_face://显示表情或者输入法
			showOrHideIMM();
			 break;
		case R.id.btn_pub://提交回复
			String content = mContent.getText().toString();
			if(content.trim().length() == 0){
				Tools.getInstance().showTextToast(this,"请输入内容");
				break;
			}
			// An empty stored phone number is treated as not logged in, so the login screen opens
			// and nothing is sent; otherwise the visible prefix is prepended, so replying to
			// nickname Tom with " hi" sends 回复 "Tom": hi.
			String phoneNumber = AppConfig.getAccountPhone(this);
			if(phoneNumber.trim().length() == 0){
				Tools.getInstance().showTextToast(this,"请登录");
				Intent loginIntent = new Intent(this,AccountLogin.class);
				startActivity(loginIntent);
				break;
			}
			//进行网络请求,进行回复
			publishMessage(tv_who.getText().toString()+content,phoneNumber);
			break;
		case R.id.message_pub_content:
			showIMM();
			break;
			
		default:
			break;
		}
	}
	/**
	 * 提交回复
	 * @param content
	 * @param phoneNumber
	 */
	private void publishMessage(String content, String phoneNumber) {
		// Replies are posted under the shop id currently held in CommonConfig.
		String sjid = CommonConfig.NOW_SHOPID;
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		AjaxParams params = new AjaxParams();
		params.put("op", "Addliuyan");
		params.put("phoneNumber", phoneNumber);// 手机号
		params.put("sjid", sjid);
		params.put("content", content);
		// Replies carry no location and no pictures, so these fields are sent empty.
		params.put("locationX", "");
		params.put("locationY", "");
		params.put("pictureBig", "");//上传图片
		params.put("pictureSmall","");
		// The reply target: the post guid, or a single reply's guid chosen in onItemClick.
		params.put("belongGuid",tv_who.getTag().toString());
		params.put("appname", CommonConfig.APPNAME);// 平台标识
		((AppContext) getApplication()).finalHttp.post("http://api.example/json/json.aspx?",
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// Dismissed before parsing so the dialog closes even when the body is not
						// valid JSON.
						loadingDialog.dismiss();
						System.out.println("网络请求成功==" + t);
						try {
							JSONObject mjson = new JSONObject(t.toString());
							// Result 1 is the only branch that clears the input and reloads; 0, 2
							// and 3 only show a toast, and any other value does nothing.
							switch (mjson.getInt("result")) {
							case 0:// 添加失败
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail_ForJpush.this, "添加失败！");
								break;
							case 1:// 成功
								//清空输入框并隐藏输入框
								mContent.setText("");
								imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail_ForJpush.this, "回复成功！");
								//刷新留言详情页面
								index = 1;
								// Reloads page one so the new reply appears in the list.
								initData(REFRRESH);
								break;
							case 2:// 该留言被删除
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail_ForJpush.this, "该留言被删除！");
								break;
							case 3:// 留言含有非法文字
								Tools.getInstance().showTextToast(
										MainMessageBoard_ItemDetail_ForJpush.this, "留言含有非法文字！");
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
								MainMessageBoard_ItemDetail_ForJpush.this, "网络异常！");
					}
		});
	}
	
	
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		mGridView=(GridView)findViewById(R.id.message_pub_faces);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each grid cell's tag holds the emoji's code text.
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				Drawable d = MainMessageBoard_ItemDetail_ForJpush.this.getResources().getDrawable(
						(int) mGVFaceAdapter.getItemId(position));
				d.setBounds(0, 0, 35, 35);// 设置表情图片的显示大小
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				// The image span covers the whole code, so the text keeps the code for sending
				// while the field shows the picture.
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserted at the cursor, not appended.
				mContent.getText().insert(mContent.getSelectionStart(), ss);
			}
		});
	}
	/**
	 * 显示输入法
	 */
	private void showIMM(){
		//显示输入法
		mFace.setTag(1);
		// Forcing the tag to 1 makes the toggle take its keyboard branch whatever its current
		// state.
		showOrHideIMM();
	}
	/**
	 * 显示表情
	 */
	private void showFace()
	{
		// Tag 1 with the keyboard icon means the grid is open and the next button press returns to
		// typing.
		mFace.setImageResource(R.drawable.widget_bar_keyboard);
		mFace.setTag(1);
		mGridView.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏表情
	 */
	private void hideFace()
	{
		// A null tag means the grid is closed, so the next button press opens it.
		mFace.setImageResource(R.drawable.widget_bar_face);
		mFace.setTag(null);
		mGridView.setVisibility(View.GONE);
	}
	
	/**
	 * 用来标识当前是表情还是输入法列表按钮
	 */
	private void showOrHideIMM() {
		// Switches between two exclusive states: faces shown with keyboard hidden, or keyboard
		// shown with faces hidden.
		if (mFace.getTag() == null) {
			//隐藏输入法，显示表情
			//隐藏输入法软键盘
			imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
			//显示表情
			showFace();
		}else{
			//显示输入法，隐藏表情
			//显示软键盘
			imm.showSoftInput(mContent, 0);
			//隐藏表情
			hideFace();
		}
	}

	// 刷新留言详情列表
	private void initData(final int state) {
		// The blocking dialog is shown only for REFRRESH; MORE relies on the footer's own
		// indicator.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		if (state == MainMessageBoard_ItemDetail_ForJpush.REFRRESH) {
			loadingDialog.show();
		}
		AjaxParams params = new AjaxParams();
		params.put("op", "GetliuyanByBelongGuid");
		// Always queries replies of the post itself, not of the reply currently targeted.
		params.put("belongGuid", lyid);
		params.put("pageindex", index + "");
		params.put("perpagecount", perpagecount);
		((AppContext) getApplication()).finalHttp.post("http://api.example/json/json.aspx?", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The list is updated before the pull view is told the refresh has
						// finished.
						success(t, state);
						switch (state) {
						case REFRRESH:
							loadingDialog.dismiss();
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
								MainMessageBoard_ItemDetail_ForJpush.this, "网络异常！");
						switch (state) {
						case REFRRESH:
							loadingDialog.dismiss();
							mPullToRefreshView.onHeaderRefreshComplete();
							break;
						case MORE:
							// Undoes the increment from onFooterRefresh, so the failed page is
							// requested again on the next pull.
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
			// count is read before result; a missing key throws JSONException, which skips the
			// list update and is only printed below.
			tv_backCount.setText(""+mjson.getInt("count"));
			switch (mjson.getInt("result")) {
			case 0:// 查询失败
				Tools.getInstance().showTextToast(this, "查询失败！");
				break;
			case 1:// 成功
				// Only a refresh clears; MORE appends the new page after the existing rows.
				if (state == REFRRESH) {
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
			// Result 2 means there are no replies yet and leaves the list as it is.
			case 2:// 还没有留言
				break;
			case 3:// 该留言被删除
				Tools.getInstance().showTextToast(this, "该留言被删除！");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflated without a parent and added as the list header; the view references are kept in
	 * fields so setHeadData can fill them after the first load.
	 */
	private View addHeadView() {
		View head_view = getLayoutInflater().inflate(
				R.layout.main_messageboard_item, null);
		image_face = (ImageView) head_view.findViewById(R.id.image_face);
		line_sex = (LinearLayout) head_view.findViewById(R.id.line_sex);
		image_content = (ImageView) head_view.findViewById(R.id.image_content);
		tv_age = (TextView) head_view.findViewById(R.id.tv_age);// 年龄
		tv_backCount = (TextView) head_view.findViewById(R.id.tv_back);// 回复数
		tv_name = (TextView) head_view.findViewById(R.id.tv_name);// 昵称
		tv_time = (TextView) head_view.findViewById(R.id.tv_time);// 时间
		tv_distance = (TextView) head_view.findViewById(R.id.tv_distance);// 距离
		tv_message_content = (TextView) head_view
				.findViewById(R.id.tv_message_content);// 内容
		return head_view;
	}

	/**
	 * Fills the header from the parsed post and is called only from successFirst. It also moves
	 * tv_who's tag from the intent's lyid to the post's own guid and attaches the image preview
	 * click.
	 */
	private void setHeadData(Message message) {
		// 拼装头部数据
		FinalBitmap finalBitmap = ((AppContext) getApplicationContext()).finalBitmap;
		Drawable[] d = { getResources().getDrawable(R.drawable.male),
				getResources().getDrawable(R.drawable.female) };//男女背景
		// No small picture hides the image slot entirely.
		if (message.getPictureSmall() == null || message.getPictureSmall().length() == 0) {
			image_content.setVisibility(View.GONE);
		} else {
			finalBitmap.display(image_content, message.getPictureSmall(), 90, 90);
			image_content.setVisibility(View.VISIBLE);
		}
		finalBitmap.display(image_face, message.getTouxiang(), 50, 50);// 用户头像
		// The sex string is parsed as an index into d: 0 picks the male background, 1 the female
		// one.
		line_sex.setBackgroundDrawable(d[Integer.valueOf(message.getXingbie())]);// 设置性别
		tv_age.setText(message.getNianling());// 年龄
		tv_backCount.setText(message.getLiuyanCount());// 回复数 
		tv_name.setText(message.getNicheng());// 昵称
		tv_time.setText(message.getAddTime());// 时间
		// The distance arrives in metres, so "1534" becomes 1.534 and is shown as "1.53km".
		double distance = Double.valueOf(message.getJuli()) / 1000;// 米转换为千米
		tv_distance.setText(String.format("%.2f", distance) + "km");// 距离，保留两位小数
		// Replaces emoji codes in the post text with their images.
		SpannableStringBuilder builder = ImageUtils.parseFaceByText(this,message.getContent());
		tv_message_content.setText(builder);

		// 点击图片的事件
		image_content.setOnClickListener(this);
		//回复谁的tag
		tv_who.setTag(message.getGuid());

	}
	@Override
	protected void onDestroy() {
		((AppContext)getApplication()).gotoTab4 = true;
		// Closing this screen sets gotoTab4 and starts Main, so the user lands back in the main
		// activity.
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		// This field dialog is set by firstInitData, which runs in every onCreate.
		loadingDialog.dismiss();
		System.out.println("onDestroy=============");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen always starts with the emoji grid closed.
		if(mGridView.getVisibility() == View.VISIBLE){
			hideFace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open emoji grid first and only leaves the screen when the grid is already
		// hidden.
		if(keyCode == KeyEvent.KEYCODE_BACK){//如果点击的是回退键
			if(mGridView.getVisibility() != View.VISIBLE){
				return super.onKeyDown(keyCode, event);
			}else{
				//关闭表情键盘
				hideFace();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onFooterRefresh() {
		// The page number is raised before the request; initData lowers it again if the request
		// fails.
		index++;
		initData(MainMessageBoard_ItemDetail_ForJpush.MORE);
	}
	@Override
	public void onHeaderRefresh() {	
		// Completes the pull right away without loading anything.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position,
			long id) {
		// Position 0 is the header view, so rows map to list index position-1; tapping position 3
		// replies to list.get(2).
		if(position != 0){
			showIMM();
			Message_Detail message_Detail = list.get(position-1);
			String nicheng = message_Detail.getNicheng();
			// The nickname is HTML-escaped before being wrapped in a grey font tag, and a null
			// nickname is shown as the text "null".
			String content="<font color=\"#939393\">回复 \""+(nicheng == null ? "null" : TextUtils.htmlEncode(nicheng))+"\":</font>";
			tv_who.setText(Html.fromHtml(content));
			// The leading space separates the prefix from the typed text; the tag is set after
			// this insertion, which triggers the text watcher, so the chosen reply guid is what
			// remains.
			mContent.getEditableText().insert(0, " ");
			tv_who.setTag(message_Detail.getGuid());
		}
	}
	/**
	 * 首次加载
	 */
	private void firstInitData() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		AjaxParams params = new AjaxParams();
		// This operation returns the post detail along with the first page of replies; index is
		// still 1 here.
		params.put("op", "GetliuyanByBelongGuidAndDetail");
		params.put("belongGuid", lyid);
		params.put("pageindex", index + "");
		params.put("perpagecount", perpagecount);
		((AppContext) getApplication()).finalHttp.post("http://api.example/json/json.aspx?", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						successFirst(t);
						loadingDialog.dismiss();
						// Both callbacks close the dialog and end the header refresh.
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						System.out.println("网络请求成功失败" + strMsg);
						Tools.getInstance().showTextToast(
								MainMessageBoard_ItemDetail_ForJpush.this, "网络异常！");
						loadingDialog.dismiss();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				});
	}
	private void successFirst(String content) {
		System.out.println("网络请求成功==" + content);
		try {
			JSONObject mjson = new JSONObject(content.toString());
			// Reads count before result, as success does, so a missing count leaves the header and
			// list untouched.
			tv_backCount.setText(""+mjson.getInt("count"));
			switch (mjson.getInt("result")) {
			case 0:// 查询失败
				Tools.getInstance().showTextToast(this, "查询失败！");
				break;
			case 1:// 成功
				// Clears before adding, so the list always holds exactly the fetched first page
				// after a successful load.
				list.clear();
				JSONObject object = mjson.getJSONObject("detail");
				message = new Message();
				message.parseJson(object);
				setHeadData(message);//设置头部
				//加载回复列表
				JSONArray array = mjson.getJSONArray("list"); 
				for (int i = 0; i < array.length(); i++) {
					JSONObject arr = array.getJSONObject(i);
					Message_Detail message_Detail = new Message_Detail();
					message_Detail.parseJson(arr);
					list.add(message_Detail);
				}
				break;
			case 2:// 还没有留言
				break;
			case 3:// 该留言被删除
				Tools.getInstance().showTextToast(this, "该留言被删除！");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
