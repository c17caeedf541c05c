/*
 * Carries one order between screens and the server: it is Serializable so OrderDetail can receive
 * it through intent extras, and fastjson fills it from a reply's data object by matching these
 * names. Most values, including freight, sizes and times, are strings; only status, pay_status and
 * appraise_status are ints, which OrderDetail compares directly. Because of this name matching,
 * renaming a field or accessor changes the key it is read from or uploaded under.
 */
package com.brimetec.tchd.domin;

import java.io.Serializable;

/**
 * 订单。前面的字段是下单（saveOrder）的参数：OrderLastFragment.readClassAttr 把每个声明的字段都作为参数上传
 * （空字段不传），所以这里不声明 serialVersionUID；其后是服务器返回的字段（状态、时间、图片、物流的 address、
 * 已委托司机），服务器下单时忽略它们。status 见服务器替身 StubServer 顶部的订单状态说明
 */
public class OrderInfo implements Serializable {
	private String user_id;
	private String start_place;
	private String end_place;
	private String after_place;
	private String go_time;
	private String goods;
	private String goods_type;
	private String weight;
	private String volume;
	private String length;
	private String width;
	private String hight;
	private String good_num;
	private String car_type;
	private String style;
	private String car_length;
	private String goods_taker;
	private String taker_phone;
	private String distance;
	private String active_time;
	/**
	 * A string that is sent unchanged as the price when a driver accepts, and shown in the pay
	 * dialog followed by "元".
	 */
	private String freight;
	private String up_goods;
	private String down_goods;
	private String up_floor;
	private String follow_car;
	private String content;
	/**
	 * The only value OrderDetail uses from the intent copy; every order request is keyed by it.
	 */
	private String order_id;
	/**
	 * OrderDetail shows texts for 0 to 5 and 7 and a blank for anything else; a reply without
	 * status leaves 0, which is shown as cancelled.
	 */
	private int status;
	/**
	 * At status 5, a value of 0 shows the owner's pay button.
	 */
	private int pay_status;
	/**
	 * At status 5, a value of 0 shows the owner's appraise entry.
	 */
	private int appraise_status;
	private String comment;
	private String imgs;
	private String add_time;
	private String finish_order_time;
	private String push_num;
	private String driver_num;
	private String address;
	/**
	 * Compared with the logged-in user id, so only the assigned driver gets the status 2 to 4
	 * actions.
	 */
	private String driver_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getStart_place() {
		return start_place;
	}

	public void setStart_place(String start_place) {
		this.start_place = start_place;
	}

	public String getEnd_place() {
		return end_place;
	}

	public void setEnd_place(String end_place) {
		this.end_place = end_place;
	}

	public String getAfter_place() {
		return after_place;
	}

	public void setAfter_place(String after_place) {
		this.after_place = after_place;
	}

	public String getGo_time() {
		return go_time;
	}

	public void setGo_time(String go_time) {
		this.go_time = go_time;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHight() {
		return hight;
	}

	public void setHight(String hight) {
		this.hight = hight;
	}

	public String getGood_num() {
		return good_num;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getCar_length() {
		return car_length;
	}

	public void setCar_length(String car_length) {
		this.car_length = car_length;
	}

	public String getGoods_taker() {
		return goods_taker;
	}

	public void setGoods_taker(String goods_taker) {
		this.goods_taker = goods_taker;
	}

	public String getTaker_phone() {
		return taker_phone;
	}

	public void setTaker_phone(String taker_phone) {
		this.taker_phone = taker_phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getActive_time() {
		return active_time;
	}

	public void setActive_time(String active_time) {
		this.active_time = active_time;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getUp_goods() {
		return up_goods;
	}

	public void setUp_goods(String up_goods) {
		this.up_goods = up_goods;
	}

	public String getDown_goods() {
		return down_goods;
	}

	public void setDown_goods(String down_goods) {
		this.down_goods = down_goods;
	}

	public String getUp_floor() {
		return up_floor;
	}

	public void setUp_floor(String up_floor) {
		this.up_floor = up_floor;
	}

	public String getFollow_car() {
		return follow_car;
	}

	public void setFollow_car(String follow_car) {
		this.follow_car = follow_car;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getAppraise_status() {
		return appraise_status;
	}

	public void setAppraise_status(int appraise_status) {
		this.appraise_status = appraise_status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getFinish_order_time() {
		return finish_order_time;
	}

	public void setFinish_order_time(String finish_order_time) {
		this.finish_order_time = finish_order_time;
	}

	public String getPush_num() {
		return push_num;
	}

	public void setPush_num(String push_num) {
		this.push_num = push_num;
	}

	public String getDriver_num() {
		return driver_num;
	}

	public void setDriver_num(String driver_num) {
		this.driver_num = driver_num;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}
}
