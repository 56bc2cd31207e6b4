/*
 * Plain holder for one download record, with no checks in its setters or constructor. fileSize and
 * totalSize together give progress: 512 of 2048 gives 25%.
 */
package com.miterex.com.model;

/**
 * 一条下载记录 (table localdata_tab). name is the file name with its extension and the key of the
 * task; state is one of DownLoadConstants.STATE_* (4 = finished).
 */
public class DownloadModel {

	private String name;
	private String netUrl;
	/**
	 * A long here, while FileState keeps its size as an int; localdata_tab stores it as a SQLite
	 * integer, which holds 64 bits.
	 */
	private long fileSize;  //已下载字节数
	private long totalSize; //文件总字节数
	private int state;

	/**
	 * Leaves name and netUrl null and the numbers 0, state included, until the setters run.
	 */
	public DownloadModel() {
	}

	public DownloadModel(String name, String netUrl, long fileSize, long totalSize, int state) {
		this.name = name;
		this.netUrl = netUrl;
		this.fileSize = fileSize;
		this.totalSize = totalSize;
		this.state = state;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNetUrl() {
		return netUrl;
	}
	public void setNetUrl(String netUrl) {
		this.netUrl = netUrl;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
