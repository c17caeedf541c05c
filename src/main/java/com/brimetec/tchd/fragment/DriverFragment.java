/*
 * Shows the drivers who took the order currently held in TruckApplication. onCreateView binds the
 * list, gives the adapter an empty list together with the order, and then queries the server by
 * order id. A successful reply's data array is parsed and handed to the adapter through addData().
 */
package com.brimetec.tchd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.DriverAdapter;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.DriverInfo;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class DriverFragment extends BaseFragment {

	@ViewInject(R.id.detail_driver_list)
	private NoScrollListView listView = null;

	private DriverAdapter driverAdapter = null;
	private List<DriverInfo> driverList = null;
	private OrderInfo orderInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driver, null);
		ViewUtils.inject(this, view);
		// The order must already be set in TruckApplication, since its id drives the query in
		// post().
		orderInfo = TruckApplication.getInstance().getOrderDetail();
		initData();
		post();
		return view;
	}

	private void initData() {
		driverList = new ArrayList<>();
		driverAdapter = new DriverAdapter(getActivity(), orderInfo, driverList);
		listView.setAdapter(driverAdapter);
	}

	private void post() {
		DriverServer.getInstance(getActivity()).queryDriver(
				orderInfo.getOrder_id(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("已接单司机", response.result);
						if (isSuccess(response.result)) {
							// driverList is replaced by the parsed list before it is passed to
							// addData().
							driverList = JSON.parseArray(JSON.parseObject(response.result).getJSONArray("data").toString(), DriverInfo.class);
							driverAdapter.addData(driverList);
						}
					}

					// Failures are ignored, which leaves the list as it was.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
