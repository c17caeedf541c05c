/*
 * Changes the logged-in user's password. The right button validates both fields, then sends the
 * account from the application's UserInfo and the new password to OwnerServer.resetPwd. On a
 * success status it stores the new password in preferences and closes the screen.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.domin.UserInfo;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class EditPwdActivity extends BaseActivity{

	@ViewInject(R.id.editPwdNew)
	private EditText editPwdNew;
	@ViewInject(R.id.editPwdReNew)
	private EditText editPwdReNew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		setTitleText("修改密码");
		setRightText("确定");
		setRightClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				post();
			}
		});
	}
	
	private void post(){
		String newPwd=editPwdNew.getText().toString();
		String reNewPwd=editPwdReNew.getText().toString();
		// Checks run in order: empty, shorter than six characters, then mismatch. Only the first
		// failure is toasted, so "abc" reports length even if the confirmation differs.
		if(TextUtils.isEmpty(newPwd))toastMsg("请输入新密码");
		else if(newPwd.length()<6)toastMsg("密码长度至少为六位");
		else if(!newPwd.equals(reNewPwd))toastMsg("两次输入的密码不一致");
		else{
			UserInfo userInfo=TruckApplication.getInstance().getUserInfo();
			this.showProgress(EditPwdActivity.this);
			OwnerServer.getInstance(EditPwdActivity.this).resetPwd(userInfo.getUser_acount(), newPwd, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(isSuccess(arg0.result)){
						// The stored password is updated only when the server reports success.
						SharepreferenceUtil.newInstance(EditPwdActivity.this).saveUserPsw(newPwd);
						finish();
					}
					// The server's msg is shown for both success and failure statuses.
					httpToast(arg0.result);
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
}
