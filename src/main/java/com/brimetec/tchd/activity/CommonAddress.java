/*
 * Shows the user's common start and end addresses in two tabs and opens NewCommonAddress to add a
 * new one. A radio group swaps two fragments, created once in initData, into a single frame and
 * records the current tab in flag. The right-button handler passes flag as the "flag" extra, so a
 * new address matches the kind on screen. The start tab is shown first.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.fragment.GoodsEndAddr;
import com.brimetec.tchd.fragment.GoodsStartAddr;

public class CommonAddress extends BaseActivity implements OnCheckedChangeListener{
	
	@ViewInject(R.id.common_addr_group)
	private RadioGroup radioGroup;
	@ViewInject(R.id.common_addr_frame)
	private FrameLayout frameLayout;
	private FragmentTransaction t;
	
	private GoodsStartAddr goodsStartAddr;
	private GoodsEndAddr goodsEndAddr;
	private FragmentManager fm;
	
	/**
	 * Holds Config.COMMON_ADDR_START or Config.COMMON_ADDR_END, always matching the fragment
	 * currently in the frame.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
		setTitleText("常用地址");
		setRightText("新增");
		
		initData();
	}
	
	@Override
	public void initData() {
		flag = Config.COMMON_ADDR_START;
		goodsStartAddr = new GoodsStartAddr();
		goodsEndAddr = new GoodsEndAddr();
		
		fm=getSupportFragmentManager();
		t=fm.beginTransaction();
		t.replace(R.id.common_addr_frame, goodsStartAddr);
		// commitAllowingStateLoss avoids the exception a plain commit throws once the activity
		// state has been saved.
		t.commitAllowingStateLoss();
		radioGroup.setOnCheckedChangeListener(this);
		
		setRightClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putInt("flag",flag);
				startActivity(CommonAddress.this,NewCommonAddress.class,bundle);
			}
		});
		
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Each check change begins a fresh transaction, because a committed transaction cannot be
		// reused.
		FragmentTransaction t=fm.beginTransaction();
		switch (checkedId) {
		case R.id.common_addr_start:
			flag = Config.COMMON_ADDR_START;
			t.replace(R.id.common_addr_frame, goodsStartAddr);
			t.commitAllowingStateLoss();
			break;
		case R.id.common_addr_end:
			flag = Config.COMMON_ADDR_END;
			t.replace(R.id.common_addr_frame, goodsEndAddr);
			t.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

}
