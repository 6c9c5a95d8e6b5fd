/*
 * Shared constants for the update flow: preference keys, broadcast action names, storage paths and
 * GL property names, plus a helper that builds the update cache directory.
 */
package com.prirotor.shenmo.update;

import android.content.Context;
import android.os.Environment;

public class Api {
	public final static boolean Debug = true;
	
	public static final String GL_RENDERER = "GL_RENDERER";
	public static final String GL_VENDOR = "GL_VENDOR";
	public static final String GL_VERSION = "GL_VERSION";
	public static final String GL_EXTENSIONS = "GL_EXTENSIONS";
	public static final String TEMPVERSION = "tempversion";
	public static final String SAVE_FLAG = "save_flag";
	
	/**
	 * Evaluated once when the class loads, from the external storage directory at that moment.
	 */
	public static final String SDCARD_PATH = "" + Environment.getExternalStorageDirectory();//SD卡路径
	public static final String DOWNLOADDIR = SDCARD_PATH + "/update/";//下载文件路径
	/**
	 * Appends the app's data directory to the external storage path. An external root "/sdcard"
	 * and data dir "/data/data/app" give "/sdcard/data/data/app/update/". DecompressingFile reads
	 * archives from here and deletes this directory.
	 */
	public static String getUpdateDir(Context context){
		return SDCARD_PATH+context.getApplicationInfo().dataDir+"/update/";
	}
	
	
	public static final String CHECKNOTICE_RESULT_GOON = "goon";
	public static final String CHECKNOTICE_RESULT_FORCE = "force_update";
	public static final String CHECKNOTICE = "com.prirotor.shenmo.update.checknotice";
	public static final String DOWNLOADDATAACTION = "shenmo.update.data.download";
	/**
	 * DecompressingFile.updateProgress broadcasts its progress intents under this action.
	 */
	public static final String DECOMPRESSDATAACTION = "shenmo.update.data.decompress.patch";
	public static final String EXITGAMEACTION = "exitgame.action";
	public static final String CHECKUPDATEACTION = "shenmo.update.data.check";
	
	//wap联网时的代理IP和代理PORT
	public static final String CMWAP = "10.0.0.172" + ":" + "80";	
	public static final int MEMORY_MINSIZE = 40;
	
	public static final String RELEASEVERSION = "releaseversion";
	public static final String CURRENTVERSION = "currentversion";
	public static final String LASTSOURCEDIR = "lastsourcedir";
	public static final String LASTUPDATETIME = "lastupdatetime";
	
	public static final String POSTUSERMSG_FLAG = "POSTUSERMSG_FLAG";
	
	
	//日志相关
	public static final String TAG = "Api.Debug";
	
}
