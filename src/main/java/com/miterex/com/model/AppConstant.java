/*
 * Collects app-wide constants; NetworkConstant.savePath passes on the download folder from
 * DownLoadConstants, so model code reads it from here.
 */
package com.miterex.com.model;

import com.miterex.com.download.DownLoadConstants;

/**
 * 常量
 */
public class AppConstant {

	public static class NetworkConstant {
		/**
		 * 下载文件保存的文件夹, the one DownloadTask writes to. Ends with "/", so callers append the
		 * file name directly.
		 */
		public static final String savePath = DownLoadConstants.DOWNLOADFILE_PATH;
	}
}
