/*
 * Fetches a JSON notice document, picks the entry for the running app version, and shows the first
 * notice whose date window contains the current time in a dialog that cannot be cancelled.
 * checkNoticeAsync runs checkNoticeSync on a new thread. That method gets the body from
 * retrieveNoticeContent and fills the fields through parseNoticeJSON. It then either posts the
 * dialog to the UI thread or reports at once. The outcome is announced through triggerCheckResult,
 * which broadcasts whether the game may continue. The fields are written on the worker thread and
 * read later in the dialog and its button callbacks.
 */
package com.prirotor.shenmo.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sylavik.coi.R;
import com.prirotor.shenmo.util.LogUtil;
import com.prirotor.shenmo.util.NetworkUtil;
import com.prirotor.shenmo.util.PhoneInfoUtil;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeJSON {
	String noticeUrl;
	String noticeTitle;
	String noticeContent;
	/**
	 * Opened with a view intent when the positive button is pressed; it stays null if parsing
	 * stops before it is read.
	 */
	String downloadUrl;
	/**
	 * Kept as the raw JSON string: isForceUpdate counts only "1" or "true", so "0", "TRUE" or a
	 * missing value all mean the update is optional.
	 */
	String forceUpdate;
	String commitButtonText;
	String cancelButtonText;

	Activity activity;

	public NoticeJSON(Activity pContext, String url){
		activity = pContext;
		noticeUrl = url;
	}

	/**
	 * True only when a dated notice entry matched and its text was non-empty; optString gives ""
	 * for a missing "notice" key, so such an entry also counts as no content.
	 */
	boolean hasNoticeContent(){
		return noticeContent != null && !(noticeContent.isEmpty());
	}

	public boolean isForceUpdate(){
		return forceUpdate != null && (forceUpdate.equals("1") || forceUpdate.equals("true"));
	}

	/**
	 * Keeps the network read off the calling thread; anything that escapes checkNoticeSync is only
	 * printed.
	 */
	public void checkNoticeAsync(){
		new Thread(new Runnable() {
	
			public void run() {
				try {
					checkNoticeSync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * If the fetch failed or no dated entry matched, the caller is told to continue right away;
	 * otherwise the result waits for the user's button press.
	 */
	public void checkNoticeSync(){
		String uJson = retrieveNoticeContent();
		if(uJson!=null){
			parseNoticeJSON(uJson);
			if(hasNoticeContent()){
				LogUtil.LogInfo("Notice:" + noticeContent);
				LogUtil.LogInfo("Update URL:" + downloadUrl);
				LogUtil.LogInfo("Force :" + isForceUpdate());
				showNoticeDialog();
			}
			else {
				triggerCheckResult(true);
			}
		} else {
			triggerCheckResult(true);
		}
	}

	/**
	 * Posted to the UI thread because it is called from the worker thread. The labels default to
	 * the commit and cancel string resources unless the JSON gave non-empty overrides.
	 */
	public void showNoticeDialog() {
		activity.runOnUiThread(new Runnable() {
	
			public void run() {
				AlertDialog.Builder bulder = new AlertDialog.Builder(activity);
				bulder.setMessage(noticeContent);
				bulder.setTitle(noticeTitle);
				String commit = activity.getResources().getString(R.string.commit);
				String cancel = activity.getResources().getString(R.string.cancel);
				if (commitButtonText != null && !commitButtonText.equals("")){
					commit = commitButtonText;
				}
				if (cancelButtonText != null && !cancelButtonText.equals("")) {
					cancel = cancelButtonText;
				}
				bulder.setPositiveButton(commit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(downloadUrl != null && !downloadUrl.isEmpty()){
							Uri linkUri = Uri.parse(downloadUrl);
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, linkUri);
							viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.getApplicationContext().startActivity(viewIntent);
							// After the link opens, a forced update reports force_update so the
							// game does not go on, while an optional one reports continue.
							if(isForceUpdate()){
								triggerCheckResult(false);
							} else {
								triggerCheckResult(true);
							}
						} else {
							triggerCheckResult(true);
						}
					}
				});
				// Forced updates get no negative button, and setCancelable(false) also blocks
				// dismissing with back, so the positive button is the only way out.
				if(!isForceUpdate()){
					bulder.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									triggerCheckResult(true);
								}
							});
				}
				bulder.setCancelable(false);
				bulder.show();
			}
		});
	}
	/**
	 * Sends the fixed action with a "software" SoftwareInfo extra whose info is "goon" for true
	 * and "force_update" for false.
	 */
	public void triggerCheckResult(boolean continueGame) {
		Intent checkNoticeIntent = new Intent("com.prirotor.shenmo.update.checknotice");
		SoftwareInfo info = new SoftwareInfo();
		info.setInfo(continueGame?"goon":"force_update");
		checkNoticeIntent.putExtra("software", info);
		activity.sendBroadcast(checkNoticeIntent);
	}

	public void parseNoticeJSON(String noticestr){
		try {
			JSONObject jsonObj = new JSONObject(noticestr);
			// Tries the version name with ".ggplay" appended first, for example "1.2.3.ggplay" for
			// version 1.2.3, and then the bare version name.
			String versinonkey = PhoneInfoUtil.getVersionName(activity) + ".ggplay";
			JSONObject obj = jsonObj.optJSONObject(versinonkey);
			if (obj == null) {
				// fall back to the plain version key
				LogUtil.LogWarn("can't find key version:"+ versinonkey);
				versinonkey = PhoneInfoUtil.getVersionName(activity);
				obj = jsonObj.getJSONObject(versinonkey);
				if (obj == null) {
					LogUtil.LogWarn("can't find key version:"+ versinonkey);
					return;
				}
			}

			// getString and getJSONArray throw JSONException when the key is absent, which jumps
			// to the catch and keeps only the fields assigned before it.
			downloadUrl = obj.getString("downloadUrl");
			forceUpdate = obj.getString("forceUpdate");
			commitButtonText = obj.optString("commitButton");
			cancelButtonText = obj.optString("cancelButton");
			JSONArray configs = obj.getJSONArray("notices");
			// Takes the first entry whose window holds now and ignores any later match. If none
			// match, the title and content keep their previous values, which are null on a fresh
			// instance.
			for (int i = 0; i < configs.length(); i++) {
				JSONObject o = configs.getJSONObject(i);
				if (o == null)
					continue;
				String ss = o.optString("date-from");
				String ee = o.optString("date-end");
				if (isNowTimeInRange(ss, ee)) {
					noticeTitle = o.optString("noticetitle");
					noticeContent = o.optString("notice");
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.LogError("parse notice error:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Both bounds are parsed to the minute in the default time zone and are exclusive: a window
	 * from 10:00 to 12:00 on one day matches 10:30 but not 10:00 itself. An empty or malformed
	 * bound throws ParseException, which is printed, and the method returns false.
	 */
	public boolean isNowTimeInRange(String start, String end) {
		boolean result = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateStart;
		try {
			dateStart = sdf.parse(start);
			Date dateEnd = sdf.parse(end);
			Date now = new Date();
			LogUtil.LogDebug("now:" + now + ", from:" + dateStart + ",to:" + dateEnd);
			if (now.after(dateStart) && now.before(dateEnd)) {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the trimmed body for codes 200 through 302, or null for any other code and for any
	 * exception while connecting or reading.
	 */
	public String retrieveNoticeContent() {
		String result = null;
		HttpURLConnection httpURLConnection = null;

		LogUtil.LogDebug("Notice URL:" + noticeUrl);
		if(noticeUrl==null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity.getApplicationContext(), "BUG:noticeurl configs missed", Toast.LENGTH_LONG).show();
				}
			});
		}
		try {
			httpURLConnection = NetworkUtil.getHttpURLConnection(activity, noticeUrl, false, null);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode < 200 || responseCode > 302) {
				return null;
			} else {
				result = NetworkUtil.read(httpURLConnection.getInputStream(), null).trim();
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			LogUtil.LogDebug("retrieve notice exception:" + e);
			result = null;
		}
		return result;
	}
}
