/*
 * Reads, appends to and counts the comma-separated name list kept in the app's private file
 * storage. readNameFile returns the whole file decoded as UTF-8, writeNameFile appends bytes so
 * earlier names stay, and getNameCount splits what readNameFile returns. Each method opens and
 * closes its own stream, and I/O errors are printed rather than thrown.
 */
package com.sylavik.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 已邀请好友的名字文件（Constant.FRIEND_NAME_FILE），名字以","分隔，如 "a,b,"
 */
public class FileUtil {

	/**
	 * @return 文件内容，文件不存在时为null
	 */
	public static String readNameFile(Context context) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(Constant.FRIEND_NAME_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reading in 1 KB chunks until read returns -1 gathers the whole file, whatever its
			// size.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 追加写入名字，如 "a,b,"
	 */
	public static void writeNameFile(Context context, String names) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(Constant.FRIEND_NAME_FILE, Context.MODE_APPEND);
			// The caller supplies the separators: appending "a" and then "b" without commas leaves
			// "ab", which counts as one name.
			out.write(names.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return 已邀请的名字个数，文件不存在时为0
	 */
	public static int getNameCount(Context context) {
		String content = readNameFile(context);
		int count = 0;
		if (content != null) {
			// Empty pieces are skipped: "a,,b," splits into a, "", b (split drops trailing
			// empties) and counts 2, and an empty file counts 0.
			for (String name : content.split(",")) {
				if (name.length() > 0) {
					count++;
				}
			}
		}
		return count;
	}
}
