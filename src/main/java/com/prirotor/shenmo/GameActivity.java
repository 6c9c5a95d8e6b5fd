/*
 * Hosts the Cocos2d-x game. On creation it loads the native game library, runs the base activity
 * setup, stores itself in a static field, initialises the Sdk and finishes MainActivity if that is
 * still open. Start, resume, pause, stop, destroy and activity results go to Sdk after the base
 * class has handled them. The back key asks Sdk first and then offers a quit dialog, and the
 * volume keys are handled here on the music stream.
 */
package com.prirotor.shenmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sylavik.coi.R;
import com.prirotor.shenmo.ios.Sdk;
import com.prirotor.shenmo.update.DownloadDataTask;
import com.prirotor.shenmo.update.MemoryStatusUtil;
import com.prirotor.shenmo.util.LogUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	public static Activity context = null;
	public static boolean normal_exit = false;//是否正常退出游戏
	public static boolean isStopAndKill = true;//是否停止服务，并Kill进程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.LogInfo("GameActivity onCreate");
		// Runs before super.onCreate, so the native library is already loaded when the base
		// activity's setup runs.
		loadNativeLibrary();
		
		
		super.onCreate(savedInstanceState);
		
		context = this;
		
		Sdk.initSDK(context);
		
		// Finishes the MainActivity instance held in its static field, if there is one.
		if (MainActivity.context != null){
			MainActivity.context.finish();
		}
	}
	private void loadNativeLibrary(){
		LogUtil.LogDebug("loadCLib");
		
		// Prefers a libhellocpp.so under the app data directory's mylibs folder, loaded by
		// absolute path. If that file is absent, the packaged library named hellocpp is loaded
		// instead.
		String libspath = this.getApplicationInfo().dataDir + "/mylibs/";
		String libPath = libspath + "/libhellocpp.so";
		
		LogUtil.LogDebug("libspath = " + libspath);
		if(new File(libPath).exists()){
			System.load(libPath);
		}else{
			System.loadLibrary("hellocpp");
		}
		
		LogUtil.LogDebug("loadCLib ok");
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);  
		int volumeValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A true result means the SDK consumed the key, so no dialog is shown. The method
			// still returns true after the switch.
			if (Sdk.onBackPressed()) {
				break;
			}
			// Ask the user if they want to quit
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.quitTitle)
			.setMessage(R.string.quitMsg);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.commit, new  DialogInterface.OnClickListener()  { 
					public  void  onClick(DialogInterface dialog,  int  whichButton)  { 
					// Stop the activity
					LogUtil.LogDebug("onKeyDown to exit");
					// Cancels a pending download before finishing, if one exists.
					if(DownloadDataTask.instance != null){
						DownloadDataTask.instance.cancel(false);
					}
					finish();
					}
			}).setNegativeButton(R.string.back,  new DialogInterface.OnClickListener() {
					// Empty handler: the dialog just closes and the game continues.
					public  void  onClick(DialogInterface dialog,  int  whichButton)  { 
						
				}
			}).create().show();
			break;
		// Steps the music volume by one from its current value and shows the system volume UI. For
		// example, 7 becomes 6. Returning true keeps the base class from handling the key as well.
		case KeyEvent.KEYCODE_VOLUME_DOWN: {  
			volumeValue--;  
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue,  
					AudioManager.FLAG_SHOW_UI);  
			break;  
		}  
		case KeyEvent.KEYCODE_VOLUME_UP: {  
			volumeValue++;  
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue,  
					AudioManager.FLAG_SHOW_UI);  
			break;  
		}  
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// An exception from the SDK start hook is only logged, so the activity still starts.
		try {
			Sdk.onStart();
		} catch (Exception e) {
			LogUtil.LogError("TTTT--start");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SD card storage is checked on every resume, before the SDK resumes.
		MemoryStatusUtil.checkSDcard(this);
		Sdk.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Sdk.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Sdk.onStop();
		 
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.LogInfo("GameActivity onDestroy");
		super.onDestroy();
		Sdk.onDestory();
		// Cleared only if it still refers to this instance, so a newer GameActivity that replaced
		// it keeps its reference.
		if (context == this) {
			context = null;
		}
	}
	@Override
	public void onBackPressed() {
		 // The SDK gets the first chance; the default behaviour runs only when it returns false.
		 if (!Sdk.onBackPressed()) {
		 super.onBackPressed();
		 }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forces landscape after any configuration change.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		LogUtil.LogInfo("GameActivity onConfigurationChanged");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Sdk.onActivityResult(requestCode, resultCode, data);
	}
}
