/*
 * Static helpers that check connectivity through ConnectivityManager, open HTTP connections, and
 * turn streams and Bundles into strings or bytes. isCMWAP steers the two connection helpers: when
 * the mobile network's APN is cmwap, getHttpURLConnection and awokeNetwork swap the URL's host for
 * Api.CMWAP and send the real host in an X-Online-Host header. Otherwise they connect straight to
 * the URL. The class keeps no state besides a log tag, so its methods can be called in any order.
 */
package com.prirotor.shenmo.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.prirotor.shenmo.update.Api;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络操作工具类
 *
 */
public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();
	
	/**
	 * 检测网络是否可用
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Becomes true as soon as any network from getAllNetworkInfo is CONNECTED, whatever its
		// type; a missing service or a null array leaves it false.
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 检测 WIFI网络是否可用
	 * @return
	 */
	public static boolean isWiFiActive(Context context) {
		// True only when an entry whose type name is exactly "WIFI" is connected; the loop stops
		// at the first such entry.
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] infos = connectivity.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					//[android.permission.ACCESS_NETWORK_STATE]
					if (infos[i].getTypeName().equals("WIFI") && infos[i].isConnected()) {
						flag = true;
						LogUtil.LogVerbose("NETWORK WIFI网络可用，请选择WIFI网络");
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 检测是否是 移动cmwap网络
	 * @return
	 */
	public static boolean isCMWAP(Context context) {

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMan == null) {
			return false;
		} else {
			// Only the mobile network's APN extra info is checked.
			NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			if (info != null) {
				String apn = info.getExtraInfo();
				// The APN match ignores case, so "CMWAP" also counts, but the network must be
				// connected as well; a null APN or a disconnected mobile network yields false.
				if (apn != null && apn.toLowerCase().equals("cmwap")) {
					if (info.isConnected()) {
						LogUtil.LogVerbose("NETWORK cmwap网络可用，请选择cmwap网络");
						return true;
					}
				}
			}
			
		}
		return false;
	}

	/**
	 * Returns a configured connection, or null if any step throws. For GET nothing is sent here,
	 * so the request goes out when the caller first reads from the connection; for POST the body
	 * is written and its stream closed before returning.
	 */
	public static HttpURLConnection getHttpURLConnection(Context context,String url,boolean postMethod,String postParam) {
		LogUtil.LogVerbose("url="+url);
		HttpURLConnection huc = null;
		try {
			if (!isCMWAP(context)) {
				LogUtil.LogVerbose("NETWORK NETWORK=CMNET");
				huc = (HttpURLConnection) new URL(url).openConnection();
			}
			else {
				 
				LogUtil.LogVerbose("NETWORK NETWORK=CMWAP");
				
				String replace = url.split("/")[2];
                String wapurl = url.replace(replace, Api.CMWAP);
                LogUtil.LogVerbose("replace = " + replace);
                LogUtil.LogVerbose("wapurl = " + wapurl);
                huc = (HttpURLConnection) new URL(wapurl).openConnection(); 
                huc.setRequestProperty("X-Online-Host", replace);	
			}
			
			// Both timeouts are 30000 ms, ten times the ones awokeNetwork uses.
			huc.setConnectTimeout(30000);
			huc.setReadTimeout(30000);
			huc.setDoInput(true);
			huc.setUseCaches(false);
			huc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

			huc.setRequestProperty("Connection", "Keep-Alive");
			if(postMethod == true)
			{
				 huc.setDoOutput(true);
				 huc.setRequestMethod("POST");
				 OutputStream mouts = huc.getOutputStream();
				 // getBytes uses the platform default charset; if postParam is null the exception
				 // is caught and the method returns null.
				 mouts.write(postParam.getBytes());
				 mouts.flush();
				 mouts.close();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			huc = null;

		}
		return huc;
	}
	/**
	 * 唤醒网络
	 * @param url
	 * @param context
	 */
	public static void awokeNetwork(String url, Context context) {
		// Sends one request with 3000 ms timeouts only to reach the server, logs the response code
		// and disconnects; errors are printed and never reach the caller.
		LogUtil.LogVerbose("awokeNetwork start");
		LogUtil.LogVerbose("awokeNetwork url=" + url);
		HttpURLConnection huc = null;
		try {

			if (!isCMWAP(context)) {
				 
				LogUtil.LogVerbose("NETWORK=CMNET");
				huc = (HttpURLConnection) new URL(url).openConnection();
			} else {
				 
				LogUtil.LogVerbose("NETWORK=CMWAP");
				String replace = url.split("/")[2];
				String wapurl = url.replace(replace, Api.CMWAP);
				LogUtil.LogVerbose("replace" + replace);
				LogUtil.LogVerbose("wapurl" + wapurl);
				huc = (HttpURLConnection) new URL(wapurl).openConnection(); 
				huc.setRequestProperty("X-Online-Host", replace);
			}
			
			huc.setConnectTimeout(3000);
			huc.setReadTimeout(3000);
			huc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			huc.setRequestProperty("Connection", "Keep-Alive");

			huc.connect();
			LogUtil.LogVerbose("awokeNetwork getResponseCode=" + huc.getResponseCode());
			huc.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		LogUtil.LogVerbose("awokeNetwork end");
	}


	/**
	 * Reads line by line and rejoins with "\n", then trims, so "\r\n" endings become "\n" and
	 * outer whitespace, including the last newline, is dropped. A null enc falls back to the
	 * default charset, and in is closed only after every line has been read.
	 */
	public static String read(InputStream in,String enc) throws IOException {
		StringBuilder sb = new StringBuilder();

		BufferedReader bis = null;
		if (enc != null)
		{
			bis = new BufferedReader(new InputStreamReader(in, enc), 4096);
		}else{
			bis = new BufferedReader(new InputStreamReader(in), 4096);
		}
		
		
		String line = bis.readLine();

		while (line != null) {
			sb.append(line + "\n");
			line = bis.readLine();
		}
		in.close();
		return (sb.toString()).trim();

	}




	/**
	 * Joins the contents of the specified Bundle as key=value pairs
	 * separated by '&', for use as the query string in a URL.
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Keys and values are appended as they are, without URL escaping, in the Bundle's key
		// order; {a="1", b="2"} gives "a=1&b=2" or "b=2&a=1".
		for (String key : parameters.keySet()) {
			if (first)
				first = false;
			else
				sb.append("&");
			sb.append(key + "=" + parameters.getString(key));
		}
		return sb.toString();
	}

	/**
	 * 将输入流转换为字节数组
	 *
	 * @param inputStream
	 *            输入流
	 * @return 字节数组
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes it, so the
		// caller can't reuse inputStream.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inputStream.close();
		return outputStream.toByteArray();
	}

	/**
	 * Returns "" when there is no active network or one that is neither mobile nor Wi-Fi, and
	 * "wifi" on Wi-Fi. On mobile it returns the lower-cased APN from getExtraInfo, whichever way
	 * the contains test goes.
	 */
	public static String getAPNType(Context ctx){

		ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo==null){

			return "";

		}
		int nType = networkInfo.getType();

		if (nType==ConnectivityManager.TYPE_MOBILE){

			LogUtil.LogVerbose("networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo());

			return networkInfo.getExtraInfo().toLowerCase().contains("net") ?
					networkInfo.getExtraInfo().toLowerCase() :
					networkInfo.getExtraInfo().toLowerCase();

		}
		else if(nType == ConnectivityManager.TYPE_WIFI){

			return "wifi";

		}

		return "";

	}

	/**
	 * Works like getAPNType but reports only the mobile APN; Wi-Fi and every other type give "".
	 */
	public static String getAPNDetailType(Context ctx){

		ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo==null){

			return "";

		}
		int nType = networkInfo.getType();

		if (nType==ConnectivityManager.TYPE_MOBILE){

			LogUtil.LogVerbose("networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo());

			return networkInfo.getExtraInfo().toLowerCase();

		}

		return "";

	}
	public static void openWebView(String url,Context context)
	{
		// Passes the URL to whichever app handles ACTION_VIEW for it, rather than showing the page
		// inside this app.
		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		context.startActivity(intent);	  
	}
}
