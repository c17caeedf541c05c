/*
 * Starts the launcher screen, checks it is the login screen, taps login without typing an account,
 * and waits for the refusal toast.
 */
package com.brimetec.tchd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimetec.tchd.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppCase {

	@Test
	public void launcherRefusesAnEmptyAccount() {
		Activity login = launcher();
		assertTrue(login instanceof LoginActivity);
		click(login, R.id.login);
		waitForToast("账号不能为空");
	}
}
