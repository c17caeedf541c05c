package com.brimetec.tchd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brimetec.tchd.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppCase {

	@Test
	public void launcherRefusesAnEmptyAccount() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity login = launch(launch.getComponent().getClassName().equals(LoginActivity.class.getName())
				? LoginActivity.class : null, launch);
		click(login, R.id.login);
		waitForToast("账号不能为空");
	}
}
