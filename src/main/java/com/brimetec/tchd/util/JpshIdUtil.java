/*
 * Wraps a context to fetch the JPush registration id; getJTK returns whatever JPushInterface gives
 * for that context.
 */
package com.brimetec.tchd.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的注册id，登录时作为token上传
 */
public class JpshIdUtil {

	private Context context;

	private JpshIdUtil(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new wrapper on every call; nothing is cached.
	 */
	public static JpshIdUtil newInstance(Context context) {
		return new JpshIdUtil(context);
	}

	public String getJTK() {
		return JPushInterface.getRegistrationID(context);
	}
}
