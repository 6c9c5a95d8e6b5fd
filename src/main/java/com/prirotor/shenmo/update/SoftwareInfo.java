/*
 * A serializable record passed as the "software" extra of broadcast intents and built for each
 * patch file to download. It holds a primary and a backup URL, a file name, size and progress, and
 * two message strings. setDownloadUrl is the only member with logic: it splits one '#'-joined
 * string into the two URLs.
 */
package com.prirotor.shenmo.update;

import java.io.Serializable;

public class SoftwareInfo implements Serializable {
	/**
	 * Fixed value so that serialized instances stay compatible with this class definition.
	 */
	private static final long serialVersionUID = -4921155725852764092L;
	
	private String downloadUrl;		//默认下载路径
	private String downloadUrlBack;	//备用下载路径
	private String name;
	
	private long size = -1L;		

	private int progressSize;		//当前已下载到本地的文件大小
	
	private String info;			//信息类型，使用Service和Activity传递的信息时使用到
	private String index;			//位置索引,使用Service和Activity传递的信息时使用到
	
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public String getDownloadUrl_back() {
		return downloadUrlBack;
	}

	/**
	 * Splits on '#' and trims the first two parts, so " x # y " stores "x" as primary and "y" as
	 * backup. Parts past the second are dropped, a trailing "#" yields no backup because split
	 * drops trailing empty strings, and a null argument throws.
	 */
	public void setDownloadUrl(String downloadUrl) {
		String urls[] = downloadUrl.split("#");
		if (urls.length > 0)
			this.downloadUrl = urls[0].trim();
		
		if(urls.length > 1)
			this.downloadUrlBack = urls[1].trim();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProgressSize() {
		return progressSize;
	}

	public void setProgressSize(int progressSize) {
		this.progressSize = progressSize;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
	
}
