/*
 * Builds and sends the app's account, address, pricing, feedback and referral requests to the
 * server. Each method appends a fixed path to BASE_URL, packs its arguments into RequestParams and
 * passes url, params and the caller's RequestCallBack<String> to the HttpUtil obtained for the
 * stored Activity. Methods return nothing, so results reach the caller only through that callback.
 * getInstance must run before any request method, because it sets the shared context that every
 * request uses. Most values travel as query-string parameters, while password, user_pwd, token and
 * new_pwd go in the request body.
 */
package com.brimetec.tchd.http;

import android.app.Activity;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brimetec.tchd.config.HttpConfig;
import com.brimetec.tchd.util.DebugUtil;

/**
 * 货主接口
 *
 */
public class OwnerServer {
	/**
	 * Overwritten on every getInstance call, so all requests go through whichever Activity asked
	 * for the instance most recently.
	 */
	public Activity context;
	/**
	 * Created on the first getInstance call and reused after that, so every caller shares one
	 * instance and one context.
	 */
	public static OwnerServer cargoServer;
	/**
	 * Computed once when the class loads by dropping the last character of HttpConfig.IP, so that
	 * paths beginning with "/" can be appended directly; this relies on IP ending in a separator,
	 * and an empty IP would throw StringIndexOutOfBoundsException here.
	 */
	public static final String BASE_URL = HttpConfig.IP.substring(0, HttpConfig.IP.length() - 1);

	/**
	 * Creates the shared instance if needed and points it at the given Activity before returning
	 * it; call it again whenever the calling Activity changes.
	 */
	public static OwnerServer getInstance(Activity context){
		if(cargoServer == null){
			cargoServer = new OwnerServer();
		}
		cargoServer.context = context;
		return cargoServer;
	}


	/**
	 * 参数列表
	 * @param allBack
	 * /common/getParam
	 */
	public void getParam(RequestCallBack<String> allBack){
		// A plain GET with no parameters; updateVersion and userHelp use the same pattern.
		String url = BASE_URL+"/common/getParam";
		HttpUtil.getInstance(context).get(url, allBack);
	}

