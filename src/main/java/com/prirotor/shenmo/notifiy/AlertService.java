/*
 * Runs as a started service that maps each intent action to one of AlarmAction's handlers, passing
 * itself as the Context. BootBroadcastReceiver sends SERVICE_BOOT and SERVICE_TIME_UP, while
 * AlarmAction sends the modify and stop actions.
 */
package com.prirotor.shenmo.notifiy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlertService extends Service{
	/**
	 * ALERM_ACTION is the broadcast action fired by the poll alarm and caught by
	 * BootBroadcastReceiver; this service does not dispatch on it.
	 */
	public static final String ALERM_ACTION 			= "sm.service.alerm.action"; 		// 定时开启
	public static final String SERVICE_BOOT 			= "service.action.boot"; 			// 开机时候开启
	public static final String SERVICE_TIME_UP 			= "sm.service.action.timeup"; 		// 定时
	public static final String SERVICE_MODIFY_PUSHTIME 	= "sm.service.action.modifytime.push"; 
	public static final String SERVICE_MODIFY_REQTIME	= "sm.service.action.modifytime.request";
	public static final String SERVICE_MODIFY_REQPUSHID	= "sm.service.action.modifytime.pushid";
	public static final String SERVICE_STOP_SERVICE		= "sm.service.action.stop.alarm.service";

	/**
	 * Set to this in onCreate and handed to every AlarmAction handler as its Context.
	 */
	Service service;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// An intent without an action has nothing to dispatch, so the service stops itself.
		if(intent == null || intent.getAction() == null){
			stopSelf();
			return;
		}
		super.onStart(intent, startId);
		// A handler's exception is printed and the service keeps running; onTimeUp does its
		// network work on its own thread, so errors there are not caught here.
		try{			
			if (SERVICE_BOOT.equals(intent.getAction())) {
				AlarmAction.onServiceBoot(service);				
			} else if (SERVICE_TIME_UP.equals(intent.getAction())) {				
				AlarmAction.onTimeUp(service, intent);
			} else if (SERVICE_MODIFY_PUSHTIME.equals(intent.getAction())){
				AlarmAction.onModifyPushTime(service, intent);
			} else if (SERVICE_MODIFY_REQTIME.equals(intent.getAction())) {
				AlarmAction.onModifyReqTime(service, intent);
			} else if (SERVICE_MODIFY_REQPUSHID.equals(intent.getAction())){
				AlarmAction.onModifyReqPushId(service, intent);
			} else if (SERVICE_STOP_SERVICE.equals(intent.getAction())){
				AlarmAction.onStopService(service, intent);
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
