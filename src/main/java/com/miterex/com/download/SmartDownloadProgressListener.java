package com.miterex.com.download;

/**
 * 实时获取下载的长度
 */
public interface SmartDownloadProgressListener {
	/**
	 * 在此方法中获取到下载的长度
	 * @param size
	 */
    void onDownloadSize(int size);
}
