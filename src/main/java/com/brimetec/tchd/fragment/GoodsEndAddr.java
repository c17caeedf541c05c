/*
 * Lists the user's saved end addresses and opens CommonAddressEdit for the address that is tapped.
 * The list starts empty and is filled from the server on every onResume, so edits made in the
 * editor appear when the user returns. A tap passes the chosen address and flag 2 to the editor.
 */
package com.brimetec.tchd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.activity.CommonAddressEdit;
import com.brimetec.tchd.adapter.AddressAdapter;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.AddressInfo;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsEndAddr extends BaseFragment implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.endAddrList)
	private ListView listView;

	private AddressAdapter addressAdapter;

	private List<AddressInfo> list = new ArrayList<AddressInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_end_addr, null);
		ViewUtils.inject(this, view);
		initData();
		return view;
	}

	private void initData() {
		// The adapter starts on an empty list; later the parsed server reply replaces it through
		// updateData.
		list = new ArrayList<AddressInfo>();
		addressAdapter = new AddressAdapter(getActivity(), list);
		listView.setAdapter(addressAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreateView.
		post();
	}

	private void post() {
		String userId = SharepreferenceUtil.newInstance(getActivity())
				.getUserId();
		OwnerServer.getInstance(getActivity()).getUserAddress(userId, Config.COMMON_ADDR_END,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						logMsg("常用收货地址", arg0.result);
						if (isSuccess(arg0.result)) {
							// The reply's "data" array is parsed into AddressInfo objects, which
							// replace all current rows; a reply that fails isSuccess changes
							// nothing.
							list = JSON.parseArray(
									JSON.parseObject(arg0.result)
											.getJSONArray("data").toString(),
									AddressInfo.class);
							addressAdapter.updateData(list);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AddressInfo addressInfo = (AddressInfo) parent.getAdapter().getItem(
				position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("addressInfo", addressInfo);
		// Flag 2 is what distinguishes this list from GoodsStartAddr, which passes 1 for start
		// addresses.
		bundle.putInt("flag", 2);
		startActivity(getActivity(), CommonAddressEdit.class, bundle);
	}
}
