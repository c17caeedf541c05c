/*
 * Lets the user pick the start and end of working hours with two TimePickers and sends them to the
 * server as the current user's business and closing times. Each picker's change listener writes
 * "hour:minute" into its TextView. The Save button in the title bar reads those TextViews, not the
 * pickers, and passes them to post. On a successful response the screen finishes, and the server's
 * message is shown either way.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class WorkTimeAcitity extends BaseActivity{
	
	@ViewInject(R.id.goToWorkTime)
	private TimePicker goToWorkTime;
	
	@ViewInject(R.id.goOffWorkTime)
	private TimePicker goOffWorkTime;
	
	@ViewInject(R.id.goToWorkText)
	private TextView goToWorkText;
	
	@ViewInject(R.id.goOffWorkText)
	private TextView goOffWorkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_time);
		setTitleText("设置");
		setRightText("保存");
		setRightClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text only changes once a picker has been moved, so a picker the user never
				// touched sends whatever its TextView held from the layout.
				String businessTime=goToWorkText.getText().toString();
				String closingTime=goOffWorkText.getText().toString();
				post(businessTime, closingTime);
			}
		});
		goToWorkTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// The minute is not zero-padded: hour 9 and minute 5 give "9:5".
				goToWorkText.setText(new StringBuilder().append(hourOfDay).append(":")
						.append(minute));
			}
		});
		goOffWorkTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				goOffWorkText.setText(new StringBuilder().append(hourOfDay).append(":")
						.append(minute));
			}
		});
	}
	
	/**
	 * 发送上下班时间
	 * @param businessTime
	 * @param closingTime
	 */
	private void post(String businessTime,String closingTime){
		// The request is tied to the user id stored through SharepreferenceUtil.
		String userId=SharepreferenceUtil.newInstance(this).getUserId();
		showProgress(this);
		DriverServer.getInstance(this).businessTime(userId, businessTime, closingTime, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("设置上下班时间", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					// Finishing happens before the dialog is dismissed, and httpToast then shows
					// the server's message whether or not the save succeeded.
					finish();
				}
				dismissTheProgress();
				httpToast(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				toastMsg(msg);
				dismissTheProgress();
			}
		});
	}
	
}
