/*
 * Lets the user pick an address from AMap input tips. Each edit of the search box clears the
 * result list and requests tips for the trimmed text within the current city. onGetInputtips fills
 * the list with the tips that have a district, then posts a message on mHandler; handMessage shows
 * the list or reports that nothing was found. The first usable network location fix is saved to
 * preferences and reverse geocoded, which replaces the default city with the located city code.
 * Tapping a row returns district plus name as the "addr" result.
 */
package com.brimetec.tchd.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.SearchAdapter;
import com.brimetec.tchd.domin.SearchInfo;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址
 */
public class SearchAddress extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, GeocodeSearch.OnGeocodeSearchListener,
		Inputtips.InputtipsListener, AMapLocationListener {
	@ViewInject(R.id.search_addr_list)
	private ListView listView;
	@ViewInject(R.id.search_addr_edit)
	private EditText search_addr_edit;
	/**
	 * Shared between the tips callback, which appends to it, and onTextChanged, which clears it.
	 */
	private List<SearchInfo> list = new ArrayList<SearchInfo>();
	private SearchAdapter adapter = null;
	private Inputtips inputTips = null;
	private GeocodeSearch geocodeSearch = null;
	/**
	 * Starts as a city name and is replaced by the city code once reverse geocoding returns an
	 * address; whichever value is held is passed to requestInputtips.
	 */
	private String city = "重庆市";
	private String latitude = null; // 纬度
	private String longitude = null; // 经度
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * True until the first usable fix; it stops later updates from saving and geocoding again.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setTitleText("地址搜索");
		adapter = new SearchAdapter(SearchAddress.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		search_addr_edit.addTextChangedListener(this);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		startLocation();
	}

	private void startLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Network ("lbs") updates with a 60*1000 ms (60 s) interval and a 15 m distance, with GPS
		// switched off on the next line.
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Earlier results are dropped on every edit before the new request, and a fresh Inputtips
		// object is made each time.
		list.clear();
		String newText = s.toString().trim();
		inputTips = new Inputtips(this, this);
		try {
			inputTips.requestInputtips(newText, city);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchInfo info = (SearchInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		// The result string is the district followed directly by the tip name, with no separator
		// between them.
		intent.putExtra("addr", info.getDistrict()+info.getAddress());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int rCode) {
		if (arg0 != null && arg0.getRegeocodeAddress() != null) {
			// Only a non-null address replaces city; rCode is not checked.
			city = arg0.getRegeocodeAddress().getCityCode();
			logMsg("city", city);
		}
	}

	@Override
	public void handMessage(Message msg) {
		logMsg("list.size", list.size());
		// Empty when no returned tip had a district.
		if (list.isEmpty()) {
			toastMsg("没有相关信息");
		} else {
			adapter.updateData(list);
		}
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Only rCode 0 is handled; otherwise the list stays cleared and no message is posted.
		if (rCode == 0) {
			for (int i = 0; i < tipList.size(); i++) {
				// Tips without a district are skipped, so they never reach the list or the
				// returned address.
				if (tipList.get(i).getDistrict() == null
						|| TextUtils.isEmpty(tipList.get(i).getDistrict())) {
					continue;
				}
				SearchInfo info = new SearchInfo();
				info.setAddress(tipList.get(i).getName());
				info.setDistrict(tipList.get(i).getDistrict());
				list.add(info);
			}
			mHandler.obtainMessage().sendToTarget();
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
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			if (isFirst) {
				isFirst = false;
				latitude = String.valueOf(amapLocation.getLatitude());
				longitude = String.valueOf(amapLocation.getLongitude());
				Log.i("log", "location = " + latitude + "," + longitude);
				SharepreferenceUtil.newInstance(SearchAddress.this).saveLatitude(latitude);
				SharepreferenceUtil.newInstance(SearchAddress.this).saveLongitude(longitude);
				LatLonPoint latLonPoint = new LatLonPoint(
						amapLocation.getLatitude(), amapLocation.getLongitude());
				// Queries within radius 200 using the "autonavi" coordinate type; the answer
				// arrives in onRegeocodeSearched.
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
						"autonavi");
				geocodeSearch.getFromLocationAsyn(query);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 暂停时停止了定位，还没定位到就重新开始
		if (mLocationManagerProxy == null && isFirst) {
			startLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		// Nulling the proxy lets onResume and onDestroy tell whether it is still live.
		mLocationManagerProxy = null;
	}

	@Override
	protected void onDestroy() {
		if (null != mLocationManagerProxy) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
		super.onDestroy();
	}
}
