package com.brimetec.tchd;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for MainActivity's TabHost, doing what a device's TabActivity, TabHost and
 * LocalActivityManager do and Robolectric's shadows leave out: getTabHost() is the layout's
 * TabHost (TabActivityShadow below); each tab's indicator goes into the TabWidget (sharing the
 * strip's width with the other tabs) and is shown selected there; the current tab's screen is
 * started from its content intent, once, and shown in the TabHost's content area as the
 * TabActivity's current activity; it pauses when another tab is chosen, and pauses and resumes
 * with the TabActivity.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	private TabHost host;
	private final Map<String, ActivityController<? extends Activity>> screens = new HashMap<>();
	private ActivityController<? extends Activity> current;
	private boolean resumed;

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
		if (getTabWidget().getTabCount() == 1) {
			followTabActivity();
		}
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (current != null && index == getCurrentTab()) {
			return;
		}
		super.setCurrentTab(index);
		getTabWidget().setCurrentTab(index);
		if (current != null) {
			if (resumed) {
				current.pause();
			}
			current.get().getWindow().getDecorView().setVisibility(View.GONE);
		}
		TabHost.TabSpec tab = getCurrentTabSpec();
		ShadowTabSpec spec = Shadow.extract(tab);
		current = screens.get(tab.getTag());
		if (current == null) {
			Intent intent = spec.getContentAsIntent();
			try {
				current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().postCreate(null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			screens.put(tab.getTag(), current);
			host.getTabContentView().addView(current.get().getWindow().getDecorView(),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		current.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
		if (resumed) {
			current.resume();
		}
		Shadow.<ShadowActivityGroup>extract(host.getContext()).setCurrentActivity(current.get());
	}

	/** The current tab's screen pauses and resumes with the TabActivity, as LocalActivityManager has it. */
	private void followTabActivity() {
		final Activity tabActivity = (Activity) host.getContext();
		tabActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				if (activity == tabActivity && !resumed) {
					resumed = true;
					if (current != null) {
						current.resume();
					}
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (activity == tabActivity && resumed) {
					resumed = false;
					if (current != null) {
						current.pause();
					}
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** TabActivity's tab host is the one in its layout, with the id android.R.id.tabhost. */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowTabActivity {
		@RealObject
		private TabActivity tabActivity;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			return tabActivity.findViewById(android.R.id.tabhost);
		}
	}
}
