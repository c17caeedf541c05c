/*
 * Shows the logistics records of the order currently held by TruckApplication as a list.
 * onCreateView injects the views, reads the stored order, binds an adapter over an empty list and
 * then sends the request. A successful response has its JSON "data" array parsed into OrderInfo
 * objects and passed to the adapter. On failure nothing happens and the list stays empty.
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
import com.brimetec.tchd.adapter.LogisticsAdapter;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.OrderServer;
import com.brimetec.tchd.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class LogisticsFragment extends BaseFragment {
	@ViewInject(R.id.logistics_listview)
	private NoScrollListView listView;
	private LogisticsAdapter adapter = null;
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	private OrderInfo orderInfo = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_logistics, null);
		// Injection must happen before initData, because listView is only filled in by
		// ViewUtils.inject.
		ViewUtils.inject(this, view);
		// The order has to be read before post(), which takes its order id for the request.
		orderInfo = TruckApplication.getInstance().getOrderDetail();
		initData();
		post();
		return view;
	}

	private void initData() {
		// The adapter starts over the empty list, so the screen shows no rows until the response
		// arrives.
		adapter = new LogisticsAdapter(getActivity(),list, 0);
		listView.setAdapter(adapter);
	}
	private void post() {
		OrderServer.getInstance(getActivity()).queryLogistics(orderInfo.getOrder_id(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				logMsg("订单物流", response.result);
				if(isSuccess(response.result)){
					// The raw result is first read as an object to take its "data" array, which is
					// then parsed into OrderInfo items. The list field is replaced by this new
					// list, and the new list is handed to the adapter.
					list = JSON.parseArray(JSON.parseObject(response.result).getJSONArray("data").toString(), OrderInfo.class);
					adapter.updateData(list);
				}
			}
		});
	}
}
