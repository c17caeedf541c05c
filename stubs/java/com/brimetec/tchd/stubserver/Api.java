/*
 * The endpoints of the "tc/app" server replacement (see StubServer for what it stands in for and
 * for the order status model): accounts, content, addresses, orders and drivers, on in-memory state.
 */
package com.brimetec.tchd.stubserver;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Every request goes through the synchronized handle, which first expires stale open orders, then
 * dispatches on the path; any Fail thrown below becomes a status-0 answer carrying its message,
 * and an unknown path gives null. An order starts at status 1 and is pushed to online drivers
 * other than its owner; drivers then offer on it through editPrice. changeStatus with value 1
 * assigns one of the offering drivers and sets status 2, and after that only the assigned driver
 * can advance it one step at a time to 5, which stamps finishTime. A driver's cancel returns the
 * order to 1, the owner's cancel gives 0, and expiry gives 7. Payment is two calls:
 * doWeiXinRequest stores a Pay under a new prepay id, and paySuccess for that id marks the order
 * paid and credits the driver with the full freight. A user becomes a driver (type 2) once
 * applyDriver finds the whole profile, a head image and all three credential images.
 */
class Api {
	/** The parameters of user/saveOrder that an order keeps as sent. */
	private static final String[] ORDER_FIELDS = { "start_place", "end_place", "after_place", "goods", "goods_type",
			"weight", "volume", "length", "width", "hight", "good_num", "car_type", "style", "car_length",
			"goods_taker", "taker_phone", "distance", "active_time", "freight", "up_goods", "down_goods", "up_floor",
			"follow_car", "content" };
	private static final String[] PROFILE_FIELDS = { "real_name", "city", "id_card", "plate_num", "car_type", "style",
			"tonnage", "car_length" };
	/** The goods types by the code that the order form sends (0, 1, 2). */
	private static final String[] GOODS_TYPES = { "轻货", "重货", "易碎品" };
	private static final String[] CREDENTIALS = { "j_img", "x_img", "y_img" };
	private static final String[] STAGES = { "", "", "已委托司机%s，等待装货", "司机%s已装货，运输中", "货物已到达目的地", "货物已签收，订单完成" };
	private static final long HOUR = 3600000L;
	private static final double LUCK_RADIUS_KM = 30;

	private final JSONObject params = JSON.parseObject(StubServer.read("params.json"));
	private final JSONObject prices = JSON.parseObject(StubServer.read("prices.json"));
	private final JSONObject version = JSON.parseObject(StubServer.read("version.json"));
	private final JSONArray couponKinds = JSON.parseArray(StubServer.read("coupons.json"));
	private final JSONArray notices = new JSONArray();
	private final JSONArray help = JSON.parseArray(StubServer.read("help.json"));

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, JSONObject> addresses = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Pay> pays = new LinkedHashMap<String, Pay>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final List<JSONObject> recommends = new ArrayList<JSONObject>();
	private final List<JSONObject> cashes = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int nextId = 1;
	private long nextOrder = 1;

	private static class User {
		String id, account, password, token, referee;
		int type = 1;
		String name = "", phone, company = "", address = "", headImg;
		int integral;
		long addTime = System.currentTimeMillis();
		boolean applied;
		final Map<String, String> profile = new LinkedHashMap<String, String>();
		final Map<String, String> imgs = new LinkedHashMap<String, String>();
		double balance;
		int online, ride;
		String lat, lon, businessTime = "", closingTime = "";
		final List<JSONObject> ownerNews = new ArrayList<JSONObject>();
		final List<JSONObject> driverNews = new ArrayList<JSONObject>();
		final List<JSONObject> coupons = new ArrayList<JSONObject>();
	}

	private static class Order {
		String id;
		User owner, driver;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		int status = 1, payStatus, appraiseStatus;
		String comment;
		final List<String> imgs = new ArrayList<String>();
		long addTime = System.currentTimeMillis(), goTime, finishTime;
		final Set<String> pushed = new LinkedHashSet<String>();
		/** driver id -> offered price, 0 when the driver takes the order at its freight */
		final Map<String, Double> offers = new LinkedHashMap<String, Double>();
		final List<JSONObject> logistics = new ArrayList<JSONObject>();
	}

	private static class Pay {
		Order order;
		JSONObject coupon;
	}

