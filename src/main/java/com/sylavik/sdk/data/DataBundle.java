/*
 * Keeps string values by key, filled from constructor arguments given as key, value, key, value.
 */
package com.sylavik.sdk.data;

import java.util.HashMap;

public class DataBundle {

	public static final String USERNAME = "username";

	public static final String PASSWORD = "password";

	private HashMap<String, String> map = null;

	public DataBundle(String... param) {
		map = new HashMap<String, String>();
		int len = param.length;
		// Pairs are read two at a time, so an odd trailing key is dropped: ("a","1","b") stores
		// only a=1. A repeated key keeps its later value.
		for (int i = 0; i < len / 2; i++) {
			map.put(String.valueOf(param[2 * i]), param[2 * i + 1]);
		}
	}

	public String getStringValue(String key) {
		return (map != null) ? map.get(key) : null;
	}
}
