/*
 * Lists the user's saved common addresses and returns the one tapped to the calling screen as an
 * activity result. onCreate builds an empty list and adapter once, and onResume refetches from the
 * server each time the screen becomes visible, so addresses added on NewCommonAddress appear on
 * return. The title bar's right button opens NewCommonAddress with the same Config.COMMON_ADDR_END
 * value that post() sends as the query flag.
 */
package com.brimetec.tchd.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.brimetec.tchd.adapter.AddressAdapter;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.AddressInfo;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用收货地址
 */
public class ShippingAddress extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.shipping_list)
	private ListView listView;
	private AddressAdapter addressAdapter;
	/**
	 * Replaced by a new parsed list on each successful fetch; the adapter is handed each new list
	 * through updateData.
	 */
	private List<AddressInfo> list = new ArrayList<AddressInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);
		setTitleText("收货地址");
		setRightText("新增");
		initData();
	}

	@Override
	public void initData() {
		// Replaces the field's initial list, so the adapter starts empty until post() delivers
		// data.
		list = new ArrayList<AddressInfo>();
		addressAdapter = new AddressAdapter(this, list);
		listView.setAdapter(addressAdapter);
		listView.setOnItemClickListener(this);

		// 新增常用地址
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("flag", Config.COMMON_ADDR_END);
				startActivity(ShippingAddress.this, NewCommonAddress.class,
						bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so this is the only
		// place the list is loaded.
		post();
	}

	private void post() {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		OwnerServer.getInstance(this).getUserAddress(userId, Config.COMMON_ADDR_END,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						logMsg("常用收货地址", response.result);
						// On a failed result code nothing changes and the list keeps what it
						// showed before.
						if (isSuccess(response.result)) {
							// The response must be a JSON object whose "data" member is an array;
							// that array is re-serialized and parsed into AddressInfo objects.
							list = JSON.parseArray(JSON
									.parseObject(response.result)
									.getJSONArray("data").toString(),
									AddressInfo.class);
							addressAdapter.updateData(list);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						toastMsg(msg);
					}
				});
	}

	// 点击地址
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item from the adapter so the result matches the row that is displayed.
		AddressInfo addressInfo = (AddressInfo) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("addressInfo", addressInfo);
		intent.putExtras(bundle);
		// The chosen address travels back under the "addressInfo" key with RESULT_OK, and finish()
		// returns control to the caller.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
