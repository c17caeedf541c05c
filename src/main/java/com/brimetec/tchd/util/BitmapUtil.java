/*
 * Helpers for picking, capturing, reading and downloading pictures. getRealFilePath turns a picker
 * or camera Uri into a file path, copying content that has no path into the cache.
 * compressSmallBmp decodes that path scaled down by a power of two. getHttpBitmap fetches an image
 * over HTTP. openCamera3 and localUpload start the camera or the gallery for a result, using
 * request codes from Config.
 */
package com.brimetec.tchd.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brimetec.tchd.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	/** 压缩后的最大宽高 */
	private static final int MAX_WIDTH = 480;
	/**
	 * Together with MAX_WIDTH, this bounds how far compressSmallBmp shrinks an image; the output
	 * stays below twice these sizes.
	 */
	private static final int MAX_HEIGHT = 800;

	/**
	 * 下载网络图片（在子线程中调用）
	 */
	public static Bitmap getHttpBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		InputStream is = conn.getInputStream();
		try {
			// decodeStream returns null when the bytes are not an image; the stream and the
			// connection are closed either way.
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
			conn.disconnect();
		}
	}

	/**
	 * 按比例缩小图片，用于显示和上传
	 */
	public static Bitmap compressSmallBmp(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubling keeps sampleSize a power of two. Example: for 4000x3000 it goes 2, 4, 8 and
		// stops because 4000/16 is 250, giving about 500x375.
		while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
				|| options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// An unreadable or non-image file leaves sampleSize at 1, and this decode returns null.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 由Uri得到图片文件的路径（file:和content:）
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		// Schemes other than file and content, such as http, give null.
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String data = null;
		// Asks the provider for its DATA column, which holds a file path for media store entries.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// getColumnIndex returns -1 when the provider does not expose DATA.
				if (index > -1) {
					data = cursor.getString(index);
				}
			}
			cursor.close();
		}
		if (data == null) {
			// 没有文件路径的内容（如云端相册），复制到缓存目录
			data = copyToCache(context, uri);
		}
		return data;
	}

	/**
	 * Copies the content into the app cache directory under a millisecond-stamped name and returns
	 * its path. Returns null if the stream cannot be opened or any I/O fails.
	 */
	private static String copyToCache(Context context, Uri uri) {
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			if (is == null) {
				return null;
			}
			File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开相机拍照（请求码0），照片存到返回的Uri
	 */
	public static Uri openCamera3(Activity activity) {
		// Photos go under tchdImage on external storage; mkdirs also creates any missing parents.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/tchdImage/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// Returned to the caller because, with EXTRA_OUTPUT set, the camera's result intent may
		// carry no data; the caller reads the file at this Uri instead.
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, Config.TAKE_PICTURE);
		return uri;
	}

	/**
	 * 从本地相册选取图片（请求码1）
	 */
	public static void localUpload(Activity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, Config.RESULT_LOAD_IMAGE);
	}
}
