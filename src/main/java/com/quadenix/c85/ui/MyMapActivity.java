/*
 * Shows the current shop on a Baidu map and plans walking, driving or transit routes from the
 * user's position to it. bMapStart sets up the app-wide map manager, the location listener and the
 * route searcher. onResume loads the shop whose id is CommonConfig.NOW_SHOPID from the local
 * database and marks it. Each location fix is reverse-geocoded to fill in the city and the
 * address, and the bottom buttons send that city, with start and end nodes, to MKSearch. Results
 * return through the inner search listener: walking and driving replace the map's overlays with
 * one route, while transit plans fill a popup list whose chosen row draws that plan.
 */
package com.quadenix.c85.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.quadenix.c85.R;
import com.quadenix.c85.adapter.MapPopwindowAdapter;
import com.quadenix.c85.bean.BusScheme;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.manager.AppContext;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.widget.MyItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The map manager is shared through AppContext, so this activity stops its updates in onPause and
 * unregisters its own location listener in onDestroy.
 */
public class MyMapActivity extends MapActivity implements View.OnClickListener {
	MapView mapView; // 地图view
	AppContext myApp;
	MyLocationOverlay myLocationOverlay;
	MKSearch mMKSearch; // 查询
	RelativeLayout layoutshop;
	/**
	 * Registered once in bMapStart on the shared location manager and removed again in onDestroy.
	 */
	MyLocationListener mLocationListener;
	MyMKSearchListener mMKSearchListener;
	// 地图初始比例
	private int MinZoom = 15;
	/**
	 * Holds the last reverse-geocoded address as district, street and number; the same builder is
	 * cleared and refilled rather than replaced.
	 */
	private StringBuilder adress = new StringBuilder();
	// 将经纬度，和地址传给百度去计算地址获得这两个对象
	private MKPlanNode startNode, enNode;

	/**
	 * Set in onResume from the first matching database row; while it is null, getGeoPoint returns
	 * null.
	 */
	private ShopInfo shopinfo;

	private TextView shopname;

	private PopupWindow popupWindow;

	/**
	 * Header height in pixels, read once after the first layout; it stays 0 until then, which
	 * would put the popup at y 10.
	 */
	private int yPos;

	private Tools tool = Tools.getInstance();

	/**
	 * Latest location fix, null until the listener gets its first non-null location; onClick uses
	 * a fixed fallback point while it is null.
	 */
	Location mlocation;

	/**
	 * City from the last successful reverse geocode, passed to the route searches; null before any
	 * result arrives.
	 */
	String myCity;

	private EditText edt_map_head;

	/**
	 * The view last clicked, used by showWindow as the anchor for the transit popup.
	 */
	private View parentView;

	private ListView popListView;

	/**
	 * Plans from the latest transit result; popup row positions index straight into this list.
	 */
	private List<BusScheme> lineList;

