/*
 * Sends a friend's phone number as a recommendation: the title bar's right button posts the
 * current user id and the typed phone through OwnerServer.recommend and shows the server reply as
 * a toast, while the myRecommend button opens the MyRecommend screen.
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
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class RecommendActivity extends BaseActivity {

	@ViewInject(R.id.recommend_phone)
	private EditText recommend_phone;
	@ViewInject(R.id.myRecommend)
	private Button myRecommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		setRightText("发送");
		
		setTitleText("推荐好友");
		// The right title button is the only path to post().
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				post();
			}
		});
		
	}

	private void post() {
		String phone = recommend_phone.getText().toString();
		// An empty field stops with a prompt; no other check is made on the number before sending.
		if(TextUtils.isEmpty(phone)){
			toastMsg("请输入手机号码");
		}
		else {
			String  id= SharepreferenceUtil.newInstance(this).getUserId();
			showProgress(this);
			// The progress dialog is dismissed in both callbacks; on success, httpToast shows the
			// server reply.
			OwnerServer.getInstance(this).recommend(id, phone, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					dismissTheProgress();
					httpToast(info.result);
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					toastMsg(arg1);
					dismissTheProgress();
				}
			});
			
		}
		
	}

	@OnClick(R.id.myRecommend)
	public void onClick(View v) {
		startActivity(this, MyRecommend.class, null);
	}
}
