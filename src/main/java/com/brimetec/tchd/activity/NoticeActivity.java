/*
 * Lists the driver notices, fetched once at creation, and opens a detail screen for the tapped
 * one. initData binds NoticeAdapter to an empty list first, so the reply in post only has to hand
 * the parsed "data" array to updateData. Tapping a row passes its MessagInfo as "msgInfo" to
 * NoticeDetailActivity.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.NoticeAdapter;
import com.brimetec.tchd.domin.MessagInfo;
import com.brimetec.tchd.http.DriverServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 公告
 */
public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.notice_list)
	private ListView listView;
	private NoticeAdapter noticeAdapter = null;
	private List<MessagInfo> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		setTitleText("公告");
		initData();
		// Runs after initData because the reply handler uses noticeAdapter.
		post();
	}

	@Override
	public void initData() {
		noticeAdapter = new NoticeAdapter(this, list);
		listView.setAdapter(noticeAdapter);
		listView.setOnItemClickListener(this);
	}

	private void post() {
		DriverServer.getInstance(this).notice(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				logMsg("公告", arg0.result);
				if (isSuccess(arg0.result)) {
					// Replaces the list field with the parsed array; a rejected reply keeps the
					// empty list, and no progress dialog is shown either way.
					list = JSON.parseArray(JSON.parseObject(arg0.result).getJSONArray("data").toString(), MessagInfo.class);
					noticeAdapter.updateData(list);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastMsg(arg1);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the row from the adapter, so the item matches what the list displays.
		MessagInfo msgInfo = (MessagInfo) parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("msgInfo", msgInfo);
		startActivity(this, NoticeDetailActivity.class, bundle);
	}
}
