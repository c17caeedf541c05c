/*
 * Map screen showing nearby drivers who accept rides. initData sets up the map and starts AMap
 * location updates. Each valid fix sends the position to post() and recenters the camera. The
 * server reply replaces all markers with one per driver whose is_ride is not DRIVER_OFF_RIDE, and
 * each DriverInfo is stored in map under its user id, which is also the marker title. Tapping a
 * marker looks up that title in map and opens LuckDriverDetail with the driver. onPause stops and
 * releases location, and map lifecycle calls are forwarded to the MapView.
 */
package com.brimetec.tchd.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
 */
public class TryLuckActivity extends BaseActivity implements
		AMap.OnCameraChangeListener, AMapLocationListener,AMap.OnMarkerClickListener {

	@ViewInject(R.id.luckMapView)
	private MapView mapView;

	private AMap aMap;
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Keyed by user id, matching each marker's title. Entries are only added or overwritten, so
	 * drivers from earlier responses stay here after aMap.clear() removes their markers.
	 */
	private Map<String, DriverInfo> map = new HashMap<String, DriverInfo>();
	
	@ViewInject(R.id.driver_number)
	private TextView driver_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_luck);
		// Must run before getMap. The later lifecycle methods forward onResume, onPause and
		// onDestroy to the MapView in the same way.
		mapView.onCreate(savedInstanceState); // 重要
		aMap = mapView.getMap();
		setTitleText("试手气");
		initData();
	}

	@Override
	public void initData() {
		// An alpha of 150 out of 255 makes the label background partly transparent.
		driver_number.getBackground().setAlpha(150);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		// 初始化定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks for updates at most every 60 000 ms (60 s) and after at least 15 m of movement; GPS
		// is turned off right after.
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	private void post(String lat, String lon) {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		OwnerServer.getInstance(this).luck(userId, lat, lon,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("试手气", response.result);
						if (isSuccess(response.result)) {
							// Clears old markers first, so each response fully replaces the
							// drivers shown.
							aMap.clear();
							List<DriverInfo> array = JSON.parseArray(JSON
									.parseObject(response.result)
									.getJSONArray("data").toString(),
									DriverInfo.class);
							int number=0;
							for (int i = 0; i < array.size(); i++) {
								// Only drivers accepting rides are counted and drawn. With 5
								// drivers, 2 of them at DRIVER_OFF_RIDE, 3 markers appear and the
								// label reads "附近大约有3位司机".
								if(array.get(i).getIs_ride() != Config.DRIVER_OFF_RIDE){
									number ++ ;
									String lat = array.get(i).getLat();
									String lon = array.get(i).getLon();
									addMarker(lat, lon,array.get(i));
								}
							}
							// When no one qualifies, the label is left as it was: hidden, or still
							// showing an earlier count.
							if(array.size() >0 && number !=0){
								driver_number.setText("附近大约有"+number+"位司机");
								driver_number.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toastMsg(msg);
					}
				});
	}

	private void addMarker(String lat, String lng, DriverInfo driverInfo) {
		// lat and lng must be numeric strings, or Double.valueOf throws.
		LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		BitmapDescriptor sfc = BitmapDescriptorFactory
				.fromResource(R.drawable.shunfengche);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(ll);
		markerOptions.icon(sfc);
		markerOptions.title(driverInfo.getUser_id());
		aMap.addMarker(markerOptions);
		map.put(driverInfo.getUser_id(), driverInfo);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
	}

	/*
	 * 定位获取当前地址
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 marks a valid fix; other fixes are ignored.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 获取经纬度
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			LatLng ll = new LatLng(geoLat, geoLng);
			// The coordinates are passed to the server as strings built by concatenation, for
			// example "31.2" + "".
			post(geoLat + "", geoLng + "");
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(ll);
			aMap.animateCamera(cameraUpdate);
			// Sets zoom level 16 after recentering, overriding the 15 set in initData.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		stopLocation();
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	private void stopLocation() {
		// 停止定位
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			// destory is the library's own method name. Nulling the field afterwards lets a second
			// call pass the null check harmlessly.
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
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
	public boolean onMarkerClick(Marker marker) {
		Bundle bundle = new Bundle();
		// If the title has no entry in map, null is passed as "driverInfo".
		bundle.putSerializable("driverInfo", map.get(marker.getTitle()));
		bundle.putInt("flag", 2);
		startActivity(this, LuckDriverDetail.class, bundle);
		// Returning false lets the map also run its default marker-click handling.
		return false;
	}

}
