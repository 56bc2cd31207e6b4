/*
 * Fixed record of one finished download. It is built from a downfile_tab row by
 * downDataDao.fulfillFile and read by insertFileState. Fields are set only in the constructor and
 * have no setters.
 */
package com.miterex.com.model;

/**
 * 已下载文件记录 (downDataDao): file name with extension, its address and size.
 */
public class FileState {

	private String fileName;
	private String url;
	private int fileSize;

	public FileState(String fileName, String url, int fileSize) {
		this.fileName = fileName;
		this.url = url;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}
	public String getUrl() {
		return url;
	}
	public int getFileSize() {
		return fileSize;
	}
}
