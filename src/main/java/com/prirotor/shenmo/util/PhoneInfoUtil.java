/*
 * Collects device and environment details: model, ABI, screen size, OS level, network and carrier
 * type, memory, CPU speed and core count, SD card state, IMEI, app version and running apps. Each
 * method reads on its own from Build, system services, /proc and /sys files or the package manager
 * and returns a plain value, so there is no shared state and no required call order. Many failures
 * turn into fallback values such as "", 0, 1 or 800 instead of being thrown. The string constants
 * are the values getProvidersName and getNetworkType return for recognised carriers and connection
 * kinds.
 */
package com.prirotor.shenmo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.AppInfoResolver;

/***
 * 终端信息工具类 (IMEI 运营商 联网方式)
 *
 */
public class PhoneInfoUtil {
	// 运营商
	public static final String NetProvider_CM = "cm";
	public static final String NetProvider_CU  = "cu";
	public static final String NetProvider_CT = "ct";
	public static final String NetProvider_UnKnow = "unknow";
	
	
	// 联网类型
	public  static final String NetType_Wap	= "wap";
	public static final String NetType_Net	= "net";
	public static final String NetType_Wifi	= "wifi";
	/**
	 * Holds the same text as NetProvider_UnKnow; getNetworkType returns it when there is no active
	 * network.
	 */
	public static final String NetType_Disable	= "unknow";
	
	//获取手机型号
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	public static String getCPUModel() {
		// CPU_ABI is the primary ABI name, such as "armeabi-v7a", not a processor model.
		return android.os.Build.CPU_ABI;
	}

