/*
 * Runs the profile-completion screen, with two tabs hosted in one frame: editing info and
 * uploading photos. For drivers, the intent extras "param" and "img" choose the starting tab and
 * lock the other one; other user types get only the edit tab. The activity registers with
 * TchdCallBack, so the edit fragment can call changePage to lock the edit tab and move to upload.
 * Pressing back calls the application's exit2 instead of finishing this screen.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.call.TchdCallBack.CallDriverEditInfo;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.fragment.DriverEditInfo;
import com.brimetec.tchd.fragment.DriverUpPhoto;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class DriverPerfectInfo extends BaseActivity implements OnCheckedChangeListener , CallDriverEditInfo{

	@ViewInject(R.id.driver_info_group)
	private RadioGroup driver_info_group;
	@ViewInject(R.id.driver_info_frame)
	private FrameLayout frameLayout;
	
	@ViewInject(R.id.driver_info_edit)
	private RadioButton  driver_info_edit;
	@ViewInject(R.id.driver_info_upload)
	private RadioButton  driver_info_upload;
	
	private DriverEditInfo driverEditInfo;
	private DriverUpPhoto driverUpPhoto;
	private FragmentManager fm;
	private FragmentTransaction t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_info);
		setTitleText("完善资料");
		
		initData();
	}
	
	@Override
	public void initData() {
		TchdCallBack.getInstance().setCallDriverEditInfo(this);
		driverEditInfo = new DriverEditInfo();
		driverUpPhoto = new DriverUpPhoto();
		
		fm=getSupportFragmentManager();
		t=fm.beginTransaction();
		
		Bundle extras = this.getIntent().getExtras();
		int userType = SharepreferenceUtil.newInstance(this).getUserType();
		logMsg("userType", userType);
		// Extras are read only in this branch, so only driver launches need "param" and "img".
		if (userType == Config.IDENTITY_DRIVER) {
			int param = extras.getInt("param");
			int img = extras.getInt("img");
			// With param 0, only the edit fragment is shown and the upload tab is made
			// unclickable.
			if (param == 0) {
				
				driver_info_upload.setFocusable(false);
				driver_info_upload.setClickable(false);
				turnToNextFragment(driverEditInfo);
				// the tab listener is not registered in this case
				return;
			}else{
				// With a non-zero param and img 0, the upload tab is checked and shown and the
				// edit tab is locked. With a non-zero img, no fragment is loaded until a tab is
				// checked.
				if (img == 0) {
					driver_info_edit.setFocusable(false);
					driver_info_edit.setClickable(false);
					driver_info_upload.setChecked(true);
					turnToNextFragment(driverUpPhoto);
				}
			}
		}else{
			// Non-driver users can use only the edit tab.
			driver_info_upload.setFocusable(false);
			driver_info_upload.setClickable(false);
			turnToNextFragment(driverEditInfo);
		}
		
		driver_info_group.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * Shows the fragment if it is already added; otherwise it replaces the frame content and
	 * pushes that change onto the back stack.
	 */
	public void turnToNextFragment(Fragment fragment) {
		if (fragment.isAdded()) {
			FragmentTransaction fragmentTransaction = fm
					.beginTransaction();
			fragmentTransaction.show(fragment);
			fragmentTransaction.commit();
		} else {
			FragmentTransaction fragmentTransaction = fm
					.beginTransaction();
			fragmentTransaction.replace(R.id.driver_info_frame,
					fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}
	@Override
	public void onBackPressed() {
		// Back leaves through the application's exit2 rather than popping the fragment back stack.
		TruckApplication.getInstance().exit2();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch (checkedId) {
		case R.id.driver_info_edit:
			turnToNextFragment(driverEditInfo);
			break;
		case R.id.driver_info_upload:
			turnToNextFragment(driverUpPhoto);
			break;
		default:
			break;
		}
	}

	/**
	 * Invoked through TchdCallBack. setChecked can also fire onCheckedChanged when the tab
	 * listener has been registered.
	 */
	@Override
	public void changePage() {
		driver_info_edit.setFocusable(false);
		driver_info_edit.setClickable(false);
		driver_info_upload.setChecked(true);
		turnToNextFragment(driverUpPhoto);
	}
	
}
