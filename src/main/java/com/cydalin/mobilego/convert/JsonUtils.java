package com.cydalin.mobilego.convert;

import com.google.gson.Gson;

/**
 * Reads JSON into the receiver's beans.
 */
public class JsonUtils {

	public static <T> T fromJson(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}
}
