/*
 * Holds one image string under img with a getter and setter.
 */
package com.brimetec.tchd.domin;

/**
 * 司机证件图片
 */
public class ImageInfo {
	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
