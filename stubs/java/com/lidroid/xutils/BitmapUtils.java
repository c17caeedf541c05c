/*
 * Stand-in for xUtils 2's BitmapUtils: loads an image from an http(s) or file URL, or a file
 * path, on a worker thread and shows it in an ImageView on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The last url asked for each view, so a recycled list row shows only its newest image. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		synchronized (wanted) {
			wanted.put(view, url);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (wanted) {
							if (!url.equals(wanted.get(view))) {
								return;
							}
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String url) {
		if (url.startsWith("/")) {
			return BitmapFactory.decodeFile(url);
		}
		InputStream in = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
