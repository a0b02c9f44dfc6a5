/*
 * Media kinds; fromName matches names ignoring case, and null or unknown names give none.
 */
package com.cydalin.mobilego.daemon.target.android;

public enum MediaType {
	none, image, audio, video;
	
	public static MediaType fromName(String name) {
		for (MediaType value : MediaType.values()) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return none;
	}
}
