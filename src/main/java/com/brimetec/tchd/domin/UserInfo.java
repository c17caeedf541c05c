/*
 * Serializable holder for a user's profile, with one private field per value and a getter and a
 * setter for each of the nine fields.
 */
package com.brimetec.tchd.domin;

import java.io.Serializable;

/**
 * 登录用户（货主）资料，字段名与服务器返回一致
 */
public class UserInfo implements Serializable {
	private String id;
	/**
	 * type is the only int and defaults to 0; every other field is a String and starts as null.
	 */
	private int type;
	private String user_acount;
	private String name;
	private String phone;
	private String company;
	private String address;
	private String head_img;
	/**
	 * integral is kept as text, so callers must parse it before doing arithmetic with it.
	 */
	private String integral;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUser_acount() {
		return user_acount;
	}

	public void setUser_acount(String user_acount) {
		this.user_acount = user_acount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
