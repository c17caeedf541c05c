/*
 * Shows completed and cancelled history orders as two swipeable pages, keeping a radio group in
 * step with the pager in both directions. Tapping a radio button moves the pager, and selecting a
 * page checks the matching button. The two fragments are created once in initData and handed to a
 * FragmentPagerAdapter by position.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.fragment.CancelledFragment;
import com.brimetec.tchd.fragment.CompletedFragmnet;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史订单（已完成、已取消）
 */
public class OrderHistory extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	@ViewInject(R.id.historygroup)
	private RadioGroup historygroup;

	@ViewInject(R.id.historyPager)
	private ViewPager historyPager;

	/**
	 * Index 0 is the completed page and index 1 the cancelled page, matching the radio ids used in
	 * both listeners.
	 */
	private List<Fragment> fragmentList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		setTitleText("历史订单");
		initData();
	}

	@Override
	public void initData() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new CompletedFragmnet());
		fragmentList.add(new CancelledFragment());
		historyPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the instance built in initData instead of creating a new one.
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}
		});
		historyPager.setOnPageChangeListener(this);
		historygroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than historycomplete selects page 1.
		historyPager.setCurrentItem(checkedId == R.id.historycomplete ? 0 : 1);
	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 checks the cancel button.
		historygroup.check(position == 0 ? R.id.historycomplete : R.id.historycancel);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
