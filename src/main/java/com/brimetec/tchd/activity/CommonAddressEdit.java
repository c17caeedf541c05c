/*
 * Edits one saved address. The "addressInfo" and "flag" extras fill the name, phone and address
 * fields. Tapping the address opens LocationActivity to pick a new one, and the right button sends
 * the edited values with the address id through OwnerServer.editAddress. flag decides which mode
 * LocationActivity is given, and the picked address comes back in onActivityResult under "addr".
 */
package com.brimetec.tchd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.AddressInfo;
import com.brimetec.tchd.http.OwnerServer;

public class CommonAddressEdit extends BaseActivity {

	@ViewInject(R.id.addressee)
	private EditText addressee;
	@ViewInject(R.id.addr_phone)
	private EditText addr_phone;
	@ViewInject(R.id.addr_common)
	private TextView addr_common;

	private AddressInfo addressInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_edit);
		setTitleText("编辑地址");
		setRightText("保存");
		setRightClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				post();
			}
		});
		addressInfo = (AddressInfo) this.getIntent().getSerializableExtra(
				"addressInfo");
		// The launching intent must carry both the "addressInfo" and "flag" extras, since both are
		// read without checks.
		flag = this.getIntent().getExtras().getInt("flag");
		addressee.setText(addressInfo.getName());
		addr_phone.setText(addressInfo.getPhone());
		addr_common.setText(addressInfo.getAddress());
	}

	private void post() {
		String name = addressee.getText().toString();
		String phone = addr_phone.getText().toString();
		String addr = addr_common.getText().toString();
		// Only the address is required; name and phone may be sent empty.
		if (TextUtils.isEmpty(addr))
			toastMsg("请选择地址");
		else {
			this.showProgress(this);
			OwnerServer.getInstance(this).editAddress(addressInfo.getId(), name,
					phone, addr, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							logMsg("修改地址", arg0.result);
							httpToast(arg0.result);
							// The screen closes after any server reply, whatever status it
							// reports; the server's msg is shown either way.
							CommonAddressEdit.this.finish();
							dismissTheProgress();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							toastMsg(arg1);
							dismissTheProgress();
						}
					});
		}
	}

	/**
	 * Request code used to match the LocationActivity result in onActivityResult.
	 */
	private final int REQUEST_CODE = 900;
	private int flag = 0;

	@OnClick(R.id.addr_common)
	public void onClick(View view) {

		Intent intent = new Intent(this, LocationActivity.class);
		Bundle bundle = new Bundle();
		// Any flag other than COMMON_ADDR_START, including the default 0, sends mode 2.
		if (flag == Config.COMMON_ADDR_START)
			bundle.putInt("flag", 1);
		else
			bundle.putInt("flag", 2);

		intent.putExtras(bundle);
		this.startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a different request leaves the address text unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			Bundle extras = data.getExtras();
			String address = extras.getString("addr");
			addr_common.setText(address);
		}
	}
}
