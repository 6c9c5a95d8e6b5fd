/*
 * Reads and changes the device's preferred mobile access point through the telephony carriers
 * content provider. setAPNType maps the carrier name from PhoneInfoUtil to a provider index of 0,
 * 1 or 2. When NetworkUtil reports a WAP connection, it calls ChangeNetApn. That method looks up
 * the WAP and NET access point ids for the provider, switches the preferred APN only when the
 * current one is the WAP id, and then waits for the network. The provider index selects the
 * operator name from two parallel name arrays, so both must stay in the same order.
 */
package com.prirotor.shenmo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class APNManager {
	/**
	 * Holds the _id, apn and type columns of one carrier row; the fields stay null when no row was
	 * read.
	 */
	static class ApnInfo {
		String id;
		String apn;
		String type;

		@Override
		public String toString() {
			StringBuilder info = new StringBuilder();
			info.append("id=").append(id);
			info.append(",apn=").append(apn);
			info.append(";type=").append(type);
			return info.toString();
		}
	}

	private static String TAG = "APNManager";
	private static final Uri CARRIERS_URI = Uri
			.parse("content://telephony/carriers");
	private static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * Every query here reads these columns. getWapApnId and the debug logs need proxy, and the
	 * selections filter on current.
	 */
	private static String[] PROJECTION = new String[] { "_id", // 0
			"apn", // 1
			"type", // 2
			"current", "proxy", "port", };
	/**
	 * Last NET id set by ChangeNetApn; being static, it is shared across all calls.
	 */
	private static String selectedApnId = null;
	/**
	 * Indexed by provider: 0, 1 and 2 as the javadoc lists. Index 3 is never produced by
	 * setAPNType.
	 */
	private static String[] NET_APN_OPERATORS = { "cmnet", "ctnet", "uninet",
			"3gnet" };
	/**
	 * Same order as NET_APN_OPERATORS, so one provider index picks the matching WAP name.
	 */
	private static String[] WAP_APN_OPERATORS = { "cmwap", "ctwap", "uniwap",
			"3gwap" };

	/**
	 * 更改网络类型，单向设置，如原来为WAP网络，则设为NET，反之不变。
	 * 
	 * @param context
	 * @param provider
	 *            0:移动 1:电信 2:联通
	 * @return true connected,false unconnected.
	 */
	public static boolean ChangeNetApn(Context context, int provider) {
		// -1 means the carrier name was not recognised; nothing is changed and false is returned.
		if (provider == -1) {
			LogUtil.LogDebug("不明运营商");
		} else {
			String wap_apn_id = getWapApnId(context, provider);
			String cur_apn_id = getCurApnId(context);

			if (wap_apn_id == null || cur_apn_id == null) {
				// 未找到WAP接入点或当前接入点
				return false;
			}

			// Only a current WAP connection is switched. Any other current APN is left alone and
			// counts as connected.
			if (wap_apn_id.equals(cur_apn_id)) {
				selectedApnId = getNetApnId(context, provider);
				setApn(context, APNManager.selectedApnId);
				try {
					// Gives the system time to apply the new preferred APN before the first check.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean connected = NetworkUtil.isNetworkAvailable(context);
				// Start time for the 60-second limit below. The loop re-checks availability with
				// no pause between checks and returns false once the limit passes.
				long InfoTime = System.currentTimeMillis();
				// 六十秒后超时
				do {
					if (connected) {
						LogUtil.LogDebug("xml setApn");
						return true;
					}
					connected = NetworkUtil.isNetworkAvailable(context);
				} while (System.currentTimeMillis() - InfoTime <= 60 * 1000);
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取当前APN id
	 * 
	 * @return APN id
	 */
	public static String getCurApnId(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// The preferapn URI yields the preferred APN row. Null is returned when the query gives no
		// cursor or no row.
		Cursor cursor = resolver.query(PREFERRED_APN_URI, PROJECTION, null,
				null, null);
		String apnId = null;
		if (cursor != null && cursor.moveToFirst()) {
			apnId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		LogUtil.LogInfo("xml getCurApnId:" + apnId);
		return apnId;
	}

	/**
	 * 获取当前网络接入类型
	 * 
	 * @param context
	 * @return ApnInfo
	 */
	public static ApnInfo getCurApnInfo(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(PREFERRED_APN_URI, PROJECTION, null,
				null, null);
		// An ApnInfo is always returned, with null fields when no preferred row exists.
		ApnInfo apninfo = new ApnInfo();
		if (cursor != null && cursor.moveToFirst()) {
			apninfo.id = cursor.getString(cursor.getColumnIndex("_id"));
			apninfo.apn = cursor.getString(cursor.getColumnIndex("apn"));
			apninfo.type = cursor.getString(cursor.getColumnIndex("type"));
		}
		return apninfo;
	}

	/**
	 * 设置网络类型
	 * 
	 * @param context
	 * @param id
	 */
	public static void setApn(Context context, String id) {
		ContentResolver resolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		// Writing apn_id to the preferapn URI selects the row with that id as preferred.
		values.put("apn_id", id);
		resolver.update(PREFERRED_APN_URI, values, null, null);
		LogUtil.LogDebug("xml setApn");
	}

	/**
	 * 获取WAP网络id
	 * 
	 * @param context
	 * @param provider
	 *            0:移动 1:电信 2:联通
	 * @return id
	 */
	public static String getWapApnId(Context context, int provider) {
		ContentResolver resolver = context.getContentResolver();
		// Only rows with the provider's WAP name and current = 1 are considered, and the first one
		// with a non-empty proxy wins. Rows without a proxy are skipped, giving null if none has
		// one.
		Cursor cursor = resolver
				.query(CARRIERS_URI, PROJECTION,
						"apn = '" + WAP_APN_OPERATORS[provider]
								+ "' and current = 1", null, null);
		String apnId = null;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				apnId = cursor.getString(cursor.getColumnIndex("_id"));
				if (!TextUtils.isEmpty(cursor.getString(cursor
						.getColumnIndex("proxy")))) {
					LogUtil.LogInfo("xml getWapApnId" + apnId);
					return apnId;
				}
			} while (cursor.moveToNext());
		}
		return null;
	}

	/**
	 * 获取net网络id
	 * 
	 * @param context
	 * @param provider
	 *            0:移动 1:电信 2:联通
	 * @return net apn id
	 */
	public static String getNetApnId(Context context, int provider) {
		String apnId = null;
		ContentResolver resolver = context.getContentResolver();
		// Unlike the WAP lookup, this takes the first current row with the NET name, regardless of
		// proxy.
		Cursor cursor = resolver
				.query(CARRIERS_URI, PROJECTION,
						"apn = '" + NET_APN_OPERATORS[provider]
								+ "' and current = 1", null, null);
		if (cursor != null && cursor.moveToFirst()) {
			apnId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		return apnId;
	}

	/**
	 * 获取所有apn
	 * 
	 * @param context
	 * @return ArrayList<ApnInfo>
	 */
	public static ArrayList<ApnInfo> getAPNList(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Every carrier row is logged and collected. An empty list comes back when the query gives
		// no cursor or no rows.
		Cursor cursor = resolver
				.query(CARRIERS_URI, PROJECTION, null, null, null);
		ArrayList<ApnInfo> apnInfolist = new ArrayList<ApnInfo>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				LogUtil.LogDebug(TAG
						+ cursor.getString(cursor.getColumnIndex("_id"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("apn"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("type"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("current"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("proxy")));
				ApnInfo apnInfo = new ApnInfo();
				apnInfo.id = cursor.getString(cursor.getColumnIndex("_id"));
				apnInfo.apn = cursor.getString(cursor.getColumnIndex("apn"));
				apnInfo.type = cursor.getString(cursor.getColumnIndex("type"));
				apnInfolist.add(apnInfo);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return apnInfolist;
	}

	/**
	 * 获取可用的APN
	 * 
	 * @param context
	 * @return
	 **/
	public static ArrayList<ApnInfo> getAvailableAPNList(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Same as getAPNList but limited to rows whose current column holds any value.
		Cursor cursor = resolver.query(CARRIERS_URI, PROJECTION,
				"current is not null", null, null);
		ArrayList<ApnInfo> apnInfolist = new ArrayList<ApnInfo>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				LogUtil.LogDebug(TAG
						+ cursor.getString(cursor.getColumnIndex("_id"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("apn"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("type"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("current"))
						+ ";"
						+ cursor.getString(cursor.getColumnIndex("proxy")));
				ApnInfo apnInfo = new ApnInfo();
				apnInfo.id = cursor.getString(cursor.getColumnIndex("_id"));
				apnInfo.apn = cursor.getString(cursor.getColumnIndex("apn"));
				apnInfo.type = cursor.getString(cursor.getColumnIndex("type"));
				apnInfolist.add(apnInfo);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return apnInfolist;
	}

	/**
	 * 功能: 根据接入点类型，设置 net与wap两种接入点网关 NET APN :cmnet ctnet uninet 3gnet
	 * 
	 * @param context
	 *            上下文
	 */
	public static void setAPNType(Context context) {
		String type = "";
		type = NetworkUtil.getAPNType(context);
		/* 0:移动 1:电信 2:联通 */
		int provider = -1;
		// cm, cu and ct map to 0, 2 and 1, matching the order of the operator arrays. Any other
		// name leaves -1, which ChangeNetApn rejects.
		String providerName = PhoneInfoUtil.getProvidersName(context);
		if (providerName.equals("cm")) {
			provider = 0;
		} else if (providerName.equals("cu")) {
			provider = 2;
		} else if (providerName.equals("ct")) {
			provider = 1;
		}

		if (type == "WAP") {
			ChangeNetApn(context, provider);
		} else
			LogUtil.LogDebug("当前网络接入不为WAP");
	}
}
