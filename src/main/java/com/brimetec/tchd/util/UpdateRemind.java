/*
 * Wraps an activity so the main screen can run UpdateChecker.check on it, always passing true as
 * the flag.
 */
package com.brimetec.tchd.util;

import android.app.Activity;

/**
 * 打开主界面时的更新提醒：有新版本时弹出更新框，已是最新版本时不提示
 */
public class UpdateRemind {

	private Activity context;

	public UpdateRemind(Activity context) {
		this.context = context;
	}

	/**
	 * @param type 提醒的场合（主界面打开时为1）
	 */
	public void checkForUpdates(int type) {
		UpdateChecker.check(context, true);
	}
}