	/**
	 * 获取分辨率
	 * @param mContext
	 * @return
	 */
	public static String getWeithAndHeight(Context mContext) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Gives width first, joined by "*", for example "1080*1920"; the pixel counts follow the
		// display's current orientation.
		return screenWidth + "*" +screenHeight;
	}
	/***
	 * 当前操作系统sdk
	 * @return
	 */
	public static String getSDK() {
		// Concatenating with "" turns the API level into text, so 19 becomes "19".
		return android.os.Build.VERSION.SDK_INT + "";
	}

	/***
	 * 当前操作系统版本
	 * @return
	 */
	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取联网类型	WAP	NET	WIFI	UNKNOW
	 * @param ctx
	 * @return
	 */
	public  static String getNetworkType(Context ctx)
	{

		ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo==null){

			return NetType_Disable;

		}
		int nType = networkInfo.getType();
		String networkName = "" ; 
		
		if (nType==ConnectivityManager.TYPE_MOBILE){

			// Mobile APNs whose name contains "net" count as NetType_Net, all others (or none) as wap.
			// Other active types give "".
			networkName =  networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().toLowerCase().contains("net") ? NetType_Net : NetType_Wap;
		}
		else if(nType == ConnectivityManager.TYPE_WIFI){
			 networkName = NetType_Wifi;	 	
		}
		
		return networkName;
	}
	

	
	/********************************************
	 * 可用内存
	 ***************************************************/
	public static long getMemoryUnUsed(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// availMem is in bytes, so dividing by 1024 gives KB: 2147483648 bytes becomes 2097152.
		return info.availMem / 1024;// 返回KB
	}
	
	//总内存
	public static long getMemoryTOLAL () 
	{
		 
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		// Starts at 1, so a missing file or a read error returns 1 rather than 0.
		long initial_memory = 1;
		
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(memInfoPath), 8);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
		 
		    // For a first line "MemTotal:  3882464 kB", the text between ':' and the first 'k'
		    // trims to "3882464", and that value is returned in KB.
		    initial_memory = Integer.parseInt(firstLine.substring(firstLine.indexOf(':')+1,firstLine.indexOf('k')).trim());// 取出以kB为单位的数值
			
			  
		} catch (FileNotFoundException e) 
		{  
		} 
		catch (IOException e) 
		{
		} 
		finally
		{
			
			try {
				if (reader != null)
				{
					reader.close();
					reader = null;
				}
					
				
			} catch (IOException e) {
			}
			
		}
			
		
		return initial_memory;
		
    }

	
	/***
	 *  获得运营商
	 * @param mContext
	 * @return
	 */
	public static String getProvidersName(Context mContext) {
		String ProvidersName ;

		TelephonyManager telephonyManager =  (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI =  telephonyManager.getSubscriberId(); 

		// IMSI prefixes 46000, 46002 and 46007 map to NetProvider_CM, 46001 to NetProvider_CU and
		// 46003 to NetProvider_CT. A null IMSI gives a fixed Chinese label, and any other prefix
		// gives null rather than NetProvider_UnKnow.
		if (IMSI == null) {
			ProvidersName = "未知";
		}
		else if ((IMSI.startsWith("46000") || IMSI.startsWith("46002")
				|| IMSI.startsWith("46007"))) {
			ProvidersName = NetProvider_CM;

		} else if (IMSI.startsWith("46001")) {
			ProvidersName = NetProvider_CU;

		} else if (IMSI.startsWith("46003")) {
			ProvidersName = NetProvider_CT;

		} else 
		{
			ProvidersName = null;
		}

		return ProvidersName;
	}
	
	
	/**
	 * 手机CPU信息
	 */
	public static  int getCPUInfo() {
		// Runs cat on /proc/cpuinfo as a separate process and collects its output byte by byte
		// before parsing it.
		String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
		ProcessBuilder cmd = new ProcessBuilder(args);
		String result = "";
		try {
		  Process process = cmd.start();
		  InputStream in = process.getInputStream();
		  ByteArrayOutputStream bos = new ByteArrayOutputStream();
		  int read;
		  while ((read = in.read()) != -1) {
		   bos.write(read);
		  }
		  byte[] b = bos.toByteArray();
		  result = new String(b);
		  process.destroy();
		 }catch (IOException e) {
		  return 0;
		 }
		 try{
			 // 取第二行冒号后的数值
			 if (result.contains("\n")) {
				 if (result.contains(":")) {
				  // The second line of cpuinfo is taken and the text after its first ':' kept; if
				  // either the newline or colon test fails, result stays the whole output and
				  // parsing below may fail, giving 0.
				  result = result.split("\n")[1].split(":")[1].trim();
				} 
			} 
		}
		catch (Exception ex){
			return 0;
		}
		// An empty result, either from empty output or from nothing after the colon, gives 800;
		// text that won't parse as a float gives 0.
		if (result.equals("")) {
			 return 800;
		} 
		else {
			 float ghz;
			 try {
				 ghz = Float.valueOf(result).floatValue();
			 } catch (NumberFormatException ex) {
				 return 0;
			 }
			 
			// Values up to 10 are treated as GHz and scaled by 1024, so "1.5" gives 1536. Larger
			// values are used as they are, so "1200" gives 1200, and the int cast cuts off any
			// fraction.
			return (int) (ghz <= 10 ? ghz * 1024 : ghz);
		}

	}
	/**
	 * 手机CPU信息
	 */
	public static int getMaxCpuFreq() {
		// Reads cpu0's cpuinfo_max_freq, which the kernel reports in kHz, and divides by 1000 to
		// get MHz: "1500000" becomes 1500. A failed start or read leaves result empty and gives
		// 800.
		String result = "";

		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			result = "";
		}
		if (result.equals(""))
			return 800;
		// Spaces are removed, and trim also strips the trailing newline and other control
		// characters at either end, so parseInt sees only the digits.
		result = result.replaceAll(" ", "").trim();
		return Integer.parseInt(result) / 1000;
	}
	/*
	 * 获取CPU 核数
	 */
	public static int getCpuNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuCoreFileFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuCoreFileFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			// If the directory can't be listed, listFiles returns null, files.length throws, and
			// the method falls back to one core.
			return 1;
		}
	}

	/**
	 * 得到当前时间
	 * @return
	 */
	 public static String getCurrentTime() {
	        // Formats to the hour only, in the device's default time zone; minutes and seconds are
	        // dropped.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH");
	        Date curDate=new Date(System.currentTimeMillis()); 
	        return formatter.format(curDate);
	    }
	 
	 /**
	 * 判断终端是否有SD卡
	 * @return
	 */
	 public static String hasSDcard() {

	        // Returns "1" only when external storage is MEDIA_MOUNTED; read-only mounts, other
	        // states and exceptions all leave "0".
	        String strReturn = "0";
	        try {
	            boolean sdCardExit = Environment.getExternalStorageState()
	                .equals(android.os.Environment.MEDIA_MOUNTED); // 判断sdcard是否存在
	            if (sdCardExit) {
	                strReturn = "1";
	            }
	        } catch (Exception e) {
	            LogUtil.LogDebug("Exception when execute hasSDcard function");
	        }
	        return strReturn;
	    }
	 
	 
	 
	 /*获取IMEI号*/
	public static String getIMEICode(Context context){
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service and a null device id both end up as "".
			String imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
			if (null == imei) {
				imei = "";
			}
			return imei;
	}
	
	/*
	 * 获取安装apk版本名
	 */
	public static String getVersionName(Activity act) {  
		// Any failure in the package lookup is logged and leaves "", just as getVersionCode leaves
		// 0.
		String versionNname = ""; 
		try {
			versionNname = act.getPackageManager().getPackageInfo(
					act.getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtil.LogDebug("Exception when execute getVersionName function");
	    }
		return versionNname;
	}
	/*
	 * 获取安装apk版本号
	 */
	public static int getVersionCode(Context ctx) {
		int nVersionCode = 0;
		try {
			nVersionCode = ctx.getPackageManager().getPackageInfo(
					ctx.getApplicationContext().getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtil.LogDebug("Exception when execute getVersionCode function");
	    }
		return nVersionCode;
	}
	/**
	 * 获取当前手机正在运行的进程和对应的应用名
	 * @param actContext 传入Activity
	 * @param isNoSysProcess 为true时排除系统应用
	 * @return Map<String, String> key: 正在运行的进程名， value: 对应应用的名称
	 */
    public static Map<String, String> getRunningProcess(Activity actContext, boolean isNoSysProcess) {
		Map<String, String> runningProcesses = new HashMap<String, String>() ;
		try {
			AppInfoResolver appInfoResolver = new AppInfoResolver(actContext);
			ActivityManager activityManager = (ActivityManager)actContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> 
			runningAppProcessInfoList = activityManager.getRunningAppProcesses(); 
			PackageManager pManager = actContext.getPackageManager();
			ApplicationInfo appInfo;
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
				// Processes that the resolver can't map to an ApplicationInfo are skipped by the
				// null check below.
				appInfo = appInfoResolver.getApplicationInfo(runningAppProcessInfo.processName);
				if (null != appInfoResolver 
						&& null != runningAppProcessInfo 
						&& null != pManager 
						&& null != appInfo) {					
					// With isNoSysProcess false, every resolved process is kept; with true,
					// processes whose app has FLAG_SYSTEM set are left out.
					if (!isNoSysProcess || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
						runningProcesses.put(
								runningAppProcessInfo.processName , appInfo.loadLabel(pManager).toString()
								);
					}
					
				}
			}
		} catch (Exception e) {
			
		}		
		// An exception in the middle of the loop is swallowed, so the map may hold only the
		// processes handled before it.
		return runningProcesses;
	}
}
