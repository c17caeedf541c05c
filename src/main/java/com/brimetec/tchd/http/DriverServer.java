/*
 * Gathers driver-side server requests behind one shared instance. getInstance creates the instance
 * on first use and replaces its Activity on every call, so each request runs with the context of
 * the latest caller. Each method packs its arguments into RequestParams and passes them to
 * HttpUtil, together with an HttpConfig endpoint and the caller's callback. Results arrive only
 * through that callback. Most calls POST query-string parameters. onlineDriver and notice send GET
 * requests with no parameters, and requestTX puts every field except user_id in the body.
 */
package com.brimetec.tchd.http;

import android.app.Activity;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.util.SharepreferenceUtil;

public class DriverServer {
	public static DriverServer driverServer = null;
	/**
	 * This field is overwritten by every getInstance call, so a request uses whichever Activity
	 * was stored last.
	 */
	public Activity context;

	/** 初始化上下文 */
	public static DriverServer getInstance(Activity context) {
		if (driverServer == null) {
			driverServer = new DriverServer();
		}
		// The context is assigned outside the null check, so it is refreshed even when the
		// instance already exists.
		driverServer.context = context;
		return driverServer;
	}

	/** 完善资料 */
	public void perfectData(String user_id, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		HttpUtil.getInstance(context).post(HttpConfig.DRIVER_PERFECT_DATA, params, callBack);
	}
	/** 车主司机资料 */
	public void queryDriver(String order_id, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_id", order_id);
		HttpUtil.getInstance(context).post(HttpConfig.QUERY_DRIVER, params, callBack);
	}

	/** 获取订单 */
	public void getOrders(String user_id, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		HttpUtil.getInstance(context).post(HttpConfig.DRIVER_ORDERS, params, callBack);
	}

	public void isOnline(String userId, int isOnline,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",userId);
		// The int flag is sent as its decimal text, so 1 becomes "1".
		params.addQueryStringParameter("is_online",String.valueOf(isOnline));
		HttpUtil.getInstance(context).post(HttpConfig.DRIVER_IS_ONLINE,params,callBack);
	}
	/**
	 * 消息
	 */
	public void myMsg(String user_id,int userType, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		// The user type is sent as its decimal text, in the same way as the other int parameters.
		params.addQueryStringParameter("user_type",String.valueOf(userType));
		HttpUtil.getInstance(context).post(HttpConfig.MY_NEWS, params, callBack);
	}
	public void getUserInfo(String userId,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		// The caller does not pass a user type here. It is read from stored preferences through
		// SharepreferenceUtil, using the current context.
		params.addQueryStringParameter("user_type",String.valueOf(SharepreferenceUtil.newInstance(context).getCurUserType()));
		HttpUtil.getInstance(context).post(HttpConfig.USER_INFO, params, callBack);
	}
	/**
	 * 设置司机是否出车
	 */
	public void isRide(String user_id,int is_ride,RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		// is_ride is sent as decimal text, as given by the caller.
		params.addQueryStringParameter("is_ride", String.valueOf(is_ride));
		HttpUtil.getInstance(context).post(HttpConfig.DRIVER_IS_RIDE, params, callBack);
	}
	/**
	 * 保存司机地址
	 */
	public void saveDriverPlace(String user_id,String lat,String lon,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		// Latitude and longitude are passed through as strings, with no parsing or range check.
		params.addQueryStringParameter("lat", lat);
		params.addQueryStringParameter("lon", lon);
		HttpUtil.getInstance(context).post(HttpConfig.SAVE_DRIVER_PLACE, params, callBack);
	}
	/**
	 * 在线车主
	 */
	public void onlineDriver(RequestCallBack<String> callBack){
		// This request takes no parameters and uses GET instead of POST.
		HttpUtil.getInstance(context).get(HttpConfig.ONLINE_DRIVER, callBack);
	}
	
	/**
	 * 公告
	 * @param callBack
	 */
	public void notice(RequestCallBack<String> callBack){
		// Like onlineDriver, this is a GET request with no parameters.
		HttpUtil.getInstance(context).get(HttpConfig.NOTICE, callBack);
	}
	/**
	 * 设置营业时间
	 * @param userId
	 */
	public void businessTime(String userId,String businessTime,String closingTime,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",userId);
		// The opening and closing times are sent exactly as the caller gives them. No format is
		// checked here.
		params.addQueryStringParameter("business_time", businessTime);
		params.addQueryStringParameter("closing_time", closingTime);
		HttpUtil.getInstance(context).post(HttpConfig.BUSINESS_TIME, params, callBack);
	}
	
	/**
	 * 获取营业时间
	 * @param userId
	 * @param callBack
	 */
	public void getBusinessTime(String userId,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",userId);
		HttpUtil.getInstance(context).post(HttpConfig.GET_BUSINESS_TIME, params, callBack);
	}
	/**
	 * 车主取消订单
	 * @param user_id
	 * @param order_id
	 * @param callBack
	 */
	public void driverCancelOrder(String user_id,String order_id,String content,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",user_id);
		params.addQueryStringParameter("order_id",order_id);
		// The type is fixed to "1" for this cancel request, and content carries the caller's text.
		params.addQueryStringParameter("type","1");
		params.addQueryStringParameter("content",content);
		HttpUtil.getInstance(context).post(HttpConfig.DRIVER_CANCEL_ORDER, params, callBack);
	}
	
	/**
	 * 提现审核状态
	 * @param userId
	 * @param callBack
	 */
	public void applyStatus(String userId,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",userId);
		// This sends only the user id, and the review status comes back through the callback.
		HttpUtil.getInstance(context).post(HttpConfig.APPLY_STATUS, params, callBack);
	}

	/**
	 * 提现申请
	 * @param userId
	 * @param type
	 * @param bankName
	 * @param cardNo
	 * @param callBack
	 */
	public void requestTX(String userId,String userName,int type, String bankName, String cardNo,String drawMoney,String phone,
			RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		// user_id goes in the query string while the other fields go in the body, so the one POST
		// carries both.
		params.addQueryStringParameter("user_id", userId);
		params.addBodyParameter("money", drawMoney);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("user_name", userName);
		// The int type is sent as decimal text.
		params.addBodyParameter("type", String.valueOf(type));
		params.addBodyParameter("bank_name", bankName);
		// The card number is sent under the key "cash_acount".
		params.addBodyParameter("cash_acount", cardNo);
		HttpUtil.getInstance(context).post(HttpConfig.APPLY_CASH, params, callBack);
	}
}
