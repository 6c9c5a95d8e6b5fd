/*
 * A single-method listener that the SDK calls with a string map of results.
 */
package com.sylavik.sdk.api;

import java.util.Map;

/**
 * SDK通知游戏的回调，map可能为null
 */
public interface UjoyCallback {

	void callback(Map<String, String> map);
}
