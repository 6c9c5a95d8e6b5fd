/*
 * Checks for patch updates on a background thread and starts downloading any patches newer than
 * the locally recorded version. upDateClient first calls deleOldFiles, which clears stored
 * versions and old patch folders whenever the package's last update time differs from the stored
 * one. It then fetches a config from a primary URL, falling back to a second URL, and parses it
 * with PatchsConfigYAML against the app version. After waiting briefly for the main activity's
 * loading flag, dispatchPatches broadcasts a status and hands the patch URLs to DownloadDataTask.
 * Status goes out as "shenmo.update.data.check" broadcasts or as UI-thread dialogs, and shared
 * state lives in default SharedPreferences and the static CURRENT_STATUS.
 */
package com.prirotor.shenmo.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;

import com.sylavik.coi.R;
import com.prirotor.shenmo.GameActivity;
import com.prirotor.shenmo.MainActivity;
import com.prirotor.shenmo.ios.PatchObject;
import com.prirotor.shenmo.ios.PatchsConfigYAML;
import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.NetworkUtil;
import com.prirotor.shenmo.util.PhoneInfoUtil;
import com.prirotor.shenmo.util.PreferenceUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

//客户端更新的类
public class VersionCheck {

	private Activity activity;

	/**
	 * Set to 2 when downloadData begins; no other value is assigned in this class.
	 */
	public static byte CURRENT_STATUS = 0;

	/**
	 * Bound to the looper of the thread that constructs this object, which is where downloadData
	 * posts the download task.
	 */
	private Handler handler = new Handler();

	public VersionCheck(Activity activity) {
		this.activity = activity;
	}

	public void startVersionCheck() {
		upDateClient();
	}

