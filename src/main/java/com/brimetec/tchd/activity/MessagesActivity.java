/*
 * Lists the current user's messages as orders. onCreate attaches the adapter to an empty list,
 * then post requests the messages for the stored user id and identity through DriverServer. On a
 * successful response, the "data" array is parsed into OrderInfo objects and handed to the
 * adapter. The progress dialog is dismissed on both success and failure.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.LogisticsAdapter;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends BaseActivity {
	@ViewInject(R.id.msgListView)
	private ListView msgListView;
	private LogisticsAdapter adapter = null;
	/**
	 * Starts empty and is replaced by each successful response rather than appended to.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		setTitleText("我的消息");
		initData();
		post();
	}

	@Override
	public void initData() {
		adapter = new LogisticsAdapter(this, list, 1);
		msgListView.setAdapter(adapter);
	}

	private void post() {
		int currentIdentity = SharepreferenceUtil.newInstance(this).getCurUserType();
		showProgress(MessagesActivity.this);
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		DriverServer driverServer = DriverServer.getInstance(this);
		driverServer.myMsg(userId, currentIdentity,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The failure text is shown as a toast, and the list keeps whatever it
						// showed before.
						toastMsg(arg1);
						dismissTheProgress();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						logMsg("我的消息", arg0.result);
						// A response that isSuccess rejects leaves the list unchanged but still
						// dismisses the progress dialog below.
						if (isSuccess(arg0.result)) {
							JSONObject obj = JSON.parseObject(arg0.result);
							JSONArray json = obj.getJSONArray("data");
							list = JSON.parseArray(json.toString(), OrderInfo.class);
							adapter.updateData(list);
						}
						dismissTheProgress();
					}
				});
	}
}
