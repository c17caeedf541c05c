/*
 * Lists the user's in-progress orders. onCreate binds an adapter to an empty list, and onResume
 * requests the orders every time the screen returns, so the list refreshes after visiting a detail
 * or history page. On success, the adapter gets the parsed OrderInfo list and a header shows
 * completed and praised counts. Tapping a row opens OrderDetail with that order; tapping
 * historylinear opens OrderHistory.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.OrderRecordAdapter;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.OrderServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成订单（进行中）
 */
public class RecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Loading indicator, visible only while a request is in flight.
	 */
	@ViewInject(R.id.record_progress)
	private LinearLayout record_progress;

	@ViewInject(R.id.total_order)
	private TextView totalOrder;

	@ViewInject(R.id.historylinear)
	private LinearLayout historylinear;

	@ViewInject(R.id.record_list)
	private ListView listView;

	private List<OrderInfo> orderList = null;

	private OrderRecordAdapter orderRecordAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		hideTitleBar();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the first resume right after onCreate, so initData must have bound the
		// adapter before this point.
		post();
	}

	@Override
	public void initData() {
		orderList = new ArrayList<OrderInfo>();
		// ORDER_RECORD_PROCESS is the same list type that post() requests from the server.
		orderRecordAdapter = new OrderRecordAdapter(this, orderList, Config.ORDER_RECORD_PROCESS);
		listView.setAdapter(orderRecordAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 获取近期运单
	 */
	private void post() {
		record_progress.setVisibility(View.VISIBLE);
		String user_id = SharepreferenceUtil.newInstance(this).getUserId();
		int curUserType = SharepreferenceUtil.newInstance(this).getCurUserType();
		OrderServer.getInstance(this).getOrders(user_id, curUserType, Config.ORDER_RECORD_PROCESS, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastMsg(arg1);
				record_progress.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				logMsg("正在进行的订单", info.result);
				if (isSuccess(info.result)) {
					// The data array is written back to a string and parsed into OrderInfo
					// objects; total_order and praise_num sit at the top level of the reply.
					// Example: "5" and "3" give "累计完成运单：5\t\t好评数：3".
					orderList = JSON.parseArray(JSON.parseObject(info.result).getJSONArray("data").toString(), OrderInfo.class);
					String total_order = JSON.parseObject(info.result).getString("total_order");
					String praise_num = JSON.parseObject(info.result).getString("praise_num");
					totalOrder.setText("累计完成运单：" + total_order + "\t\t好评数：" + praise_num);
					// When isSuccess is false, the adapter keeps the previous list and the header
					// text is not changed.
					orderRecordAdapter.updateData(orderList);
				}
				// Hidden whether or not the reply succeeded.
				record_progress.setVisibility(View.GONE);
			}
		});
	}

	@OnClick(R.id.historylinear)
	public void onClick(View v) {
		startActivity(this, OrderHistory.class, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter, so it is the order shown in the tapped row.
		OrderInfo item = (OrderInfo) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfo", item);
		startActivity(this, OrderDetail.class, bundle);
	}

}
