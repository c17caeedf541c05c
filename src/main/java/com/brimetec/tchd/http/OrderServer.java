/*
 * Gathers order-related server requests, using the same shared instance and context pattern as
 * DriverServer. Each method builds query-string parameters and POSTs them to an HttpConfig
 * endpoint through HttpUtil, with the result delivered to the caller's callback. getOrders,
 * orderInfo and updateFreight also log their query parameters through DebugUtil right after
 * sending.
 */
package com.brimetec.tchd.http;

import android.app.Activity;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.util.DebugUtil;

public class OrderServer {
	public static OrderServer orderServer = null;
	/**
	 * The context is replaced on every getInstance call, so the latest caller's Activity is used
	 * for later requests.
	 */
	public Activity context;
	/**初始化上下文*/
	public static OrderServer getInstance(Activity context){
		if(orderServer == null){
			orderServer = new OrderServer();
		}
		// The context is set outside the null check, so it is refreshed on every call, not only on
		// creation.
		orderServer.context = context;
		return orderServer;
	}
	/**获取订单*/
	public void getOrders(String user_id,int user_type,int flag,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("user_type", String.valueOf(user_type));
		// The int flag is sent as decimal text.
		params.addQueryStringParameter("flag", String.valueOf(flag));
		HttpUtil.getInstance(context).post(HttpConfig.GET_ORDERS, params, callBack);
		// The log is written after the post call, reading from the same params object.
		DebugUtil.logMsg("订单记录", params.getQueryStringParams().toString());
	}
	/**获取订单详情*/
	public void orderInfo(String user_id,int user_type,String order_id,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("order_id", order_id);
		params.addQueryStringParameter("user_type", String.valueOf(user_type));
		HttpUtil.getInstance(context).post(HttpConfig.ORDER_INFO, params, callBack);
		DebugUtil.logMsg("订单详情", params.getQueryStringParams().toString());
	}
	
	/** 查询物流信息*/
	public void queryLogistics(String order_id,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_id", order_id);
		// LogisticsFragment calls this with the stored order's id, and the result is parsed there.
		HttpUtil.getInstance(context).post(HttpConfig.QUERY_LOGISTICS, params, callBack);
	}
	/**
	 * 取消订单
	 * @param order_id 订单id
	 * @param callBack 回调
	 */
	public void cancelOrder(String order_id,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_id", order_id);
		HttpUtil.getInstance(context).post(HttpConfig.CANCEL_ORDER, params,callBack);
	}
	/**
	 * 更改订单状态
	 * @param driver_id
	 * @param order_id
	 * @param status 作为user_type上传
	 */
	public void changeStatus(String driver_id,String order_id,int status,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		// This request is keyed by driver_id rather than user_id.
		params.addQueryStringParameter("driver_id", driver_id);
		params.addQueryStringParameter("order_id", order_id);
		params.addQueryStringParameter("user_type", String.valueOf(status));
		HttpUtil.getInstance(context).post(HttpConfig.CHANGE_STATUS, params, callBack);
	}
	/**
	 * 修改报价
	 * @param user_id
	 * @param order_id
	 * @param money
	 * @param callBack
	 */
	public void updateFreight(String user_id,String order_id,String money,int user_type,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("order_id", order_id);
		// The amount is sent under the key "price", not "money".
		params.addQueryStringParameter("price", money);
		params.addQueryStringParameter("user_type", String.valueOf(user_type));
		HttpUtil.getInstance(context).post(HttpConfig.EDIT_PRICE, params, callBack);
		DebugUtil.logMsg("修改报价", params.getQueryStringParams().toString());
	}
	/**
	 * 微信预支付订单号
	 */
	public void getWXOrderId(String order_id,String coupon_id,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_id", order_id);
		// A null coupon leaves the parameter out. An empty string is still sent as a coupon_id.
		if(coupon_id != null) params.addQueryStringParameter("coupon_id", coupon_id);
		HttpUtil.getInstance(context).post(HttpConfig.DO_WEIXIN_REQUEST, params, callBack);
	}
	
}
