/*
 * Immutable pair of an icon resource id and a display name for one settings list row.
 */
package com.brimetec.tchd.domin;

/**
 * 设置列表的一项：图标和名称
 */
public class SetInfo {
	private int resource;
	private String name;

	public SetInfo(int resource, String name) {
		this.resource = resource;
		this.name = name;
	}

	public int getResouce() {
		return resource;
	}

	public String getName() {
		return name;
	}
}
