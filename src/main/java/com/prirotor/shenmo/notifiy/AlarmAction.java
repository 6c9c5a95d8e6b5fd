/*
 * Runs a periodic push poll: onServiceBoot schedules a repeating alarm whose broadcast reaches
 * AlertService as SERVICE_TIME_UP, and onTimeUp then posts device and account details to the push
 * URL. handlePushResponse applies the returned settings by sending intents back to AlertService,
 * whose matching on* handlers here write them to default shared preferences, and it may show a
 * notification. The push window, poll interval and next push id live in those preferences under
 * the keys below. The static pushEnterFlag and currPushId carry a notification click from
 * sendEnterFlag(Activity, Intent) to sendEnterFlag(Activity).
 */
package com.prirotor.shenmo.notifiy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.sylavik.coi.R;
import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.packetExec.HttpConn;
import com.prirotor.shenmo.packetExec.Packet;
import com.prirotor.shenmo.packetExec.ResponseJsonStr;
import com.prirotor.shenmo.packetExec.ServerRequest;
import com.prirotor.shenmo.update.Api;
import com.prirotor.shenmo.update.Configs;
import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.NetworkUtil;
import com.prirotor.shenmo.util.PhoneInfoUtil;
import com.prirotor.shenmo.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmAction {
	/**
	 * Fixed notification id, so each new push notification replaces one that is still showing.
	 */
	public static final int MY_PUSH_ID = 9999;

	static String appName = "神魔";
	/**
	 * These keys name both the intent extras sent by the is* methods and the preference entries
	 * written by the on* handlers.
	 */
	static String pushStartTimeKey = "modifyPushStartTime";
	static String pushEndTimeKey = "modifyPushEndTime";
	static String requestTimeKey = "modifyRequestTime";
	static String requestPushIdKey = "modifyRequestPushId";
	static String pushMessageKey = "modifyPushMessage";

	static String logTag = "AlarmAction-";

	/**
	 * init data
	 * 
	 * @param context
	 */
	public static void initData(Context context) {
		// Each default is written only when its key is missing, so values saved from earlier
		// server responses are kept at boot.
		if (!PreferenceUtil.getDefaultSharedPreferences(context).contains(requestTimeKey)) {
			// The interval is in minutes, matching how onModifyReqTime reads this key.
			PreferenceUtil.getDefaultSharedPreferences(context).edit()
					.putInt(requestTimeKey, 3).commit();
		}
		if (!PreferenceUtil.getDefaultSharedPreferences(context).contains(pushStartTimeKey)) {
			// A window of -1 to 24 lets every hour from 0 to 23 pass the exclusive checks in
			// isPushMsg.
			PreferenceUtil.getDefaultSharedPreferences(context).edit()
					.putInt(pushStartTimeKey, -1).commit();
		}
		if (!PreferenceUtil.getDefaultSharedPreferences(context).contains(pushEndTimeKey)) {
			PreferenceUtil.getDefaultSharedPreferences(context).edit()
					.putInt(pushEndTimeKey, 24).commit();
		}
		
		if (!PreferenceUtil.getDefaultSharedPreferences(context).contains(requestPushIdKey)) {
			PreferenceUtil.getDefaultSharedPreferences(context).edit()
					.putInt(requestPushIdKey, 0).commit();
		}
		
	}
	
	/**
	 * 0 means no click report is pending, 1 is set when the activity opens from a notification,
	 * and 2 marks the follow-up report made by sendEnterFlag(Activity).
	 */
	public static byte pushEnterFlag = 0;
	/**
	 * Push id taken from the clicked notification's extras and sent in both click reports.
	 */
	public static int  currPushId = 0;

	/**
	 * start service action
	 * 
	 * @param context
	 */
	public static void onServiceBoot(Context context) {
		
		// Seeds any missing preference defaults before scheduling the poll alarm.
		initData(context);
		
		// The PendingIntent uses the same action and request code 0 as onModifyReqTime,
		// isCloseService and onStopService, so those calls replace or cancel this same alarm.
		Intent in = new Intent(AlertService.ALERM_ACTION);// 定时开启
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		if(am!=null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The first poll fires 3 minutes from now and then every 180000 ms, also 3 minutes; a
			// stored interval is applied only when onModifyReqTime reschedules.
			calendar.add(Calendar.MINUTE, 3);
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							180000, pi);
		}
	
	}

	/*
	 * Polls the push server in the background and handles its response.
	 */
	public static void onTimeUp(final Context context, Intent intent) {
		// Network work runs on a new thread because this is called from the service's onStart;
		// nothing is sent unless the network is up and the current hour is inside the stored push
		// window, which the two -1 arguments select.
		new Thread(new Runnable() {

			@Override
			public void run() {
								
				if (NetworkUtil.isNetworkAvailable(context)
						&& isPushMsg(context, -1, -1)) {					
					MainActivity.getPlatformInfo(context, 3) ;
					
					JSONObject requestJsonObject = new JSONObject();
					try {
						// Sends the stored next push id, which is 0 until onModifyReqPushId saves
						// another.
						requestJsonObject.put("currPushId", PreferenceUtil.getDefaultSharedPreferences(context).getInt(requestPushIdKey, 0));
						requestJsonObject.put("memorytotal", PhoneInfoUtil.getMemoryTOLAL());
						requestJsonObject.put("memoryunused", PhoneInfoUtil.getMemoryUnUsed(context));
						requestJsonObject.put("nettpye", PhoneInfoUtil.getNetworkType(context));
						requestJsonObject.put("model", PhoneInfoUtil.getPhoneModel());
						requestJsonObject.put("provider", PhoneInfoUtil.getProvidersName(context));
						requestJsonObject.put("resolution", PhoneInfoUtil.getWeithAndHeight(context));
						requestJsonObject.put("cpucores", PhoneInfoUtil.getCpuNumCores());					
						requestJsonObject.put("releaseversion",Configs.getReleaseVersion());
						requestJsonObject.put("IMEICode",PhoneInfoUtil.getIMEICode(context));						
						
						// PERSISTENT holds a JSON object under the app's data directory, prefixed
						// by Api.SDCARD_PATH; when the file is absent the request goes out with
						// device fields only.
						String path = Api.SDCARD_PATH+context.getApplicationInfo().dataDir + File.separator + "PERSISTENT";
						Map<String, String> localStroageMap = null;
						File file = new File(path);
						if(file.exists()){
							BufferedReader reader;
							try {
								reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
								StringBuffer sBuffer = new StringBuffer();
								String line = "";
								while ((line = reader.readLine()) != null)
									sBuffer.append(line);// 一次读一行
								
								reader.close();
								localStroageMap = new HashMap<String, String>();									
								// Every value is read as a string; a file that is not a JSON
								// object throws JSONException, caught below, and no account field
								// is added.
								JSONObject os = new JSONObject(sBuffer.toString());
								Iterator<?> it = os.keys();
								while (it.hasNext()){
									String key = (String) it.next();
									String value = os.getString(key);
									localStroageMap.put(key, value);
								}									
								if(localStroageMap.containsKey("username"))
									requestJsonObject.put("username",	localStroageMap.get("username"));
								if(localStroageMap.containsKey("serverName"))
									requestJsonObject.put("serverName",	localStroageMap.get("serverName"));
								if(localStroageMap.containsKey("serverId"))
									requestJsonObject.put("serverId",	localStroageMap.get("serverId"));
								if(localStroageMap.containsKey("lasetLoginTime"))
									requestJsonObject.put("lasetLoginTime",	localStroageMap.get("lasetLoginTime"));
								if(localStroageMap.containsKey("extend"))
									requestJsonObject.put("extend",	localStroageMap.get("extend"));							
								
								// Role details are stored under keys prefixed by the account id,
								// e.g. accountId 42 gives 42saveRoleName, so only the current
								// account's role is sent.
								if(localStroageMap.containsKey("accountId")){
									String accountId = localStroageMap.get("accountId");
									requestJsonObject.put("accountId",	accountId);
									String saveRoleNameKey = accountId+"saveRoleName";
									if(localStroageMap.containsKey(saveRoleNameKey))
										requestJsonObject.put("saveRoleName",	localStroageMap.get(saveRoleNameKey));
									String saveRoleIdKey = accountId+"saveRoleId";
									if(localStroageMap.containsKey(saveRoleIdKey))
										requestJsonObject.put("saveRoleId",	localStroageMap.get(saveRoleIdKey));
									String saveRoleLvlKey = accountId+"saveRoleLvl";
									if(localStroageMap.containsKey(saveRoleLvlKey))
										requestJsonObject.put("saveRoleLvl",	localStroageMap.get(saveRoleLvlKey));
									String saveRoleVipKey = accountId+"saveRoleVip";
									if(localStroageMap.containsKey(saveRoleVipKey))
										requestJsonObject.put("saveRoleVip",	localStroageMap.get(saveRoleVipKey));
								}
									
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
						// A JSONException from any earlier put in this outer block jumps past
						// these version and channel fields, but the request is still sent with
						// whatever was added.
						String currver 			= PreferenceUtil.getDefaultSharedPreferences(context).getString("currentversion", "0").trim(); 
						int 	versionCode			= PhoneInfoUtil.getVersionCode(context);						
						requestJsonObject.put("VersionName",	currver);
						requestJsonObject.put("VersionCode",	versionCode);						
						requestJsonObject.put("channelid_sub",Configs.getChannelid_sub());
						requestJsonObject.put("channelid",	Configs.getChannelid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					LogUtil.LogDebug("request:"+ requestJsonObject.toString());
					// Sends Command_RequestPush with the JSON text as content and then reads the
					// reply packet on this worker thread.
					HttpConn httpConn = new HttpConn(Configs.getPushurl());
					ServerRequest request = new ServerRequest();
					request.setCommand(ServerRequest.Command_RequestPush);
					request.setContent(requestJsonObject.toString());
					httpConn.sendRequest(request);

					Packet p = httpConn.getResponsePacket();

					if (p != null) {
						// The reply is cast to ResponseJsonStr; an empty body leaves every setting
						// unchanged and shows nothing.
						ResponseJsonStr response = (ResponseJsonStr) p;

						LogUtil.LogDebug("response:" + response.getResponse());
						if (!"".equals(response.getResponse())) {
							handlePushResponse(context, response.getResponse());
						}
					}
					httpConn.close();

				}
			}
		}).start();
	}

	/**
	 * set lastBootTime
	 * 
	 * @param context
	 */
	public static void setLastBootTime(Context context) {
		// Records when the last push notification was shown, in epoch milliseconds under
		// lastBootTime.
		Long currentTime = System.currentTimeMillis();
		PreferenceUtil.getDefaultEditor(context).putLong("lastBootTime", currentTime)
				.commit();
	}
	
	/**
	 * 判断当前时间是否符合推送规则
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static boolean isPushMsg(Context context, int startTime, int endTime) {

		// Passing -1 for either bound uses the stored value, which reads as -1 and 24 when never
		// saved.
		int pushStartTime = PreferenceUtil.getDefaultSharedPreferences(context).getInt(
				pushStartTimeKey, -1);
		
		int pushEndTime = PreferenceUtil.getDefaultSharedPreferences(context).getInt(
				pushEndTimeKey, 24);

		if (startTime == -1)
			startTime = pushStartTime;

		if (endTime == -1)
			endTime = pushEndTime;
		
		Calendar calendar = Calendar.getInstance();
		int currentTime = calendar.get(Calendar.HOUR_OF_DAY);

		// Both bounds are exclusive on the hour of day: with start 9 and end 21, hours 10 to 20
		// pass while 9 and 21 fail; with -1 and 24 every hour passes.
		if (currentTime > startTime && currentTime < endTime)
			return true;
		else
			return false;
	}

	/**
	 * Applies the settings from a push server response and shows its
	 * notification if the current hour is within the push window.
	 */
	public static void handlePushResponse(Context context, String response) {
		// If any of the seven keys is missing or cannot be read as the requested type,
		// JSONException is thrown before any setting is applied, so the whole response is dropped.
		try {
			JSONObject jsonObject = new JSONObject(response);
			int requestTime = jsonObject.getInt("requestTime");
			int pushStartTime = jsonObject.getInt("pushStartTime");
			int pushEndTime = jsonObject.getInt("pushEndTime");
			int nextPushId = jsonObject.getInt("nextPushId");

			String pushTitle = jsonObject.getString("pushTitle");
			String pushMsg = jsonObject.getString("pushMsg");
			String openUrl = jsonObject.getString("openUrl");
						
			// These three calls only queue intents to AlertService, which stores the values later,
			// so the window check below is given the server's bounds directly rather than reading
			// preferences.
			isModifyPushTime(context, pushStartTime, pushEndTime);
			
			isModifyRequestTime(context, requestTime);
			
			isModifyRequestPushId(context, nextPushId);
			
			// If the server sends -1 for both bounds, isPushMsg falls back to the window currently
			// stored.
			if(isPushMsg(context, pushStartTime, pushEndTime)){
				// A response with an empty title or message only updates settings.
				if(!"".equals(pushTitle) && !"".equals(pushMsg)){	
					showNotification(context, pushTitle, pushMsg, nextPushId, openUrl);	
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();	
		}

	}

	// display a notification by given title and content
	public static void showNotification(Context context, String tipInTop,
			String msg, int nextPushId, String openUrl) {
		// Fills the app's custom notification layout with the title, text and app icon.
		RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.shenmo_notification);
		
		if(rv == null){
			LogUtil.LogDebug("contentView == null");
			return;
		}		
		rv.setTextViewText(R.id.notification_title, tipInTop);
		rv.setTextViewText(R.id.notification_text, msg);
				
		rv.setImageViewResource(R.id.notification_img, R.drawable.icon);
		
		NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Activity.NOTIFICATION_SERVICE);

		Notification n = new Notification();

		n.icon = R.drawable.icon;
		n.tickerText = tipInTop;
		n.when = System.currentTimeMillis();

		n.flags = Notification.FLAG_AUTO_CANCEL;   //消息自动消失
		n.contentView = rv;
		Intent notifyIntent;
		// An openUrl of "0" or empty opens MainActivity with isPushEnter "1" and the push id,
		// which sendEnterFlag(Activity, Intent) reads to report the click; any other value is
		// parsed as a URI and opened with ACTION_VIEW, so no click report follows.
		if("0".equals(openUrl) || "".equals(openUrl)){
			notifyIntent = new Intent(context,MainActivity.class);
			notifyIntent.putExtra("isPushEnter", "1");
			notifyIntent.putExtra("nextPushId", nextPushId);
		}else{
			Uri uri = Uri.parse(openUrl);
			notifyIntent = new Intent(Intent.ACTION_VIEW, uri);
		}
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so a tap carries the latest push id.
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,	notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		n.contentIntent = appIntent;
		
		notificationManager.notify(MY_PUSH_ID, n);
		setLastBootTime(context);
	}

	/**
	 * Opens (0) or closes (1) the push alarm service.
	 * 
	 * @param context
	 * @param index
	 * @return true if the service was closed
	 */
	public static boolean isCloseService(Context context, int index) {
		// Index 0 only sets IsStartService so the next boot starts the service again; it schedules
		// no alarm and returns false. Index 1 clears the flag, cancels the alarm and asks
		// AlertService to stop; any other index changes nothing and returns false.
		boolean issuc = false;		
		if (index == 0) {
			PreferenceUtil.getDefaultEditor(context).putBoolean("IsStartService", true).commit();
			issuc = false;
		} else if (index == 1) {			
			PreferenceUtil.getDefaultEditor(context).putBoolean("IsStartService", false).commit();
			
			Intent in = new Intent(AlertService.ALERM_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
			// cancel matches the alarm by its PendingIntent, so this action and request code must
			// stay the same as in onServiceBoot.
			am.cancel(pi);
			
			Intent intent = new Intent(context, AlertService.class);
			intent.setAction(AlertService.SERVICE_STOP_SERVICE);				
			// The stop goes through the service's SERVICE_STOP_SERVICE action, which runs
			// onStopService inside the service.
			context.startService(intent);			
			issuc = true;
		}
		return issuc;
	}
	
	/**
	 * 关闭服务
	 * @param context
	 * @param intent
	 */
	public static void onStopService(Context context, Intent intent){
		// The alarm is cancelled before stopping because BootBroadcastReceiver restarts the
		// service on every alarm broadcast.
		Intent in = new Intent(AlertService.ALERM_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, in,0);
		AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(pi);
		
		Intent _intent = new Intent(context, AlertService.class);				
		context.stopService(_intent);
	}

	/**
	 * modify push start and end time
	 * 
	 * @param context
	 */
	public static boolean isModifyPushTime(Context context, int startTime,
			int endTime) {
		// Nothing is sent only when both bounds are -1; otherwise both are forwarded and
		// onModifyPushTime stores each one that is not -1.
		boolean issuc = false;
		if (!(startTime == -1 && endTime == -1)) {
			Intent intent = new Intent(context, AlertService.class);
			intent.setAction(AlertService.SERVICE_MODIFY_PUSHTIME);
			intent.putExtra(pushStartTimeKey, startTime);
			intent.putExtra(pushEndTimeKey, endTime);
			context.startService(intent);
			issuc = true;
		}
		return issuc;
	}
	
	/**
	 * 修改推送的起始时间
	 * @param context
	 * @param intent
	 */
	public static void onModifyPushTime(Context context, Intent intent){
		// Each bound is stored on its own: start 8 with end -1 updates only the start hour and
		// keeps the old end; a missing extra also reads as -1.
		int newPushStartTime = intent.getIntExtra(pushStartTimeKey, -1);
		int newPushEndTime = intent.getIntExtra(pushEndTimeKey, -1);
		if(newPushStartTime != -1){
			PreferenceUtil.getDefaultEditor(context).putInt(pushStartTimeKey, newPushStartTime).commit();
		}
		if(newPushEndTime != -1){
			PreferenceUtil.getDefaultEditor(context).putInt(pushEndTimeKey, newPushEndTime).commit();
		}
	}

	/**
	 * modify request time
	 * 
	 * @param context
	 */
	public static boolean isModifyRequestTime(Context context, int time) {
		// -1 means keep the current interval; any other value, in minutes, is forwarded to
		// onModifyReqTime.
		boolean issuc = false;
		if (time != -1) {
			Intent intent = new Intent(context, AlertService.class);
			intent.setAction(AlertService.SERVICE_MODIFY_REQTIME);
			intent.putExtra(requestTimeKey, time);
			context.startService(intent);
			issuc = true;
		}
		return issuc;
	}
	
	/**
	 * 修改请求推送消息的时间
	 * @param context
	 * @param intent
	 */
	public static void onModifyReqTime(Context context, Intent intent){
		int requestTime = intent.getIntExtra(requestTimeKey, -1);
		if(requestTime != -1){
			// Same action and request code as onServiceBoot, so setRepeating replaces the existing
			// poll alarm instead of adding a second one.
			Intent in = new Intent(AlertService.ALERM_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, in,0);
			AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
			if(am!=null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.MINUTE, requestTime);
				// Both the first delay and the period use the new interval: 5 gives a first poll
				// in 5 minutes, then every 300000 ms; the int product stays in range only up to
				// 35791 minutes.
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), requestTime*60*1000, pi);
				
				// The interval is saved only when an AlarmManager was obtained and the alarm was
				// rescheduled.
				PreferenceUtil.getDefaultEditor(context).putInt(requestTimeKey, requestTime).commit();
			}			
		}
	}

	/**
	 * modify request push id
	 * 
	 * @param context
	 */
	public static boolean isModifyRequestPushId(Context context, int requestPushId) {
		boolean issuc = false;
		// Forwards only an id that differs from the stored one, so a poll that returns the same id
		// makes no service call.
		if (requestPushId != PreferenceUtil.getDefaultSharedPreferences(context).getInt(requestPushIdKey, 0)) {
			Intent intent = new Intent(context, AlertService.class);
			intent.setAction(AlertService.SERVICE_MODIFY_REQPUSHID);
			intent.putExtra(requestPushIdKey, requestPushId);
			context.startService(intent);
			issuc = true;
		}
		return issuc;
	}
	
	/**
	 * 更新下一次的请求的id
	 * @param context
	 * @param intent
	 */
	public static void onModifyReqPushId(Context context, Intent intent){
		
		// Ids -1, meaning the extra is missing, and 0 are never stored, so a server reply of 0
		// leaves the previous id in place.
		int reqPushId = intent.getIntExtra(requestPushIdKey, -1);
		if(reqPushId != -1 && reqPushId != 0){							
			PreferenceUtil.getDefaultEditor(context).putInt(requestPushIdKey,reqPushId).commit();
		}							
	}

	/**
	 * If the main activity was started by clicking the notification,
	 * reports it to the push server.
	 */
	public static void sendEnterFlag(Activity context,Intent intent ){
		
		// Does nothing unless the launch intent carries isPushEnter "1", which showNotification
		// puts on its MainActivity intent.
		if(intent == null)
			return;
		
		try{
			Bundle bundle  = intent.getExtras();
			if(null == bundle)
				return;
			String isPushEnter = bundle.getString("isPushEnter");
			if(isPushEnter != null){
				if("1".equals(isPushEnter)){
					// Flag 1 and the push id are kept in static fields so sendEnterFlag(Activity)
					// can send the follow-up report later.
					pushEnterFlag = 1;
					currPushId = bundle.getInt("nextPushId");					
					new Thread(new Runnable() {
						
						@Override
						public void run() {	
							JSONObject requestJsonObject = new JSONObject();
							try {
								requestJsonObject.put("Channelid_sub",Configs.getChannelid_sub());
								requestJsonObject.put("currPushId", currPushId);
								requestJsonObject.put("EnterFlag", pushEnterFlag);
								
								// Only serverId and accountId are taken from the PERSISTENT file
								// here; a parse error there escapes to the outer JSONException
								// catch, so the report is sent without both.
								String path = Api.SDCARD_PATH+context.getApplicationInfo().dataDir + File.separator + "PERSISTENT";
								Map<String, String> localStroageMap = null;
								File file = new File(path);
								if(file.exists()){
									BufferedReader reader;
									try {
										reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
										StringBuffer sBuffer = new StringBuffer();
										String line = "";
										while ((line = reader.readLine()) != null)
											sBuffer.append(line);// 一次读一行
										
										reader.close();
										localStroageMap = new HashMap<String, String>();									
										JSONObject os = new JSONObject(sBuffer.toString());
										Iterator<?> it = os.keys();
										while (it.hasNext()){
											String key = (String) it.next();
											String value = os.getString(key);
											localStroageMap.put(key, value);
										}	
										
										if(localStroageMap.containsKey("serverId"))
											requestJsonObject.put("serverId",	localStroageMap.get("serverId"));
										
										if(localStroageMap.containsKey("accountId"))
											requestJsonObject.put("accountId",	localStroageMap.get("accountId"));
										
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// The report is sent without reading any reply, and the connection is
							// closed right after.
							HttpConn httpConn = new HttpConn(Configs.getPushurl());
							ServerRequest request = new ServerRequest();
							request.setCommand(ServerRequest.Command_EnterFlag);
							request.setContent(requestJsonObject.toString());
							httpConn.sendRequest(request);
							httpConn.close();
						}
					}).start();
				}	
			}	
		}catch(Exception e){			
		}
	}
	
	public static void sendEnterFlag(final Activity context){
		// Runs once per click: the flag moves from 1 to 2 on the calling thread before the worker
		// starts, so a second call finds 2 and sends nothing.
		if(pushEnterFlag == 1){
			pushEnterFlag = 2;
			try{
				new Thread(new Runnable() {												
						@Override
						public void run() {
							MainActivity.getPlatformInfo(context, 4);	
							JSONObject requestJsonObject = new JSONObject();
							try {
								requestJsonObject.put("Channelid_sub",Configs.getChannelid_sub());
								requestJsonObject.put("currPushId", currPushId);
								// Sends flag 2, set above, then resets it to 0 so no further
								// report is made until another notification click sets 1.
								requestJsonObject.put("EnterFlag",	pushEnterFlag);
								pushEnterFlag = 0;
								
								String path = Api.SDCARD_PATH+context.getApplicationInfo().dataDir + File.separator + "PERSISTENT";
								Map<String, String> localStroageMap = null;
								File file = new File(path);
								if(file.exists()){
									BufferedReader reader;
									try {
										reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
										StringBuffer sBuffer = new StringBuffer();
										String line = "";
										while ((line = reader.readLine()) != null)
											sBuffer.append(line);// 一次读一行
										
										reader.close();
										localStroageMap = new HashMap<String, String>();									
										JSONObject os = new JSONObject(sBuffer.toString());
										Iterator<?> it = os.keys();
										while (it.hasNext()){
											String key = (String) it.next();
											String value = os.getString(key);
											localStroageMap.put(key, value);
										}	
										
										if(localStroageMap.containsKey("serverId"))
											requestJsonObject.put("serverId",	localStroageMap.get("serverId"));
										
										if(localStroageMap.containsKey("accountId"))
											requestJsonObject.put("accountId",	localStroageMap.get("accountId"));
										
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							HttpConn httpConn = new HttpConn(Configs.getPushurl());
							ServerRequest request = new ServerRequest();
							request.setCommand(ServerRequest.Command_EnterFlag);
							request.setContent(requestJsonObject.toString());
							httpConn.sendRequest(request);
							httpConn.close();																							
						}
					}).start();
			}catch(Exception e){
				
			}
		}
	}
	
}
