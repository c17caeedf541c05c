/*
 * Builds the server endpoint URLs the app calls. Nearly every constant is IP plus a relative path,
 * so they all move together when IP changes. ALIPAY_CALL_BACK is a complete fixed URL instead.
 */
package com.brimetec.tchd.config;

public class HttpConfig {

	/**
	 * Read from the tchd.server system property once, when the class is initialized, falling back
	 * to the built-in default; setting the property afterwards changes nothing. Since IP comes
	 * from a method call it is not a compile-time constant, so it and every string built on it are
	 * computed at runtime rather than inlined into other classes. Paths are appended without a
	 * separator, so a supplied value needs a trailing slash.
	 */
	public static final String IP = System.getProperty("tchd.server", "http://tchdapp.example/tc/app/");

	// notification
	public static final String ALIPAY_CALL_BACK = "http://tchdapp.example/tc/notify_url.jsp";
	/**
	 * Unlike the fixed Alipay callback above, this callback follows IP.
	 */
	public static final String WX_CALL_BACK = IP + "user/paySuccess";

	// common
	public static final String USER_INFO = IP + "common/userInfo";
	/**
	 * For example, LOGIN is IP followed directly by common/login.
	 */
	public static final String LOGIN = IP + "common/login";
	public static final String REGISTER = IP + "common/register";
	public static final String RESET_PWD = IP + "common/resetPwd";
	public static final String CHANGE_STATUS = IP + "common/changeStatus";
	public static final String COUNT_PRICE = IP + "user/countPrice";
	public static final String ONLINE_DRIVER = IP + "common/driver";

	public static final String NOTICE = IP + "common/notice";
	public static final String ORDER_APPRAISE = IP + "common/appraise";
	public static final String USER_HELP = IP + "common/userHelp";
	public static final String VALID_CODE = IP + "common/validCode";
	public static final String UPDATE_VER = IP + "common/updateVer";
	public static final String QUERY_LOGISTICS = IP + "common/queryLogistics";
	public static final String GET_ORDERS = IP + "common/getOrders";

	public static final String GET_PARAM = IP + "common/getParam";
	public static final String EDIT_PRICE = IP + "common/editPrice";
	public static final String EDIT_ADDRESS = IP + "common/editAddress";
	public static final String FEED_BACK = IP + "common/feedBack";
	public static final String MY_NEWS = IP + "common/news";
	public static final String ORDER_INFO = IP + "common/orderInfo";

	public static final String RECOMMEND = IP + "common/recommend";
	public static final String IS_REFEREE = IP + "common/isReferee";
	public static final String SAVE_REFEREE = IP + "common/saveReferee";
	public static final String LUCK = IP + "user/luck";

	// driver
	public static final String APPLY_DRIVER = IP + "driver/applyDriver";
	/**
	 * The path prefix, not the section comment, sets the server segment; this entry points under
	 * user/.
	 */
	public static final String APPLY_STATUS = IP + "user/applyStatus";
	public static final String BUSINESS_TIME = IP + "driver/businessTime";
	public static final String SAVE_ORDER = IP + "user/saveOrder";
	public static final String DRIVER_ORDERS = IP + "driver/orders";
	public static final String DRIVER_CANCEL_ORDER = IP
			+ "driver/driverCancelOrder";
	public static final String APPLY_CASH = IP + "driver/applycash";

	public static final String DRIVER_IS_ONLINE = IP + "driver/isOnline";
	public static final String SAVE_DRIVER_PLACE = IP + "driver/saveDriverPlace";
	public static final String DRIVER_IS_RIDE = IP + "driver/isRide";

	public static final String DRIVER_PERFECT_DATA = IP
			+ "driver/perfectData";
	public static final String GET_BUSINESS_TIME = IP
			+ "driver/getBusinessTime";

	// user
	public static final String QUERY_DRIVER = IP + "user/queryDriver";
	public static final String CANCEL_ORDER = IP + "user/cancelOrder";
	public static final String UPDATE_USER = IP + "user/updateUser";
	public static final String SAVE_ADDRESS = IP + "user/saveAddress";
	public static final String GET_USER_ADDRESS = IP + "user/getUserAddress";

	public static final String GET_COUPONS = IP + "user/getCoupons";
	public static final String DO_WEIXIN_REQUEST = IP + "user/doWeiXinRequest";
}
