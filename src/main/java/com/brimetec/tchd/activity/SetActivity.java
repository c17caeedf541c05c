/*
 * Settings page with a list of entries that open other pages or the update check, two checkboxes
 * stored as 1 or 0 in preferences, a work-time row for drivers, and a logout button. Work time is
 * fetched from the server on every resume, so returning from the work-time page shows the new
 * values. Logout for an online driver first reports going offline. If that driver takes rides, it
 * then reports rides off. Only after those calls succeed does it clear preferences, open login and
 * call exit2. Other users log out at once.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.SetAdapter;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.SetInfo;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.SharepreferenceUtil;
import com.brimetec.tchd.util.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.setListView)
	private ListView listView;
	@ViewInject(R.id.setBeep)
	private CheckBox setBeep;
	@ViewInject(R.id.setGPS)
	private CheckBox setGPS;
	@ViewInject(R.id.setExit)
	private Button setExit;
	private SetAdapter setAdapter = null;
	private List<SetInfo> list = new ArrayList<SetInfo>();
	/**
	 * Parallel to setIcon: index i of each array forms list row i, and onItemClick switches on the
	 * same positions, so the order must match in all three places.
	 */
	private String[] setName = { "修改密码", "反馈意见", "检查更新", "使用帮助", "用户协议" };
	private int[] setIcon = { R.drawable.edit_pwd, R.drawable.opinion,
			R.drawable.update, R.drawable.using_help, R.drawable.agreement };
	@ViewInject(R.id.setDriverLinear)
	private LinearLayout setDriverLinear;
	@ViewInject(R.id.workTime)
	private LinearLayout workTime;
	@ViewInject(R.id.workTimeText)
	private TextView workTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		setTitleText("设置");
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTime();
	}

	/**
	 * Called from onCreate, so the rows and listeners are set up once per page.
	 */
	@Override
	public void initData() {
		// The loop bound is setName.length, so setIcon needs at least as many entries.
		for (int i = 0; i < setName.length; i++) {
			list.add(new SetInfo(setIcon[i], setName[i]));
		}
		setAdapter = new SetAdapter(SetActivity.this, list);
		listView.setAdapter(setAdapter);
		listView.setOnItemClickListener(this);
		// The driver-only section keeps its layout visibility for every other user type.
		if (SharepreferenceUtil.newInstance(SetActivity.this).getCurUserType() == Config.IDENTITY_DRIVER) {
			setDriverLinear.setVisibility(View.VISIBLE);
		}
		int beep = SharepreferenceUtil.newInstance(SetActivity.this)
				.getBeep();
		int gps = SharepreferenceUtil.newInstance(SetActivity.this).getGPS();
		// Any stored value other than 1 shows as unchecked.
		if (beep == 1) {
			setBeep.setChecked(true);
		} else {
			setBeep.setChecked(false);
		}
		if (gps == 1) {
			setGPS.setChecked(true);
		} else {
			setGPS.setChecked(false);
		}
		// Listeners are attached after the initial setChecked calls, so loading the saved state
		// does not write it back.
		setBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharepreferenceUtil.newInstance(SetActivity.this)
							.saveBeep(1);
				} else {
					SharepreferenceUtil.newInstance(SetActivity.this)
							.saveBeep(0);
				}
			}
		});
		setGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharepreferenceUtil.newInstance(SetActivity.this)
							.saveGPS(1);
				} else {
					SharepreferenceUtil.newInstance(SetActivity.this)
							.saveGPS(0);
				}
			}
		});
	}

	private void getTime() {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		DriverServer.getInstance(this).getBusinessTime(userId, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					logMsg("获取上班时间", arg0.result);
					if (isSuccess(arg0.result)) {
						String business = JSON.parseObject(arg0.result).getJSONObject("data").getString("business_time");
						String closing = JSON.parseObject(arg0.result).getJSONObject("data").getString("closing_time");
						// If either time is missing or empty, the text is cleared; otherwise both
						// are joined with a dash, e.g. "08:00-18:00".
						if (business == null || closing == null || "".equals(business) || "".equals(closing)) {
							workTimeText.setText("");
						}else {
							workTimeText.setText(business + "-" + closing);
						}

					}
				}

				// On failure the current text is left as it is.
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
			});
	}

	private void isOnline(int isOnline) {
		// When a follow-up ride call is needed, the dialog stays up until that call dismisses it.
		showProgress(SetActivity.this);
		String userId = SharepreferenceUtil.newInstance(SetActivity.this)
				.getUserId();
		DriverServer.getInstance(SetActivity.this).isOnline(userId, isOnline,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						logMsg("司机上下线", arg0.result);
						if (isSuccess(arg0.result)) {
							// The stored state becomes offline whatever value was passed as
							// isOnline.
							SharepreferenceUtil
									.newInstance(SetActivity.this).saveIsOnline(
											Config.DRIVER_OFF_ONLINE);
							// If rides are on, logout continues in driverIsRide; otherwise it
							// finishes here.
							if (SharepreferenceUtil.newInstance(
									SetActivity.this).getRide() == Config.DRIVER_ON_RIDE) {
								driverIsRide(Config.DRIVER_OFF_RIDE);
							} else {
								clearData();
								startActivity(SetActivity.this,
										LoginActivity.class, null);
								TruckApplication.getInstance().exit2();
							}
						} else {
							// A server error toasts its message and leaves the user logged in.
							httpToast(arg0.result);
							dismissTheProgress();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissTheProgress();
					}
				});
	}

	private void driverIsRide(int isRide) {
		String userId = SharepreferenceUtil.newInstance(SetActivity.this)
				.getUserId();
		DriverServer.getInstance(SetActivity.this).isRide(userId, isRide,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						logMsg("是否接顺风车", arg0.result);
						if (isSuccess(arg0.result)) {
							// Rides off is stored before the preferences are cleared; login then
							// opens and exit2 runs.
							SharepreferenceUtil.newInstance(SetActivity.this)
									.saveRide(Config.DRIVER_OFF_RIDE);
							clearData();
							startActivity(SetActivity.this,
									LoginActivity.class, null);
							TruckApplication.getInstance().exit2();
						}
						dismissTheProgress();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissTheProgress();
					}
				});
	}

	@OnClick({ R.id.setExit, R.id.workTime })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.workTime: //上班时间段选择
			startActivity(this, WorkTimeAcitity.class, null);
			break;
		case R.id.setExit: // 退出当前登录
			// An online driver goes through the isOnline request chain; an offline driver or any
			// other user logs out locally at once.
			if (SharepreferenceUtil.newInstance(SetActivity.this)
					.getCurUserType() == Config.IDENTITY_DRIVER) { // 司机账号
				if (SharepreferenceUtil.newInstance(SetActivity.this)
						.getIsOnline() == Config.DRIVER_ONLINE) {// 判断是否在线
					isOnline(Config.DRIVER_OFF_ONLINE);
				} else {
					clearData();
					startActivity(SetActivity.this, LoginActivity.class, null);
					TruckApplication.getInstance().exit2();
				}
			} else {
				clearData();
				startActivity(SetActivity.this, LoginActivity.class, null);
				TruckApplication.getInstance().exit2();
			}
			break;
		default:
			break;
		}
	}

	private void clearData() {
		// Preferences are cleared through one instance and committed through another.
		SharepreferenceUtil.newInstance(SetActivity.this).clear();
		SharepreferenceUtil.newInstance(SetActivity.this).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions follow the order of setName.
		switch (arg2) {
		case 0: // 修改密码
			startActivity(SetActivity.this, EditPwdActivity.class, null);
			break;
		case 1: // 反馈意见
			startActivity(SetActivity.this, FeedbackActivity.class, null);
			break;
		case 2: // 检查更新
			UpdateChecker.checkForDialog(this);
			break;
		case 3: // 使用帮助
			startActivity(SetActivity.this, UsingHelpActivity.class, null);
			break;
		default:
			break;
		}
	}
}
