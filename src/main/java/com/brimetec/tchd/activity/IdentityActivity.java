/*
 * Lets the user pick a role. Choosing owner records owner as the current type and goes straight to
 * MainActivity. Choosing driver logs in again with the stored account, password and push token,
 * then saves the type the server returns. A driver account then gets a profile-completeness check
 * (post); any other type gets an application-status check (applyStatus). Those two calls decide
 * whether MainActivity or DriverPerfectInfo opens next, and applyStatus calls post itself when the
 * status is 1.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.JpshIdUtil;
import com.brimetec.tchd.util.SharepreferenceUtil;

/**
 * 身份选择
 *
 */
public class IdentityActivity extends BaseActivity{
	
	@ViewInject(R.id.driver)
	private Button driver;
	@ViewInject(R.id.owner)
	private Button owner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity);
		hideTitleBar();
	}
	
	@OnClick({R.id.driver, R.id.owner})
	public void onClick(View v){
		switch(v.getId()){
			case R.id.driver:
				login();
				break;
			case R.id.owner:
				SharepreferenceUtil.newInstance(this).saveCurUserType(Config.IDENTITY_OWNER);
				startActivity(this, MainActivity.class, null);
				finish();
				break;
		}
	}
	
	/**
	 * 登录
	 */
	private void login(){
		// Credentials come from stored preferences, not from input, so this depends on an earlier
		// successful login having saved them.
		String token = JpshIdUtil.newInstance(this).getJTK();
		SharepreferenceUtil sharepreferenceUtil = SharepreferenceUtil.newInstance(this);
		final String userPsw = sharepreferenceUtil.getUserPsw();
		String account = sharepreferenceUtil.getAccount();
		showProgress(this);
		OwnerServer.getInstance(this).login(account, userPsw, token,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("用户type", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					JSONObject object = JSON.parseObject(responseInfo.result);
					JSONObject obj = object.getJSONObject("data");
					String jsonData = obj.toString();
					UserInfo userInfo = JSON.parseObject(jsonData, UserInfo.class);
					/**记录用户类型*/
					int userType = userInfo.getType();
					logMsg("userType", userType);
					SharepreferenceUtil.newInstance(IdentityActivity.this).saveUserType(userInfo.getType());
					// A driver account goes straight to the profile check; any other type goes
					// through the application status first.
					if(userType == Config.IDENTITY_DRIVER){
						post();
					}
					else{
						applyStatus();
					}
				}
				dismissTheProgress();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toastMsg(msg);
				dismissTheProgress();
			}
		});
	}
	
	/**
	 * 获取完善信息状态
	 */
	private void post(){
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		showProgress(this);
		DriverServer.getInstance(this).perfectData(userId, new RequestCallBack<String>() {

	        @Override
	        public void onSuccess(ResponseInfo<String> responseInfo) {
	        	logMsg("司机是否完善资料", responseInfo.result);
	        	if(isSuccess(responseInfo.result)){
	        		// param and img are read from the top level of the reply, not from data;
	        		// getIntValue gives 0 when a key is absent.
	        		int param = JSON.parseObject(responseInfo.result).getIntValue("param");
	        		int img = JSON.parseObject(responseInfo.result).getIntValue("img");
	        		// The current type is saved as driver before the branch, so it is set whether
	        		// or not the profile is complete.
	        		SharepreferenceUtil.newInstance(IdentityActivity.this).saveCurUserType(Config.IDENTITY_DRIVER);
	        		// Both flags must be 1 to count as complete; for example param 1 and img 0
	        		// opens DriverPerfectInfo and passes those two values on.
	        		if(param == 1 && img == 1){
	        			startActivity(IdentityActivity.this, MainActivity.class, null);
	        			TruckApplication.getInstance().exit2();
	        		}
	        		else{
	        			Bundle bundle = new Bundle();
	        			bundle.putInt("param", param);
	        			bundle.putInt("img", img);
	        			startActivity(IdentityActivity.this, DriverPerfectInfo.class, bundle);
	        		}
	        	}
	        	dismissTheProgress();
	        }
	        
	        @Override
	        public void onFailure(HttpException error, String msg) {
	        	toastMsg(msg);
	        	dismissTheProgress();
	        }
	    });
	}
	
	/**
	 * 查询审核状态
	 */
	private void applyStatus(){
		showProgress(this);
		DriverServer.getInstance(this).applyStatus(SharepreferenceUtil.newInstance(this).getUserId(), new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("是否审核", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					JSONObject oj = JSON.parseObject(responseInfo.result);
					JSONObject obj = oj.getJSONObject("data");
					int apply_status = obj.getIntValue("apply_status");
					String apply_name = obj.getString("apply_name");
					/**跳转到完善资料界面*/
					Bundle bundle = new Bundle();
	        		// Both flags are 0 here, so DriverPerfectInfo is opened as if nothing had been
	        		// filled in.
	        		bundle.putInt("param", 0);
	        		bundle.putInt("img", 0);
					// Statuses 0 and 2 show the server's apply_name text; 1 moves on to the
					// profile check; 2 and 3 open the profile screen; any other value only closes
					// the dialog.
					switch(apply_status){
						case 0:
							toastMsg(apply_name);
							break;
						case 1:
							post();
							break;
						case 2:
							toastMsg(apply_name);
							startActivity(IdentityActivity.this, DriverPerfectInfo.class, bundle);
							break;
						case 3:
							startActivity(IdentityActivity.this, DriverPerfectInfo.class, bundle);
							break;
					}
				}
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
