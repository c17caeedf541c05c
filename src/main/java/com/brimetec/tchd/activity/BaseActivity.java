/*
 * Base for the app's screens. onCreate drops the window title and locks portrait, and the
 * overridden setContentView wraps each subclass layout under a shared title bar, injects annotated
 * views, registers the activity with the application and creates the main-thread handler.
 * Subclasses must call setContentView before using any title-bar helper, toastMsg or mHandler,
 * since those fields stay null until then. The remaining helpers cover toasts, the progress
 * dialog, launching intents and reading the server's JSON "status" and "msg" fields. onDestroy
 * closes the dialog and unregisters the activity.
 */
package com.brimetec.tchd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.util.UpdateChecker;
import com.brimetec.tchd.view.TitleBarView;

public class BaseActivity extends FragmentActivity{

	public TitleBarView titleBarView;
	public ProgressDialog progressDialog;
	public Handler mHandler=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and every setContentView call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater mInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The title-bar layout becomes the window root, and the subclass layout is appended below
		// the title bar as a full-size child.
		LinearLayout linearLayout=(LinearLayout) mInflater.inflate(R.layout.title_bar_layout, null, true);
		titleBarView=(TitleBarView) linearLayout.findViewById(R.id.titleBar);
		setBackClick();
		View view=mInflater.inflate(layoutResID, null);
		linearLayout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		super.setContentView(linearLayout);
		// Injection is scoped to the inflated subclass view, so @ViewInject fields resolve to
		// views in the subclass layout.
		ViewUtils.inject(this,view);
		TruckApplication.getInstance().addActivity(this);
		
		// toastMsg posts through this handler, so it works only after setContentView has run.
		mHandler=new BaseHandler();
		
		// Hook for subclasses. It runs after injection, so injected views are already available.
		addListener();
		
		// Only warns; the screen still loads when no network is found.
		boolean result=UpdateChecker.isNetworkAvailable(this);
		if(!result){
			toastMsg("请检查网络连接");
		}
	}
	
	/**
	 * Forwards each message to handMessage, so subclasses can react to messages without declaring
	 * their own Handler.
	 */
	private class BaseHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handMessage(msg);
		}
	}
	
	public void setBackClick(){
		titleBarView.setBackOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BaseActivity.this.finish();
			}
		});
	}
	
	public void setRightClick(OnClickListener onClickListener){
		titleBarView.setRightOnClickListener(onClickListener);
	}
	
	public void setRightText(CharSequence title){
		titleBarView.setRightText(title);
	}
	
	public void setTitleText(CharSequence title){
		titleBarView.setTitle(title);
	}
	
	public void hideTitleBar(){
		titleBarView.setTitleHide();
	}
	
	public void hideRight(){
		titleBarView.setRightHide();
	}
	
	public void addListener(){
		
	}
	
	public void initData(){
		
	}
	
	public void handMessage(Message msg){
		
	}
	
	/**
	 * Posting to mHandler shows the toast on the main thread even when the caller is a background
	 * callback.
	 */
	public void toastMsg(final String s){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void logMsg(String msg,Object s){
		Log.i("log", msg+" = "+s);
	}
	
	/**
	 * Does nothing when no activity resolves the intent. The bundle is optional and is skipped
	 * when null.
	 */
	public void startActivity(Context context,Class<?> c,Bundle bundle){
		Intent intent=new Intent();
		intent.setClass(context, c);
		if(bundle!=null)intent.putExtras(bundle);
		if(intent.resolveActivity(context.getPackageManager())!=null)
		context.startActivity(intent);
	}
	
	/**
	 * Returns early while a dialog is showing, so repeated calls never stack dialogs. Exceptions
	 * from show, such as when the window is gone, are swallowed.
	 */
	public void showProgress(Context context){
		if(progressDialog!=null&&progressDialog.isShowing())
			return;
		try {
			progressDialog=ProgressDialog.show(context,null,"加载中，请稍候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {}
	}
	
	public void dismissTheProgress(){
		try {
			if(progressDialog!=null)progressDialog.dismiss();
		} catch (Exception e) {}
	}
	
	/**
	 * Compares the integer "status" field with Config.HTTP_REQUEST_STATUS, so the result must be a
	 * JSON object carrying that field.
	 */
	public boolean isSuccess(String result){
		JSONObject jsonObject=JSON.parseObject(result);
		int status=jsonObject.getInteger("status");
		return Config.HTTP_REQUEST_STATUS==status;
	}
	
	/**
	 * Shows the server's "msg" field as a toast.
	 */
	public void httpToast(String result){
		JSONObject jsonObject=JSON.parseObject(result);
		String msg=jsonObject.getString("msg");
		toastMsg(msg);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		dismissTheProgress();
		TruckApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
