/*
 * Bean shared by several driver views: profile data, vehicle details, a driver's quote on an
 * order, and map position with the route of the order being carried. Any given reply may fill only
 * some of the fields, with the rest left null or zero. It only has plain getters and setters, is
 * Serializable for intent extras, and most values, including numeric-looking ones, are strings.
 */
package com.brimetec.tchd.domin;

import java.io.Serializable;

/**
 * 司机资料：个人资料、接单司机列表（price为司机报价，status为"1"表示已委托）、附近司机（位置与所载订单路线）
 */
public class DriverInfo implements Serializable {
	private String user_id;
	private String name;
	private String real_name;
	private String phone;
	private String head_img;
	/**
	 * Both integral and balance are kept as strings, so any arithmetic needs parsing first.
	 */
	private String integral;
	private String balance;
	private String imgs;
	private String add_time;
	private String plate_num;
	private String car_type;
	private String style;
	private String tonnage;
	private String car_length;
	private String status;
	/**
	 * The quote is a double, unlike the string freight in OrderInfo; an absent value stays 0.0.
	 */
	private double price;
	/**
	 * An int, unlike the string status; an absent value stays 0.
	 */
	private int is_ride;
	/**
	 * lat and lon are strings and must be parsed before being used as map coordinates.
	 */
	private String lat;
	private String lon;
	/**
	 * The three place fields match the start_place, end_place and after_place names in OrderInfo.
	 */
	private String start_place;
	private String end_place;
	private String after_place;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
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

	public String getPlate_num() {
		return plate_num;
	}

	public void setPlate_num(String plate_num) {
		this.plate_num = plate_num;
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

	public String getTonnage() {
		return tonnage;
	}

	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}

	public String getCar_length() {
		return car_length;
	}

	public void setCar_length(String car_length) {
		this.car_length = car_length;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getIs_ride() {
		return is_ride;
	}

	public void setIs_ride(int is_ride) {
		this.is_ride = is_ride;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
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
}
