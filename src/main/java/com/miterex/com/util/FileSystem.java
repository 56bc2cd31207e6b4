/*
 * Creates folders and builds file paths inside folders it has just made.
 */
package com.miterex.com.util;

import java.io.File;

/**
 * 文件夹工具
 */
public class FileSystem {

	/**
	 * 创建文件夹, with any missing parents.
	 */
	public void CreateDir(String path) {
		// The result of mkdirs is ignored, so a folder that already exists or cannot be created
		// gives no error.
		new File(path).mkdirs();
	}

	/**
	 * The file name in folder path, creating the folder so the file can be written there.
	 */
	public static File getFilePath(String path, String name) {
		new FileSystem().CreateDir(path);
		return new File(path, name);
	}
}
