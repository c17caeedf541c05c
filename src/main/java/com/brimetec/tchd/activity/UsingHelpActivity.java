/*
 * Shows a list of help questions fetched from the server and opens a detail screen for the tapped
 * one. onCreate binds an empty list to the adapter in initData and then starts the request in
 * post. On a successful response the "data" array is parsed into QuestionInfo objects and handed
 * to the adapter. Tapping a row passes that row's item as the serializable "questionInfo" extra to
 * UsingHelpDetail. The progress dialog shown before the request is dismissed on both success and
 * failure.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.UseHelpAdapter;
import com.brimetec.tchd.domin.QuestionInfo;
import com.brimetec.tchd.http.OwnerServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用帮助
 *
 */
public class UsingHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	@ViewInject(R.id.usingHelpList)
	private ListView listView;
	
	private UseHelpAdapter useHelpAdapter=null;
	
	private List<QuestionInfo> list=new ArrayList<QuestionInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_help);
		setTitleText("使用帮助");
		// initData has to run before post so the adapter exists by the time the response callback
		// calls updateData on it.
		initData();
		post();
	}
	
	@Override
	public void initData() {
		useHelpAdapter=new UseHelpAdapter(this, list);
		listView.setAdapter(useHelpAdapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 获取使用帮助
	 */
	private void post(){
		showProgress(this);
		OwnerServer.getInstance(this).userHelp(new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				logMsg("使用帮助", responseInfo.result);
				if(isSuccess(responseInfo.result)){
					JSONObject json=JSON.parseObject(responseInfo.result);
					// The field is replaced by the freshly parsed list rather than filled in, so
					// the adapter only learns of it through updateData. If isSuccess is false the
					// list stays empty, but the progress dialog is still dismissed.
					list=JSON.parseArray(json.getJSONArray("data").toString(), QuestionInfo.class);
					useHelpAdapter.updateData(list);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the adapter rather than from the list field, so it matches the row
		// the user actually tapped.
		QuestionInfo questionInfo=(QuestionInfo) parent.getAdapter().getItem(position);
		Bundle bundle=new Bundle();
		bundle.putSerializable("questionInfo", questionInfo);
		startActivity(this, UsingHelpDetail.class, bundle);
	}

}
