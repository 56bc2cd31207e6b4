/*
 * Runs a settings page: a toggle kept in shared preferences, clearing of three cache folders, an
 * about page, quitting the host activity, and an app update. The update item acts in three steps:
 * during a download it only logs, after a finished download it installs, otherwise it asks the
 * server for version data. GetVersionData queries on a worker thread, and ContrastVerSinCode
 * parses the reply and, through a mission on messageHandler, starts DownloadFileAsync when the
 * server's varcode is higher than the installed versionCode. The file is written to
 * FileUtil.updateFile, and installApk opens it only after its signatures match this app's.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralbevo.tabhostjar.BaseSubPage;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.Web4Soap_http;
import com.miterex.com.util.FileUtil;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.MyLog;
import com.miterex.com.util.SharedPerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallPage extends BaseSubPage implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private ToggleButton install_togBtn;
	private RelativeLayout install_clear_item_lay,install_forour_item_lay,install_quit_item_lay,install_newversion_item_lay;
	private String imgccpath = MiteRexValues.SDCARD_IMGCACHE;
	private String picpath = MiteRexValues.SDCARD_PIC;
	private String app_updatepath = MiteRexValues.SDCARD_APPUPDATE;
	private NetworkInfo info;
	/**
	 * Stored as the string "true" or "false"; onCreate compares the saved value against "true" to
	 * set the toggle.
	 */
	private String towifi = "false";
	private ProgressBar install_progress;
	private TextView install_update_text;
	private String varurl;
	private String filename;
	private Handler messageHandler;
	/**
	 * downloading and downloadComp steer the update item in onClick; both start false,
	 * onPreExecute sets downloading and onPostExecute swaps the two.
	 */
	private boolean downloading = false;
	private boolean downloadComp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_page_view);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		install_togBtn = (ToggleButton) findViewById(R.id.install_togBtn);
		install_clear_item_lay = (RelativeLayout) findViewById(R.id.install_clear_item_lay);
		install_forour_item_lay = (RelativeLayout) findViewById(R.id.install_forour_item_lay);
		install_quit_item_lay = (RelativeLayout) findViewById(R.id.install_quit_item_lay);
		install_newversion_item_lay = (RelativeLayout) findViewById(R.id.install_newversion_item_lay);
		install_progress = (ProgressBar) findViewById(R.id.install_progress);
		install_update_text = (TextView) findViewById(R.id.install_update_text);
		install_togBtn.setOnCheckedChangeListener(this);
		install_clear_item_lay.setOnClickListener(this);
		install_forour_item_lay.setOnClickListener(this);
		install_quit_item_lay.setOnClickListener(this);
		install_newversion_item_lay.setOnClickListener(this);
		// getData must return non-null here, since equals is called on its result.
		if (SharedPerUtils.getInstanse(this).getData(MiteRexValues.SharePerTODOWN)
				.equals("true")) {
			install_togBtn.setChecked(true);
		} else {
			install_togBtn.setChecked(false);
		}
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		info = connectMgr.getActiveNetworkInfo();
	}

	@Override
	public void onCheckedChanged(CompoundButton btnview, boolean isChecked) {

		switch (btnview.getId()) {
		case R.id.install_togBtn:
			if (isChecked) {
				towifi = "true";
			} else {
				towifi = "false";
			}
			SharedPerUtils.getInstanse(this).setData(MiteRexValues.SharePerTODOWN, towifi);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.install_clear_item_lay:
			// Each of the three cache folders goes through DeleteFile, then message 1 queues the
			// success toast.
			List<String> list = new ArrayList<String>();
			list.add(MiteRexValues.SDCARD_FILE(imgccpath));
			list.add(MiteRexValues.SDCARD_FILE(picpath));
			list.add(MiteRexValues.SDCARD_FILE(app_updatepath));
			for (String path : list) {
				File file = new File(path);
				
				DeleteFile(file);
			}
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.install_forour_item_lay:
			Intent aboutus_activity = new Intent(InstallPage.this,aboutus_activity.class);
			startActivity(aboutus_activity);
			break;
		case R.id.install_quit_item_lay:
			// Finishes the parent activity that hosts this page, not only this page.
			this.getParent().finish();
			break;
		case R.id.install_newversion_item_lay:
			// A tap during a download only logs, so a second download can't start over the first.
			if (downloading) {
				MyLog.d("downloading = "+downloading);
			}else if(downloadComp) {
				installApk();
			}else{
				GetVersionData();
			}
		}
	}

	
	/**
	 * Sends EndPoint 1 as the only parameter; a ConnectException is only printed, so no toast or
	 * retry follows.
	 */
	private void GetVersionData(){
		new Thread(){
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("EndPoint", 1);
				try {
					String result = new Web4Soap_http().ToHttp4Soap("GetVersionData", map, InstallPage.this);
					ContrastVerSinCode(result);
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Parses on the caller's worker thread, then queues the decision as a mission: Code 0 leads to
	 * the version check, any other code shows Desc; a reply that is not JSON only prints the
	 * JSONException.
	 */
	private void ContrastVerSinCode(String json){
		try {
			final JSONObject jsonObject = new JSONObject(json);
			final int code = jsonObject.optInt("Code");
			final String desc = jsonObject.optString("Desc");
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				
				@Override
				public void exec() {
					if (code==0) {
						JSONObject versionModel = jsonObject.optJSONObject("ResultData").optJSONObject("VersionModel");
						varurl = versionModel.optString("varurl");
						// The file name is the part after the last slash, e.g. ".../app-2.apk"
						// gives "app-2.apk"; with no slash lastIndexOf is -1 and the whole URL is
						// kept.
						filename = varurl.substring(varurl.lastIndexOf("/")+1);
						// Example: a server varcode of 12 against an installed versionCode of 11
						// starts the download; 11 or lower shows the up-to-date toast.
						if (versionModel.optInt("varcode")>getAppVersion()) {
							FileUtil.createFile(filename);
							new DownloadFileAsync().execute(varurl);
						}else {
							Toast.makeText(InstallPage.this, "当前是最新版本", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(InstallPage.this, desc, Toast.LENGTH_SHORT).show();
					}
				}
			};
			messageHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * what 0 is sent by DeleteFile for a missing path, what 1 by onClick after a cache clear.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "文件或文件夹不存在",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "删除成功！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/***
	 * 递归删除文件，非空文件夹本身保留
	 * */
	public void DeleteFile(File file) {
		// A missing path queues the not-found toast and stops; onClick still sends message 1
		// afterwards.
		if (!file.exists()) {
			mHandler.sendEmptyMessage(0);
			return;
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// listFiles gives null when the folder can't be listed; such a folder and an empty
				// one are deleted at once.
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				// Example: a folder holding a.png and sub/b.png loses both files, while sub is
				// kept because it was not empty when visited.
				for (File f : childFile) {
					DeleteFile(f);
				}
				return;
			}
		}
	}
	
	/**
	 * Returns 0 when the package lookup fails, so any positive varcode then counts as newer.
	 */
	public int getAppVersion(){
		int oldVersinCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			oldVersinCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oldVersinCode;
	}
	
	/**
	 * Checks the file before handing it to the installer; a failed check clears downloadComp and
	 * deletes the file, so the next tap downloads again.
	 */
	private void installApk() {
		if (!isSignedLikeThisApp(FileUtil.updateFile)) {
			downloadComp = false;
			FileUtil.updateFile.delete();
			Toast.makeText(InstallPage.this, "安装包校验失败，请重新下载", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri uri = Uri.fromFile(FileUtil.updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(uri, type);
		startActivity(intent);
	}

	/**
	 * True only when the archive parses, names this app's package and has the same signature
	 * array, in the same order, as the installed app; any exception counts as false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && own.signatures.length > 0
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;// 超时
	/**
	 * onPostExecute runs after doInBackground returns, including after a caught error, and marks
	 * the download complete; installApk's signature check then decides whether the file is used.
	 */
	class DownloadFileAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			downloading = true;
			install_progress.setVisibility(View.VISIBLE);
			install_update_text.setText("正在下载");
		}

		protected String doInBackground(String... aurl) {
			
			MyLog.d("url ====== "+aurl[0]);
			
			HttpURLConnection conn = null;
			InputStream inStream = null;
			OutputStream outStream = null;

			try {
				URL url = new URL(aurl[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);// 设置连接超时,10s
				conn.setReadTimeout(TIMEOUT);
				
				int count = 0;
				// getContentLength gives -1 when the server sends no length, and that value
				// becomes the bar's maximum.
				int length = conn.getContentLength();// 获取文件大小
				install_progress.setMax(length);

				inStream = conn.getInputStream();
				outStream = new FileOutputStream(
						FileUtil.updateFile.toString(), false);
				// Reads in 1 MiB chunks and reports the running total, e.g. three full reads
				// publish 1048576, 2097152 and 3145728.
				byte[] buf = new byte[1024 * 1024];
				int readsize = 0;
				while ((readsize = inStream.read(buf)) != -1) {

					outStream.write(buf, 0, readsize);
					count += readsize;
					publishProgress(count);
				}
			} catch (Exception e) {
				MyLog.d(e.getMessage());
			} finally {
				// Closed after a failed read too.
				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (inStream != null) {
						inStream.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception e) {
					MyLog.d(e.getMessage());
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			install_progress.setProgress(progress[0]);
		}

		protected void onPostExecute(String unused) {
			downloadComp = true;
			downloading = false;
			install_update_text.setText("请安装");
		}
	}
}