	/** A request that cannot be done: answered with status 0 and the message. */
	private static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	Api() {
		for (Object o : JSON.parseArray(StubServer.read("notices.json"))) {
			JSONObject n = (JSONObject) o;
			notices.add(new JSONObject(true).fluentPut("title", n.getString("title"))
					.fluentPut("content", n.getString("content")).fluentPut("add_time", String.valueOf(millis(n.getString("date")))));
		}
	}

	static JSONObject ok(String msg, Object data) {
		JSONObject json = new JSONObject(true);
		json.put("status", 1);
		json.put("msg", msg);
		json.put("data", data);
		return json;
	}

	static JSONObject fail(String msg) {
		JSONObject json = new JSONObject(true);
		json.put("status", 0);
		json.put("msg", msg);
		return json;
	}

	String newestVersionName() {
		return version.getString("version_name");
	}

	/** Answers the request for path (below tc/app/), or null for an unknown path. */
	synchronized JSONObject handle(String path, Map<String, String> p, List<String[]> files, String base) {
		expireOrders();
		try {
			switch (path) {
			// accounts
			case "common/validCode":
				return validCode(p);
			case "common/register":
				return register(p);
			case "common/login":
				return login(p);
			case "common/resetPwd":
				return resetPwd(p);
			case "common/userInfo":
				return userInfo(p);
			case "user/updateUser":
				return updateUser(p, files);
			// content
			case "common/getParam":
				return ok("获取成功", params);
			case "user/countPrice":
				return countPrice(p);
			case "common/notice":
				return ok("获取成功", notices);
			case "common/userHelp":
				return ok("获取成功", help);
			case "common/news":
				return news(p);
			case "common/feedBack":
				return feedBack(p);
			case "common/recommend":
				return recommend(p);
			case "common/isReferee":
				return isReferee(p);
			case "common/saveReferee":
				return saveReferee(p);
			case "common/updateVer":
				return ok("获取成功", new JSONObject(true).fluentPut("version_code", version.getIntValue("version_code"))
						.fluentPut("version_name", version.getString("version_name"))
						.fluentPut("note", version.getString("note")).fluentPut("url", base + StubServer.DOWNLOAD));
			case "user/getCoupons":
				return getCoupons(p);
			// addresses
			case "user/saveAddress":
				return saveAddress(p);
			case "user/getUserAddress":
				return getUserAddress(p);
			case "common/editAddress":
				return editAddress(p);
			// orders
			case "user/saveOrder":
				return saveOrder(p, files);
			case "common/getOrders":
				return getOrders(p);
			case "common/orderInfo":
				return ok("获取成功", orderJson(order(p.get("order_id"))));
			case "common/queryLogistics":
				return ok("获取成功", order(p.get("order_id")).logistics);
			case "user/cancelOrder":
				return cancelOrder(p);
			case "common/changeStatus":
				return changeStatus(p);
			case "common/editPrice":
				return editPrice(p);
			case "user/queryDriver":
				return queryDriver(p);
			case "common/appraise":
				return appraise(p);
			case "driver/driverCancelOrder":
				return driverCancelOrder(p);
			case "user/doWeiXinRequest":
				return doWeiXinRequest(p);
			case "user/paySuccess":
				return paySuccess(p);
			case "common/driver":
				return onlineDriver();
			case "user/luck":
				return luck(p);
			// drivers
			case "driver/applyDriver":
				return applyDriver(p, files);
			case "driver/perfectData":
				return perfectData(p);
			case "user/applyStatus":
				return applyStatus(p);
			case "driver/isOnline":
				return isOnline(p);
			case "driver/isRide":
				return isRide(p);
			case "driver/saveDriverPlace":
				return saveDriverPlace(p);
			case "driver/orders":
				return driverOrders(p);
			case "driver/businessTime":
				return businessTime(p);
			case "driver/getBusinessTime":
				return getBusinessTime(p);
			case "driver/applycash":
				return applyCash(p);
			default:
				return null;
			}
		} catch (Fail e) {
			return fail(e.getMessage());
		}
	}

	// ============================== accounts ==============================

