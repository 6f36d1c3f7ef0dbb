/*
 * Shows a paged board of nearby messages for the current shop, with pull-down to reload and
 * pull-up to load more. On start it fills the list from messages cached in the local finalDb, then
 * starts a header pull so server data replaces them. Both pulls go through initData, which posts
 * the page held in index with the stored coordinates, and success parses the reply into list and
 * the cache. index is shared state that onFooterRefresh advances and the failure paths give back.
 * Tapping a message opens its detail, and publishing opens MessagePub after location and login
 * checks, reloading the board when it reports success.
 */
package com.quadenix.c85.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadenix.c85.R;
import com.quadenix.c85.adapter.MainMessageBoardAdapter;
import com.quadenix.c85.bean.Message;
import com.quadenix.c85.manager.AppConfig;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言板
 */
public class MainMessageBoard extends MainTabActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
    // 下拉刷新
    private PullToRefreshView mPullToRefreshView;
    // 数据集合
    private List<Message> list = new ArrayList<Message>();
    /**
     * REFRRESH and MORE tell initData, its callback and success which pull started a load, so they
     * stop the right spinner and either replace or append.
     */
    private final static int REFRRESH = 1;
    private final static int MORE = 2;
    private BaseAdapter adapter;
    private ListView listView;
    /**
     * Set only in initComponent, so nothing may use app before that call.
     */
    private AppContext app;
    // 头部布局
    private View layout_head;
    // 请求第几页
    private int index = 1;
    // 每页条数
    private String perpagecount = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_messageboard);
        // Has to run before the next lines, since it assigns app, adapter and mPullToRefreshView,
        // which they use.
        initComponent();
        app.setLongitudeAndLatitude();
        // Messages saved by earlier loads are shown at once, before any network reply.
        list.addAll(app.finalDb.findAll(Message.class));
        adapter.notifyDataSetChanged();
        mPullToRefreshView.headerRefreshing();
    }

    private void initComponent() {
        app = (AppContext) getApplication();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_down_view);
        listView = mPullToRefreshView.getListView();
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0x00000000);
        adapter = new MainMessageBoardAdapter(this, list);
        mPullToRefreshView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        findViewById(R.id.message_pub_publish).setOnClickListener(this);
        findViewById(R.id.common_title_return).setOnClickListener(this);
        layout_head = findViewById(R.id.layout_head);
    }

    /**
     * @param state 1刷新 2加载更多
     */
    private void initData(final int state) {
        // Coordinates are read at call time, so a location that arrives after a failed pull is
        // used by the next one.
        String longitude = CommonConfig.longitude;
        String latitude = CommonConfig.latitude;
        // Without coordinates no request is sent. The spinner of the pull is stopped, a footer pull
        // gives its page back, and the app is asked to fetch the location again so the next pull
        // can succeed.
        if (longitude.trim().length() == 0 || latitude.trim().length() == 0) {
            Tools.getInstance().showTextToast(this, "无法获取您当前位置，请检查网络");
            if (state == MORE) {
                index--;
                mPullToRefreshView.onFooterRefreshComplete();
            } else {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
            app.setLongitudeAndLatitude();
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("op", "Getliuyan");
        params.put("Sjid", CommonConfig.NOW_SHOPID);
        params.put("pageindex", index + "");
        params.put("perpagecount", perpagecount);
        params.put("locationX", longitude);
        params.put("locationY", latitude);
        params.put("range", "1500");
        app.finalHttp.post("http://service.example/json/json.aspx?", params,
                new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The reply is parsed into list before the spinner is stopped.
                success(t, state);
                switch (state) {
                    case REFRRESH:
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
                System.out.println("请求留言板列表失败" + strMsg);
                Tools.getInstance().showTextToast(MainMessageBoard.this, "网络异常！");
                switch (state) {
                    case REFRRESH:
                        mPullToRefreshView.onHeaderRefreshComplete();
                        break;
                    case MORE:
                        // Only a footer load rolls index back; a failed header load keeps the 1
                        // set by onHeaderRefresh.
                        index--;
                        mPullToRefreshView.onFooterRefreshComplete();
                        break;
                }
            }
        });
    }

    private void success(String content, final int state) {
        System.out.println("请求产品类型列表成功==" + content);
        try {

            JSONObject mjson = new JSONObject(content.toString());
            // 1 carries data, 0 means failure and 2 means no data. Any other code, or a reply
            // that is not JSON or has no result, leaves the list unchanged.
            switch (mjson.getInt("result")) {
                case 1:
                    // A refresh that brings data empties both the list and the whole stored cache
                    // (a null condition deletes every Message row), so the cache restarts from
                    // page 1.
                    if (state == REFRRESH) {
                        list.clear();
                        app.finalDb.deleteByWhere(Message.class, null);
                    }
                    JSONArray array = mjson.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject arr = array.getJSONObject(i);
                        Message message = new Message();
                        message.parseJson(arr);
                        list.add(message);
                        // Each parsed message is also saved, so after a refresh and two footer
                        // pulls the cache holds pages 1 to 3, which onCreate shows on the next
                        // start.
                        app.finalDb.save(message);
                    }
                    break;
                case 0:
                    Tools.getInstance().showTextToast(this, "操作失败！");
                    break;
                case 2:
                    Tools.getInstance().showTextToast(this, "暂无数据！");
                    // An empty page is asked for again on the next footer pull.
                    if (state == MORE) {
                        index--;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_return:
                Tools.getInstance().createPop2Tcode(layout_head, this, AppConfig.getInviteURL(this),
                        "扫描下载商家APP");
                break;
            case R.id.message_pub_publish:
                String latitude = CommonConfig.latitude;
                String longitude = CommonConfig.longitude;
                String phoneNumber = AppConfig.getAccountPhone(this);
                // Unlike initData, the coordinates are not trimmed here, so a blank but non-empty
                // value passes this check.
                if (latitude.length() == 0 || longitude.length() == 0) {
                    Tools.getInstance().showTextToast(this, "无法获取您当前位置,请检查网络");
                    return;
                }
                // Without a login flag or a stored phone number the user is sent to AccountLogin
                // and MessagePub is not opened.
                if (!app.isLogin || phoneNumber == null || phoneNumber.length() == 0) {
                    Tools.getInstance().showTextToast(this, "请登录");
                    Intent intent = new Intent(this, AccountLogin.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("phoneNumber", phoneNumber);
                intent.setClass(this, MessagePub.class);
                // The request code is 1000, but onActivityResult checks only the result code.
                startActivityForResult(intent, 1000);

                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, MainMessageBoard_ItemDetail.class);
        // position indexes list directly, and passing a Message as an extra requires it to be
        // Serializable or Parcelable.
        intent.putExtra("message", list.get(position));
        startActivity(intent);
    }

    @Override
    public void onFooterRefresh() {
        // The page is advanced before the request, so the footer asks for the next page. A load
        // that fails or finds no messages gives it back.
        index++;
        initData(MORE);
    }

    @Override
    public void onHeaderRefresh() {
        // Restarting at page 1 makes success clear and replace the list rather than append.
        index = 1;
        initData(REFRRESH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, so any screen returning 1000 reloads the board and shows a newly
        // published message.
        switch (resultCode) {
            case 1000:// 发布成功
                System.out.println("发布成功====刷新数据");
                Tools.getInstance().showTextToast(this, "发布成功");
                mPullToRefreshView.headerRefreshing();
                break;

            default:
                break;
        }
    }
}
