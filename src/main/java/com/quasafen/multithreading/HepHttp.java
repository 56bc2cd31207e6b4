/*
 * Downloads a URL to a file on a new thread per call, resuming from the file's current length when
 * asked. Each call opens its own connection, sends a Range header when it resumes, and checks the
 * status to decide between appending and overwriting. It then streams the body to disk through
 * save, whose progress hook is throttled to once a second. Every callback is posted to the main
 * looper, so AjaxCallBack subclasses never run on the download thread.
 */
package com.quasafen.multithreading;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的断点续传下载：在子线程下载，回调切回主线程。
 */
public class HepHttp {

	/** 进度最多每秒回调一次 */
	private static final int RATE = 1000;

	/**
	 * Every onLoading, onSuccess and onFailure call goes through this main-looper handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 下载 url 到 target。isResume 为 true 且文件已存在时，从已有长度处续传（服务器不支持 Range 时重新下载）。
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				HttpURLConnection conn = null;
				try {
					// The resume offset is the existing file length, e.g. 4096 bytes gives the
					// header "bytes=4096-".
					long current = isResume && file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (current > 0) {
						conn.setRequestProperty("Range", "bytes=" + current + "-");
					}
					int code = conn.getResponseCode();
					// Any status from 300 up is a failure whose errorNo is that status code.
					if (code >= 300) {
						failure(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					// Only a 206 honours the Range request; a 200 carries the whole body, so the
					// offset returns to 0 and save overwrites the file.
					if (code != 206) {
						current = 0;
					}
					long length = conn.getContentLengthLong();
					// The total is the offset plus the body length, e.g. 4096 + 1000 = 5096, or -1
					// when the server sends no length.
					long total = length < 0 ? -1 : current + length;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					save(conn.getInputStream(), file, current, total, progressHook(callBack));
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					// Network and file errors report errorNo 0 with the exception text as the
					// message.
					failure(callBack, e, 0, e.toString());
				} finally {
					if (conn != null) {
						// The connection is closed on success, on an error status and on an
						// exception alike.
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/** 把 in 写到文件：current > 0 时接在文件末尾，否则覆盖 */
	private static void save(InputStream in, File file, long current, long total, EntityCallBack hook)
			throws IOException {
		// The append flag follows the offset: true adds to the partial file, false starts it anew.
		OutputStream out = new FileOutputStream(file, current > 0);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// Called for every buffer; progressHook decides which calls reach onLoading.
				hook.callBack(current, total, false);
			}
		} finally {
			out.close();
			in.close();
		}
		// The final call comes after both streams close and has success set; a read error skips it
		// because the exception leaves first.
		hook.callBack(current, total, true);
	}

	/** 把进度节流后转到主线程的 onLoading；完成时一定回调 */
	private EntityCallBack progressHook(final AjaxCallBack<File> callBack) {
		return new EntityCallBack() {
			private long time = 0;

			public void callBack(final long current, final long totle, boolean success) {
				long now = SystemClock.uptimeMillis();
				// time starts at 0, so the first chunk reports; after that only calls 1000 ms
				// apart, plus the final one, are posted.
				if (success || now - time >= RATE) {
					time = now;
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onLoading(totle, current);
						}
					});
				}
			}
		};
	}

	private void failure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
