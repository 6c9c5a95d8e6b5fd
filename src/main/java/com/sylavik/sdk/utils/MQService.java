/*
 * Bound service that exposes, over the Info AIDL interface, the app's configured endpoints, app
 * codes and third-party keys read from string resources. A client that binds receives the stub,
 * and each getValue call rebuilds a list of NAME:value strings from the current resources. The
 * google_play_item string array is folded into a single entry.
 */
package com.sylavik.sdk.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.sylavik.aidl.Info;
import com.sylavik.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MQService extends Service {
    private final static String TAG = "MQService";

    public IBinder onBind(Intent intent) {
        return stub;
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * The stub is created along with the service instance, so one stub serves every binding.
     */
    Info.Stub stub = new Info.Stub() {
        @Override
		public List<String> getValue() throws RemoteException {
        	System.out.println("getValue!!!");
        	
        	// Each entry follows a NAME:value format, with the name typed as a literal next to the
        	// resource it reads, so the two must be kept matching by hand.
        	List<String> values = new ArrayList<String>();
        	values.add("LOGINRELEASE_URL:"+getString(R.string.LOGINRELEASE_URL));
        	values.add("PAYRELEASE_URL:"+getString(R.string.PAYRELEASE_URL));
        	values.add("AD_URL:"+getString(R.string.AD_URL));
        	values.add("GAME_URL:"+getString(R.string.GAME_URL));
        	values.add("ACTIVITY_URL:"+getString(R.string.ACTIVITY_URL));
        	values.add("GameCode:"+getString(R.string.GameCode));
        	values.add("PTCODE:"+getString(R.string.PTCODE));
        	values.add("ADVERTISER:"+getString(R.string.ADVERTISER));
        	values.add("PUBLISHPLATFORM:"+getString(R.string.PUBLISHPLATFORM));
        	values.add("Facebook_app_id:"+getString(R.string.Facebook_app_id));
        	values.add("Chartboost_app_id:"+getString(R.string.Chartboost_app_id));
        	values.add("Chartboost_app_signature:"+getString(R.string.Chartboost_app_signature));
        	values.add("Inmobi_app_id:"+getString(R.string.Inmobi_app_id));
        	values.add("Adwords_app_id:"+getString(R.string.Adwords_app_id));
        	values.add("Adwords_app_label:"+getString(R.string.Adwords_app_label));
        	values.add("AppFlyer_key:"+getString(R.string.AppFlyer_key));
        	values.add("google_play_key:"+getString(R.string.google_play_key));
        	// Each array item is appended followed by ", ", and the last character is then removed
        	// before the entry is built.
        	String[] array = getResources().getStringArray(R.array.google_play_item);
        	StringBuffer buffer = new StringBuffer();
        	for (String str : array) {
				buffer.append(str).append(", ");
			}
        	buffer.deleteCharAt(buffer.length()-1);
        	values.add("google_play_item:"+buffer.toString());
        	values.add("intent_action:"+getString(R.string.intent_action));
			return values;
        }
    };
}
