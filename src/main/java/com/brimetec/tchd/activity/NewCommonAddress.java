/*
 * Collects a new common address, with recipient name and phone, and saves it to the server.
 * Tapping the address field opens LocationActivity for a result, and the address returned under
 * "addr" fills the field. Save runs post, which requires an address and then sends the user id,
 * address, flag, name and phone through OwnerServer, closing the screen on success. flag comes
 * from the launching intent; it is sent with the address and also picks the mode passed to the
 * location picker. doPost is a separate blocking form-encoded POST helper.
 */
package com.brimetec.tchd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/*
* 常用地址编辑
* */
public class NewCommonAddress extends BaseActivity {
	@ViewInject(R.id.addressee)
	private EditText addressee;
	@ViewInject(R.id.addr_common)
	private TextView addr_common;
	@ViewInject(R.id.addr_phone)
	private EditText addr_phone;
	/**
	 * Address kind read from the launching intent; Config.COMMON_ADDR_START marks one kind and any
	 * other value the other.
	 */
	private int flag = 0;
	/**
	 * Used to recognise the picker's reply in onActivityResult.
	 */
	private final int REQUEST_CODE = 900;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_edit);
		setTitleText("新增地址");
		setRightText("保存");
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						post();
					}
				};
				// The click already runs on the UI thread, so runOnUiThread runs post immediately.
				runOnUiThread(runnable);

			}
		});
		// The launching intent must carry extras; without them getExtras returns null and this
		// line throws.
		flag = getIntent().getExtras().getInt("flag");
	}

	@OnClick({R.id.addr_common})
	public void onClick(View view) {
		Intent intent = new Intent(this, LocationActivity.class);
		Bundle bundle = new Bundle();

		// COMMON_ADDR_START is sent to the picker as flag 1, and every other value as 2.
		if (flag == Config.COMMON_ADDR_START) {
			bundle.putInt("flag", 1);
		} else {
			bundle.putInt("flag", 2);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/*
	 *
 	 *post()保存地址
	 */
	private void post() {
		String uname = addressee.getText().toString();
		String phone = addr_phone.getText().toString();
		String caddress = addr_common.getText().toString();

		// Only the address is required; an empty name or phone is sent as an empty string.
		if(TextUtils.isEmpty(caddress)){
			toastMsg("请选择地址");
			return;
		}


		showProgress(this);
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		OwnerServer.getInstance(this).saveAddress(userId, caddress, flag, uname, phone, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				logMsg("保存发货地址", arg0.result);
				httpToast(arg0.result);
				if (isSuccess(arg0.result)) {
					finish();
				}
				dismissTheProgress();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastMsg(arg1);
				dismissTheProgress();
			}
		});
	}

	/*
	* 获取地址
	* */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a different request leaves the address field unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			String address = data.getExtras().getString("addr");
			addr_common.setText(address);
		}
	}

	/*
	* http请求方法
	* */
	private String doPost(String url, List<NameValuePair> params) {
		// Stays null on a non-200 status or on any caught exception, so callers must check for
		// null.
		String result = null;
		try {
			HttpClient client = new DefaultHttpClient();
			// Only the connection timeout is set, at 5000 ms.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpPost post = new HttpPost(url);

			// The form body is encoded as UTF-16, so the server must decode it with the same
			// charset.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-16"));
			// execute blocks, so this method must not run on the main thread.
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {

				result = EntityUtils.toString(response.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
