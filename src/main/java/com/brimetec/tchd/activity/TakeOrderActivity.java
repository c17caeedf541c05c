/*
 * Driver screen for switching online status and whether ride orders are accepted, with a list of
 * orders to take. Both flags live in SharepreferenceUtil. The buttons' text and colours mirror
 * them, and a preference is written only after the server confirms the change. post() fetches
 * orders on resume while online, right after going online, and when TchdCallBack calls onRefresh;
 * this activity registers for that call in initData. Tapping an order opens OrderDetail with it.
 * The online toggle and post() use the inline take_progress loader, while the ride toggle uses the
 * dialog progress.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.OrderRecordAdapter;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机接单
 */
public class TakeOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener,TchdCallBack.DriverOrderList{
	/**
	 * Shown only by isOnline(). It is hidden by each completion path of isOnline() and post().
	 */
	@ViewInject(R.id.take_progress)
	private LinearLayout take_progress;
	
	@ViewInject(R.id.take_order_line)
	private Button online;

	@ViewInject(R.id.take_order_sfc)
	private Button sfc;

	@ViewInject(R.id.take_order_list)
	private ListView listView;

	/**
	 * Both fields are created in initData. orderList is then replaced by each successful fetch and
	 * passed to the adapter through updateData.
	 */
	private OrderRecordAdapter orderRecordAdapter = null;
	private List<OrderInfo> orderList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_order);
		hideTitleBar();
		initData();
	}

	@Override
	public void initData() {
		// 司机是否上下线
		int driverIsOnline = SharepreferenceUtil.newInstance(this)
				.getIsOnline();
		// Only the "on" state is styled here; otherwise the button keeps the look the layout gives
		// it.
		if (driverIsOnline == Config.DRIVER_ONLINE) {
			online.setText("下线");
			online.setTextColor(getResources().getColor(R.color.white));
			online.setBackgroundColor(getResources().getColor(R.color.app_blue));
		}

		// 司机是否接顺风车
		int driverOnTheWay = SharepreferenceUtil.newInstance(this).getRide();
		if (driverOnTheWay == Config.DRIVER_ON_RIDE) {
			sfc.setText("拒接顺风车");
			sfc.setTextColor(getResources().getColor(R.color.white));
			sfc.setBackgroundColor(getResources().getColor(R.color.app_blue));
		}

		// The adapter is built with Config.ORDER_RECORD_TAKE, the same adapter class used for
		// order records, in this screen's mode.
		orderList = new ArrayList<OrderInfo>();
		orderRecordAdapter = new OrderRecordAdapter(this, orderList,Config.ORDER_RECORD_TAKE);
		listView.setAdapter(orderRecordAdapter);
		listView.setOnItemClickListener(this);
		// Makes this activity the receiver of onRefresh. Nothing here unregisters it.
		TchdCallBack.getInstance().setDriverOrderList(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// While offline no request is made, and the list keeps whatever it last showed.
		if(SharepreferenceUtil.newInstance(this).getIsOnline() == Config.DRIVER_ONLINE){
			post();
		}
	}
	private void post() {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		DriverServer.getInstance(this).getOrders(userId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("司机接单列表", response.result);
						if (isSuccess(response.result)) {
							orderList = JSON.parseArray(JSON
									.parseObject(response.result)
									.getJSONArray("data").toString(),
									OrderInfo.class);
							// On a failed result code the list is left unchanged, but the loader
							// below is still hidden.
							orderRecordAdapter.updateData(orderList);
						} 
						take_progress.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						take_progress.setVisibility(View.GONE);
						toastMsg(msg);
					}
				});
	}

	@OnClick({ R.id.take_order_line, R.id.take_order_sfc })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.take_order_line:
				int driverIsOnline = SharepreferenceUtil.newInstance(this).getIsOnline();
				// Requests the opposite of the stored state. Any stored value other than
				// DRIVER_OFF_ONLINE is treated as online, so offline is requested.
				if (driverIsOnline == Config.DRIVER_OFF_ONLINE) {
					isOnline(Config.DRIVER_ONLINE);
				} else {
					isOnline(Config.DRIVER_OFF_ONLINE);
				}
				break;
			case R.id.take_order_sfc:
				int driverOnTheWay = SharepreferenceUtil.newInstance(this).getRide();
				// Same toggle rule: any value other than DRIVER_OFF_RIDE leads to a request for
				// DRIVER_OFF_RIDE.
				if (driverOnTheWay == Config.DRIVER_OFF_RIDE) {
					driverIsRide(Config.DRIVER_ON_RIDE);
				} else {
					driverIsRide(Config.DRIVER_OFF_RIDE);
				}
				break;
		}
	}

	/**
	 * The parameter is final so the callback can read which state was requested. The preference is
	 * saved only when the server confirms.
	 */
	private void isOnline(final int isOnline) {
		take_progress.setVisibility(View.VISIBLE);
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		DriverServer.getInstance(this).isOnline(userId, isOnline,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("司机上下线", response.result);
						if (isSuccess(response.result)) {
							if(isOnline == Config.DRIVER_ONLINE){
								online.setText("下线");
								online.setTextColor(getResources().getColor(
										R.color.white));
								online.setBackgroundColor(getResources()
										.getColor(R.color.app_blue));
								// After going online, post() loads orders and hides take_progress
								// when it finishes. The offline branch hides the loader itself.
								SharepreferenceUtil.newInstance(TakeOrderActivity.this).saveIsOnline(Config.DRIVER_ONLINE);
								post();
							} else {
								online.setText("上线");
								online.setTextColor(getResources().getColor(
										R.color.app_gray));
								online.setBackgroundColor(getResources()
										.getColor(R.color.white));
								SharepreferenceUtil.newInstance(TakeOrderActivity.this).saveIsOnline(Config.DRIVER_OFF_ONLINE);
								take_progress.setVisibility(View.GONE);
							}
						} else{
							take_progress.setVisibility(View.GONE);
						}
						// Shows the server's message for both successful and failed result codes.
						httpToast(response.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						take_progress.setVisibility(View.GONE);
						toastMsg(msg);
					}
				});
	}

	private void driverIsRide(final int isRide) {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		// Uses the dialog progress, not take_progress. It is dismissed when the request ends.
		showProgress(TakeOrderActivity.this);
		DriverServer.getInstance(this).isRide(userId, isRide,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("是否接顺风车", response.result);
						if (isSuccess(response.result)) {
							// Any requested value other than DRIVER_OFF_RIDE takes the "accepting
							// rides" branch.
							if (isRide == Config.DRIVER_OFF_RIDE) {
								sfc.setText("接顺风车");
								sfc.setTextColor(getResources().getColor(
										R.color.app_gray));
								sfc.setBackgroundColor(getResources().getColor(
										R.color.white));
								SharepreferenceUtil.newInstance(TakeOrderActivity.this).saveRide(Config.DRIVER_OFF_RIDE);
							} else {
								sfc.setText("拒接顺风车");
								sfc.setTextColor(getResources().getColor(
										R.color.white));
								sfc.setBackgroundColor(getResources().getColor(
										R.color.app_blue));
								SharepreferenceUtil.newInstance(TakeOrderActivity.this).saveRide(Config.DRIVER_ON_RIDE);
							}
						}
						httpToast(response.result);
						dismissTheProgress();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toastMsg(msg);
						dismissTheProgress();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The OrderInfo passed to OrderDetail is the adapter's item at the tapped position.
		OrderInfo orderInfo = (OrderInfo) parent.getAdapter()
				.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfo", orderInfo);
		startActivity(this, OrderDetail.class, bundle);
	}

	@Override
	public void onRefresh() {
		logMsg("接单列表刷新", "");
		post();
	}

}
