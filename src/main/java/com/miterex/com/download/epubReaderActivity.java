/*
 * Unzips an epub next to itself and shows its html pages in a WebView. onCreate builds the views,
 * then initData creates a Handler and starts a worker thread. That thread extracts the archive
 * into a folder named after the file minus its extension and stores the folder in newdir. It posts
 * message 0 to show a progress dialog and, after extraction or any exception, message 1, on which
 * showList collects the html files, opens the first and lists them all. The reading flag records
 * whether a page or the list is in front, for the back key.
 */
package com.miterex.com.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.com.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * epub 阅读器（用于解压epub文件并以html形式展现）
 */
public class epubReaderActivity extends Activity {
	private WebView epub_webview;
	private ListView epub_list;

	/**
	 * Filled by GetFiles and read by position in the adapter and in item clicks; it is only ever
	 * appended to.
	 */
	private List<File> listfFiles = new ArrayList<File>();
	/**
	 * Written by the extracting thread and read on the main thread when message 1 arrives; it
	 * stays null if the archive cannot be opened.
	 */
	File newdir;
	private Context context;
	Handler handler;
	ProgressDialog dia;
	boolean reading = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreaderactivity);
		context = this;
		initView();
		initData();
	}

	private void initData(){
		Intent intent = getIntent();
		final String path = intent.getStringExtra("fileurl");
		
		dia = new ProgressDialog(context);
		dia.setTitle("正在加载");

		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// dialog and views.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					dia.show();
					break;
				case 1:
					showList(newdir);
					dia.hide();
					break;
				}
			}
		};
		// Started once the handler exists: the extracting thread posts to it straight away.
		this.extractEpub(path);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		epub_list = (ListView) this.findViewById(R.id.epub_list);
		epub_webview = (WebView) this.findViewById(R.id.epub_webview);
		epub_webview.getSettings().setJavaScriptEnabled(true);
		epub_webview.getSettings().setSupportZoom(true);
		epub_webview.getSettings().setBuiltInZoomControls(true);
	}
	
	/**
	 * epub 解压
	 * @param filename
	 */
	public void extractEpub(final String filename){
		
		Thread extractThread = new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
				File infile = new File(filename);
				ZipInputStream in = null;
				try {
					// Opening the file as a ZipFile and closing it at once checks that it is a
					// zip; if not, a ZipException skips extraction and newdir is never set.
					ZipFile zip = new ZipFile(infile);
					zip.close();
					in = new ZipInputStream(
							new FileInputStream(infile));
					ZipEntry file = in.getNextEntry();
					byte buffer[] = new byte[1024];
					// The dot is searched in the whole absolute path: "/sdcard/x/book.epub" gives
					// the folder "/sdcard/x/book".
					int dotpos = (new File(infile.getAbsolutePath()))
							.getAbsolutePath().lastIndexOf('.');
					String newdirName;
					if (dotpos != -1) { // 去掉扩展名作为解压目录
						newdirName = (new File(infile.getAbsolutePath())).getAbsolutePath()
								.substring(0, dotpos);
					} else { // 文件名没有扩展名
						newdirName = (new File(infile.getAbsolutePath())).getAbsolutePath();
					}
					newdir = new File(newdirName);
					newdir.mkdir();

					while (file != null) {
						// The entry name's characters are turned back into ISO-8859-1 bytes and
						// decoded as UTF-8; if that charset is unsupported, the name is kept as it
						// is.
						String newentryFilename = make8859toUTF8(file
								.getName());
						// An entry whose canonical path falls outside newdir, such as one named
						// with "../", is skipped and nothing is written for it.
						if (!isInsideDir(newdir, new File(newdirName
								+ File.separator + newentryFilename))) {
							file = in.getNextEntry();
							continue;
						}
						int lastsep = newentryFilename
								.lastIndexOf('/');
						// Parent folders of a nested entry are made first: "OEBPS/Text/ch1.html"
						// creates "book/OEBPS/Text" before the file is written.
						if (lastsep != -1) { 
							File dir = new File(newdirName + File.separator
									+ make8859toUTF8(file
											.getName())
											.substring(
													0,
													lastsep));
							dir.mkdirs();
						}
						if (!file.isDirectory()) {
							File newentry = new File(newdirName + File.separator
									+ make8859toUTF8(file
											.getName()));
							newentry.createNewFile();
							FileOutputStream outfile = new FileOutputStream(newentry);
							int slen = 0;
							// ZipInputStream returns -1 at the end of the current entry, not of
							// the archive, so this copies exactly one entry.
							try {
								while ((slen = in.read(buffer, 0,
										buffer.length)) != -1) {
									outfile.write(buffer, 0, slen);
								}
							} finally {
								outfile.close();
							}
						} else {
							File dir = new File(newdirName + File.separator
									+ make8859toUTF8(file
											.getName()));
							dir.mkdir();
						}
						file = in.getNextEntry();
					}
				} catch (ZipException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (IOException e) {
					}
				}
				// Sent after the try block, so it is reached even when extraction failed, and the
				// dialog is hidden either way.
				handler.sendEmptyMessage(1);
			}
		};

		extractThread.start();

		 
	}

	public void showList(File dir){

		// Only files ending in "html" are collected, and the first one found is opened at once. A
		// file that is not a zip leaves no folder (dir is null) and so an empty list.
		if (dir != null)
			GetFiles(dir.getAbsolutePath(), "html", true);
		if (!listfFiles.isEmpty()) {
			epub_webview.loadUrl("file://" + listfFiles.get(0).getAbsolutePath());
			epub_webview.setVisibility(View.VISIBLE);
			reading = true;
		}
		epub_list.setVisibility(View.VISIBLE);
		// The list is shown while the first page is already loaded in the WebView; tapping an item
		// loads that file and hides the list.
		epub_list.setAdapter(new MyAdapter());
		epub_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				epub_webview.loadUrl("file://"
						+ listfFiles.get(arg2).getAbsolutePath());
				epub_webview.setVisibility(View.VISIBLE);
				epub_list.setVisibility(View.GONE);
				reading = true;
			}
		});
	}

	/**
	 * 将获取指定后缀的所有类型文件放到list中
	 * @param Path
	 * @param Extension
	 * @param IsIterative
	 */
	public void GetFiles(String Path, String Extension, boolean IsIterative) {

		File[] files = new File(Path).listFiles();

		for (int i = 0; i < files.length; i++) {

			File f = files[i];

			// Folders whose path contains "/." are not entered, so hidden folders are skipped.
			if (f.isFile()) {
				// A plain suffix match on the path string, so "ch1.xhtml" also ends with "html"
				// and is included; the case must match.
				if (f.getPath().substring(
						f.getPath().length() - Extension.length()).equals(
						Extension))// 判断扩展名
					listfFiles.add(f);
				// With IsIterative false, the scan of a folder stops after its first file, whether
				// or not that file matched.
				if (!IsIterative)
					break;
			} else if (f.isDirectory() && f.getPath().indexOf("/.") == -1)
				GetFiles(f.getPath(), Extension, IsIterative);

		}

	}

	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// Comparing against base plus a separator keeps "/x/book2" from counting as inside
		// "/x/book".
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	public static String make8859toUTF8(String text) {
		String result;
		try {
			result = new String(text.getBytes("8859_1"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = text;
		}
		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back first steps through web history, then returns from a page to the list, then leaves.
		// Returning false leaves the event unconsumed.
		// Only the key's down event acts, so one press is one step.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && epub_webview.canGoBack()) {
			epub_webview.goBack();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (reading) {
				reading = false;
				epub_webview.setVisibility(View.GONE);
				epub_list.setVisibility(View.VISIBLE);
			} else {
				// The WebView cache is cleared only when back leaves from the list view.
				epub_webview.clearCache(true);
				finish();
			}
		}
		return false;
	}
	/**
	 * Each row is a new TextView showing the file's name; getItem and getItemId both return the
	 * position, and clicks index listfFiles directly.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listfFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			
			TextView textView = new TextView(context);
			textView.setText(listfFiles.get(position).getName());
			textView.setTextSize(20);
			return textView;
			
		}
		
		
	}
}
