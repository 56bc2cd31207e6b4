/*
 * Creates an empty file for an update package in the update folder and keeps it in updateFile for
 * later writing.
 */
package com.miterex.com.util;

import java.io.File;
import java.io.IOException;

/**
 * 升级安装包文件, kept in the app_update folder.
 */
public class FileUtil {

	/**
	 * The file made by the latest createFile.
	 */
	public static File updateFile;

	public static void createFile(String name) {
		File updateDir = new File(MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_APPUPDATE));
		updateDir.mkdirs();
		updateFile = new File(updateDir, name);
		try {
			// An existing file is left as it is; a failure is only logged, and updateFile is still
			// set.
			updateFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
