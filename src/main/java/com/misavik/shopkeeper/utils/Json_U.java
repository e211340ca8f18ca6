/*
 * Gson conversion between JSON and objects through one shared Gson instance.
 */
package com.misavik.shopkeeper.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与对象互转，按字段名映射
 */
public class Json_U {
	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * 解析失败时返回 null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			// Malformed JSON returns null instead of throwing, so callers must null-check.
			return null;
		}
	}
}
