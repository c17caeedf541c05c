/*
 * Withdrawal form for the wallet balance. The balance arrives as the "sum" string extra; it is
 * shown on screen and later used as the upper limit. Tapping txType opens a two-choice dialog that
 * sets TX_TYPE and shows or hides the bank field. Tapping submit runs post(), which checks the
 * fields in order and then sends the request through DriverServer, closing the screen on success.
 * As a TextWatcher on the amount field, onTextChanged allows one dot and at most two decimals, and
 * collapses leading zeros.
 */
package com.brimetec.tchd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brimetec.tchd.R;
import com.brimetec.tchd.application.TruckApplication;
import com.brimetec.tchd.http.DriverServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

/**
 * 钱包提现
 */
public class TXActivity extends BaseActivity implements TextWatcher {
	@ViewInject(R.id.txCurSum)
	private TextView txCurSum;

	@ViewInject(R.id.txSubmit)
	private Button submit;

	@ViewInject(R.id.txName)
	private EditText txName;

	@ViewInject(R.id.txType)
	private EditText txType;

	@ViewInject(R.id.txBank)
	private EditText txBank;

	@ViewInject(R.id.txAcc)
	private EditText txAcc;

	@ViewInject(R.id.txSum)
	private EditText txSum;
	/**
	 * Compared with Double.valueOf in post(), so the "sum" extra must be present and numeric.
	 */
	private String curSum;
	/** 0=银行卡；1=支付宝 */
	private int TX_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tx);
		setTitleText("提现申请");
		curSum = getIntent().getExtras().getString("sum");
		txCurSum.setText("当前余额：" + curSum);
		txSum.addTextChangedListener(this);
	}

	private void post() {
		String userId = SharepreferenceUtil.newInstance(this).getUserId();
		String phone = TruckApplication.getInstance().getUserInfo().getPhone();
		String reName = txName.getText().toString();
		String acc = txAcc.getText().toString();
		String sum = txSum.getText().toString();
		String bank = txBank.getText().toString();
		// Checks stop at the first failure, so only one toast appears. The bank name is required
		// only when TX_TYPE is 0.
		if (TextUtils.isEmpty(reName)) {
			toastMsg("请输入真实姓名");
		} else if (TextUtils.isEmpty(acc)) {
			toastMsg("请输入提现账号");
		} else if (TX_TYPE == 0 && TextUtils.isEmpty(bank)) {
			toastMsg("请输入所属银行");
		} else if (TextUtils.isEmpty(sum)) {
			toastMsg("请输入提现金额");
		} else if (Double.valueOf(sum) < 100) {
			toastMsg("提现金额最少100");
		} else if (Double.valueOf(sum) > Double.valueOf(curSum)) {
			toastMsg("余额不足");
		} else {
			// The progress dialog is dismissed in both callbacks.
			showProgress(this);
			DriverServer.getInstance(this).requestTX(userId, reName, TX_TYPE,
					bank, acc, sum, phone, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							logMsg("提现申请", response.result);
							if (isSuccess(response.result)) {
								finish();
							}
							// Runs after finish() on success as well, so the server's message is
							// still shown.
							httpToast(response.result);
							dismissTheProgress();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							toastMsg(msg);
							dismissTheProgress();
						}
					});
		}
	}

	@OnClick({ R.id.txType, R.id.txSubmit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txType:
			final String[] items = { "银行卡", "支付宝" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						TX_TYPE = 0;
						txType.setText("银行卡");
						txBank.setVisibility(View.VISIBLE);
						break;
					case 1:
						TX_TYPE = 1;
						txType.setText("支付宝");
						txBank.setVisibility(View.GONE);
						break;
					}
				}
			}).create().show();
			break;
		case R.id.txSubmit:
			post();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String digits = "0123456789";
		String digits2 = ".0123456789";
		// Cuts anything past two decimals. For "12.345", the dot is at index 2 and 6-1-2=3 > 2, so
		// the text becomes subSequence(0,5) = "12.34". setText fires this listener again, and the
		// shorter text then passes.
		if (s.toString().contains(".")) {
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				txSum.setText(s);
				txSum.setSelection(s.length());
			}
			// 已有小数点，只允许输入数字
			txSum.setKeyListener(DigitsKeyListener.getInstance(digits));
		} else {
			// 允许输入小数点和数字
			txSum.setKeyListener(DigitsKeyListener.getInstance(digits2));
		}
		// A lone "." becomes "0.", with the cursor placed after it at position 2.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			txSum.setText(s);
			txSum.setSelection(2);
		}
		// A leading 0 followed by anything except "." collapses to "0". "05" becomes "0", while
		// "0.5" is kept.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1) {
			if (!s.toString().substring(1, 2).equals(".")) {
				txSum.setText(s.subSequence(0, 1));
				txSum.setSelection(1);
			}
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

}
