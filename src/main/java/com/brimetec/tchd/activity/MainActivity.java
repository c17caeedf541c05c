/*
 * Hosts the app's bottom tabs and, for drivers, reports the device position to the server.
 * initData builds the tabs from the stored user type: owners get five tabs and drivers four
 * without the ride-share tab, so every later tab index depends on that type. For drivers,
 * initLocation starts network-only fixes every 60 seconds. onLocationChanged(AMapLocation) caches
 * each good fix in fields and preferences. A single-thread scheduler runs UploadLatLngTask every
 * 60 seconds to send the cached values through DriverServer. onPause stops the fixes and onResume
 * restarts them, while the scheduler keeps running until onDestroy shuts it down.
 */
package com.brimetec.tchd.activity;

import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.DebugUtil;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.util.UpdateRemind;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends TabActivity implements AMapLocationListener {
	/**
	 * Tags for the tab specs; both identities reuse TAB_ORDER for their first tab, each with
	 * different content.
	 */
	public static final String TAB_ORDER   = "order";
	public static final String TAB_SFC     = "sfc";
	public static final String TAB_RECORD  = "record";
	public static final String TAB_SWITCH  = "switch";
	public static final String TAB_MORE    = "more";
	protected TabHost host;
	private View tabWidgetView;
	/**
	 * Created by startUploadLatLng and shut down only in onDestroy, so uploads continue across
	 * pause and resume.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		initData();
		UpdateRemind remind = new UpdateRemind(this);
		remind.checkForUpdates(1);
		// Only drivers get location updates and uploads; owners never create the proxy or the
		// scheduler.
		int userType = SharepreferenceUtil.newInstance(this).getCurUserType();
		if(userType == Config.IDENTITY_DRIVER){
			initLocation();
		}
	}

	private void initData() {
		host = getTabHost();
		// Read once here; the tab count and every index below follow from it, and the tabs are not
		// rebuilt if it changes while this activity lives.
		final int currentIdentity = SharepreferenceUtil.newInstance(this).getCurUserType();
		TabHost.TabSpec spec = null;
		DebugUtil.logMsg("currentIdentity", currentIdentity);
		if (currentIdentity == Config.IDENTITY_OWNER) {
			spec = host.newTabSpec(TAB_ORDER).setIndicator(createTabIndicator("下单")).setContent(new Intent(this, OrderActivity.class));
		} else if (currentIdentity == Config.IDENTITY_DRIVER) {
			spec = host.newTabSpec(TAB_ORDER).setIndicator(createTabIndicator("接单")).setContent(new Intent(this, TakeOrderActivity.class));
		}
		host.addTab(spec);
		// Only owners get the ride-share tab, which shifts the record, switch and more tabs one
		// index to the right compared with drivers.
		if (currentIdentity == Config.IDENTITY_OWNER) {
			spec = host.newTabSpec(TAB_SFC).setIndicator(createTabIndicator("顺风车")).setContent(new Intent(MainActivity.this, HomeLuckActivity.class));
			host.addTab(spec);
		}
		spec = host.newTabSpec(TAB_RECORD).setIndicator(createTabIndicator("记录")).setContent(new Intent(MainActivity.this, RecordActivity.class));
		host.addTab(spec);
		spec = host.newTabSpec(TAB_SWITCH).setIndicator(createTabIndicator("切换身份")).setContent(new Intent(MainActivity.this, RecordActivity.class));
		host.addTab(spec);
		spec = host.newTabSpec(TAB_MORE).setIndicator(createTabIndicator("更多")).setContent(new Intent(MainActivity.this, MoreActivity.class));
		host.addTab(spec);
		host.setCurrentTab(0);

		Resources res = getResources();
		getTabWidgetView().setBackgroundResource(R.color.white);
		// Each indicator gets a top icon and a text colour selector; tab 0 is the order tab for
		// both identities.
		TextView txtTab = (TextView) getTabWidget().getChildTabViewAt(0).findViewById(R.id.home_item);
		txtTab.setTextColor(res.getColorStateList(R.color.home_text_selector));
		txtTab.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.order_selector), null, null);
		if (currentIdentity == Config.IDENTITY_OWNER) {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(1).findViewById(R.id.home_item);
			txtTab.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.sfc_selector), null, null);
			txtTab.setTextColor(res.getColorStateList(R.color.home_text_selector));
		}

		// Record tab: index 2 for owners (order, ride-share, record) and index 1 for drivers
		// (order, record).
		if (currentIdentity == Config.IDENTITY_OWNER) {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(2).findViewById(R.id.home_item);
		} else {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(1).findViewById(R.id.home_item);
		}
		txtTab.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.record_selector), null, null);
		txtTab.setTextColor(res.getColorStateList(R.color.home_text_selector));

		// Switch-identity tab: index 3 for owners and index 2 for drivers.
		if (currentIdentity == Config.IDENTITY_OWNER) {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(3).findViewById(R.id.home_item);
		} else {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(2).findViewById(R.id.home_item);
		}
		txtTab.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.switth_selector), null, null);
		txtTab.setTextColor(res.getColorStateList(R.color.home_text_selector));
		// The label's own click listener opens IdentityActivity when it is tapped.
		txtTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, IdentityActivity.class));
			}
		});

		// More tab: index 4 for owners and index 3 for drivers, the last tab in both cases.
		if (currentIdentity == Config.IDENTITY_OWNER) {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(4).findViewById(R.id.home_item);
		} else {
			txtTab = (TextView) getTabWidget().getChildTabViewAt(3).findViewById(R.id.home_item);
		}
		txtTab.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.more_selector), null, null);
		txtTab.setTextColor(res.getColorStateList(R.color.home_text_selector));
		SharepreferenceUtil.newInstance(this).getGPS();
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled, so a device with only
	 * network location still counts as on.
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}
		return false;
	}

	// 强制帮用户打开GPS
	public static final void openGPS(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			// A cancelled PendingIntent is only logged, and the caller gets no result telling it
			// whether the broadcast went out.
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the tab strip on first use and returns the cached view on later calls.
	 */
	public View getTabWidgetView() {
		if (tabWidgetView == null) {
			tabWidgetView = findViewById(android.R.id.tabs);
		}
		return tabWidgetView;
	}

	/**
	 * Inflates a fresh indicator for each tab; initData later finds its home_item TextView again
	 * to set the icon and colours.
	 */
	private View createTabIndicator(String label) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View tabViewCache = inflater.inflate(R.layout.item_home_navigation, null);
		TextView item = (TextView) tabViewCache.findViewById(R.id.home_item);
		item.setText(label);

		return tabViewCache;
	}
	
	
	/**
	 * Latest fix as strings, written by onLocationChanged and read by UploadLatLngTask on the
	 * scheduler thread; null until the first successful fix.
	 */
	private String latitude;
	private String longitude;
	
	/**
	 * Runs every 60 seconds. It skips the upload until a fix has arrived, and also when the stored
	 * user type is no longer driver, since that can change while the scheduler keeps running.
	 */
	class UploadLatLngTask implements Runnable {
		@Override
		public void run() {
			if(latitude != null && longitude != null && !"".equals(latitude) && !"".equals(longitude)){
				int userType = SharepreferenceUtil.newInstance(MainActivity.this).getCurUserType();
				if(userType == Config.IDENTITY_DRIVER){//司机
					updateLatLng();
				}
			}
		}
	}
	
	/**
	 * Sends the cached coordinates with the stored user id. A failure is ignored, and the next run
	 * 60 seconds later tries again with whatever values are current then.
	 */
	private void updateLatLng(){
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){
			DriverServer driverServer = DriverServer.getInstance(this);
			driverServer.saveDriverPlace(userId, latitude, longitude, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("log", "更新司机经纬度 = "+arg0.result);
				}
			});
		}
	}
	
	private LocationManagerProxy mLocationManagerProxy;
	
	private void initLocation() {
		//初始化定位，只采用网络定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		//每60秒请求一次定位
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
		
		// initLocation also runs from onResume, and startUploadLatLng's guard keeps that from
		// creating a second scheduler.
		int userType = SharepreferenceUtil.newInstance(this).getCurUserType();
		if(userType == Config.IDENTITY_DRIVER){//司机
			startUploadLatLng();
		}
	}
	
	private void startUploadLatLng() {
		// Repeated calls, such as onCreate followed by each onResume after a pause, leave a single
		// running schedule; a new executor is only made after shutdown. The first run comes 1
		// second after start, then every 60 seconds.
		if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new UploadLatLngTask(), 1, 60, TimeUnit.SECONDS);
		}
	}
	/**
	 * The plain Android location callbacks belong to the listener interface but do nothing; fixes
	 * are handled only in the AMapLocation overload below.
	 */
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
		// Only fixes with error code 0 are kept; a failed fix leaves the previous coordinates in
		// place, so uploads keep sending the last good position.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			latitude = String.valueOf(amapLocation.getLatitude());
			longitude = String.valueOf(amapLocation.getLongitude());
			Log.i("log", "location = "+latitude+","+longitude);
			// Also stored in preferences, where the values outlive this activity.
			SharepreferenceUtil.newInstance(this).saveLatitude(latitude);
			SharepreferenceUtil.newInstance(this).saveLongitude(longitude);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume asks for fixes again; while paused, uploads carry the last received coordinates.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate the proxy already exists, so this only restarts fixes after onPause has
		// cleared it, and only for drivers.
		if (mLocationManagerProxy == null && SharepreferenceUtil.newInstance(this).getCurUserType() == Config.IDENTITY_DRIVER) {
			initLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the order held by the application object when the tab host is destroyed.
		TruckApplication.getInstance().orderInfo = null;
		// shutdown stops future runs but lets a run already in progress finish.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
		super.onDestroy();
	}
}
