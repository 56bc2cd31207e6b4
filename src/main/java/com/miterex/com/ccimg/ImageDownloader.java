/*
 * Loads images for ImageViews off the main thread. download records the view's latest url, and a
 * pool thread runs load, which tries the SD-card cache file before the network. A main-thread post
 * then sets the bitmap only if that url is still the view's latest.
 */
package com.miterex.com.ccimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.miterex.com.util.MiteRexValues;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，文件缓存在 SD 卡 ImageCache 目录（文件名取 url 的 hash），
 * 主线程设置到 ImageView。
 */
public class ImageDownloader {
	/**
	 * Static, so all instances share these three threads.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/** 每个 ImageView 最后请求的 url，复用的行不会被旧请求覆盖 */
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;

	public ImageDownloader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * @param defaultRes 加载前显示的图片资源，0 表示保持原图
	 */
	public void download(final String url, final ImageView imageView, int defaultRes) {
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		if (url == null || url.length() == 0) {
			// Clearing the entry makes any load still running for this view drop its result.
			requests.remove(imageView);
			return;
		}
		requests.put(imageView, url);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 先读缓存文件，没有再下载并写入缓存；失败返回 null */
	private Bitmap load(String url) {
		// The file name is the hex form of the url's int hashCode, at most eight characters.
		File file = new File(MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_IMGCACHE), Integer.toHexString(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// An undecodable cache file falls through to a new download, which overwrites it.
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			}
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode are cached, so a body that is not an image never becomes a
			// cache file.
			if (bitmap != null) {
				save(file, data);
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 写缓存，SD 卡不可写时忽略 */
	private void save(File file, byte[] data) {
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
		} catch (IOException e) {
			// Deleting drops a partly written file so it is not later read as cache.
			file.delete();
		}
	}
}
