/*
 * Loads a multi-document YAML config and answers patch queries against the document whose version
 * equals the app version. initFromAppVersionAndConfigString must run first; it stores the app
 * version in a static field shared by all instances. Each document holds a version string and an
 * items list of single-key maps, from a patch version to a list of entries with size, url and md5.
 */
package com.prirotor.shenmo.ios;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PatchsConfigYAML {
	private static String appVersion =  null;

	ArrayList yamlDocs = new ArrayList();
	
	public boolean initFromAppVersionAndConfigString(String app_version, String source)
	{
		if (source == null) {
			Log.e("shenmo", "YAML 文件没找到");
			return false;
		}
		appVersion = app_version;
		Yaml yaml = new Yaml(new SafeConstructor());
		try {
			// Documents are appended, so a second successful call keeps the documents from the
			// first call as well.
			for (Object data : yaml.loadAll(source)) { 
			    yamlDocs.add((Map)data);
			} 
		}
		catch (Exception e) {
			Log.e("shenmo", "YAML格式错误:"+e);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns the key of the last item in the matching document, relying on items being listed in
	 * ascending order; a string or empty items list, no match, or a cast error yields the app
	 * version.
	 */
	public String getMaxPatchVersion()
	{
		try {
			
			for (Object obj : yamlDocs) {
				Map<String, Object> data = (Map<String, Object>) obj;
				String version = (String)data.get("version");
				if (compareVersion(appVersion, version) == 0) {
					
					if (!(data.get("items") instanceof String)) {
					
						ArrayList array = (ArrayList)data.get("items");
						if (array.size() == 0) {
							return appVersion;
						}
						Map<String, Object> item = (Map<String, Object>)array.get(array.size()-1);
						Iterator it = item.keySet().iterator();
						while (it.hasNext()){
							return (String)it.next();
						}
					} else {
						return appVersion;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("shenmo", "YAML格式错误:"+e);
		}
		
		return appVersion;
	}

	

	public ArrayList<PatchObject> getPatchsFromVersion(String version)
	{


		ArrayList<PatchObject> patchs = new ArrayList<PatchObject>();
		try{
			
			for (Object obj : yamlDocs) {
				Map<String, Object> data = (Map<String, Object>) obj;

				String tempAppVersion = (String)data.get("version");
				
				if (compareVersion(appVersion, tempAppVersion) == 0) {
					
					if (data.get("items") instanceof String)
						break;
					
					ArrayList array = (ArrayList)data.get("items");
					if (array.size() == 0) {
						break;
					}
					for (Object obj2 : array) {
						Map<String, Object> item = (Map<String, Object>)obj2;	
						// each item maps a single patch version to its file list
						String vi = (String)item.keySet().iterator().next();
						
						// Only patches strictly newer than version qualify: with items 1.0.1 and
						// 1.0.2 and version 1.0.1, only the 1.0.2 files are returned.
						if (compareVersion(vi, version) > 0) {
													
							ArrayList<Object> subArray = (ArrayList<Object>)item.get(vi);
							for (Object obj3 : subArray) {
								Map<String, Object> tt = (Map<String, Object>)obj3;
								
								PatchObject patch = new PatchObject();
								// size must load as an Integer; any cast or missing-key error
								// empties the whole list below rather than returning part of it.
								patch.setFileSize(((Integer)tt.get("size")).longValue());
								patch.setUrlString((String)tt.get("url"));
								patch.setMD5Sum((String)tt.get("md5"));
								patchs.add(patch);
							}
						}
					}
				}

			}
		}
		catch (Exception e) {
			Log.e("shenmo", "YAML格式错误:"+e);
			patchs.clear();
			return patchs;
		}
		
		return patchs;
	}
	
	
	// Compares versions segment by segment as integers; a missing segment counts as 0
	public static int compareVersion(String v1, String v2)
	{
		// Example: "1.2.10" is below "1.3" and above "1.2.9"; "1.0" equals "1.0.0". A null argument throws.
		String[] s1 = v1.split("\\.");
		String[] s2 = v2.split("\\.");
		
		for (int i = 0; i < Math.max(s1.length, s2.length); i++) {
			int ret = (i < s1.length ? Integer.parseInt(s1[i]) : 0) - (i < s2.length ? Integer.parseInt(s2[i]) : 0);
			if (ret != 0)
				return ret;
		}
		return 0;
	}
}
