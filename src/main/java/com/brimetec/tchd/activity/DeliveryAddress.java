/*
 * Lists the user's common start addresses so the caller can pick one. The list is fetched again on
 * every resume, so addresses added through the right button's NewCommonAddress screen appear on
 * return. Tapping a row hands its AddressInfo back under "addressInfo" with RESULT_OK and closes
 * the screen.
 */
package com.brimetec.tchd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class DeliveryAddress extends BaseActivity implements OnItemClickListener{

	@ViewInject(R.id.delivery_list)
	private ListView listView;
	private AddressAdapter addressAdapter;
	
	private List<AddressInfo> list=new ArrayList<AddressInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		setTitleText("发货地址");
		setRightText("新增");
		
		initData();
	}

	@Override
	public void initData() {
		// The adapter starts with an empty list and is refilled through updateData once the
		// request returns.
		list=new ArrayList<AddressInfo>();
		addressAdapter=new AddressAdapter(this, list);
		listView.setAdapter(addressAdapter);
		listView.setOnItemClickListener(this);
		setRightClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putInt("flag",Config.COMMON_ADDR_START);
				startActivity(DeliveryAddress.this,NewCommonAddress.class,bundle);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the list each time the user comes
		// back from NewCommonAddress.
		post();
	}
	
	private void post(){
		final SharepreferenceUtil sp=SharepreferenceUtil.newInstance(this);
		String userId=sp.getUserId();
		OwnerServer.getInstance(this).getUserAddress(userId,Config.COMMON_ADDR_START, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				logMsg("常用收货地址", arg0.result);
				// On a non-success status the list keeps its previous rows and no message is
				// shown.
				if(isSuccess(arg0.result)){
					JSONObject jsonObject=JSON.parseObject(arg0.result);
					// The "data" array is re-serialized and parsed into AddressInfo objects,
					// replacing the field; the adapter receives this new list.
					list=JSON.parseArray(jsonObject.getJSONArray("data").toString(), AddressInfo.class);
					addressAdapter.updateData(list);
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastMsg(arg1);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The item is read through the clicked view's adapter at the tapped position.
		Adapter adapter=arg0.getAdapter();
		AddressInfo addressInfo=(AddressInfo) adapter.getItem(arg2);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("addressInfo", addressInfo);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