	/**
	 * 注册
	 * @param user_acount
	 * @param password
	 * @param referee
	 * @param allBack
	 *  /common/register
	 */
	public void register(String user_acount,String password,String referee,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/register";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_acount", user_acount);
		// Only the password goes in the body; the account and referee go in the query string.
		par.addBodyParameter("password", password);
		par.addQueryStringParameter("referee", referee);

		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 登陆
	 * @param user_name
	 * @param user_pwd
	 * @param token
	 * @param allBack
	 */
	public void login(String user_name,String user_pwd,String token,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/login";
		RequestParams par = new RequestParams();
		// The user name goes in the query string, while the password and token go in the body.
		par.addQueryStringParameter("user_name", user_name);
		par.addBodyParameter("user_pwd", user_pwd);
		par.addBodyParameter("token", token);

		HttpUtil.getInstance(context).post(url, par, allBack);

		// password and token are kept out of the log
		DebugUtil.logMsg("登陆", user_name);
	}
	/**
	 * 重置密码
	 * @param user_acount
	 * @param new_pwd
	 * @param allBack
	 */
	public void resetPwd(String user_acount,String new_pwd,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/resetPwd";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_acount", user_acount);
		// The new password goes in the body, while the account stays in the query string.
		par.addBodyParameter("new_pwd", new_pwd);

		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 获取验证码
	 * @param user_acount
	 * @param type
	 * @param allBack
	 */
	public void validCode(String user_acount,String type,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/validCode";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_acount", user_acount);
		par.addQueryStringParameter("type",type);

		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 获取地址
	 * @param user_id
	 * @param type
	 * @param allBack
	 * /user/getUserAddress
	 */
	public void getUserAddress(String user_id,int type,RequestCallBack<String> allBack){
		String url = BASE_URL+"/user/getUserAddress";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		// The int type is sent as its decimal text, for example 1 becomes "1".
		par.addQueryStringParameter("type",type+"");

		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 保存地址
	 * @param user_id
	 * @param address
	 * @param address_type
	 * @param name
	 * @param phone
	 * @param allBack
	 * /user/saveAddress
	 */
	public void saveAddress(String user_id,String address,int address_type,String name,String phone,RequestCallBack<String> allBack){
		String url = BASE_URL+"/user/saveAddress";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		par.addQueryStringParameter("address", address);
		// The address type is turned into text in the same way, for example 2 becomes "2".
		par.addQueryStringParameter("address_type",address_type+"");
		par.addQueryStringParameter("name", name);
		par.addQueryStringParameter("phone", phone);

		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * @param user_id
	 * @param lat
	 * @param lon
	 * @param allBack
	 *  /user/luck
	 */
	public void luck(String user_id,String lat,String lon,RequestCallBack<String> allBack){
		String url = BASE_URL+"/user/luck";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		par.addQueryStringParameter("lat", lat);
		par.addQueryStringParameter("lon", lon);

		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 推荐好友
	 * @param user_id
	 * @param phone
	 * @param allBack
	 */
	public void recommend(String user_id,String phone,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/recommend";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		par.addQueryStringParameter("phone", phone);
		// The type is always sent as "2" by this method; callers cannot choose it.
		par.addQueryStringParameter("type", "2");
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 意见反馈
	 * @param user_id
	 * @param content
	 * @param allBack
	 *  /common/feedBack
	 */
	public void feedBack(String user_id,String content,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/feedBack";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		// The feedback type is always sent as "0".
		par.addQueryStringParameter("feedback_type", "0");
		par.addQueryStringParameter("content", content);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 检查版本
	 * @param allBack
	 *  /common/updateVer
	 */
	public void updateVersion(RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/updateVer";
		HttpUtil.getInstance(context).get(url, allBack);
	}
	/**
	 * 评价
	 * @param user_id
	 * @param order_no
	 * @param appraise_type
	 * @param user_type
	 * @param content
	 * @param allBack
	 * /common/appraise
	 */
	public void orderAppraise(String user_id,String order_no,int appraise_type,int user_type,String content,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/appraise";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		par.addQueryStringParameter("order_no", order_no);
		// Both int ratings are sent as decimal text, for example appraise_type 3 and user_type 1
		// become "3" and "1".
		par.addQueryStringParameter("appraise_type", appraise_type+"");
		par.addQueryStringParameter("user_type", user_type+"");
		par.addQueryStringParameter("content", content);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 用户帮助
	 * @param allBack
	 * /common/userHelp
	 */
	public void userHelp(RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/userHelp";
		HttpUtil.getInstance(context).get(url, allBack);
	}
	/**
	 * 查看优惠券
	 * @param user_id
	 * @param allBack
	 * /user/getCoupons
	 */
	public void getCoupons(String user_id,RequestCallBack<String> allBack){
		String url = BASE_URL+"/user/getCoupons";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 计算价格
	 * @param car_type_id
	 * @param car_length_id
	 * @param style_id
	 * @param distance
	 * @param allBack
	 * /user/countPrice
	 */
	public void countPrice(String car_type_id,String car_length_id,String style_id,String distance,RequestCallBack<String> allBack){
		String url = BASE_URL+"/user/countPrice";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("car_type_id", car_type_id);
		par.addQueryStringParameter("car_length_id", car_length_id);
		par.addQueryStringParameter("style_id", style_id);
		par.addQueryStringParameter("distance", distance);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 修改地址
	 * @param id
	 * @param name
	 * @param phone
	 * @param address
	 * @param allBack
	 * /common/editAddress
	 */
	public void editAddress(String id,String name,String phone,String address,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/editAddress";
		RequestParams par = new RequestParams();
		// The address is identified only by its id; no user_id is sent.
		par.addQueryStringParameter("id", id);
		par.addQueryStringParameter("name", name);
		par.addQueryStringParameter("phone", phone);
		par.addQueryStringParameter("address", address);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * 是否是推荐人
	 * @param user_id
	 * @param allBack
	 * /common/isReferee
	 */
	
	public void isReferee(String user_id,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/isReferee";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	/**
	 * Posts user_id and phone_num to /common/saveReferee, both as query-string parameters.
	 */
	public void saveReferee(String user_id,String phone_num,RequestCallBack<String> allBack){
		String url = BASE_URL+"/common/saveReferee";
		RequestParams par = new RequestParams();
		par.addQueryStringParameter("user_id", user_id);
		par.addQueryStringParameter("phone_num", phone_num);
		HttpUtil.getInstance(context).post(url, par, allBack);
	}
	
	

	

}