	private JSONObject validCode(Map<String, String> p) {
		String account = required(p, "user_acount", "请输入手机号码");
		boolean known = byAccount(account) != null;
		if ("register".equals(p.get("type")) && known) {
			throw new Fail("该手机号已注册");
		}
		if ("findpwd".equals(p.get("type")) && !known) {
			throw new Fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		return ok("验证码已发送", new JSONObject().fluentPut("code", code));
	}

	private JSONObject register(Map<String, String> p) {
		String account = required(p, "user_acount", "请输入手机号码");
		String password = required(p, "password", "请输入登陆密码");
		if (byAccount(account) != null) {
			throw new Fail("该手机号已注册");
		}
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.account = account;
		u.password = password;
		u.phone = account;
		u.referee = empty(p.get("referee")) ? null : p.get("referee");
		for (Object o : couponKinds) {
			JSONObject kind = (JSONObject) o;
			u.coupons.add(new JSONObject(true).fluentPut("id", String.valueOf(nextId++))
					.fluentPut("name", kind.getString("name")).fluentPut("money", kind.getString("money"))
					.fluentPut("end_time", String.valueOf(u.addTime + kind.getIntValue("days") * 24 * HOUR)));
		}
		users.put(u.id, u);
		return ok("注册成功", null);
	}

	private JSONObject login(Map<String, String> p) {
		User u = byAccount(p.get("user_name"));
		if (u == null) {
			throw new Fail("账号不存在");
		}
		if (!u.password.equals(p.get("user_pwd"))) {
			throw new Fail("密码错误");
		}
		u.token = p.get("token");
		return ok("登录成功", ownerJson(u));
	}

	private JSONObject resetPwd(Map<String, String> p) {
		User u = byAccount(p.get("user_acount"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		u.password = required(p, "new_pwd", "请输入新密码");
		return ok("密码修改成功", null);
	}

	private JSONObject userInfo(Map<String, String> p) {
		User u = user(p.get("user_id"));
		if (!"2".equals(p.get("user_type"))) {
			return ok("获取成功", ownerJson(u));
		}
		JSONObject json = driverJson(u);
		json.put("integral", String.valueOf(u.integral));
		json.put("balance", new DecimalFormat("0.00").format(u.balance));
		json.put("add_time", String.valueOf(u.addTime));
		JSONArray imgs = new JSONArray();
		for (String img : u.imgs.values()) {
			imgs.add(new JSONObject().fluentPut("img", img));
		}
		json.put("imgs", imgs);
		return ok("获取成功", json);
	}

	private JSONObject updateUser(Map<String, String> p, List<String[]> files) {
		User u = user(p.get("user_id"));
		u.name = p.containsKey("name") ? p.get("name") : u.name;
		u.phone = p.containsKey("phone") ? p.get("phone") : u.phone;
		u.company = p.containsKey("company") ? p.get("company") : u.company;
		u.address = p.containsKey("address") ? p.get("address") : u.address;
		for (String[] file : files) {
			if ("head_img".equals(file[0])) {
				u.headImg = file[1];
			}
		}
		return ok("保存成功", ownerJson(u));
	}

	private JSONObject ownerJson(User u) {
		JSONObject json = new JSONObject(true);
		json.put("id", u.id);
		json.put("type", u.type);
		json.put("user_acount", u.account);
		json.put("name", u.name);
		json.put("phone", u.phone);
		json.put("company", u.company);
		json.put("address", u.address);
		json.put("head_img", u.headImg);
		json.put("integral", String.valueOf(u.integral));
		return json;
	}

	/** A driver as the driver lists, the map and the profile read him (vehicle as names). */
	private JSONObject driverJson(User u) {
		JSONObject json = new JSONObject(true);
		json.put("user_id", u.id);
		String realName = u.profile.get("real_name");
		json.put("real_name", realName);
		json.put("name", empty(realName) ? u.name : realName);
		json.put("phone", u.phone);
		json.put("head_img", u.headImg);
		json.put("city", u.profile.get("city"));
		json.put("id_card", u.profile.get("id_card"));
		json.put("plate_num", u.profile.get("plate_num"));
		json.put("car_type", paramName("car_type", u.profile.get("car_type")));
		json.put("style", paramName("style", u.profile.get("style")));
		json.put("car_length", paramName("car_length", u.profile.get("car_length")));
		json.put("tonnage", u.profile.get("tonnage"));
		json.put("is_ride", u.ride);
		json.put("lat", u.lat);
		json.put("lon", u.lon);
		return json;
	}

	// ============================== content ==============================

	private JSONObject countPrice(Map<String, String> p) {
		JSONObject type = prices.getJSONObject("car_type").getJSONObject(p.get("car_type_id"));
		Double style = prices.getJSONObject("style").getDouble(p.get("style_id"));
		Double length = prices.getJSONObject("car_length").getDouble(p.get("car_length_id"));
		if (type == null || style == null || length == null) {
			throw new Fail("请选择车辆信息");
		}
		double distance = number(p.get("distance"), "距离有误");
		double price = type.getDoubleValue("start_price")
				+ Math.max(0, distance - type.getDoubleValue("start_km")) * type.getDoubleValue("per_km") + style + length;
		return ok("获取成功", new JSONObject().fluentPut("price", money(price)));
	}

	private JSONObject news(Map<String, String> p) {
		User u = user(p.get("user_id"));
		List<JSONObject> list = new ArrayList<JSONObject>("2".equals(p.get("user_type")) ? u.driverNews : u.ownerNews);
		Collections.reverse(list);
		return ok("获取成功", list);
	}

	private void tell(User u, boolean asDriver, String content) {
		(asDriver ? u.driverNews : u.ownerNews).add(new JSONObject(true).fluentPut("content", content)
				.fluentPut("add_time", String.valueOf(System.currentTimeMillis())));
	}

	private JSONObject feedBack(Map<String, String> p) {
		User u = user(p.get("user_id"));
		feedbacks.add(new JSONObject().fluentPut("user_id", u.id).fluentPut("feedback_type", p.get("feedback_type"))
				.fluentPut("content", required(p, "content", "请输入反馈内容")));
		return ok("感谢您的反馈", null);
	}

	private JSONObject recommend(Map<String, String> p) {
		User u = user(p.get("user_id"));
		recommends.add(new JSONObject().fluentPut("user_id", u.id).fluentPut("type", p.get("type"))
				.fluentPut("phone", required(p, "phone", "请输入手机号码")));
		return ok("推荐成功", null);
	}

	private JSONObject isReferee(Map<String, String> p) {
		User u = user(p.get("user_id"));
		return ok("获取成功", new JSONObject().fluentPut("status", u.referee == null ? 0 : 1).fluentPut("referee",
				u.referee == null ? "" : u.referee));
	}

	private JSONObject saveReferee(Map<String, String> p) {
		User u = user(p.get("user_id"));
		String phone = required(p, "phone_num", "请输入推荐人手机号码");
		if (u.referee != null) {
			throw new Fail("您已填写过推荐人");
		}
		if (phone.equals(u.account)) {
			throw new Fail("不能填写自己为推荐人");
		}
		u.referee = phone;
		return ok("提交成功", null);
	}

	private JSONObject getCoupons(Map<String, String> p) {
		User u = user(p.get("user_id"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : u.coupons) {
			if (Long.parseLong(c.getString("end_time")) > System.currentTimeMillis()) {
				list.add(c);
			}
		}
		return ok("获取成功", list);
	}

	// ============================== addresses ==============================

	private JSONObject saveAddress(Map<String, String> p) {
		User u = user(p.get("user_id"));
		JSONObject a = new JSONObject(true);
		a.put("id", String.valueOf(nextId++));
		a.put("name", p.get("name"));
		a.put("phone", p.get("phone"));
		a.put("address", required(p, "address", "请选择地址"));
		a.put("user_id", u.id);
		a.put("type", "1".equals(p.get("address_type")) ? "1" : "0");
		addresses.put(a.getString("id"), a);
		return ok("保存成功", null);
	}

	private JSONObject getUserAddress(Map<String, String> p) {
		User u = user(p.get("user_id"));
		String type = "1".equals(p.get("type")) ? "1" : "0";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : addresses.values()) {
			if (u.id.equals(a.getString("user_id")) && type.equals(a.getString("type"))) {
				list.add(a);
			}
		}
		return ok("获取成功", list);
	}

	private JSONObject editAddress(Map<String, String> p) {
		JSONObject a = addresses.get(p.get("id"));
		if (a == null) {
			throw new Fail("地址不存在");
		}
		a.put("address", required(p, "address", "请选择地址"));
		a.put("name", p.get("name"));
		a.put("phone", p.get("phone"));
		return ok("修改成功", null);
	}

	// ============================== orders ==============================

	private JSONObject saveOrder(Map<String, String> p, List<String[]> files) {
		User owner = user(p.get("user_id"));
		required(p, "start_place", "请选择发货地");
		required(p, "end_place", "请选择收货地");
		Order o = new Order();
		o.id = new SimpleDateFormat("yyyyMMdd").format(o.addTime) + String.format("%04d", nextOrder++);
		o.owner = owner;
		for (String field : ORDER_FIELDS) {
			if (!empty(p.get(field))) {
				o.fields.put(field, p.get(field));
			}
		}
		o.goTime = empty(p.get("go_time")) ? o.addTime : millis(p.get("go_time"));
		for (String[] file : files) {
			if ("img".equals(file[0])) {
				o.imgs.add(file[1]);
			}
		}
		for (User d : users.values()) {
			if (d != owner && d.type == 2 && d.online == 1) {
				o.pushed.add(d.id);
				tell(d, true, "新订单：" + route(o) + "，运费" + o.fields.get("freight") + "元");
			}
		}
		orders.put(o.id, o);
		log(o, "订单已提交，已推送给" + o.pushed.size() + "位司机");
		return ok("下单成功", new JSONObject().fluentPut("order_no", o.id));
	}

	private JSONObject getOrders(Map<String, String> p) {
		User u = user(p.get("user_id"));
		boolean asDriver = "2".equals(p.get("user_type"));
		String flag = p.get("flag");
		List<JSONObject> list = new ArrayList<JSONObject>();
		int total = 0, praise = 0;
		for (Order o : orders.values()) {
			boolean mine = asDriver ? o.driver == u || o.offers.containsKey(u.id) : o.owner == u;
			if (!mine) {
				continue;
			}
			boolean done = o.status == 5 && (!asDriver || o.driver == u);
			if (done) {
				total++;
				praise += o.appraiseStatus >= 4 ? 1 : 0;
			}
			if ("1".equals(flag) ? done
					: "2".equals(flag) ? o.status == 0 || o.status == 7
							: o.status >= 1 && o.status <= 4 && (!asDriver || o.status == 1 || o.driver == u)) {
				list.add(orderJson(o));
			}
		}
		Collections.reverse(list);
		JSONObject json = ok("获取成功", list);
		json.put("total_order", total);
		json.put("praise_num", praise);
		return json;
	}

	private JSONObject orderJson(Order o) {
		JSONObject json = new JSONObject(true);
		json.put("order_id", o.id);
		json.put("user_id", o.owner.id);
		json.putAll(o.fields);
		String goodsType = o.fields.get("goods_type");
		json.put("goods_type", goodsType != null && goodsType.matches("[012]") ? GOODS_TYPES[Integer.parseInt(goodsType)] : "");
		json.put("car_type", paramName("car_type", o.fields.get("car_type")));
		json.put("style", paramName("style", o.fields.get("style")));
		json.put("car_length", paramName("car_length", o.fields.get("car_length")));
		json.put("go_time", String.valueOf(o.goTime));
		json.put("add_time", String.valueOf(o.addTime));
		if (o.finishTime > 0) {
			json.put("finish_order_time", String.valueOf(o.finishTime));
		}
		json.put("status", o.status);
		json.put("pay_status", o.payStatus);
		json.put("appraise_status", o.appraiseStatus);
		json.put("comment", o.comment);
		JSONArray imgs = new JSONArray();
		for (String img : o.imgs) {
			imgs.add(new JSONObject(true).fluentPut("name", "img").fluentPut("uri", img));
		}
		json.put("imgs", imgs);
		json.put("push_num", String.valueOf(o.pushed.size()));
		json.put("driver_num", String.valueOf(o.offers.size()));
		if (o.driver != null) {
			json.put("driver_id", o.driver.id);
		}
		return json;
	}

	private JSONObject cancelOrder(Map<String, String> p) {
		Order o = order(p.get("order_id"));
		if (o.status != 1) {
			throw new Fail(o.status == 0 ? "订单已取消" : o.status == 7 ? "订单已过期" : "订单已委托司机，不能取消");
		}
		o.status = 0;
		log(o, "货主取消了订单");
		tell(o.owner, false, "您已取消订单" + o.id + "：" + route(o));
		for (String id : o.offers.keySet()) {
			tell(users.get(id), true, "货主取消了订单" + o.id + "：" + route(o));
		}
		return ok("订单已取消", null);
	}

	private JSONObject changeStatus(Map<String, String> p) {
		Order o = order(p.get("order_id"));
		User d = user(p.get("driver_id"));
		int value = (int) number(p.get("user_type"), "订单状态有误");
		if (value == 1) {
			if (o.status != 1) {
				throw new Fail("该订单不能委托");
			}
			if (!o.offers.containsKey(d.id)) {
				throw new Fail("该司机未接此订单");
			}
			if (o.offers.get(d.id) > 0) {
				o.fields.put("freight", money(o.offers.get(d.id)));
			}
			o.driver = d;
			o.status = 2;
			tell(d, true, "货主已将订单" + o.id + "委托给您：" + route(o) + "，运费" + o.fields.get("freight") + "元");
		} else if (value >= 3 && value <= 5) {
			if (o.driver != d || o.status != value - 1) {
				throw new Fail("订单状态有误");
			}
			o.status = value;
			if (value == 5) {
				o.finishTime = System.currentTimeMillis();
			}
			tell(d, true, "订单" + o.id + "：" + String.format(STAGES[value], driverName(d)));
		} else {
			throw new Fail("订单状态有误");
		}
		String stage = String.format(STAGES[o.status], driverName(d));
		log(o, stage);
		tell(o.owner, false, "订单" + o.id + "：" + stage);
		return ok(value == 1 ? "委托成功" : "操作成功", null);
	}

	private JSONObject editPrice(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		Order o = order(p.get("order_id"));
		if (o.status != 1) {
			throw new Fail("该订单已不能接单");
		}
		if (o.owner == d) {
			throw new Fail("不能接自己的订单");
		}
		String price = p.get("price");
		double offer = empty(price) ? 0 : number(price, "价格有误");
		if (offer < 0) {
			throw new Fail("价格有误");
		}
		if (Math.abs(offer - numberOr(o.fields.get("freight"), -1)) < 0.005) {
			offer = 0;
		}
		o.offers.put(d.id, offer);
		tell(o.owner, false, "司机" + driverName(d) + (offer > 0 ? "接了订单" + o.id + "，意向价" + money(offer) + "元"
				: "同意订单" + o.id + "的运费" + o.fields.get("freight") + "元"));
		return ok("接单成功", null);
	}

	private JSONObject queryDriver(Map<String, String> p) {
		Order o = order(p.get("order_id"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, Double> offer : o.offers.entrySet()) {
			User d = users.get(offer.getKey());
			JSONObject json = driverJson(d);
			json.put("price", offer.getValue());
			json.put("status", o.driver == d ? "1" : "0");
			list.add(json);
		}
		return ok("获取成功", list);
	}

	private JSONObject appraise(Map<String, String> p) {
		Order o = order(p.get("order_no"));
		if (o.status != 5) {
			throw new Fail("订单未完成，不能评价");
		}
		if (o.appraiseStatus != 0) {
			throw new Fail("订单已评价");
		}
		int type = (int) number(p.get("appraise_type"), "请选择评价");
		o.appraiseStatus = type > 0 ? type : 1;
		o.comment = p.get("content");
		tell(o.driver, true, "货主评价了订单" + o.id + "：" + (empty(o.comment) ? "" : o.comment));
		return ok("评价成功", null);
	}

	private JSONObject driverCancelOrder(Map<String, String> p) {
		User d = user(p.get("user_id"));
		Order o = order(p.get("order_id"));
		String reason = required(p, "content", "请输入取消原因");
		if (o.driver == d && o.status >= 2 && o.status <= 4) {
			o.driver = null;
			o.status = 1;
		} else if (o.status != 1 || !o.offers.containsKey(d.id)) {
			throw new Fail("不能取消该订单");
		}
		o.offers.remove(d.id);
		String text = "司机" + driverName(d) + "取消了订单，原因：" + reason;
		log(o, text);
		tell(o.owner, false, "订单" + o.id + "：" + text);
		return ok("取消成功", null);
	}

	private JSONObject doWeiXinRequest(Map<String, String> p) {
		Order o = order(p.get("order_id"));
		if (o.driver == null) {
			throw new Fail("订单还没有委托司机");
		}
		if (o.payStatus == 1) {
			throw new Fail("订单已支付");
		}
		Pay pay = new Pay();
		pay.order = o;
		if (!empty(p.get("coupon_id"))) {
			for (JSONObject c : o.owner.coupons) {
				if (c.getString("id").equals(p.get("coupon_id"))) {
					pay.coupon = c;
				}
			}
			if (pay.coupon == null) {
				throw new Fail("优惠券不可用");
			}
		}
		String prepayId = "wx" + hex(14);
		pays.put(prepayId, pay);
		JSONObject data = new JSONObject(true);
		data.put("appid", "YOUR_WECHAT_APP_ID");
		data.put("partnerid", "1000000001");
		data.put("prepayid", prepayId);
		data.put("noncestr", hex(16));
		// WeChat's own field: seconds
		data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("package", "Sign=WXPay");
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, Object> e : new java.util.TreeMap<String, Object>(data).entrySet()) {
			sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		data.put("sign", md5(sign.append("key=tchd").toString()));
		return ok("获取成功", data);
	}

	private JSONObject paySuccess(Map<String, String> p) {
		Pay pay = pays.get(p.get("prepayid"));
		if (pay == null) {
			throw new Fail("支付单不存在");
		}
		Order o = pay.order;
		if (o.payStatus == 1) {
			return ok("订单已支付", null);
		}
		o.payStatus = 1;
		double freight = number(o.fields.get("freight"), "运费有误");
		double paid = freight;
		if (pay.coupon != null && o.owner.coupons.remove(pay.coupon)) {
			paid = Math.max(0, freight - pay.coupon.getDoubleValue("money"));
		}
		o.driver.balance += freight;
		log(o, "货主已支付运费");
		tell(o.owner, false, "订单" + o.id + "已支付" + money(paid) + "元");
		tell(o.driver, true, "订单" + o.id + "的运费" + money(freight) + "元已到账");
		return ok("支付成功", null);
	}

	private JSONObject onlineDriver() {
		int count = 0;
		for (User u : users.values()) {
			count += u.type == 2 && u.online == 1 ? 1 : 0;
		}
		return ok("获取成功", new JSONObject().fluentPut("online_driver", count));
	}

	private JSONObject luck(Map<String, String> p) {
		double lat = number(p.get("lat"), "位置有误");
		double lon = number(p.get("lon"), "位置有误");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (User d : users.values()) {
			if (d.type != 2 || d.lat == null || d.id.equals(p.get("user_id"))
					|| km(lat, lon, Double.parseDouble(d.lat), Double.parseDouble(d.lon)) > LUCK_RADIUS_KM) {
				continue;
			}
			JSONObject json = driverJson(d);
			for (Order o : orders.values()) {
				if (o.driver == d && o.status >= 2 && o.status <= 4) {
					json.put("start_place", o.fields.get("start_place"));
					json.put("end_place", o.fields.get("end_place"));
					json.put("after_place", o.fields.get("after_place"));
				}
			}
			list.add(json);
		}
		return ok("获取成功", list);
	}

	private void expireOrders() {
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			int hours = (int) Math.max(1, numberOr(o.fields.get("active_time"), 12));
			if (o.status == 1 && now > o.goTime + hours * HOUR) {
				o.status = 7;
				log(o, "订单已过期");
				tell(o.owner, false, "订单" + o.id + "已过期：" + route(o));
			}
		}
	}

	private void log(Order o, String text) {
		o.logistics.add(new JSONObject(true).fluentPut("address", text).fluentPut("add_time",
				String.valueOf(System.currentTimeMillis())));
	}

	// ============================== drivers ==============================

	private JSONObject applyDriver(Map<String, String> p, List<String[]> files) {
		User u = user(p.get("user_id"));
		u.applied = true;
		for (String field : PROFILE_FIELDS) {
			if (!empty(p.get(field))) {
				u.profile.put(field, p.get(field));
			}
		}
		for (String[] file : files) {
			if ("head_img".equals(file[0])) {
				u.headImg = file[1];
			} else {
				u.imgs.put(file[0], file[1]);
			}
		}
		if (profileDone(u) && credentialsDone(u)) {
			u.type = 2;
		}
		return ok("资料提交成功", null);
	}

	private JSONObject perfectData(Map<String, String> p) {
		User u = user(p.get("user_id"));
		JSONObject json = ok("获取成功", null);
		json.put("param", profileDone(u) ? 1 : 0);
		json.put("img", credentialsDone(u) ? 1 : 0);
		return json;
	}

	private JSONObject applyStatus(Map<String, String> p) {
		User u = user(p.get("user_id"));
		int status = u.type == 2 ? 1 : u.applied ? 0 : 3;
		String name = status == 1 ? "审核通过" : status == 0 ? "资料审核中，请完善资料并上传证件" : "您还没有申请成为司机";
		return ok("获取成功", new JSONObject().fluentPut("apply_status", status).fluentPut("apply_name", name));
	}

	private boolean profileDone(User u) {
		for (String field : PROFILE_FIELDS) {
			if (empty(u.profile.get(field))) {
				return false;
			}
		}
		return u.headImg != null;
	}

	private boolean credentialsDone(User u) {
		for (String img : CREDENTIALS) {
			if (!u.imgs.containsKey(img)) {
				return false;
			}
		}
		return true;
	}

	private JSONObject isOnline(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		d.online = "1".equals(p.get("is_online")) ? 1 : 0;
		return ok(d.online == 1 ? "上线成功" : "下线成功", null);
	}

	private JSONObject isRide(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		d.ride = "1".equals(p.get("is_ride")) ? 1 : 0;
		return ok(d.ride == 1 ? "已开启顺风车" : "已关闭顺风车", null);
	}

	private JSONObject saveDriverPlace(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		number(p.get("lat"), "位置有误");
		number(p.get("lon"), "位置有误");
		d.lat = p.get("lat");
		d.lon = p.get("lon");
		return ok("位置已更新", null);
	}

	private JSONObject driverOrders(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Order o : orders.values()) {
			if (o.status == 1 && o.pushed.contains(d.id) || o.driver == d && o.status >= 2 && o.status <= 4) {
				list.add(orderJson(o));
			}
		}
		Collections.reverse(list);
		return ok("获取成功", list);
	}

	private JSONObject businessTime(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		d.businessTime = required(p, "business_time", "请选择上班时间");
		d.closingTime = required(p, "closing_time", "请选择下班时间");
		return ok("保存成功", null);
	}

	private JSONObject getBusinessTime(Map<String, String> p) {
		User d = user(p.get("user_id"));
		return ok("获取成功", new JSONObject(true).fluentPut("business_time", d.businessTime).fluentPut("closing_time",
				d.closingTime));
	}

	private JSONObject applyCash(Map<String, String> p) {
		User d = driver(p.get("user_id"));
		double amount = number(p.get("money"), "请输入提现金额");
		required(p, "user_name", "请输入真实姓名");
		required(p, "cash_acount", "请输入提现账号");
		if ("0".equals(p.get("type"))) {
			required(p, "bank_name", "请输入所属银行");
		}
		if (amount < 100) {
			throw new Fail("提现金额最少100");
		}
		if (amount > d.balance + 1e-9) {
			throw new Fail("余额不足");
		}
		d.balance -= amount;
		cashes.add((JSONObject) JSON.toJSON(p));
		tell(d, true, "提现申请已提交：" + money(amount) + "元");
		return ok("提现申请已提交", null);
	}

	// ============================== helpers ==============================

	private User byAccount(String account) {
		for (User u : users.values()) {
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	private User user(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private User driver(String id) {
		User u = user(id);
		if (u.type != 2) {
			throw new Fail("您还不是司机");
		}
		return u;
	}

	private Order order(String id) {
		Order o = id == null ? null : orders.get(id);
		if (o == null) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	private String driverName(User d) {
		String name = d.profile.get("real_name");
		return empty(name) ? d.name : name;
	}

	private String route(Order o) {
		return o.fields.get("start_place") + " → " + o.fields.get("end_place");
	}

	private String paramName(String kind, String code) {
		if (code != null) {
			for (Object o : params.getJSONArray(kind)) {
				if (code.equals(((JSONObject) o).getString("code"))) {
					return ((JSONObject) o).getString("name");
				}
			}
		}
		return code;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String required(Map<String, String> p, String name, String msg) {
		if (empty(p.get(name))) {
			throw new Fail(msg);
		}
		return p.get(name);
	}

	private static double number(String s, String msg) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(msg);
		}
	}

	private static double numberOr(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String money(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (ParseException e) {
			throw new Fail("时间格式有误");
		}
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
