package com.brimetec.tchd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part for MainActivity's TabHost: Robolectric's shadow leaves each tab's indicator on
 * the TabHost, so it is moved into the TabWidget where the real TabHost puts it (sharing the
 * strip's width with the other tabs), and the current tab is shown selected there.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
		if (indicator.getParent() != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
		}
		indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		getTabWidget().addView(indicator);
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		super.setCurrentTab(index);
		getTabWidget().setCurrentTab(index);
	}
}
