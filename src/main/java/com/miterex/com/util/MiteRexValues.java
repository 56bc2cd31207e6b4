package com.miterex.com.util;

import android.os.Environment;

public class MiteRexValues {
	/**
	 * 测试标志，一旦为true，则按照测试模式，一旦为false，则按照正式模式
	 */
	private static boolean isTest = false;

	/**
	 * Web Service IP地址
	 */
	public static String IP;

	/**
	 * Url
	 */
	public static String URL;
	/**
	 * SoapHeaderVerification
	 */
	public static String header;

	/**
	 * nameSpace
	 */
	public static String nameSpace;

	/**
	 * 本地SharePer关键字
	 */
	public static final String SharedPerName = "name";

	public static final String SharedPerIP = "ip";
	public static final String SharePerTODOWN = "todown";

	public static final String SDCARD_ROOT = "miterex";
	/**
	 * 存储卡位置
	 */
	public static final String SDCARD_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ "/"
			+ SDCARD_ROOT
			+ "/";

	/**
	 * 存储卡文件
	 */
	public static String SDCARD_FILE(String FILENAME) {
		// Returns a directory path with a trailing slash. For example, SDCARD_FILE("pic") gives
		// SDCARD_DIR + "pic/", which sits under the external storage "miterex" folder.
		return SDCARD_DIR + FILENAME + "/";
	}

	/**
	 * 动态图片缓存
	 */
	public static final String SDCARD_IMGCACHE = "ImageCache";

	/**
	 * 静态图片资源
	 */
	public static final String SDCARD_PIC = "pic";
	/**
	 * APP下载
	 */
	public static final String SDCARD_APPUPDATE = "app_update";
	static {
		// isTest is read once during class initialization, so changing it afterwards never updates
		// IP.
		if (isTest) {
			IP = "http://10.1.140.188:1234/";
		} else {
			// IP ends with "/" so that IP + URL joins without a separator.
			IP = "http://mobile.example/";
		}
		URL = "MobileAppWebService.asmx";
		nameSpace = "hep.webservice";
		header = "SoapHeaderVerification";
	}

}
