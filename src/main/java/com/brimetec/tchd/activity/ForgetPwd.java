/*
 * Starts a password reset. The code button checks the phone number and asks the server to send a
 * verification code. On success it stores the returned code and the phone it went to, and starts a
 * 60-second countdown on the button. The next button checks the typed phone and code against those
 * stored values, then opens ResetPwd with the phone number. sendCode must succeed before next can
 * pass, because verCode stays null until then.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
 * 找回密码
 *
 */
public class ForgetPwd extends BaseActivity{
	
	@ViewInject(R.id.forget_phone)
	private EditText phone;
	@ViewInject(R.id.forget_code_btn)
	private Button sendCode;
	@ViewInject(R.id.forget_code)
	private EditText code;
	@ViewInject(R.id.forget_next)
	private Button next;
	
	/**
	 * Code returned by the server on the last successful send; it stays null until then, which the
	 * next button treats as no code requested.
	 */
	private String verCode = null;/**验证码*/
	/**
	 * Phone number the stored code was sent to, set in the same success branch as verCode.
	 */
	private String curPhone = null;
	private CountDownUtil time = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		setTitleText("找回密码");
		// Countdown of 60,000 ms in 1,000 ms ticks that drives the send-code button; it must exist
		// before sendCode's callback calls time.start().
		time = new CountDownUtil(60 * 1000L, 1000L, sendCode);
	}
	
	@OnClick({R.id.forget_code_btn, R.id.forget_next})
	public void onClick(View v){
		switch(v.getId()){
			case R.id.forget_code_btn:
				sendCode();
				break;
			case R.id.forget_next:
				String tel = phone.getText().toString();
				String vCode = code.getText().toString();
				if(TextUtils.isEmpty(tel)){
					toastMsg("电话号码为空");
					break;
				}
				// Checked before the equality test so that verCode.equals never runs on null.
				if(verCode == null){
					toastMsg("请获取验证码");
					break;
				}
				if(!verCode.equals(vCode)){
					toastMsg("验证码有误");
					break;
				}
				// Rejects a valid code whose phone field was edited after sending, e.g. a code
				// sent to one number and then a different number typed in.
				if(!curPhone.equals(tel)){
					toastMsg("请重新获取验证码");
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("phone", tel);
				startActivity(this, ResetPwd.class, bundle);
				break;
		}
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode(){
		final String tel = phone.getText().toString();
		// No request is made when CommonUtil.getOperator returns false for the typed number.
		if(!CommonUtil.getOperator(tel)){
			toastMsg("请输入正确的手机号码");
			return;
		}
		showProgress(this);
		OwnerServer.getInstance(this).validCode(tel,Config.SEND_VERCODE_FIND_PWD,new RequestCallBack<String>() {

	        @Override
	        public void onSuccess(ResponseInfo<String> responseInfo) {
	        	logMsg("发送验证码", responseInfo.result);
	        	// Only a success result starts the countdown and records phone and code; in every
	        	// case httpToast shows the server message and the dialog is closed.
	        	if(isSuccess(responseInfo.result)){
	        		/**启动计时*/
	        		curPhone = tel;
	        		time.start();
	        		/**拿到验证码*/
	        		JSONObject object = JSON.parseObject(responseInfo.result);
	        		JSONObject data = object.getJSONObject("data");
	        		verCode = data.getString("code");
	        	}
	        	httpToast(responseInfo.result);
	        	dismissTheProgress();
	        }
	        

	        @Override
	        public void onFailure(HttpException error, String msg) {
	        	toastMsg(msg);
	        	dismissTheProgress();
	        }
	    });
	}
	
}
