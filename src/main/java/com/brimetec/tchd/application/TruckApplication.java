/*
 * Holds process-wide state: a static instance set in onCreate, a list of tracked activities, a
 * lazily built BitmapUtils, and the current user, order and order detail. The getters create empty
 * objects on demand, so they never return null. setUserInfo turns null into a fresh UserInfo,
 * while setOrderInfo and setOrderDetail ignore null and keep the previous value.
 */
package com.brimetec.tchd.application;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.BitmapUtils;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.domin.UserInfo;

import java.util.LinkedList;
import java.util.List;

public class TruckApplication extends Application {

	public static TruckApplication mInstance = null;
	private List<Activity> activityList = null;
	public BitmapUtils bimapuUtil = null;
	public OrderInfo orderInfo = null;
	public OrderInfo orderDetail = null;
	public UserInfo userInfo = null;
	/**
	 * Starts at 0, which matches neither Config.IDENTITY_OWNER (1) nor IDENTITY_DRIVER (2).
	 */
	public int CURRENT_IDENTITY = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		mInstance = this;
		// The activity list exists only once onCreate has run, and addActivity and removeActivity
		// depend on it.
		activityList = new LinkedList<Activity>();
	}

	public static TruckApplication getInstance() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit() {

		for (Activity activity : activityList) {
			activity.finish();
		}
		// Finishes every tracked activity and then ends the process; exit2 finishes them but
		// leaves both the process and the list as they are.
		System.exit(0);
	}

	public void exit2() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	public synchronized BitmapUtils getBitmapUtils() {

		if (bimapuUtil == null) {

			bimapuUtil = new BitmapUtils(getApplicationContext());
		}

		return bimapuUtil;
	}

	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {

		if (userInfo != null) {
			this.userInfo = userInfo;
		} else {
			this.userInfo = new UserInfo();
		}
	}

	public OrderInfo getOrderInfo() {
		if (orderInfo == null) {
			orderInfo = new OrderInfo();
		}
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {

		if (orderInfo != null) {
			this.orderInfo = orderInfo;
		}
	}

	public OrderInfo getOrderDetail() {
		if (orderDetail == null) {
			orderDetail = new OrderInfo();
		}
		return orderDetail;
	}

	public void setOrderDetail(OrderInfo orderDetail) {

		if (orderDetail != null) {
			this.orderDetail = orderDetail;
		}
	}
}
