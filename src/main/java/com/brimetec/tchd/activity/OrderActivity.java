/*
 * Runs a two-page order form in one container, swapping two fragments and showing the current page
 * on a progress bar, while fetching how many drivers are online. onCreate keeps the instance in a
 * static field, builds both fragments, shows the first and registers itself with the shared
 * TchdCallBack, so fragments can ask for a page change through changePage. The back key does not
 * pop the fragment stack; it calls the application's exit2 instead.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.fragment.OrderFristFragment;
import com.brimetec.tchd.fragment.OrderLastFragment;
import com.brimetec.tchd.http.DriverServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交订单
 */
public class OrderActivity extends BaseActivity implements TchdCallBack.CallPageJump {

	/**
	 * Set in onCreate, so it holds the most recently created instance of this activity.
	 */
	public static OrderActivity orderActivity;
	@ViewInject(R.id.orderlinear)
	private LinearLayout orderlinear;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressBar;
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.orderOnlineDriver)
	private TextView orderOnlineDriver;
	
	private List<Fragment> list = null;
	private FragmentManager fm;

	private OrderFristFragment fristFragment;
	private OrderLastFragment lastFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		orderActivity= this;
		hideTitleBar();
		
		initData();
		onlineDriver();
	}

	@Override
	public void initData() {
		fm = getSupportFragmentManager();
		list = new ArrayList<Fragment>();
		fristFragment = new OrderFristFragment();
		lastFragment = new OrderLastFragment();
		list.add(fristFragment);
		list.add(lastFragment);
		
		turnToNextFragment(fristFragment);
		
		// Registered after the first page is shown; every later page change arrives through
		// changePage on this callback.
		TchdCallBack.getInstance().setCallPageJump(this);
	}

	/**
	 * 设置跳转后的页面
	 */
	@Override
	public void changePage(int next) {
		// Example: next 1 goes to the second page with the bar at 100; next 2 goes back to the
		// first page at 50; any other value (such as after an order is placed) builds fresh
		// fragments, so the next order starts with empty pages.
		if (next == 1){
			turnToNextFragment(lastFragment);
			progressBar.setProgress(100);
		} else if(next == 2){
			turnToNextFragment(fristFragment);
			progressBar.setProgress(50);
		} else{
			// 下单成功后的新订单用新的两页
			fristFragment = new OrderFristFragment();
			// The fresh fragments have not been added yet, so turnToNextFragment takes its replace
			// branch for them.
			lastFragment = new OrderLastFragment();
			turnToNextFragment(fristFragment);
			progressBar.setProgress(50);
		}
	}
	
	/**
	 * 查看在线司机数
	 */
	private void onlineDriver(){
		// The progress dialog opened here is dismissed in both callbacks, whatever the outcome.
		showProgress(this);
		DriverServer.getInstance(this).onlineDriver(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				logMsg("当前司机在线", info.result);
				if(isSuccess(info.result)){
					// Reads data.online_driver as a string, for example "12" gives "当前已有12名司机在线";
					// when isSuccess is false the label is left unchanged.
					String onlineDriver = JSON.parseObject(info.result).getJSONObject("data").getString("online_driver");
					orderOnlineDriver.setText("当前已有" + onlineDriver + "名司机在线");
				}
				dismissTheProgress();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastMsg(arg1);
				dismissTheProgress();
			}
		});
		
	}

	/**
	 * 切换到订单页面1或者2
	 */
	public void turnToNextFragment(Fragment next) {
		logMsg("该fragment是否加载", next.isAdded());
		// A fragment that is already added is only shown. Otherwise, replace swaps out whatever
		// sits in orderlinear.
		if (next.isAdded()) {
			FragmentTransaction beginTransaction = fm.beginTransaction();
			beginTransaction.show(next);
			beginTransaction.commit();
		} else {
			FragmentTransaction beginTransaction = fm.beginTransaction();
			beginTransaction.replace(R.id.orderlinear, next);
			// The replace is recorded on the back stack, but onBackPressed below does not pop it.
			beginTransaction.addToBackStack(null);
			beginTransaction.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		TruckApplication.getInstance().exit2();
	}

}
