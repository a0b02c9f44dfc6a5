/*
 * Holds one pair of paths, an original path and its converted form; Gson uses the field names
 * origin_path and convert_path as JSON keys when MyReceiver saves the list.
 */
package com.cydalin.mobilego.convert.bean;

public class PathBean {
	private String origin_path;
	private String convert_path;

	public PathBean(String origin_path, String convert_path) {
		this.origin_path = origin_path;
		this.convert_path = convert_path;
	}

	public String getOrigin_path() {
		return origin_path;
	}

	public void setOrigin_path(String origin_path) {
		this.origin_path = origin_path;
	}

	public String getConvert_path() {
		return convert_path;
	}

	public void setConvert_path(String convert_path) {
		this.convert_path = convert_path;
	}
}
