/*
 * Mutable name-and-code pair; the int code stays 0 until setCode is called.
 */
package com.brimetec.tchd.domin;

/**
 * 系统参数（车型、样式、厢长）
 */
public class SystemInfo {
	private String name;
	private int code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
