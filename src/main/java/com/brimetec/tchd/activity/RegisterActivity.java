/*
 * Registers a new account in two steps. sendCode asks the server to send a verification code to
 * the typed phone number, then keeps both the code from the reply and that number. register checks
 * the form against them before posting the phone, password and recommender. Both requests show a
 * progress dialog, and each callback dismisses it. verCode and curPhone stay null until a send
 * succeeds, so register can pass its checks only after a successful sendCode.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.CommonUtil;
import com.brimetec.tchd.util.CountDownUtil;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity {
	/** 手机号码 */
	@ViewInject(R.id.register_phone)
	private EditText register_phone;
	/** 获取验证码按钮 */
	@ViewInject(R.id.register_code_btn)
	private Button code_btn;
	/** 验证码 */
	@ViewInject(R.id.register_code)
	private EditText register_code;
	/** 登陆密码 */
	@ViewInject(R.id.register_pwd)
	private EditText register_pwd;
	/** 重新输入密码 */
	@ViewInject(R.id.register_repwd)
	private EditText register_repwd;
	/** 推荐人 */
	@ViewInject(R.id.recommended)
	private EditText recommended;
	/** 提交按钮 */
	@ViewInject(R.id.register_submit)
	private Button submit;
	/**
	 * Code taken from the data object of a successful send reply; the typed code must equal it
	 * exactly.
	 */
	private String verCode = null;
	private CountDownUtil time = null;
	/**
	 * Number the last code was sent to, so a code cannot be used with a number that was changed
	 * afterwards.
	 */
	private String curPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitleText("注册");
		// Counts down 60000 ms in 1000 ms ticks on the code button; it is started only after a
		// send succeeds.
		time = new CountDownUtil(60000, 1000, code_btn);

	}

	/**
	 * 注册
	 */
	private void register() {

		final String tel = register_phone.getText().toString();
		final String code = register_code.getText().toString();
		final String pwd = register_pwd.getText().toString();
		final String repwd = register_repwd.getText().toString();
		String recomen = recommended.getText().toString();
		// Checks run in this order and stop at the first failure, each with its own toast; the
		// recommender field is never checked and may be empty.
		if (TextUtils.isEmpty(tel)) {
			toastMsg("请输入手机号码");
		} else if (verCode == null) {
			toastMsg("请获取验证码");
		} else if (!code.equals(verCode)) {
			toastMsg("验证码有误");
		} else if (!curPhone.equals(tel)) {
			toastMsg("请重新获取验证码");
		} else if (TextUtils.isEmpty(pwd)) {
			toastMsg("请输入登陆密码");
		} else if (register_pwd.getText().length() < 6) {
			toastMsg("密码至少六位数");
		} else if (!pwd.equals(repwd)) {
			toastMsg("两次输入的密码不一致");
		} else {
			showProgress(this);
			OwnerServer.getInstance(this).register(tel, pwd, recomen,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							logMsg("注册", arg0.result);
							// On success the page closes, but the server message is still toasted
							// and the dialog dismissed.
							if (RegisterActivity.this.isSuccess(arg0.result)) {
								finish();
							}
							RegisterActivity.this.httpToast(arg0.result);
							RegisterActivity.this.dismissTheProgress();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							RegisterActivity.this.dismissTheProgress();
						}
					});
		}

	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		final String tel = register_phone.getText().toString();
		// The boolean from getOperator alone decides whether the number is accepted.
		if (!CommonUtil.getOperator(tel)) {
			toastMsg("请输入正确的手机号码");
		} else {
			showProgress(RegisterActivity.this);
			OwnerServer.getInstance(RegisterActivity.this).validCode(tel,
					Config.SEND_VERCODE_REGISTER, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							logMsg("发送验证码", arg0.result);
							if (RegisterActivity.this.isSuccess(arg0.result)) {
								curPhone = tel;
								// The countdown, stored number and stored code change only when
								// the server reports success; a failed send leaves any earlier
								// code in place.
								time.start();
								verCode = JSON.parseObject(arg0.result)
										.getJSONObject("data")
										.getString("code");
							}
							RegisterActivity.this.httpToast(arg0.result);
							RegisterActivity.this.dismissTheProgress();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							RegisterActivity.this.dismissTheProgress();
						}
					});
		}
	}

	@OnClick({ R.id.register_code_btn, R.id.register_submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_code_btn: // 发送验证码
			sendCode();
			break;
		case R.id.register_submit: // 注册
			register();
			break;
		default:
			break;
		}
	}
}
