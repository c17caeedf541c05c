/*
 * Shows a map of nearby drivers. On each resume it asks for network-based location updates. Every
 * fix re-centres the camera and sends the position, with the stored user id, to the luck query.
 * The reply becomes a list of DriverInfo; each driver not marked off-ride gets a marker titled
 * with its user id, is stored in map under that id and is counted for the banner. After the reply
 * a marker is added for the fix itself. Tapping a marker looks up its DriverInfo by title and
 * opens LuckDriverDetail. onDestroy stops updates and releases the location proxy.
 */
package com.brimetec.tchd.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.DriverInfo;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试手气
 *
 */
public class HomeLuckActivity extends BaseActivity implements AMap.OnCameraChangeListener, AMapLocationListener, AMap.OnMarkerClickListener{
	
	@ViewInject(R.id.luckMapView)
	private MapView mapView;
	@ViewInject(R.id.driver_number)
	private TextView driver_number;
	private AMap aMap;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Driver details keyed by user id, the same string used as each marker's title, so
	 * onMarkerClick can map a marker back to its driver; the shown code only adds entries, and
	 * clearing the map does not empty it.
	 */
	private Map<String, DriverInfo> map = new HashMap<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_luck);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		hideTitleBar();
		setTitleText("顺风车");
		initData();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		// Alpha 150 out of 255 makes the banner background partly transparent.
		driver_number.getBackground().setAlpha(150);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Asks for "lbs" fixes with a 15 m distance and turns GPS off; this runs on each resume,
		// and the listener is removed only in stopLocation.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}
	
	/**
	 * 查询试手气 
	 * @param lat
	 * @param lon
	 */
	private void post(String lat, String lon, final LatLng latLng){
		// Markers are cleared before the request and again when a success reply arrives, so
		// overlays added in between are dropped as well.
		aMap.clear();
		showProgress(HomeLuckActivity.this);
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		OwnerServer.getInstance(this).luck(userId, lat, lon, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("试手气", responseInfo.result);
				// On a failed result no driver markers are drawn and the banner is unchanged, but
				// the own-position marker below is still added.
				if(isSuccess(responseInfo.result)){
					/**清除之前异步请求之前的覆盖物*/
					if(aMap != null){ 
						aMap.clear();
					}
					JSONObject object = JSON.parseObject(responseInfo.result);
					JSONArray array = object.getJSONArray("data");
					String jsonArray = array.toString();
					List<DriverInfo> list = JSON.parseArray(jsonArray, DriverInfo.class);
					int number = 0;
					for(int i=0; i<list.size(); i++){
						// Drivers whose is_ride equals Config.DRIVER_OFF_RIDE get no marker and
						// are not counted.
						if(list.get(i).getIs_ride() != Config.DRIVER_OFF_RIDE){
							number ++;
							String lat = list.get(i).getLat();
							String lon = list.get(i).getLon();
							addMarker(lat, lon, list.get(i));
						}
					}
					// The banner is shown only when at least one driver was counted; nothing here
					// hides it again, so a later reply with no drivers leaves the earlier text in
					// place.
					if(list.size()>0 && number != 0){
						driver_number.setText("附近大约有"+number+"位司机");
						driver_number.setVisibility(View.VISIBLE);
					}
				}
				// The own-position marker uses the LatLng passed into post, which is the fix that
				// started this query.
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
				MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
				aMap.addMarker(option);
				dismissTheProgress();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toastMsg(msg);
				dismissTheProgress();
			}
		});
	}
	
	/**
	 * 添加气球
	 * @param lat
	 * @param lng
	 */
	private void addMarker(String lat, String lng, DriverInfo driverInfo){
		// Double.valueOf throws NumberFormatException for a non-numeric lat or lon from the
		// server, and NullPointerException for a null one.
		LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		BitmapDescriptor iconMarker = BitmapDescriptorFactory.fromResource(R.drawable.shunfengche);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(iconMarker);
		// The title holds the driver's user id as the key into map, not display text, and
		// hideInfoWindow keeps its window from showing.
		option.title(driverInfo.getUser_id());
		aMap.addMarker(option).hideInfoWindow();
		map.put(driverInfo.getUser_id(), driverInfo);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		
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
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only fixes with error code 0 are used, and each one sends a new query, so the markers
		// refresh as often as fixes arrive.
		if(aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0){
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();
			LatLng latLng = new LatLng(geoLat, geoLng);
			post(geoLat+"", geoLng+"", latLng);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
			aMap.animateCamera(cameraUpdate);
			// The zoom of 16 here replaces the 15 set in initData.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map view is destroyed; stopLocation then nulls
		// the proxy, so a second call does nothing.
		stopLocation();
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation(){
		if(mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The driver is looked up by marker title and passed with flag 2; returning false leaves
		// the map's default marker-click handling in place after the detail screen is started.
		marker.hideInfoWindow();
		Bundle bundle = new Bundle();
		bundle.putSerializable("driverInfo", map.get(marker.getTitle()));
		bundle.putInt("flag", 2);
		startActivity(this, LuckDriverDetail.class, bundle);
		return false;
	}
	
}