	/**
	 * Kept so onResume can remove the previous shop marker before adding a new one.
	 */
	private MyItemizedOverlay myItemizedOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.map);
		bMapStart();
		initCompenent();
	}

	private void initCompenent() {
		final View headView = findViewById(R.id.map_head);
		edt_map_head = (EditText) headView.findViewById(R.id.edt_map_head);
		edt_map_head.setOnClickListener(this);
		// The header's height is only known after layout, so a one-shot global layout listener
		// reads it; it removes itself on the first call, so later relayouts leave yPos unchanged.
		ViewTreeObserver vto2 = headView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				System.out.println(headView.getHeight() + " ======= "
						+ headView.getWidth());
				yPos = headView.getHeight();
			}
		});

		View view = findViewById(R.id.map_bottom);
		ImageButton btn_drive = (ImageButton) view.findViewById(R.id.btn_drive);
		ImageButton btn_bus = (ImageButton) view.findViewById(R.id.btn_bus);
		ImageButton btn_walk = (ImageButton) view.findViewById(R.id.btn_work);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated once and handed to MyItemizedOverlay as the marker's layout, with shopname
		// inside it showing the shop's name.
		layoutshop = (RelativeLayout) inflater.inflate(
				R.layout.map_shopname, null);
		shopname = (TextView) layoutshop.findViewById(R.id.map_shopname);
		btn_bus.setOnClickListener(this);
		btn_drive.setOnClickListener(this);
		btn_walk.setOnClickListener(this);
	}

	/**
	 * 初始化 地图
	 */
	private void bMapStart() {
		// The BMapManager lives on the application, so it is created and initialised only on the
		// first run; later activity instances reuse it.
		myApp = (AppContext) getApplication();
		if (myApp.mBMapMan == null) {
			myApp.mBMapMan = new BMapManager(getApplication());
			// 初始化BMapManager
			myApp.mBMapMan.init(myApp.myKey,
					myApp.MyGeneralListener());
		}

		// initMapActivity gets the shared manager before the MapView is looked up and configured
		// below.
		super.initMapActivity(myApp.mBMapMan);
		// 注册定位监听
		if (mLocationListener == null) {
			// The null check keeps repeat calls from registering a second listener; providers 0
			// and 1 are enabled before updates are requested.
			mLocationListener = new MyLocationListener();
			myApp.mBMapMan.getLocationManager().enableProvider(0);
			myApp.mBMapMan.getLocationManager().enableProvider(1);
			myApp.mBMapMan.getLocationManager().requestLocationUpdates(
					mLocationListener);
		}

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(MinZoom);
		// 拿到缩放控件，为自定义控件做准备
		ZoomControls zoomControls = (ZoomControls) mapView.getChildAt(2);
		// 删除原有的控件
		mapView.removeViewAt(1);
		// zoomControls was taken from index 2 before index 1 was removed, because removal shifts
		// later children down and would change what index 2 returns; the kept controls are then
		// restyled vertically with custom selectors.
		zoomControls.setOrientation(LinearLayout.VERTICAL);
		zoomControls.setPadding(0, 0, 0, 80);
		((ImageView) zoomControls.getChildAt(0))
				.setImageResource(R.drawable.map_zoomin_selector);
		((ImageView) zoomControls.getChildAt(0))
				.setBackgroundResource(R.drawable.map_zoom_bg_selector);
		((ImageView) zoomControls.getChildAt(0)).setPadding(2, 0, 0, 0);
		((ImageView) zoomControls.getChildAt(1))
				.setImageResource(R.drawable.map_zoomout_selector);
		((ImageView) zoomControls.getChildAt(1))
				.setBackgroundResource(R.drawable.map_zoom_bg_selector);
		((ImageView) zoomControls.getChildAt(1)).setPadding(2, 0, 0, 0);

		mapView.setDrawOverlayWhenZooming(true);
		// 添加定位图层
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		mMKSearch = new MKSearch();
		mMKSearchListener = new MyMKSearchListener();
		// The transit policy is set on the searcher before init, so every transitSearch from
		// onClick uses it.
		mMKSearch.setTransitPolicy(3);
		// Results of every query made through mMKSearch arrive on mMKSearchListener.
		mMKSearch.init(myApp.mBMapMan, mMKSearchListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		myApp = (AppContext) getApplication();
		// Location updates for the overlay, its location and compass, and the manager's start pair
		// with removeUpdates, the disable calls and stop in onPause.
		myApp.mBMapMan.getLocationManager().requestLocationUpdates(
				myLocationOverlay);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		myApp.mBMapMan.start();

		// The where clause is built by string concatenation with the current shop id, and only the
		// first match is used; an empty list leaves the earlier shopinfo and marker in place.
		List<ShopInfo> list = myApp.finalDb.findAllByWhere(ShopInfo.class,
				"shopid ='" + CommonConfig.NOW_SHOPID + "'");
		if (list.size() > 0) {
			shopinfo = list.get(0);
			edt_map_head.setText(shopinfo.getMingcheng());
			shopname.setText(shopinfo.getMingcheng());
			// 这里可以增加一个layoutItem 来指定 该覆盖物中的内容
			// The marker of the previous resume is replaced, so only the current shop's shows.
			mapView.getOverlays().remove(myItemizedOverlay);
			myItemizedOverlay = new MyItemizedOverlay(
					getResources().getDrawable(R.drawable.ic_business), this,
					mapView, layoutshop);
			// getGeoPoint parses the stored coordinates again on each of its three calls here.
			OverlayItem myItem = new OverlayItem(getGeoPoint(), "", "");
			myItemizedOverlay.addLayoutItem(myItem);
			mapView.getOverlays().add(myItemizedOverlay);
			// setCenter moves the map at once, then animateTo runs an animated move to the same
			// point.
			mapView.getController().setCenter(getGeoPoint());
			mapView.getController().animateTo(getGeoPoint());
		}
	}

	@Override
	protected void onPause() {
		myApp = (AppContext) getApplication();
		// Undoes onResume: overlay updates are removed and location and compass disabled before
		// the shared manager is stopped, and super runs last.
		myApp.mBMapMan.getLocationManager().removeUpdates(myLocationOverlay);

		// 取消定位图层绑定
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		myApp.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location listener registered in bMapStart is on the app-wide manager.
		myApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Stored so that a later transit result has an anchor view for its popup; a click on the
		// edit text sets it too.
		parentView = v;
		startNode = new MKPlanNode();
		if (mlocation != null) {
			// Degrees become integer microdegrees: 26.5 * 1E6 = 26500000, with any fraction
			// dropped by the int cast.
			startNode.pt = new GeoPoint(
					(int) (mlocation.getLatitude() * 1E6),
					(int) (mlocation.getLongitude() * 1E6));
		} else {
			startNode.pt = new GeoPoint(26091054, 119305788);
		}
		// 这里应该能拿到店的经纬度
		enNode = new MKPlanNode();
		// The end node is the shop's point, or null if no shop has been loaded yet.
		enNode.pt = getGeoPoint();
		// Walking and driving pass myCity as both start and end city, while transit takes one
		// city; the results come back asynchronously in MyMKSearchListener.
		switch (v.getId()) {
		case R.id.btn_work:
			mMKSearch.walkingSearch(myCity, startNode, myCity, enNode);
			break;
		case R.id.btn_drive:
			mMKSearch.drivingSearch(myCity, startNode, myCity, enNode);
			break;
		case R.id.btn_bus:
			mMKSearch.transitSearch(myCity, startNode, enNode);
			break;
		case R.id.edt_map_head:
			Intent intent = new Intent(this, ChainShopChange.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义的 获得店所在的经纬度
	 * 
	 * @return
	 */
	private GeoPoint getGeoPoint() {
		// Returns null without a shop and the fallback point when either coordinate is empty;
		// otherwise Double.valueOf parses the strings, throwing NumberFormatException on
		// non-numeric text, and e.g. "119.3" becomes 119300000.
		GeoPoint pt = null;
		if (shopinfo != null) {
			if (TextUtils.isEmpty(shopinfo.getLatitude())
					|| TextUtils.isEmpty(shopinfo.getLongitude())) {
				pt = new GeoPoint(26091054, 119305788);
			} else {
				double latitude = Double.valueOf(shopinfo.getLatitude());
				double longitude = Double.valueOf(shopinfo.getLongitude());
				pt = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
			}
		}
		return pt;
	}

	/**
	 * 自定义的定位实现
	 * 
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Every callback starts a reverse geocode, of the fix or, when the location is null,
			// of the fallback point; a null location leaves mlocation at the previous fix.
			GeoPoint gp;
			if (location != null) {
				mlocation = location;// 将location对象成全局变量
				Log.d("mlocation", "mlocation：" + mlocation);
				gp = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
			} else {
				gp = new GeoPoint(26091054, 119305788);
			}
			// 反向地理编码，结果在 onGetAddrResult 中处理
			mMKSearch.reverseGeocode(gp);

		}

	}

	/**
	 * 自定义的查询监听实现
	 * 
	 */
	private class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// On failure only a toast is shown; myCity and adress keep their earlier values.
			if (iError != 0 || result == null) {
				Toast.makeText(MyMapActivity.this, "获取地理信息失败", Toast.LENGTH_LONG)
						.show();
			} else {
				myCity = result.addressComponents.city;
				if (TextUtils.isEmpty(adress.toString())) {
					// 这里将 address 对象转换成可读性的 字符串
					adress.append(result.addressComponents.district)// 获得区
							.append(result.addressComponents.street) // 获得街道
							.append(result.addressComponents.streetNumber);// 获得门牌号
				} else {
					// A later result replaces the earlier address.
					adress.delete(0, adress.length())
							.append(result.addressComponents.district)
							.append(result.addressComponents.street)
							.append(result.addressComponents.streetNumber);
				}
			}
			// Runs on both branches, so after a failure it shows the last good address, or empty
			// text before any has arrived.
			tool.showTextToast(MyMapActivity.this, adress.toString());
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int error) {
			if (error != 0 || res == null
					|| ((res != null) && res.getPlan(0) == null)) {
				Toast.makeText(MyMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			} else {

				RouteOverlay routeOverlay = new RouteOverlay(
						MyMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// Clearing removes every overlay, so the location layer and the shop marker
				// disappear along with any earlier route.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate(); // 使其生效
				mapView.getController().animateTo(res.getStart().pt);
				return;
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
			// A nonzero error, a null result or a missing first plan ends in a toast without
			// touching the map or lineList.
			if (iError != 0 || result == null
					|| ((result != null) && result.getPlan(0) == null)) {
				Toast.makeText(MyMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 公交方案数
				Log.d("map", "公交换乘方案数：" + result.getNumPlan());
				// Builds one BusScheme per plan. BusScheme adds up the walk distances and the line
				// names of the plan.
				lineList = new ArrayList<BusScheme>();
				// Plans are added in order, so with 2 plans row 0 of the popup is plan 0 and row 1
				// is plan 1.
				for (int i = 0; i < result.getNumPlan(); i++) {
					BusScheme busScheme = new BusScheme();
					MKTransitRoutePlan transitRoutePlan = result.getPlan(i);
					int num = transitRoutePlan.getNumLines();
					// Each route of the plan is passed to setWalkdistance in turn.
					for (int n = 0; n < transitRoutePlan.getNumRoute(); n++) {
						MKRoute route = transitRoutePlan.getRoute(n);
						int distance = route.getDistance();
						busScheme.setWalkdistance(distance);
					}
					for (int j = 0; j < num; j++) {
						MKLine line = transitRoutePlan.getLine(j);
						MKPoiInfo startpoint = line.getGetOnStop();
						MKPoiInfo endpoint = line.getGetOffStop();
						String lineName = line.getTitle();
						String start = startpoint.name;
						String end = endpoint.name;

						// The start stop comes from the first line, the end stop from the last one.
						if (j == 0) {
							busScheme.setStartPointName(start);
							busScheme.setEndPointName(end);
						} else if (j == (num - 1)) {
							busScheme.setEndPointName(end);
						}
						busScheme.setLineName(lineName);
					}
					// The whole plan is kept so that a chosen row can be drawn with
					// TransitOverlay.
					busScheme.setRoutePlan(transitRoutePlan);
					busScheme.setDistance(String.valueOf(transitRoutePlan
							.getDistance()));
					lineList.add(busScheme);
				}
				// lineList is replaced on each result before showWindow, so item clicks index the
				// newest plans.
				showWindow(parentView, lineList);
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int iError) {
			// Taken together the tests come down to a nonzero error, a null result or a null first
			// plan; any of them toasts and returns.
			if (iError != 0
					|| (res != null && res.getPlan(0) == null)
					|| res == null
					|| ((res != null) && res.getPlan(0) == null)
					&& res.getNumPlan() != 0) {
				Toast.makeText(MyMapActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				RouteOverlay routeOverlay = new RouteOverlay(
						MyMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// As with driving, every overlay is cleared before the walking route is added.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate(); // 使其生效
				mapView.getController().animateTo(res.getStart().pt);
				return;
			}
		}

	}

	/**
	 * Popup and list are built on the first call only; later calls show the same popup
	 * again, with the newest plans. Height is the display height minus twice (yPos + 10): a 1280 display with yPos 96
	 * gives 1280 - 212 = 1068. It is placed at y = yPos + 10, just under the header.
	 */
	public void showWindow(View parent, List<BusScheme> list) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.map_line_list, null);
			popListView = (ListView) view
					.findViewById(R.id.bus_line_lv);
			// Alpha 150 of 255 leaves the list background partly see-through.
			popListView.getBackground().setAlpha(150);
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, wm
					.getDefaultDisplay().getHeight()
					- (yPos + 10) * 2);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.update();
			popupWindow.setTouchable(true);
		}
		// A new adapter is built on every call, so the list shows the plans just passed in.
		MapPopwindowAdapter popAdapter = new MapPopwindowAdapter(
				MyMapActivity.this, list, R.layout.map_listview_item);
		popListView.setAdapter(popAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable for touches outside it to dismiss it;
		// setOutsideTouchable alone does not do that on older platforms.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, yPos + 10);
		MyOnItemClickListener mlistener = new MyOnItemClickListener();
		// The listener reads lineList, which holds the same plans as the list passed to the
		// adapter here.
		popListView.setOnItemClickListener(mlistener);
	}

	private class MyOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (popupWindow != null) {
				// The popup is dismissed before the chosen plan replaces every overlay and the map
				// animates to the plan's start.
				popupWindow.dismiss();
			}
			TransitOverlay transitOverlay = new TransitOverlay(
					MyMapActivity.this, mapView);
			// position indexes lineList directly, which matches because the adapter was built from
			// that same list.
			transitOverlay.setData(lineList.get(position).getRoutePlan());
			mapView.getOverlays().clear();
			mapView.getOverlays().add(transitOverlay);
			mapView.invalidate(); // 使其生效
			mapView.getController().animateTo(
					lineList.get(position).getRoutePlan().getStart());
		}
	}
}
