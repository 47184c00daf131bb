/*
 * Deletes a directory's contents recursively, depth first, and optionally the directory itself.
 */
package com.ixvenor.hengmilk.common.util;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件夹下的所有文件
	 * @param deleteThisPath 是否同时删除该文件夹
	 */
	public static void deleteFilesInFloder(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go before their parent because File.delete cannot remove a non-empty
				// directory; listFiles gives null for a plain file, which ends the recursion.
				deleteFilesInFloder(f.getPath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
