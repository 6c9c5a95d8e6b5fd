/*
 * Deletes a folder tree depth first, each child before its parent, and reports through delFolder
 * whether the path is gone afterwards.
 */
package com.prirotor.shenmo.update;

import java.io.File;

/**
 * 删除更新相关的文件夹
 */
public class FileUtil {

	/**
	 * 递归删除文件夹及其内容
	 * @return 之后文件夹不存在时为true（原本就不存在也是true）
	 */
	public static boolean delFolder(String path) {
		File folder = new File(path);
		delFile(folder);
		return !folder.exists();
	}

	private static void delFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFile(child);
			}
		}
		// A directory can be removed only once it is empty, so the children go first; a failed
		// delete is not reported here and shows only in delFolder's exists check.
		file.delete();
	}
}
