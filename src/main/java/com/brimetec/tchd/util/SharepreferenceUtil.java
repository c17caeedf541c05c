/*
 * Wraps one private SharedPreferences file and a single Editor, held by one cached instance per
 * application context. Getters read straight from the preferences, with "" or 0 as defaults. Each
 * save puts one value and commits synchronously. Because every save shares the same editor, a
 * pending clear() is applied by the next save as well as by commit().
 */
package com.brimetec.tchd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录和设置信息。save方法自己提交；clear()只清空编辑器，由commit()提交，
 * 所以两次newInstance要拿到同一个编辑器。
 */
public class SharepreferenceUtil {

	/**
	 * The file name and key strings are what is stored on disk; renaming any of them loses the
	 * values saved earlier.
	 */
	private static final String NAME = "tchd";
	private static final String ACCOUNT = "account";
	private static final String USER_PSW = "user_psw";
	private static final String USER_ID = "user_id";
	private static final String USER_TYPE = "user_type";
	private static final String CUR_USER_TYPE = "cur_user_type";
	private static final String IS_ONLINE = "is_online";
	private static final String RIDE = "ride";
	private static final String BEEP = "beep";
	private static final String GPS = "gps";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";

	/**
	 * Replaced when a different application context is passed, which also drops any uncommitted
	 * changes in the old editor.
	 */
	private static SharepreferenceUtil util;

	private Context appContext;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private SharepreferenceUtil(Context context) {
		// Holding the application context keeps the static instance from retaining an activity.
		appContext = context.getApplicationContext();
		sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// One editor for the instance's whole lifetime; changes from clear() wait in it until the
		// next commit.
		editor = sp.edit();
	}

	public static synchronized SharepreferenceUtil newInstance(Context context) {
		// Identity comparison: the cached instance is reused only for the same application context
		// object.
		if (util == null || util.appContext != context.getApplicationContext()) {
			util = new SharepreferenceUtil(context);
		}
		return util;
	}

	public String getAccount() {
		// Missing keys give "" for strings and 0 for ints, so 0 means nothing saved yet for the
		// int flags.
		return sp.getString(ACCOUNT, "");
	}

	public void saveAccount(String account) {
		// commit writes synchronously on the calling thread, and its boolean result is discarded.
		editor.putString(ACCOUNT, account).commit();
	}

	public String getUserPsw() {
		return sp.getString(USER_PSW, "");
	}

	public void saveUserPsw(String psw) {
		editor.putString(USER_PSW, psw).commit();
	}

	public String getUserId() {
		return sp.getString(USER_ID, "");
	}

	public void saveUserId(String userId) {
		editor.putString(USER_ID, userId).commit();
	}

	/** 账号类型：1货主，2司机 */
	public int getUserType() {
		return sp.getInt(USER_TYPE, 0);
	}

	public void saveUserType(int type) {
		editor.putInt(USER_TYPE, type).commit();
	}

	/** 当前选择的身份：1货主，2司机 */
	public int getCurUserType() {
		return sp.getInt(CUR_USER_TYPE, 0);
	}

	public void saveCurUserType(int type) {
		editor.putInt(CUR_USER_TYPE, type).commit();
	}

	/** 司机是否在线：1在线 */
	public int getIsOnline() {
		return sp.getInt(IS_ONLINE, 0);
	}

	public void saveIsOnline(int online) {
		editor.putInt(IS_ONLINE, online).commit();
	}

	/** 司机是否接顺风车：1接 */
	public int getRide() {
		return sp.getInt(RIDE, 0);
	}

	public void saveRide(int ride) {
		editor.putInt(RIDE, ride).commit();
	}

	/** 提示音：1开 */
	public int getBeep() {
		return sp.getInt(BEEP, 0);
	}

	public void saveBeep(int beep) {
		editor.putInt(BEEP, beep).commit();
	}

	/** GPS：1开 */
	public int getGPS() {
		return sp.getInt(GPS, 0);
	}

	public void saveGPS(int gps) {
		editor.putInt(GPS, gps).commit();
	}

	public void saveLatitude(String latitude) {
		editor.putString(LATITUDE, latitude).commit();
	}

	public void saveLongitude(String longitude) {
		editor.putString(LONGITUDE, longitude).commit();
	}

	public void clear() {
		// The clear is applied first at commit time. So clear() followed by saveAccount("a")
		// leaves only the account key.
		editor.clear();
	}

	public boolean commit() {
		// Returns true when the write succeeded.
		return editor.commit();
	}
}
