/*
 * Shows a screen for downloading one file whose URL arrives as the fileurl Intent extra. The
 * download button asks downDataDao about the URL, then either starts a three-thread
 * SmartFileDownloader on a background thread or sends the user to LocaldownData. Progress and
 * failure come back as Messages to the handler on the main thread, which updates the bar and
 * percent text and, once progress reaches the maximum, records the file through downDataDao and
 * moves to LocaldownData.
 */
package com.miterex.com.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasafen.multithreading.AjaxCallBack;
import com.quasafen.multithreading.HepHttp;
import com.miterex.com.R;
import com.miterex.com.db.downDataDao;
import com.miterex.com.db.downDataHepler;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.FileState;

import java.io.File;

/**
 * 下载界面类
 */
public class DownloadHome extends Activity implements View.OnClickListener{
	
	private TextView filename;
	private TextView fileurl;
	private Button down_button;
	private Button close_button;
	private Context context;
	private HepHttp hp;
	private String urls,names;
	private ProgressBar down_progressBar;
	private TextView percent_text;
	private downDataHepler hepler;
	private downDataDao dao;
	private LinearLayout downladHomePro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadhome);
		
		context = this;
		this.urls = getIntent().getStringExtra("fileurl");
		// Example: for a URL ending in /docs/a.pdf, names becomes a.pdf; a URL with no slash gives
		// -1, so the whole string is kept.
		int lastSlash = urls.lastIndexOf('/'); 
		this.names=urls.substring(lastSlash+1);
		
		dao = new downDataDao(context);

		initView();
		setData();
	}

	private void setData() {
		filename.setText("文件名称："+names);
		fileurl.setText("下载路径："+urls);
		
		down_progressBar = (ProgressBar) findViewById(R.id.down_progressBar);
		percent_text = (TextView) findViewById(R.id.percent_text);
		
		down_button.setOnClickListener(this);
		close_button.setOnClickListener(this);
	}

	private void initView() {
		filename = (TextView) findViewById(R.id.filename);
		fileurl = (TextView) findViewById(R.id.fileurl);
		down_button = (Button) findViewById(R.id.down_button);
		close_button = (Button) findViewById(R.id.close_button);
		downladHomePro = (LinearLayout) findViewById(R.id.downladHomePro);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.down_button:
			if (names.equals(null) || urls.equals(null)) {
				Toast.makeText(DownloadHome.this, "未能成功截取有效数据，请重试...", Toast.LENGTH_SHORT).show();
			}else {
				// Downloading goes ahead only when isHasFile returns true; a false result shows a
				// toast, opens LocaldownData and closes this screen.
				boolean isdown = dao.isHasFile(urls);
				if (isdown) {
					down_button.setVisibility(View.GONE);
					close_button.setVisibility(View.GONE);
					downladHomePro.setVisibility(View.VISIBLE);
					// The buttons are already hidden here, so when storage is not mounted only a
					// toast is shown and no download starts.
					if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED))
					{
						File file = new File(AppConstant.NetworkConstant.savePath);
						download(urls,file);
					} else {
					    Toast.makeText(this,"SDCard不存在或者写保护", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "该资源已经下载...", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LocaldownData.class));
					finish();
				}
			}
			break;
			
		case R.id.close_button:
			Toast.makeText(DownloadHome.this, "下载已取消", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
	
	/**
	 * A second download route through HepHttp that writes to savePath plus the name; its callbacks
	 * update the bar directly, then record the file and close this screen on success.
	 */
	public void getdata(String url,final String name){
		
		down_button.setVisibility(View.GONE);
		close_button.setVisibility(View.GONE);
		hp = new HepHttp();
		hp.download(url, AppConstant.NetworkConstant.savePath+name, true, new AjaxCallBack<File>() {
						
			@Override
			public void onLoading(long count, long current) {
				down_progressBar.setMax((int)count);
				down_progressBar.setProgress((int)current);
				// Integer division into megabytes: 5,500,000 of 12,000,000 bytes shows as 5M /
				// 11M.
				percent_text.setText((current/1024/1024)+"M"+" / "+(count/1024/1024)+"M");
			}
			
			@Override
			public void onSuccess(File t) {
				//将下载信息保存到数据库
				final FileState fileState = new FileState(names, urls, 0);
				dao.insertFileState(fileState, context);
				//关闭数据库
				dao.closeDb();
				Toast.makeText(DownloadHome.this, "下载完成", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(context, errorNo+strMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	/**使用线程，开始下载文件*/
	private void download(final String path,final File dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//使用指定的线程数量下载
					SmartFileDownloader loader = new SmartFileDownloader(DownloadHome.this, path, dir, 3);
					int length = loader.getFileSize();//获取文件的长度
					down_progressBar.setMax(length);
					loader.download(new SmartDownloadProgressListener() { //注册回调方法，实时显示下载的情况
						public void onDownloadSize(int size) {
							// Each size report is wrapped as a what=1 Message so that the handler,
							// not this worker thread, updates the views.
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					// Any exception from the size lookup or the download becomes a what=-1
					// Message.
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "下载失败");
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int size = msg.getData().getInt("size");
				down_progressBar.setProgress(size);
				// Example: progress 750 of max 1000 gives 0.75 and shows 75%; the cast truncates,
				// so 999 of 1000 shows 99%.
				float num = (float) down_progressBar.getProgress()/ (float) down_progressBar.getMax();
				int result = (int) (num * 100);// 计算下载的百分比          
                percent_text.setText(result + "%");
				// Completion is detected only when the bar's progress equals its maximum, as set
				// from getFileSize.
				if (down_progressBar.getProgress() == down_progressBar.getMax()) {
					Toast.makeText(DownloadHome.this, "下载成功", Toast.LENGTH_LONG).show();
					
                    FileState fileState = new FileState(names, urls, 0);
    				dao.insertFileState(fileState, context);
    				dao.closeDb();
					startActivity(new Intent(context, LocaldownData.class));
					finish();
				}	
				break;
			case -1:
				Toast.makeText(DownloadHome.this, "下载失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};



}
