/*
 * Lazily created singleton holding at most one UjoyCallback per UjoyCallbackType in an EnumMap.
 * setUjoyCallback replaces the entry for a type, and each typed getter goes through get, which
 * falls back to one shared callback that does nothing, so callers can invoke the result without a
 * null check. Map writes and reads are both synchronized on the instance, so a callback set on one
 * thread is seen by a getter on another.
 */
package com.sylavik.sdk.api;

import java.util.EnumMap;
import java.util.Map;

/**
 * 保存游戏注册的各类回调；未注册的类型返回一个什么都不做的回调
 */
public class UjoyCallbackInstance {

	private static UjoyCallbackInstance instance;

	private static final UjoyCallback EMPTY_CALLBACK = new UjoyCallback() {
		@Override
		public void callback(Map<String, String> map) {
		}
	};

	/**
	 * EnumMap keyed by type: a null key passed to put throws NullPointerException, while null
	 * values are allowed.
	 */
	private final Map<UjoyCallbackType, UjoyCallback> callbacks = new EnumMap<UjoyCallbackType, UjoyCallback>(UjoyCallbackType.class);

	private UjoyCallbackInstance() {
	}

	/**
	 * Synchronized on the class, so two first calls on different threads cannot create two
	 * instances.
	 */
	public static synchronized UjoyCallbackInstance getInstance() {
		if (instance == null) {
			instance = new UjoyCallbackInstance();
		}
		return instance;
	}

	/**
	 * 设置某类回调，替换之前的
	 */
	public synchronized void setUjoyCallback(UjoyCallbackType type, UjoyCallback callback) {
		// Passing a null callback stores null, which get then treats the same as a type never
		// registered.
		callbacks.put(type, callback);
	}

	private synchronized UjoyCallback get(UjoyCallbackType type) {
		UjoyCallback callback = callbacks.get(type);
		return callback != null ? callback : EMPTY_CALLBACK;
	}

	public UjoyCallback getLoginCallBack() {
		return get(UjoyCallbackType.LOGIN_TYPE);
	}

	public UjoyCallback getLogoutCallBack() {
		return get(UjoyCallbackType.LOGOUT_TYPE);
	}

	public UjoyCallback getBindCallBack() {
		return get(UjoyCallbackType.BIND_TYPE);
	}

	public UjoyCallback getUpgradeBillCallBack() {
		return get(UjoyCallbackType.UPGRADEBILL_TYPE);
	}

	/**
	 * Password changes use the MODIFYPASSWORD_TYPE slot, whatever the getter's name says.
	 */
	public UjoyCallback getChangePsdCallback() {
		return get(UjoyCallbackType.MODIFYPASSWORD_TYPE);
	}

	public UjoyCallback getInappbillingCallBack() {
		return get(UjoyCallbackType.INAPPBILLING_TYPE);
	}

	public UjoyCallback getInteractionCallBack() {
		return get(UjoyCallbackType.INTERACTION_TYPE);
	}

	public UjoyCallback getShareCallBack() {
		return get(UjoyCallbackType.SHARE_TYPE);
	}

	public UjoyCallback getInviteCallBack() {
		return get(UjoyCallbackType.INVITE_TYPE);
	}
}
