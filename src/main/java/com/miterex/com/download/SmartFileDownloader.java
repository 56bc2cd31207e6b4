/*
 * Downloads one URL into a single file using parallel byte ranges. The constructor makes one
 * request to learn the length. download then pre-sizes the file, cuts it into equal blocks, starts
 * one DownloadThread per block and polls the threads about once a second for progress. After all
 * threads end it rethrows the first stored thread error. All threads add to the shared
 * downloadSize under the downloader's lock.
 */
package com.miterex.com.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载：把文件按线程数分段，每段用 Range 请求写进同一个 RandomAccessFile。
 * 文件保存为 保存目录 + 地址最后一个 '/' 之后的名字。
 */
public class SmartFileDownloader {

	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private final int fileSize;
	/** 各线程已下载字节数之和 */
	private int downloadSize = 0;

	/**
	 * 构造时即连接服务器取得文件长度，取不到则抛出异常
	 */
	public SmartFileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum)
			throws IOException {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		// Anything after the last '/' becomes the file name, a query string included.
		this.saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		HttpURLConnection conn = open();
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("server response " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the length is unknown or exceeds Integer.MAX_VALUE;
			// that case is rejected below, after the connection is closed.
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 阻塞直到下载完成：下载中约每秒报告一次已下载长度，全部完成后报告一次总长度；任一段失败则抛出异常
	 */
	public int download(SmartDownloadProgressListener listener) throws Exception {
		saveFile.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Pre-sizing lets each thread seek straight to its own offset and write independently of
		// the others.
		file.setLength(fileSize);
		file.close();

		// Ceiling division, so the blocks cover the whole file, and the thread count can be less
		// than threadNum: fileSize 10 with threadNum 3 gives block 4 and ranges [0,3], [4,7],
		// [8,9], while fileSize 5 with threadNum 4 gives block 2 and only three ranges, [0,1],
		// [2,3], [4,4]. A threadNum of 0 throws ArithmeticException here.
		int block = (fileSize + threadNum - 1) / threadNum;
		List<DownloadThread> threads = new ArrayList<DownloadThread>();
		for (int start = 0; start < fileSize; start += block) {
			DownloadThread t = new DownloadThread(start, Math.min(start + block, fileSize) - 1);
			threads.add(t);
			t.start();
		}
		for (DownloadThread t : threads) {
			while (t.isAlive()) {
				// join(1000) returns at least once a second, giving the progress callback its
				// pace; once the total reaches fileSize the callback is skipped here, so the full
				// size is reported only once, below.
				t.join(1000);
				if (listener != null && getDownloadSize() < fileSize) {
					listener.onDownloadSize(getDownloadSize());
				}
			}
		}
		// Errors are looked at only after every thread has ended; the first failed block in start
		// order is thrown, any others are dropped, and the partly written file stays on disk.
		for (DownloadThread t : threads) {
			if (t.error != null) {
				throw t.error;
			}
		}
		if (listener != null) {
			listener.onDownloadSize(fileSize);
		}
		return fileSize;
	}

	/**
	 * Synchronized because every DownloadThread adds to the same counter at the same time.
	 */
	private synchronized void append(int size) {
		downloadSize += size;
	}

	private synchronized int getDownloadSize() {
		return downloadSize;
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// 5 s to connect and 20 s per read; a stalled read throws SocketTimeoutException, which
		// the thread stores as its error.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		return conn;
	}

	/** 下载 [start, end] 这一段 */
	private class DownloadThread extends Thread {
		private final int start, end;
		private Exception error;

		DownloadThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile file = null;
			try {
				conn = open();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				int code = conn.getResponseCode();
				// 整个文件只有一段时，服务器不支持 Range 返回 200 也可以
				if (code != 206 && !(code == 200 && start == 0 && end == fileSize - 1)) {
					throw new IOException("range not supported, response " + code);
				}
				file = new RandomAccessFile(saveFile, "rw");
				file.seek(start);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int remain = end - start + 1;
				int len;
				// remain caps each read, so a server sending more than asked never writes into the
				// next block.
				while (remain > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, remain))) != -1) {
					file.write(buffer, 0, len);
					remain -= len;
					append(len);
				}
				in.close();
				// The stream ended before the whole range arrived, so the block counts as failed.
				if (remain > 0) {
					throw new IOException("connection closed early");
				}
			} catch (Exception e) {
				// Stored for download() to rethrow; it is read only after join, which makes the
				// write visible to that thread.
				error = e;
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
