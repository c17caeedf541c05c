/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. No WeChat app is reached:
 * a pay request is answered as the user cancelling it (errCode 2), unless a test's own call to
 * setTestPaid(true) makes it pay. Then it first tells the app's server that the prepay order is
 * paid, as WeChat's server does through HttpConfig.WX_CALL_BACK, and answers errCode 0 (1 when
 * that call fails). The answer opens the app's wxapi.WXPayEntryActivity, as WeChat does, whose
 * handleIntent hands it on.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brimetec.tchd.config.HttpConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_err_code";
	private static final String EXTRA_TYPE = "_wxapi_stand_in_type";

	private static volatile boolean testPaid = false;

	/** For tests only: true makes pay requests succeed, false (the default) cancels them. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			final PayReq payReq = (PayReq) req;
			if (!testPaid) {
				answer(payReq.getType(), 2);
				return true;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					answer(payReq.getType(), notifyPaid(payReq.prepayId) ? 0 : 1);
				}
			}).start();
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
					intent.getIntExtra(EXTRA_ERR_CODE, 1)));
			return true;
		}

		/** Posts prepayid to the server's pay notification, as WeChat's server does. */
		private boolean notifyPaid(String prepayId) {
			HttpURLConnection connection = null;
			try {
				URL url = new URL(HttpConfig.WX_CALL_BACK + "?prepayid="
						+ URLEncoder.encode(prepayId == null ? "" : prepayId, "UTF-8"));
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				return false;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/** Opens the app's WXPayEntryActivity with the answer, on the main thread. */
		private void answer(final int type, final int errCode) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context.getPackageName(),
							context.getPackageName() + ".wxapi.WXPayEntryActivity"));
					intent.putExtra(EXTRA_TYPE, type);
					intent.putExtra(EXTRA_ERR_CODE, errCode);
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			});
		}
	}
}
