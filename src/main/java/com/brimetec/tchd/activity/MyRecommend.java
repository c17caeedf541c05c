/*
 * Lets the user see or submit the phone number of the person who recommended them. On creation it
 * asks the server whether a referrer is already recorded. A status of 1 shows the stored number,
 * locks the field and hides the submit button. Otherwise the submit button runs saveReferee, which
 * checks the number with CommonUtil.getOperator, sends it and closes the screen once the server
 * accepts it.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.CommonUtil;

/**
 * 我的推荐人
 */
public class MyRecommend extends BaseActivity {
	@ViewInject(R.id.recommendPhone)
	private EditText recommendPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recommend);
		setTitleText("我的推荐人");
		setRightText("提交");
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveReferee();
			}
		});
		isReferee();
	}

	/*
	 * 是否填写推荐人
	 * */
	private void isReferee() {
		// The user id comes from the application's cached UserInfo, which must already be set when
		// this screen opens.
		String userId = TruckApplication.getInstance().getUserInfo().getId();
		showProgress(MyRecommend.this);
		OwnerServer.getInstance(this).isReferee(userId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				logMsg("是否有推荐人", arg0.result);
				if (isSuccess(arg0.result)) {
					// Any status other than 1 leaves the field editable and the submit button
					// visible.
					int status = JSON.parseObject(arg0.result).getJSONObject("data").getIntValue("status");
					String phone = JSON.parseObject(arg0.result).getJSONObject("data").getString("referee");
					if (status == 1) {//已填写
						hideRight();
						recommendPhone.setText(phone);
						recommendPhone.setEnabled(false);
					}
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
	* 提交推荐人
	* */
	private void saveReferee(){
		String phone = recommendPhone.getText().toString();
		// A number rejected by getOperator stops here, before any request is made.
		if(!CommonUtil.getOperator(phone)){
			toastMsg("请输入正确的电话号码");
			return;
		}

		//提交网络请求
		String userId = TruckApplication.getInstance().getUserInfo().getId();
		showProgress(this);
		OwnerServer.getInstance(this).saveReferee(userId, phone, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				logMsg("提交推荐人",arg0.result);
				if(isSuccess(arg0.result)){
					// finish only closes the screen after this callback returns, so the reply's
					// toast and the progress dismissal still run.
					finish();
				}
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
