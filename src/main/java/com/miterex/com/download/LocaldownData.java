/*
 * Lists finished downloads and opens a tapped one in a viewer chosen by its extension. Each
 * onResume reloads the records from downDataDao and copies them into fileList. It then rebuilds
 * the views and a new FinishAdapter over that list, so the screen picks up downloads that finished
 * while it was hidden. A tap reads the file name from the row's text view, appends it to
 * AppConstant.NetworkConstant.savePath, and starts MuPDFActivity, VideoPlayPage or
 * epubReaderActivity, or hands the file to CallOtherOpeanFile.
 */
package com.miterex.com.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.miterex.com.R;
import com.miterex.com.VideoPlayPage;
import com.miterex.com.adapter.FinishAdapter;
import com.miterex.com.db.downDataDao;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.FileState;
import com.miterex.com.util.CallOtherOpeanFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取已经下载完的数据文件
 */
@SuppressLint("DefaultLocale")
public class LocaldownData extends Activity implements View.OnClickListener {
	
	private FinishAdapter adapter; 
	private TextView apptitle;
	private Button view_exit;
	
	private downDataDao dao = null;
	private ListView listView = null;
	/**
	 * Replaced by a fresh list on every onResume; the adapter built in initUi holds that new
	 * instance.
	 */
	public List<FileState> fileList = null;//已下载文件列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydowndata);
		dao = new downDataDao(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.fileList = new ArrayList<FileState>();
		List<FileState> filelist = dao.fulfillFile();
		for(FileState extra : filelist){
			//复制一份FileState
			FileState state = new FileState(extra.getFileName(), extra.getUrl(), extra.getFileSize());
			fileList.add(state);
		}
		// Runs on every resume, so the adapter and both listeners are created and set again each
		// time.
		initUi();
	}
	
	private void initUi(){
		apptitle = (TextView)this.findViewById(R.id.apptitle);
		view_exit = (Button) this.findViewById(R.id.view_exit);
		view_exit.setOnClickListener(this);
		apptitle.setText("我的下载");
		
		listView = (ListView)this.findViewById(R.id.listview);
		adapter = new FinishAdapter(LocaldownData.this,this.fileList,dao);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					TextView text = (TextView) view.findViewById(R.id.local_filename);
	                String fileName = text.getText().toString();
					// Text after the last dot; a name with no dot gives lastIndexOf -1, so the
					// whole name is used, and "a.b.PDF" gives "PDF". pdfname and videoname always
					// hold the same value.
					String pdfname = fileName.substring(fileName.lastIndexOf(".")+1);
					String videoname = fileName.substring(fileName.lastIndexOf(".")+1);
					// PDF and epub match only all-lower or all-upper case, while mp4 is compared
					// case-insensitively, so "Book.Pdf" falls through to the generic opener.
					if(pdfname.equals("PDF")||pdfname.equals("pdf")){
						Uri uri = Uri.parse(AppConstant.NetworkConstant.savePath+fileName);
						Intent intent = new Intent(LocaldownData.this, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					}else if(videoname.toLowerCase().equals("mp4")){
						Intent intent =new Intent(LocaldownData.this, VideoPlayPage.class);
						intent.putExtra("video_path", AppConstant.NetworkConstant.savePath+fileName);
						intent.putExtra("video_name", fileName);
						startActivity(intent);	
					}else if(pdfname.equals("epub")||pdfname.equals("EPUB")){
						Intent intent = new Intent();
						intent.putExtra("fileurl", AppConstant.NetworkConstant.savePath+fileName);
						intent.setClass(LocaldownData.this, epubReaderActivity.class);
						startActivity(intent);
					}else{
						File file = new File(AppConstant.NetworkConstant.savePath+fileName); 
						CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
						callOtherOpeanFile.openFile(LocaldownData.this, file); 
					}
			}
		});

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The only click source handled; any other view id does nothing.
		case R.id.view_exit:
			this.finish();
			break;
		}
	}
}
