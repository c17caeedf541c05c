/*
 * Plain holder of two strings. HttpUtil.uploadSubmit uses getName() as the multipart field name
 * for the file that matches this photo.
 */
package com.brimetec.tchd.domin;

/**
 * 上传的图片（name为表单字段名，uri为本地路径或服务器地址）
 */
public class PhotoInfo {
	private String name;
	private String uri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
