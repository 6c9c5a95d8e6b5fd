/*
 * On an install referrer broadcast, logs the referrer extra, prepares the base URLs and device
 * information, then sends the referrer together with the current time to the server as an AdData
 * request.
 */
package com.sylavik.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sylavik.sdk.data.AdData;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;

/**
 * 安装来源（INSTALL_REFERRER）上报：推广渠道作为advertiser发给 installInfo.do
 */
public class UjoyBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "UjoyBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// referrer is null when the broadcast lacks the extra; it is still logged and sent as it
		// is.
		String referrer = intent.getStringExtra("referrer");
		Log.i(TAG, "referrer: " + referrer);
		// 安装广播时游戏可能还没启动过，先取服务器地址和设备、游戏信息
		Constant.initBasicURL(context);
		UserInformation.getInstance().initCellPhoneInfo(context);
		DoRequestUtils.doRequest(context, null, new RequestModel(Constant.GAME_URL + Constant.REFERRER_URL,
				context, new AdData(CommonUtil.getTime(), referrer)));
	}
}
