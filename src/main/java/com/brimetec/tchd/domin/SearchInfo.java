/*
 * Holder for one address search result: the address text and its district, both set and read
 * through plain accessors.
 */
package com.brimetec.tchd.domin;

/**
 * 地址搜索结果
 */
public class SearchInfo {
	private String address;
	private String district;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
