/*
 * Sets a new password for the phone number passed in by the starting activity. Both fields must be
 * non-empty and equal before the server call runs. On success the login page is opened and exit2
 * is called on the application. The dialog shown before the call is dismissed in both callbacks.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.http.OwnerServer;

/**
 * 忘记密码
 */
public class ResetPwd extends BaseActivity {
	@ViewInject(R.id.newPwd)
	private EditText newPwd;
	@ViewInject(R.id.reNewPwd)
	private EditText reNewPwd;
	@ViewInject(R.id.submit)
	private Button submit;
	private String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		// The starting Intent must carry extras holding a "phone" string; it is read once here and
		// sent with the request.
		phone = getIntent().getExtras().getString("phone");

	}

	@OnClick(R.id.submit)
	public void onClick(View v) {
		post();
	}

	private void post() {
		String newp = newPwd.getText().toString();
		String reNewp = reNewPwd.getText().toString();
		// Only emptiness and equality are checked; no length rule applies on this page.
		if (TextUtils.isEmpty(newp)) {
			toastMsg("请输入新密码");
		} else if (TextUtils.isEmpty(reNewp)) {
			toastMsg("请重复输入新密码");
		} else if (!newp.equals(reNewp)) {
			toastMsg("两次输入的密码不一致");
		} else {
			showProgress(ResetPwd.this);
			OwnerServer.getInstance(ResetPwd.this).resetPwd(phone, newp,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							logMsg("修改密码", arg0.result);
							// On success the login page is launched, then exit2 runs; on a server
							// error only the toast appears.
							if (isSuccess(arg0.result)) {
								startActivity(ResetPwd.this,
										LoginActivity.class, null);
								TruckApplication.getInstance().exit2();
							}
							dismissTheProgress();
							httpToast(arg0.result);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dismissTheProgress();
						}
					});
		}
	}
}
