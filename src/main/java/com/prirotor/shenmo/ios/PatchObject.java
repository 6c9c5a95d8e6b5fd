/*
 * Mutable holder for one patch file: primary and backup URL, expected size, MD5 sum, local path
 * and a failure count, each with a plain setter and getter.
 */
package com.prirotor.shenmo.ios;

public class PatchObject {
	
	/**
	 * String fields start empty and numbers start at 0, so a getter returns null only if a setter
	 * stored null.
	 */
	private String urlString = "";
	private String backupUrlString = "";
	private long fileSize = 0;
	private String localPath = "";
    private int failCount = 0;
    private String md5Sum = "";

    public void setMD5Sum(String value){
        md5Sum = value;
    }

    public void setFileSize(long value){
        fileSize = value;
    }
    
    public void setUrlString(String value){
        urlString = value;
    }

    public void setBackupUrlString(String value){
        backupUrlString = value;
    }
    
    public void setLocalPath(String value){
        localPath = value;
    }

    public void setFailCount(int value){
        failCount = value;
    }

    public String getMD5Sum(){
        return md5Sum;
    }

    public long getFileSize(){
        return fileSize;
    }

    public String getUrlString(){
        return urlString;
    }

    public String getBackupUrlString(){
        return backupUrlString;
    }

    public String getLocalPath(){
        return localPath;
    }

    public int getFailCount(){
        return failCount;
    }
}
