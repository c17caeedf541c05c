/*
 * Runs a countdown on a send-code button: each tick disables it, switches it to the grey
 * background and shows the seconds left, and finishing restores its label, normal background and
 * clickability.
 */
package com.brimetec.tchd.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.brimetec.tchd.R;

public class CountDownUtil extends CountDownTimer {
	private Button btn;

	public CountDownUtil(long millisInFuture, long countDownInterval,Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}

	@Override
	public void onFinish() {
		btn.setText("发送验证码");
		btn.setBackgroundResource(R.drawable.send_code_btn);
		btn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59400 ms left shows "59秒后重发".
		btn.setText(millisUntilFinished / 1000 + "秒后重发");
		btn.setBackgroundResource(R.drawable.send_code_btn_gray);
		btn.setClickable(false);
	}

}