	/**
	 * An exception from any step, including the backup fetch, ends in a network-error dialog whose
	 * retry button calls startVersionCheck and reruns the whole check.
	 */
	public void upDateClient() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// When this returns false it has already queued a dialog that quits, so
					// nothing further runs.
					if (deleOldFiles()) {
						String updateConfig = getVersionFileInfo(Configs.getUpdateURL());
						
						//获取不到更新文件内容时使用备用地址
						if(updateConfig == null || updateConfig.equals("")){
							LogUtil.LogDebug("TT_使用备用地址:" + Configs.getUpdateURL2());
							updateConfig = getVersionFileInfo_bak(Configs.getUpdateURL2());
						}
						LogUtil.LogDebug("TT_更新文件内容:" + updateConfig);
						
						// Reached only when the backup URL answered with a code outside 200–302;
						// an exception from the backup fetch goes to the catch instead.
						if (updateConfig == null) {
							Intent intent2 = new Intent("shenmo.update.data.check");
							SoftwareInfo sfinfo = new SoftwareInfo();
							sfinfo.setInfo(MainActivity.context.getString(R.string.checkUpdateVersion_fail));
							intent2.putExtra("software", sfinfo);
							activity.sendBroadcast(intent2);
							return;
						}
						
						PatchsConfigYAML yamlconfig = new PatchsConfigYAML();
						String appversion = PhoneInfoUtil.getVersionName(activity);
						yamlconfig.initFromAppVersionAndConfigString(appversion, updateConfig);
						
						String newPatchVersion = yamlconfig.getMaxPatchVersion();
						
						//记录在本地的缓存版本信息
						SharedPreferences sharedPreferences_getversion = PreferenceUtil
								.getDefaultSharedPreferences(activity);
						String myPatchVersion = sharedPreferences_getversion
								.getString("currentversion", "0").trim();
						
						LogUtil.LogDebug("appversion==>:" + appversion);
						LogUtil.LogDebug("my PatchVersion==>:" + myPatchVersion);
						
						//如果从未有升级过或是覆盖了app的apk,那么把本地的缓存版本信息都更新为app的原始版本
						if(myPatchVersion==null || PatchsConfigYAML.compareVersion(myPatchVersion, appversion) < 0){
							// The reset baseline is also written to preferences, so later checks
							// and dispatchPatches' log read the same value.
							PreferenceUtil.getDefaultEditor(activity).putString("currentversion", appversion).commit();
							myPatchVersion = appversion;
						}

						// What comes back here decides, in dispatchPatches, between starting
						// downloads and reporting alreadyNew.
						ArrayList<PatchObject> patchs = yamlconfig.getPatchsFromVersion(myPatchVersion);
						// Polls every 200 ms; the counter passes 30 after the 31st sleep, so the
						// wait is capped near 6.2 seconds and patches are dispatched whether or
						// not loading finished.
						int timeOutCount = 0;
						while(!MainActivity.loanding_finish_flag){
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							timeOutCount++;
							if(timeOutCount > 30) //最多等待约6秒,超过就不再等待,直接准备检查更新
								break;
							
						}
						
						dispatchPatches(patchs, newPatchVersion);
						
						return ;
					}
				} catch (Exception e) {
					LogUtil.LogDebug("检查更新异常2该弹框了:" + e.toString());
					MainActivity.context.runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder bulder = new AlertDialog.Builder(activity);
							bulder.setTitle(MainActivity.context.getString(R.string.app_name));
							bulder.setMessage(MainActivity.context.getString(R.string.please_check_network));
							bulder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface arg0) {
									GameActivity.normal_exit = true;
									activity.finish();
								}
							});
							bulder.setNegativeButton(MainActivity.context.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
									activity.startActivity(intent);
								}
							});

							bulder.setPositiveButton(MainActivity.context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									startVersionCheck();
								}
							});
							bulder.setCancelable(false);
							bulder.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns true at once when the stored lastupdatetime equals the package's lastUpdateTime, so
	 * cleanup runs only after an install or APK update. Otherwise it needs external storage. It
	 * then removes the currentversion and releaseversion keys and deletes the mylibs, assets and
	 * update folders under both the data and SD card paths. Each false return has already queued a
	 * dialog that finishes the activity.
	 */
	public boolean deleOldFiles() throws PackageManager.NameNotFoundException {
		long lastUpdateTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
		String dir;
		long lastupdatetimeshared = PreferenceUtil
				.getDefaultSharedPreferences(activity).getLong(
						"lastupdatetime", 0L);
		//如果app更新了，那么就删除原来app对应的以前更新的文件夹
		if (lastupdatetimeshared != 0 && lastupdatetimeshared == lastUpdateTime) {
			LogUtil.LogVerbose("deleOldFiles end!");
			return true;
		}

		if (!MemoryStatusUtil.externalMemoryAvailable()) {
			MainActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity)
							.setTitle(R.string.error_tips)
							.setMessage(R.string.SDCARD_tips3)
							.setPositiveButton(
									R.string.quitTitle,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											GameActivity.normal_exit = true;
											activity.finish();
										}
									}).show();
				}
			});
			return false;
		}

		if (PreferenceUtil.getDefaultSharedPreferences(activity).contains(
				"currentversion")) {
			LogUtil.LogDebug("remove CURRENTVERSION");
			PreferenceUtil.getDefaultEditor(activity)
					.remove("currentversion").commit();
		}
		if (PreferenceUtil.getDefaultSharedPreferences(activity).contains(
				"releaseversion")) {
			LogUtil.LogDebug("remove RELEASEVERSION");
			PreferenceUtil.getDefaultEditor(activity)
					.remove("releaseversion").commit();
		}

		dir = activity.getApplicationInfo().dataDir
				+ "/mylibs/";
		String sdcardDir = Api.SDCARD_PATH + dir;
		boolean delRet1 = FileUtil.delFolder(dir);
		boolean delRet2 = FileUtil.delFolder(sdcardDir);

		dir = activity.getApplicationInfo().dataDir + "/assets/";
		sdcardDir = Api.SDCARD_PATH + dir;
		boolean delRet3 = FileUtil.delFolder(dir);
		boolean delRet4 = FileUtil.delFolder(sdcardDir);

		String dirUpd = Api.getUpdateDir(activity);
		boolean delRetUpd = FileUtil.delFolder(dirUpd);

		// Any failed deletion leaves lastupdatetime unchanged, so the cleanup is tried again on
		// the next check.
		if (!delRet1 || !delRet2 || !delRet3 || !delRet4 || !delRetUpd) {
			MainActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder bulder = new AlertDialog.Builder(activity);
					bulder.setTitle(MainActivity.context.getString(R.string.app_name));
					bulder.setMessage(MainActivity.context.getString(R.string.deleteOldFilesTip));
					bulder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							GameActivity.normal_exit = true;
							activity.finish();
						}
					});

					bulder.setNegativeButton(MainActivity.context.getString(R.string.quitTitle), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							GameActivity.normal_exit = true;
							activity.finish();
						}
					});
					bulder.show();
				}
			});
			return false;
		}
		// Written last, so only a complete cleanup marks this package update time as handled.
		PreferenceUtil.getDefaultSharedPreferences(activity).edit()
				.putLong("lastupdatetime", lastUpdateTime).commit();
		LogUtil.LogVerbose("deleOldFiles end!");
		return true;
	}

	/**
	 * Catches every exception and returns null so upDateClient can fall back to the backup URL.
	 * Codes 200 to 302 count as success and the body is trimmed.
	 */
	public String getVersionFileInfo(String checkupdate_url) {
		LogUtil.LogDebug("TT_检查更新文件地址： "+checkupdate_url);
		String result = null;
		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = NetworkUtil.getHttpURLConnection(activity,
					checkupdate_url, false, null);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode < 200 || responseCode > 302) {
				return null;
			} else {
				result = NetworkUtil.read(httpURLConnection.getInputStream(),
						null).trim();
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			LogUtil.LogDebug("检查更新异常:" + e.toString());
			result = null;
		}
		return result;
	}
	
	/**
	* 从备用地址读取更新文件内容
	*/
	public String getVersionFileInfo_bak(String checkupdate_url) throws Exception {
		LogUtil.LogDebug("TT_检查更新文件地址2： "+checkupdate_url);
		String result = null;
		// Unlike getVersionFileInfo, connection and read exceptions propagate here, which in
		// upDateClient leads to the network-error dialog.
		HttpURLConnection httpURLConnection = NetworkUtil.getHttpURLConnection(activity, checkupdate_url, false, null);
		httpURLConnection.connect();
		int responseCode = httpURLConnection.getResponseCode();
		if (responseCode < 200 || responseCode > 302) {
			return null;
		} else {
			result = NetworkUtil.read(httpURLConnection.getInputStream(), null).trim();
			httpURLConnection.disconnect();
		}
		return result;
	}
	
	/**
	 * Stores the config's highest patch version as tempversion before anything else. It then
	 * broadcasts start_downUpdate and starts the downloads, or broadcasts alreadyNew when the list
	 * is null or empty.
	 */
	private void dispatchPatches(ArrayList<PatchObject> patchs, String newPatchVersion) {
		SharedPreferences sharedPreferences_getversion = PreferenceUtil
				.getDefaultSharedPreferences(activity);
		LogUtil.LogVerbose("myCurPatchVersionName="
				+ sharedPreferences_getversion.getString("currentversion",
						"0").trim());
		LogUtil.LogVerbose("newPatchVersion=" + newPatchVersion);
		
		PreferenceUtil.getDefaultEditor(activity)
				.putString("tempversion", newPatchVersion)
				.commit();
		
		// Download patch files if available
		if (patchs != null && patchs.size() > 0) {
			String[] pathchs = new String[patchs.size()];
			for (int i = 0; i < patchs.size(); i++) {
				// Joins each URL and its file size with '#', so a patch ".../p1.zip" of 2048 bytes
				// becomes ".../p1.zip#2048", the form that SoftwareInfo.setDownloadUrl splits.
				pathchs[i] = patchs.get(i).getUrlString() + "#" + String.valueOf(patchs.get(i).getFileSize());
			}
			
			Intent intent = new Intent("shenmo.update.data.check");
			SoftwareInfo sfinfo = new SoftwareInfo();
			sfinfo.setInfo(MainActivity.context.getString(R.string.start_downUpdate));
			
			intent.putExtra("software", sfinfo);
			activity.sendBroadcast(intent);
			
			downloadData(pathchs);
		} 
		
		// Already latest and no patch files to download
		else {
			Intent intent2 = new Intent("shenmo.update.data.check");
			SoftwareInfo sfinfo = new SoftwareInfo();
			sfinfo.setInfo(MainActivity.context.getString(R.string.alreadyNew));
			intent2.putExtra("software", sfinfo);
			activity.sendBroadcast(intent2);
		}
	}

	/**
	 * Builds one SoftwareInfo per entry on the calling thread, then posts the task so that execute
	 * runs on the handler's looper thread.
	 */
	public void downloadData(String downUrls[]) {
		final ArrayList<SoftwareInfo> list = new ArrayList<SoftwareInfo>();
		CURRENT_STATUS = 2;
		String tempUrl = "";
		for (int i = 0; i < downUrls.length; i++) {
			SoftwareInfo info = new SoftwareInfo();
			info.setDownloadUrl(downUrls[i]);
			tempUrl = downUrls[i];
			// The name is the text after the last '/' of the whole entry, so ".../p1.zip#2048"
			// gives "p1.zip#2048".
			String[] names = tempUrl.split("/");
			info.setName(names[names.length-1]);
			list.add(info);
		}
		handler.post(new Runnable() {
			public void run() {
				new DownloadDataTask(activity, activity)
						.execute(list);
			}
		});
	}
	
	/**
	 * Reads save_flag from the default preferences, 0 when unset.
	 */
	public int getSaveFlag() {
		return PreferenceUtil.getDefaultSharedPreferences(activity).getInt("save_flag", 0);
	}

	/**
	 * Scans the running services for an exact class-name match and returns false for an empty
	 * list; on newer Android versions getRunningServices reports only the caller's own services.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
