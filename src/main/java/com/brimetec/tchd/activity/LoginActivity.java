/*
 * Signs the user in. onCreate fills the fields from stored credentials and, when both are present,
 * logs in at once. Otherwise the login button checks the typed account and password and calls the
 * same post. A success reply is parsed into UserInfo and kept on the application object, and its
 * type, its id and the credentials are saved to preferences. Whether credentials were stored
 * before this login decides the next screen: MainActivity if they were, IdentityActivity for a
 * role choice if not.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.UserInfo;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.JpshIdUtil;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class LoginActivity extends BaseActivity{

	@ViewInject(R.id.userAccount)
	private EditText userAccount;
	@ViewInject(R.id.userPassword)
	private EditText userPassword;
	@ViewInject(R.id.login)
	private Button login;
	@ViewInject(R.id.register)
	private Button register;
	@ViewInject(R.id.forgetPwd)
	private TextView forgetPwd;
	@ViewInject(R.id.login_scroll)
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		hideTitleBar();
		initData();
		// Auto-login happens only when both a stored password and a stored account exist.
		String userPsw = SharepreferenceUtil.newInstance(this).getUserPsw();
		String account = SharepreferenceUtil.newInstance(this).getAccount();
		if(!TextUtils.isEmpty(userPsw) && !TextUtils.isEmpty(account)){
			post(account, userPsw);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * 执行登录
	 * @param acc
	 * @param pwd
	 */
	private void post(final String acc, final String pwd){
		// The push token from JpshIdUtil is sent along with the credentials.
		String token = JpshIdUtil.newInstance(this).getJTK();
		logMsg("token", token);
		showProgress(this);
		OwnerServer.getInstance(this).login(acc, pwd, token,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("登录", responseInfo.result);
				// Closed before parsing, so the dialog goes away on both success and error
				// results.
				dismissTheProgress();
				if(isSuccess(responseInfo.result)){
					JSONObject object = JSON.parseObject(responseInfo.result);
					JSONObject obj = object.getJSONObject("data");
					String jsonData = obj.toString();
					UserInfo userInfo = JSON.parseObject(jsonData, UserInfo.class);
					TruckApplication.getInstance().setUserInfo(userInfo);
					SharepreferenceUtil sharepreferenceUtil = SharepreferenceUtil.newInstance(LoginActivity.this);
					// Read before the new credentials are saved below, so they show whether
					// credentials existed before this login: empty values lead to
					// IdentityActivity, stored ones to MainActivity.
					String userPsw = sharepreferenceUtil.getUserPsw();
					String account = sharepreferenceUtil.getAccount();
					sharepreferenceUtil.saveUserType(userInfo.getType());
					// Only an owner account has its current type set here; for other types it is
					// left as it was, or set later by IdentityActivity.
					if(userInfo.getType() == Config.IDENTITY_OWNER){
						sharepreferenceUtil.saveCurUserType(Config.IDENTITY_OWNER);
					}
					// Saved only after a success result, so a failed attempt never overwrites the
					// stored credentials.
					sharepreferenceUtil.saveAccount(acc);
					sharepreferenceUtil.saveUserPsw(pwd);
					sharepreferenceUtil.saveUserId(userInfo.getId());
					if(!TextUtils.isEmpty(userPsw) && !TextUtils.isEmpty(account)){
						startActivity(LoginActivity.this, MainActivity.class, null);
						TruckApplication.getInstance().exit2();
					}
					else{
						startActivity(LoginActivity.this, IdentityActivity.class, null);
						finish();
					}
				}
				else{
					// A non-success result only shows the server's message, and nothing is saved.
					httpToast(responseInfo.result);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toastMsg(msg);
				dismissTheProgress();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@OnClick({R.id.login, R.id.forgetPwd, R.id.register})
	public void onClick(View v){
		switch(v.getId()){
			case R.id.forgetPwd://忘记密码
				startActivity(this, ForgetPwd.class, null);
				break;
			case R.id.login://登录
				String acc = userAccount.getText().toString();
				String pwd = userPassword.getText().toString();
				// Empty fields are rejected before any request; no other format check is made
				// here.
				if(TextUtils.isEmpty(acc)){
					toastMsg("账号不能为空");
					break;
				}
				if(TextUtils.isEmpty(pwd)){
					toastMsg("密码不能为空");
					break;
				}
				post(acc, pwd);
				break;
			case R.id.register://注册
				startActivity(this, RegisterActivity.class, null);
				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		SharepreferenceUtil sharepreferenceUtil = SharepreferenceUtil.newInstance(this);
		userAccount.setText(sharepreferenceUtil.getAccount());
		userPassword.setText(sharepreferenceUtil.getUserPsw());
		userAccount.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				// Returning false lets the EditText handle the touch as usual, so focus and cursor
				// placement still work.
				return false;
			}
		});
		userPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
	}
	
	/**
	 * After a 300 ms delay on mHandler, scrolls to the bottom; ScrollView clamps scrollTo, so
	 * passing the view's height reaches the lowest position.
	 */
	private void changeScrollView(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollView.getHeight());
			}
		}, 300);
	}
	
	@Override
	protected void onDestroy() {
		// Closes any dialog still shown by a pending login before the activity is destroyed.
		dismissTheProgress();
		super.onDestroy();
	}
	
}
