/*
 * Defines the download state codes, numbered 0 to 4 from none through ready, downloading, error
 * and finish, plus the localDown folder on external storage for downloaded files.
 */
package com.miterex.com.download;

import android.os.Environment;

/**
 * 下载文件的状态
 */
public class DownLoadConstants {
	public static final int STATE_NONE = 0;

	public static final int STATE_READY = STATE_NONE + 1;

	public static final int STATE_DOWNLOADING = STATE_READY + 1;

	public final static int STATE_ERROR = STATE_DOWNLOADING + 1;

	public final static int STATE_FINISH = STATE_ERROR + 1;


	public static final String DOWNLOADFILE_PATH = Environment
			.getExternalStorageDirectory().getPath().toString()
			+ "/localDown/";
}
