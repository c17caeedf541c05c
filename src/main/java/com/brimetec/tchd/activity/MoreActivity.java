/*
 * Shows the "more" screen for the signed-in account and fills in its phone, points, balance and
 * avatar each time the screen comes back to the front. onResume calls post, which asks the server
 * for the user's profile. On success the reply is parsed as owner or driver data, depending on the
 * stored user type. A background thread then downloads the avatar and sends an empty message
 * through mHandler, after which handMessage writes the fields. The parsed userInfo or driverInfo
 * and bitmapHead are shared between these steps, and onClick later hands them on to other screens.
 */
package com.brimetec.tchd.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.DriverInfo;
import com.brimetec.tchd.domin.UserInfo;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.BitmapUtil;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.view.CircleImageView;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Description: 更多
 */
public class MoreActivity extends BaseActivity {
	@ViewInject(R.id.more_head)
	private CircleImageView more_head;
	@ViewInject(R.id.more_common)
	private TextView more_common;
	@ViewInject(R.id.myPhone)
	private TextView myPhone;
	@ViewInject(R.id.myIntegration)
	private TextView myIntegration;
	@ViewInject(R.id.myBalance)
	private TextView myBalance;
	@ViewInject(R.id.moreLine)
	private TextView moreLine;
	@ViewInject(R.id.moreLinear)
	private LinearLayout moreLinear;
	@ViewInject(R.id.more_recommend)
	private TextView more_recommend;// 推荐
	@ViewInject(R.id.more_msg)
	private TextView more_msg;// 我的消息
	@ViewInject(R.id.more_offline_map)
	private TextView more_offline_map;//离线地图
	@ViewInject(R.id.more_set)
	private TextView more_set;//设置

	/**
	 * Filled by getOwnerInfo only when the stored user type is owner; it stays null until the
	 * first successful load, which the avatar click checks.
	 */
	private UserInfo userInfo = null;
	/**
	 * Filled by getDriverInfo for every non-owner type; it stays null until the first successful
	 * load.
	 */
	private DriverInfo driverInfo = null;
	/**
	 * Written on the download thread and read by handMessage; if the download throws, it keeps its
	 * earlier value.
	 */
	private Bitmap bitmapHead = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		hideTitleBar();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches points and balance each time the screen
		// returns, for example after a withdrawal.
		post();
	}

	@Override
	public void initData() {
		// Only drivers get the account row and its divider, and the common entry is turned into
		// the bulletin; other users keep the layout defaults.
		if(SharepreferenceUtil.newInstance(this).getCurUserType()==Config.IDENTITY_DRIVER) {//如果是司机显示账户
			moreLinear.setVisibility(View.VISIBLE);
			moreLine.setVisibility(View.VISIBLE);
			// Drawable按原始大小设置边界
			Drawable dbLeft = getResources().getDrawable(R.drawable.bulletin);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is
			// sized to its intrinsic minimum first.
			dbLeft.setBounds(0, 0, dbLeft.getMinimumWidth(), dbLeft.getMinimumHeight());
			// 设置左图标
			more_common.setCompoundDrawables(dbLeft, null, null, null);
			more_common.setText("公告栏");
		}
	}

	private void post() {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		showProgress(this);
		DriverServer.getInstance(this).getUserInfo(userId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				logMsg("用户资料", arg0.result);
				// A reply rejected by isSuccess leaves the views as they were, but the progress
				// dialog is still dismissed.
				if (isSuccess(arg0.result)) {
					if(SharepreferenceUtil.newInstance(MoreActivity.this).getCurUserType()==Config.IDENTITY_OWNER){
						getOwnerInfo(arg0.result);
					}else {
						getDriverInfo(arg0.result);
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

	private void getOwnerInfo(String json) {
		JSONObject root = JSON.parseObject(json);
		// The "data" object is turned back into a string so fastjson can bind it to UserInfo.
		String strUser = root.getJSONObject("data").toString();
		userInfo = JSON.parseObject(strUser, UserInfo.class);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The avatar is fetched on this thread because Android forbids network access
					// on the main thread.
					bitmapHead = BitmapUtil.getHttpBitmap(userInfo.getHead_img());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The message is sent even when the download failed, so the text fields still
				// update.
				mHandler.obtainMessage().sendToTarget();
			}
		};
		new Thread(runnable).start();
	}

	private void getDriverInfo(String json) {
		JSONObject root = JSON.parseObject(json);
		String strUser = root.getJSONObject("data").toString();
		driverInfo = JSON.parseObject(strUser, DriverInfo.class);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					bitmapHead = BitmapUtil.getHttpBitmap(driverInfo.getHead_img());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mHandler.obtainMessage().sendToTarget();
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void handMessage(Message msg) {
		// Reads the same stored user type as post, so it reads the object that post actually
		// parsed.
		if (SharepreferenceUtil.newInstance(this).getCurUserType() == Config.IDENTITY_OWNER) {
			myPhone.setText(userInfo.getPhone());
			myIntegration.setText(userInfo.getIntegral());
		} else {// 司机
			myPhone.setText(driverInfo.getPhone());
			myIntegration.setText(driverInfo.getIntegral());
			myBalance.setText(driverInfo.getBalance());
		}

		// A failed avatar download leaves the current image in place.
		if (null != bitmapHead)
			more_head.setImageBitmap(bitmapHead);
	}

	@OnClick({R.id.more_head, R.id.moreLinear, R.id.more_common, R.id.more_msg, R.id.more_offline_map, R.id.more_recommend, R.id.more_set})
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.more_recommend:// 推荐
			startActivity(this, RecommendActivity.class, null);
			break;
		case R.id.more_head: {// 个人详情
			if (SharepreferenceUtil.newInstance(this).getCurUserType() == Config.IDENTITY_OWNER) {
				// Before the first profile load finishes, tapping the avatar does nothing.
				if (null == userInfo)
					return;
				bundle.putSerializable("userInfo", userInfo);
			} else {// 司机
				if (null == driverInfo)
					return;
				bundle.putSerializable("driverInfo", driverInfo);
			}
			startActivity(this, PersonalInfo.class, bundle);
		}
			break;
		case R.id.moreLinear:// 提现
			// Passes the balance exactly as displayed; before the profile loads this is whatever
			// text the layout holds.
			String sum = myBalance.getText().toString();
			bundle.putString("sum", sum);
			startActivity(this, TXActivity.class, bundle);
			break;
			case R.id.more_msg:// 消息中心
				startActivity(this, MessagesActivity.class, null);
			break;
		// The same row means bulletin for drivers and common addresses for everyone else, matching
		// the text set in initData.
		case R.id.more_common:// 司机和用户区分公告和常用地址
			if(SharepreferenceUtil.newInstance(this).getCurUserType()==Config.IDENTITY_DRIVER){//司机显示公告
				startActivity(this, NoticeActivity.class, null);
			}else {
				startActivity(this, CommonAddress.class, null);
			}
			break;
			case R.id.more_offline_map:
				startActivity(this,OfflineMap.class,null);
				break;
			case R.id.more_set:
				startActivity(this,SetActivity.class,null);
				break;
			default:
			break;
		}
	}
}
