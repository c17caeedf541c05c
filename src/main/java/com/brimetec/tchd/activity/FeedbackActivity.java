/*
 * Sends the feedback text with the stored user id through OwnerServer.feedBack when the right
 * button is tapped. The progress dialog shows while waiting, followed by the server's msg or the
 * failure text. The screen stays open after sending.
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
import com.brimetec.tchd.http.OwnerServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class FeedbackActivity extends BaseActivity{

	@ViewInject(R.id.feed_back_edit)
	private EditText feed_back_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		setTitleText("反馈意见");
		setRightText("发送");
		setRightClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				post();
			}
		});
	}
	
	private void post(){
		String content=feed_back_edit.getText().toString();
		// Empty input is rejected locally. Whitespace-only text still passes, since
		// TextUtils.isEmpty checks length only.
		if(TextUtils.isEmpty(content))
			toastMsg("请输入反馈内容");
		else{
			String userId=SharepreferenceUtil.newInstance(this).getUserId();
			this.showProgress(this);
			OwnerServer.getInstance(this).feedBack(userId,content, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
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
