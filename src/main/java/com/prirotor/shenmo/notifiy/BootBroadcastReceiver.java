/*
 * Turns two broadcasts into AlertService starts: boot completion and the repeating poll alarm
 * scheduled by AlarmAction.
 */
package com.prirotor.shenmo.notifiy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.PreferenceUtil;

public class BootBroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// IsStartService reads as true when never saved, so the service starts at boot unless
			// isCloseService with index 1 turned it off.
			boolean isStart = PreferenceUtil.getDefaultSharedPreferences(context).getBoolean("IsStartService", true);			
			LogUtil.LogDebug("onReceive isStart :" + isStart);
			if(isStart){
				Intent _intent = new Intent(context, AlertService.class);
				_intent.setAction(AlertService.SERVICE_BOOT);
				context.startService(_intent);
			}
		}else if(intent.getAction().equals(AlertService.ALERM_ACTION)){// 定时开启
			Intent _intent = new Intent(context, AlertService.class);
			_intent.setAction(AlertService.SERVICE_TIME_UP);
			context.startService(_intent);
		}
	}
}
