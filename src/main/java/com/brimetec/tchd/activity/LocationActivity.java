/*
 * Lets the user pick a point on the map and returns its address text and coordinates to the caller
 * through setResult. The map center is the selection: if the caller passes lat, lng and addr, the
 * camera jumps there and keeps that text; otherwise a single network location fix centers the map
 * and a reverse geocode fills in the address. After that, each finished drag reverse geocodes the
 * new center, and a search result is forward geocoded before the map moves. The fields lat and lng
 * hold the last center set by moveTo or a drag, and confirming returns them together with whatever
 * address is currently shown.
 */
package com.brimetec.tchd.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;

/**
 * 地图选点：flag 1 发货地，2 收货地；已知位置时带 lat、lng、addr
 */
public class LocationActivity extends BaseActivity implements AMap.OnCameraChangeListener,
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	@ViewInject(R.id.mapView)
	private MapView mapView;
	@ViewInject(R.id.curAddr)
	private TextView curAddr;
	private AMap aMap;
	private LocationManagerProxy mLocationManagerProxy;
	private GeocodeSearch geocodeSearch;
	/**
	 * Pairs the startActivityForResult call for the search screen with the check in
	 * onActivityResult.
	 */
	private final int REQUEST_CODE_SEARCH = 901;
	/** 地图中心的经纬度 */
	private double lat;
	private double lng;
	/** 搜索选中的地址 */
	private String searchAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// The MapView gets onCreate before getMap is called; its other lifecycle calls are
		// forwarded in onResume, onPause and onDestroy.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		initData();
	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		// If there are no extras or no flag, the value defaults to 1 (origin); any value other
		// than 1 is treated as the destination.
		int flag = extras != null ? extras.getInt("flag", 1) : 1;
		setTitleText(flag == 1 ? "选择发货地" : "选择收货地");
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		// The zoom is applied before any move, so the first center is shown at level 16.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		// Only the lat key decides which mode is used.
		if (extras != null && extras.containsKey("lat")) {
			// 已知位置：地图移到该处，名称沿用传入的地址，直到地图被拖动
			curAddr.setText(extras.getString("addr"));
			moveTo(extras.getDouble("lat"), extras.getDouble("lng"), false);
		} else {
			// In this branch the drag listener is attached before locating; in the other branch
			// moveTo attaches it.
			aMap.setOnCameraChangeListener(this);
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// Uses the network ("lbs") provider; fixes arrive in onLocationChanged(AMapLocation),
			// which stops updates after the first good fix.
			mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
			// GPS is turned off, so only the network provider supplies the fix.
			mLocationManagerProxy.setGpsEnable(false);
		}
	}

	/**
	 * 地图中心移到该处（不经拖动监听），lookUpAddress 为 true 时逆地理编码出地址
	 */
	private void moveTo(double latitude, double longitude, boolean lookUpAddress) {
		lat = latitude;
		lng = longitude;
		// The listener is removed for this programmatic move, so the move is not handled as a drag
		// that would reverse geocode the point and replace the address text already set for it.
		aMap.setOnCameraChangeListener(null);
		aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		aMap.setOnCameraChangeListener(this);
		if (lookUpAddress) {
			// The query uses a 200 m search radius with AMap ("autonavi") coordinates; the
			// formatted address comes back in onRegeocodeSearched.
			geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lng), 200, "autonavi"));
		}
	}

	@OnClick({ R.id.location_search, R.id.location_ok })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.location_search:
			startActivityForResult(new Intent(this, SearchAddress.class), REQUEST_CODE_SEARCH);
			break;
		case R.id.location_ok:
			// The address returned is whatever text is showing: the passed addr, the searched
			// text, or the last reverse-geocoded address.
			String addr = curAddr.getText().toString();
			// If nothing has been resolved yet, the text is empty and confirming is refused.
			if (TextUtils.isEmpty(addr)) {
				toastMsg("请选择地址");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("addr", addr);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 搜索结果只有地址，先地理编码再移动地图
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
			// The typed address is kept because onGeocodeSearched displays this text rather than a
			// geocoder address.
			searchAddr = data.getExtras().getString("addr");
			// The coordinates arrive in onGeocodeSearched, which moves the map there.
			geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(searchAddr, null));
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// When a drag ends, the new center becomes the selection; the address text changes only
		// when the reverse geocode returns.
		lat = position.target.latitude;
		lng = position.target.longitude;
		geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lng), 200, "autonavi"));
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		try {
			// Only the first match is used; a null result or an empty list throws here and falls
			// through to the "address does not exist" toast.
			GeocodeAddress addr = result.getGeocodeAddressList().get(0);
			curAddr.setText(searchAddr);
			moveTo(addr.getLatLonPoint().getLatitude(), addr.getLatLonPoint().getLongitude(), false);
		} catch (Exception e) {
			toastMsg("该地址不存在");
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// On a null result, or a result with no address, the previous address text stays.
		if (result != null && result.getRegeocodeAddress() != null) {
			curAddr.setText(result.getRegeocodeAddress().getFormatAddress());
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 is the success case; failed fixes are ignored and location keeps
		// running.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位一次即可
			stopLocation();
			// true here, because an automatic fix has no address yet.
			moveTo(amapLocation.getLatitude(), amapLocation.getLongitude(), true);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location is stopped before the map is destroyed; if the first fix already stopped it,
		// the field is null and stopLocation does nothing.
		stopLocation();
		mapView.onDestroy();
		super.onDestroy();
	}

	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		// Clearing the field makes any later call skip removeUpdates and destroy.
		mLocationManagerProxy = null;
	}
}
