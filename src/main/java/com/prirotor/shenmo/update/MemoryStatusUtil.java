/*
 * Static helpers that query storage through Environment and StatFs. They check whether external
 * storage is mounted and compute free and total bytes as block size times block count, for the
 * internal data directory and for external storage. They also test a requirement given in MiB,
 * format a size as a readable string, and show a toast explaining why external storage is
 * unavailable. External queries return -1 when storage is not mounted, so a threshold such as 10
 * MiB is then not met.
 */
package com.prirotor.shenmo.update;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.sylavik.coi.R;
import com.prirotor.shenmo.util.LogUtil;

import java.io.File;

public class MemoryStatusUtil{
    /**
     * 判断外存状态
     */
    public static boolean externalMemoryAvailable() {      
        // An exception while reading the state is logged and treated as not available.
        boolean ret = false;      
        try {
			ret = android.os.Environment.getExternalStorageState().equals(  
			        android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			LogUtil.LogDebug("Exception when execute externalMemoryAvailable function");
		}
        return ret;      
    }  
  
    /**
     * 获取手机内部可用空间大小
     */
    public static long getAvailableInternalMemorySize() {
    	// Measures the filesystem holding the data directory.
    	StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long bs = fs.getBlockSize();
        long availBlock = fs.getAvailableBlocks();
        LogUtil.LogVerbose("MemoryStatusUtil" + "getAvailableInternalMemorySize=" + bs * availBlock);
        // Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes.
        return availBlock * bs;
    }
   
    /**
     * 获取手机内存总大小
     */
    public static long getTotalInternalMemorySize() {
    	StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
    	long bs = fs.getBlockSize();
    	long allBlock = fs.getBlockCount();
    	LogUtil.LogVerbose("MemoryStatusUtil" + "getTotalInternalMemorySize=" + bs * allBlock);
    	return bs * allBlock;
    	
    }

    /*
     * 获取外存卡可用空间大小
     */
    public static long getAvailableExternalMemorySize() {  
        // -1 signals that external storage is not mounted.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();  
            StatFs stat = new StatFs(path.getPath());  
            long blockSize = stat.getBlockSize();  
            long availableBlocks = stat.getAvailableBlocks();
            LogUtil.LogVerbose("MemoryStatusUtil" + "getAvailableExternalMemorySize=" + blockSize * availableBlocks);
            return blockSize * availableBlocks;
        }
        return -1;  
    }  
    
    public static boolean isExternalMemorySizeEnough(int needSize)
    {
    	// needSize is in MiB, e.g. 10 is compared against 10,485,760 bytes.
    	long simpleSize = getAvailableExternalMemorySize();
    	return (simpleSize >= needSize * 1024 * 1024);
    }
    
    public static boolean isInternalSizeEnough(int needSize)
    {
    	long simpleSize = getAvailableInternalMemorySize();
    	return (simpleSize >= needSize * 1024 * 1024);
    }
    
    /*
     * 获取外存卡总空间大小
     */
    public static long getTotalExternalMemorySize() {  
        // Same -1 convention as the available-size query.
        if (externalMemoryAvailable()) {  
            File path = Environment.getExternalStorageDirectory();  
            StatFs stat = new StatFs(path.getPath());  
            long blockSize = stat.getBlockSize();  
            long totalBlocks = stat.getBlockCount();  
            LogUtil.LogVerbose("MemoryStatusUtil" + "getTotalExternalMemorySize=" + blockSize * totalBlocks);
            return blockSize * totalBlocks;  
        }  
        return -1;  
    }  
    /**
     * @return the memory space is formated
     */
    public static String formatSize(long size) {  
    	// Integer division drops remainders, and values under 1024 get no suffix. Example:
    	// 1,500,000,000 becomes 1464843 KiB, then 1430 MiB, giving "1,430MiB".
    	String suffix = null;  
    	
    	if (size >= 1024) {  
    		suffix = "KiB";  
    		size /= 1024;  
    		if (size >= 1024) {  
    			suffix = "MiB";  
    			size /= 1024;  
    		}  
    	}  
    	
    	StringBuilder resultBuffer = new StringBuilder(Long.toString(size));  
    	
    	// Commas go in every three digits from the right: "1234567" becomes "1234,567", then
    	// "1,234,567".
    	int commaOffset = resultBuffer.length() - 3;  
    	while (commaOffset > 0) {  
    		resultBuffer.insert(commaOffset, ',');  
    		commaOffset -= 3;  
    	}  
    	
    	if (suffix != null) 
    		resultBuffer.append(suffix);  
    	return resultBuffer.toString();  
    }  
    
    /*
     * 外存不可用时，根据外存状态提示相应的错误信息
     */
    public static void checkSDcard(Activity context){
    	// No toast is shown when storage is mounted. Unrecognised states fall back to the
    	// shared-storage message, and exceptions are only printed.
    	try{
    		String SDcardstatus = Environment.getExternalStorageState();
    		
    		if(!Environment.MEDIA_MOUNTED.equals(SDcardstatus)){
            	 if(Environment.MEDIA_SHARED.equals(SDcardstatus)){
                 	Toast.makeText(context, R.string.error_sdcard_shared, Toast.LENGTH_LONG).show();
                 }else if(Environment.MEDIA_REMOVED.equals(SDcardstatus)){
                 	Toast.makeText(context, R.string.error_sdcard_removed, Toast.LENGTH_LONG).show();
                 }else if(Environment.MEDIA_REMOVED.equals(SDcardstatus)){
                 	Toast.makeText(context, R.string.error_sdcard_removed, Toast.LENGTH_LONG).show();
                 }else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(SDcardstatus)){
                 	Toast.makeText(context, R.string.error_sdcard_readonly, Toast.LENGTH_LONG).show();
                 }else if(Environment.MEDIA_UNMOUNTABLE.equals(SDcardstatus)){
                 	Toast.makeText(context, R.string.error_sdcard_unmountable, Toast.LENGTH_LONG).show();
                 }else{
                 	Toast.makeText(context, R.string.error_sdcard_shared, Toast.LENGTH_LONG).show();
                 }
            }
    	}catch (Exception e) {
			e.printStackTrace();
		}  
    }
}
