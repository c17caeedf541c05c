/*
 * Checks network state and runs the in-app update flow. check asks OwnerServer.updateVersion for
 * the latest version and compares its version_code with the installed versionCode. If the server's
 * is newer, it shows a dialog whose positive button calls download, unless the activity is
 * finishing. download streams the APK on a new thread into the external cache directory, or the
 * internal one when there is none. It posts progress to a horizontal ProgressDialog and then hands
 * the file to the package installer. silent suppresses only the no-update, error-status and
 * failure toasts.
 */
package com.brimetec.tchd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.http.OwnerServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络检查和版本更新。服务器updateVer的data：version_code、version_name、note、url。
 */
public class UpdateChecker {

	/**
	 * True only when an active network exists and reports itself connected; a missing service also
	 * counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 检查更新：有新版本时弹框，否则提示已是最新版本
	 */
	public static void checkForDialog(Activity context) {
		// Non-silent: the user sees a toast when there is no update or the request fails.
		check(context, false);
	}

	/**
	 * @param silent 为true时，已是最新版本或检查失败都不提示
	 */
	static void check(final Activity context, final boolean silent) {
		OwnerServer.getInstance(context).updateVersion(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DebugUtil.logMsg("检查更新", responseInfo.result);
				JSONObject object = JSON.parseObject(responseInfo.result);
				// Any status other than 1 is treated as a refusal, and its msg is shown unless
				// silent.
				if (object.getIntValue("status") != 1) {
					if (!silent) {
						Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					return;
				}
				JSONObject data = object.getJSONObject("data");
				// Example: server 12 against installed 11 shows the dialog, while equal codes
				// count as up to date. If the package lookup fails, the installed code is 0, so
				// any positive server code looks newer.
				if (data.getIntValue("version_code") > getVersionCode(context)) {
					showUpdateDialog(context, data.getString("version_name"),
							data.getString("note"), data.getString("url"));
				} else if (!silent) {
					Toast.makeText(context, R.string.app_no_new_update, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!silent) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static void showUpdateDialog(final Activity context, String versionName, String note,
			final String url) {
		// A dialog cannot attach its window to a finishing activity, so the flow stops here.
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.newUpdateAvailable) + " " + versionName)
				.setMessage(note)
				.setPositiveButton(R.string.dialogPositiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download starts only on confirmation; the negative button just
						// closes the dialog.
						download(context, url);
					}
				})
				.setNegativeButton(R.string.dialogNegativeButton, null)
				.show();
	}

	/**
	 * 后台下载安装包，完成后交给安装程序
	 */
	private static void download(final Activity context, final String url) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getString(R.string.download_progress));
		// Not cancelable, so the user waits until the thread reports success or failure.
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
		// The external cache is null when shared storage is unavailable; the internal cache is the
		// fallback.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		// A fixed name, so each download overwrites the previous APK.
		final File apk = new File(dir, "tchd.apk");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// -1 when the server sends no length; the progress bar then never moves.
					final int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int len;
					long count = 0;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						count += len;
						if (total > 0) {
							// count is a long, so count * 100 cannot overflow; for example, 524288
							// of 2097152 bytes gives 25.
							final int progress = (int) (count * 100 / total);
							// Posted because the dialog must be updated on the main thread; one
							// post per read of up to 8 KB.
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(progress);
								}
							});
						}
					}
					os.close();
					is.close();
					conn.disconnect();
					// Set only after the streams close, so an exception at any point before this
					// counts as failure.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Dismissed in both outcomes, before the toast.
						progressDialog.dismiss();
						if (success) {
							Toast.makeText(context, R.string.download_success, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK starts the installer in its own task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
