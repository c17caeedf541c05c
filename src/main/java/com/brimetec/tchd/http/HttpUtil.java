/*
 * Runs HTTP requests with HttpURLConnection on a shared pool of daemon threads and hands each
 * result to an xUtils RequestCallBack on the main thread. post and get build the URL and form
 * body. send then opens the connection through open, writes the body for POST, reads the reply
 * through read and posts onSuccess or onFailure to the main looper. Any exception, including a
 * non-2xx status, becomes an HttpException passed to onFailure. uploadSubmit works apart from this
 * path: it runs on the caller's thread, builds a multipart body by hand and returns an empty
 * string on any failure.
 */
package com.brimetec.tchd.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimetec.tchd.domin.PhotoInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 网络请求：请求在后台线程执行，回调在主线程
 */
public class HttpUtil {
	/**
	 * Connect and read timeout in milliseconds (15 seconds), applied by open to every connection.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpUtil httpUtil = null;
	/**
	 * The cached pool reuses idle threads and creates new ones on demand, so concurrent requests
	 * do not queue; daemon threads do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtil");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Lazily creates one shared instance; synchronized so that two first callers cannot each
	 * create one.
	 */
	public static synchronized HttpUtil getInstance(Context context) {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	/** POST请求，查询串参数放在URL中，表单参数放在请求体中 */
	public void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		// Example: url "a?x=1" with query pair k=v becomes "a?x=1&k=v". With null params the URL
		// is unchanged and the body is empty.
		send("POST", url + query(url, params), params == null ? "" : form(params.getBodyParams()), callBack);
	}

	/** GET请求 */
	public void get(String url, RequestCallBack<String> callBack) {
		// GET has no body; send writes output only for POST, so the empty form is ignored.
		send("GET", url, "", callBack);
	}

	private static String query(String url, RequestParams params) {
		// With no params or no query pairs, the URL is left unchanged.
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return "";
		}
		// Uses '&' when the URL already has a query string, so the existing parameters are kept.
		return (url.contains("?") ? "&" : "?") + form(params.getQueryStringParams());
	}

	private static String form(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : pairs) {
				// The separator goes before every pair except the first; an empty list yields "".
				sb.append(sb.length() == 0 ? "" : "&");
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				// A null value writes the bare name with no '='; for example, name a with value
				// null gives "a".
				if (pair.getValue() != null) {
					sb.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so this is not expected; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private void send(final String method, final String url, final String form, final RequestCallBack<String> callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Body and error are collected first, so exactly one callback runs: onSuccess when
				// nothing was thrown, otherwise onFailure.
				String body = null;
				HttpException error = null;
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method);
					if ("POST".equals(method)) {
						// Output must be enabled before getOutputStream, or the connection refuses
						// to send a body.
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					// read throws for a non-2xx status, which lands in the catch below as a
					// failure.
					body = read(conn);
				} catch (Exception e) {
					// Network, timeout and status errors are all wrapped here; the message becomes
					// the msg argument of onFailure.
					error = new HttpException(e);
				}
				final String result = body;
				final HttpException failure = error;
				// Posting to the main looper lets callbacks touch views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(failure, failure.getMessage());
						}
					}
				});
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Caching is off so that each request reaches the server.
		conn.setUseCaches(false);
		return conn;
	}

	/** 读取响应体，状态码不是2xx时抛出异常 */
	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Example: a 404 throws IOException("HTTP 404"), while a 201 is read normally.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, releasing the connection.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 only at end of stream; shorter reads are written as they arrive.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * 同步上传表单和图片（multipart/form-data），files.get(i)以photos.get(i).getName()为字段名上传
	 * 
	 * @return 响应内容，失败时返回空字符串
	 */
	public static String uploadSubmit(String url, Map<String, String> params, List<PhotoInfo> photos,
			Map<Integer, File> files) {
		// Made unique per call from the clock; it must not occur inside any part's data.
		String boundary = "----tchd" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Entries with null values are skipped, so the server receives no such field.
					if (entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// Files are matched to photos by index: key i in files goes with photos.get(i), and a
			// missing key skips that photo. Example: photos [a, b] with files {1: f} sends only f,
			// under field name b.
			if (photos != null && files != null) {
				for (int i = 0; i < photos.size(); i++) {
					File file = files.get(i);
					if (file == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + photos.get(i).getName()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					// Each file is streamed in 8 KB chunks rather than loaded whole.
					FileInputStream in = new FileInputStream(file);
					copy(in, out);
					in.close();
					// CRLF ends the part's data before the next boundary line.
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The boundary followed by two dashes marks the end of the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// read also requires a 2xx status; a failure there returns "" like any other error.
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
