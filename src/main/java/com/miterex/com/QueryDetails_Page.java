/*
 * Shows the details of one course or information item, passed in the launching Intent as a
 * serialized HomeSub_CourseList_Data together with a menucode string. onCreate binds the views and
 * then calls Init, which fills the labels and image for menucode C0006, C0003 or C0002. onResume
 * relabels the action button from the download record found by file name. onClick opens a finished
 * file in a viewer chosen by its extension, or queues a download record and opens the download
 * list, or, for C0002, starts playback of the item's browser URL. courseList_Data and menucode are
 * set once in Init and read by every later callback, so Init must run before onResume and onClick.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.DownLoadConstants;
import com.miterex.com.download.MulitiDownLoadActivity;
import com.miterex.com.download.epubReaderActivity;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.DownloadModel;
import com.miterex.com.util.CallOtherOpeanFile;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.SharedPerUtils;

import java.io.File;

public class QueryDetails_Page extends Activity implements View.OnClickListener {
	private Button querydetails_btn_back;
	private TextView curriculum_name_text;
	private TextView teacher_name_text;
	private TextView school_name_text;
	private LinearLayout author_layout;
	private TextView introduction_text;
	private TextView author_text;
	private ImageView query_detaile_img;
	private ImageView query_detaile_img_hei;
	/**
	 * The item being shown, read from the extra "courseList_Data". Init calls its getters with no
	 * null check, so the extra must be present.
	 */
	private HomeSub_CourseList_Data courseList_Data;
	private Button btn_download;
	private ImageDownloader imageDownloader;
	private  MultiDownLoadDataDao dao;
	/**
	 * Selects both the layout filling and the click behaviour. Only "C0006", "C0003" and "C0002"
	 * are handled; any other code leaves the layout's default texts, and the action button does
	 * nothing.
	 */
	private String menucode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_details_view);
		// Created before Init so that onResume, which follows onCreate, can already query download
		// records.
		dao = new MultiDownLoadDataDao(this);
		imageDownloader = new ImageDownloader(this);
		curriculum_name_text = (TextView) findViewById(R.id.curriculum_name_text);
		teacher_name_text = (TextView) findViewById(R.id.teacher_name_text);
		school_name_text = (TextView) findViewById(R.id.school_name_text);
		author_layout = (LinearLayout) findViewById(R.id.author_layout);
		introduction_text = (TextView) findViewById(R.id.introduction_text);
		author_text = (TextView) findViewById(R.id.author_text);
		querydetails_btn_back = (Button) findViewById(R.id.querydetails_btn_back);
		btn_download =(Button) findViewById(R.id.btn_download);
		query_detaile_img = (ImageView) findViewById(R.id.query_detaile_img);
		query_detaile_img_hei = (ImageView) findViewById(R.id.query_detaile_img_hei);
		querydetails_btn_back.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		Init();
	}
	
	private void Init(){
		courseList_Data = (HomeSub_CourseList_Data) getIntent().getSerializableExtra("courseList_Data");
		menucode =  getIntent().getStringExtra("menucode");
		String curriculum_name = courseList_Data.getName();
		String teacher_name = courseList_Data.getTeam_teacher_names();
		String school_name = courseList_Data.getSchool_name();
		String introduction = courseList_Data.getDescription();
		String author =  courseList_Data.getAuthor();
		String  author_description =  courseList_Data.getAuthor_description();
		String  head_img =  courseList_Data.getHead_img();
		
		// The title, teachername, business_name, position and img_path getters feed only the C0002
		// branch; the other getters feed C0006 and C0003.
		String courseName =  courseList_Data.getTitle();
		String  teacherName =  courseList_Data.getTeachername();
		String  schoolName =  courseList_Data.getBusiness_name();
		
		String  course_introduction =  courseList_Data.getPosition();
		String  img_path =  courseList_Data.getImg_path();
		
		
		// Each branch makes only its own image view visible: C0006 uses query_detaile_img and also
		// reveals the author block, while C0003 and C0002 use query_detaile_img_hei.
		if (menucode.equals("C0006")) {
			curriculum_name_text.setText("名称: "+curriculum_name);
			teacher_name_text.setText("作者: " + author);
			school_name_text.setText("学校: "+school_name);
			introduction_text.setText("\t\t"+introduction);
			author_layout.setVisibility(View.VISIBLE);
			author_text.setText("\t\t"+author_description);
			query_detaile_img.setVisibility(View.VISIBLE);
			imageDownloader.download(head_img, query_detaile_img, 0);	
		}else if (menucode.equals("C0003")) {
			curriculum_name_text.setText("名称: "+curriculum_name);
			teacher_name_text.setText("讲师: " +teacher_name);
			school_name_text.setText("学校: "+school_name);
			introduction_text.setText("\t\t"+introduction);
			query_detaile_img_hei.setVisibility(View.VISIBLE);
			imageDownloader.download(head_img, query_detaile_img_hei, 0);
		}else if (menucode.equals("C0002")) {
			curriculum_name_text.setText("课程: "+courseName);
			teacher_name_text.setText("讲师: " +teacherName);
			school_name_text.setText("学校: "+schoolName);
			introduction_text.setText("\t\t"+course_introduction);
			query_detaile_img_hei.setVisibility(View.VISIBLE);
			imageDownloader.download(img_path, query_detaile_img_hei, 0);
			// C0002 items play a stream rather than a file, so the label is set once here and
			// onResume leaves it alone.
			btn_download.setText("播放");
		}
	
	}
	
	//更改下载按钮状态
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so the label picks up downloads finished in
		// MulitiDownLoadActivity in the meantime. C0002 keeps the "播放" label set in Init.
		// An item without a file path keeps the label; the click handler tells the user.
		if ((menucode.equals("C0006")||menucode.equals("C0003")) && courseList_Data.getFile_path() != null) {
			String urls = courseList_Data.getFile_path();
			//文件名称带后缀名
			String filename =urls.substring(urls.lastIndexOf("/")+1);
			// Only the bare file name is passed to the lookup, so for "docs/2/a.pdf" the record
			// searched for is "a.pdf", and a path with no "/" is used whole.
			DownloadModel model = dao.isHasFile(filename);
			// Only a record in STATE_FINISH counts as ready; no record or any other state shows the
			// download label.
			if (model == null || model.getState() != DownLoadConstants.STATE_FINISH) {
				btn_download.setText("下载");
			}else{
				btn_download.setText("阅读");
			}
		}
	}
	
	/**
	 * Both file branches share one flow: open the file if its record is in STATE_FINISH, otherwise make
	 * sure a record exists and show the download list.
	 */
	@Override
	public void onClick(View v) {
		// Both file branches reject a null name or path with a toast, and an empty path gets the
		// same toast from the final else.
		switch (v.getId()) {
		case R.id.querydetails_btn_back:
			//返回
			finish();
			break;
		case R.id.btn_download:
			if (menucode.equals("C0006")) {
				//资讯下载
				String name = courseList_Data.getName();
				String urls = courseList_Data.getFile_path();
				if (name==null||urls==null) {
					Toast.makeText(this, "未能成功截取有效数据，请重试...", Toast.LENGTH_SHORT).show();
					return;
				}
				if (urls != null && !urls.equals("")) {
					//文件名称带后缀名
					String filename =urls.substring(urls.lastIndexOf("/")+1);
					
					//如果已存在并且下载完成了就开始阅读
					DownloadModel model = dao.isHasFile(filename);
					if (model != null&&model.getState() == DownLoadConstants.STATE_FINISH) {
						// The extension is the text after the last "."; "a.PDF" gives "PDF". Only
						// all-lowercase or all-uppercase forms match here, so "a.Pdf" falls
						// through to CallOtherOpeanFile.
						String pdfname = filename.substring(filename.lastIndexOf(".") + 1);
						if (pdfname.equals("PDF")||pdfname.equals("pdf")) {
							// The local copy is expected at savePath plus the file name, the same
							// path the epub and generic branches build.
							Uri path = Uri.parse(AppConstant.NetworkConstant.savePath
									+ filename);
							Intent intent = new Intent(this, MuPDFActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(path);
							startActivity(intent);
						} 
						else if (pdfname.equals("epub")||pdfname.equals("EPUB")) {
							// The epub reader takes the path as the string extra "fileurl" rather
							// than as Intent data.
							Intent i = new Intent();
							i.putExtra("fileurl", AppConstant.NetworkConstant.savePath
									+ filename);
							i.setClass(this, epubReaderActivity.class);
							startActivity(i);
						}
						else {
							File file = new File(AppConstant.NetworkConstant.savePath
									+ filename);
							CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
							callOtherOpeanFile.openFile(this, file);
						}
						
						
					} else {
						//如果需要下载，添加到数据库中
						if (model == null) {
							DownloadModel downmodel = new DownloadModel();
							downmodel.setName(filename);
							//拼接下载网络地址
							if (courseList_Data.getFile_path().contains("http")) {
								downmodel.setNetUrl(courseList_Data.getFile_path());
							} else {
								downmodel.setNetUrl(initIp()
										+ courseList_Data.getFile_path());
							}
							dao.insertFileState(downmodel,this);
						}
						// The download list opens whether the record was just added or already
						// existed.
						Intent intent = new Intent();
						intent.setClass(QueryDetails_Page.this,
								MulitiDownLoadActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(this, "未能成功截取有效数据，请重试...", Toast.LENGTH_SHORT).show();
				}
			}else if (menucode.equals("C0003")) {
				//课程下载
				String name = courseList_Data.getName();
				String urls = courseList_Data.getFile_path();
				if (name==null||urls==null) {
					Toast.makeText(this, "未能成功截取有效数据，请重试...", Toast.LENGTH_SHORT).show();
					return;
				}
				if (urls != null && !urls.equals("")) {
					//文件名称带后缀名
					String filename =urls.substring(urls.lastIndexOf("/")+1);
					//如果已存在并且下载完成了就开始阅读
					DownloadModel model = dao.isHasFile(filename);
					if (model != null&&model.getState() == DownLoadConstants.STATE_FINISH) {
						String pdfname = filename.substring(filename.lastIndexOf(".") + 1);
						// Holds the same extension as pdfname. It is lowercased before comparing,
						// so "MP4" and "mp4" both play.
						String videoname = filename.substring(filename.lastIndexOf(".") + 1);
						if (pdfname.equals("PDF")||pdfname.equals("pdf")) {
							Uri path = Uri.parse(AppConstant.NetworkConstant.savePath
									+ filename);
							Intent intent = new Intent(this, MuPDFActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(path);
							startActivity(intent);
						} else {
							if(videoname.toLowerCase().equals("mp4")){
								Intent intent = new Intent(this, VideoPlayPage.class);
								intent.putExtra("video_path", AppConstant.NetworkConstant.savePath
									+ filename);
								intent.putExtra("video_name", filename);
								startActivity(intent);
							}else{
								File file = new File(AppConstant.NetworkConstant.savePath
										+ filename);
								CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
								callOtherOpeanFile.openFile(this, file);
							}
						}
					} else {
						//如果需要下载，添加到数据库中
						if (model == null) {
							DownloadModel downmodel = new DownloadModel();
							downmodel.setName(filename);
							//拼接下载网络地址
							if (courseList_Data.getFile_path().contains("http")) {
								downmodel.setNetUrl(courseList_Data.getFile_path());
							} else {
								downmodel.setNetUrl(initIp()
										+ courseList_Data.getFile_path());
							}
							dao.insertFileState(downmodel,this);
						}
						Intent intent = new Intent();
						intent.setClass(QueryDetails_Page.this,
								MulitiDownLoadActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(this, "未能成功截取有效数据，请重试...", Toast.LENGTH_SHORT).show();
				}
			}else if (menucode.equals("C0002")) {
				// The browser URL goes to ZhiBoPage under "video_path". A null or empty URL does
				// nothing and shows no toast.
				String url = courseList_Data.getBrowser();
				if (url!=null&&!url.equals("")) {
					Intent intent =new Intent(this,ZhiBoPage.class);
					intent.putExtra("video_path", url);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	//获取IP，去掉末尾一个字符
	private String initIp() {
		// Returns the stored "ip" value, or MiteRexValues.IP when none is stored, minus its last
		// character. A 10-character value yields its first 9.
		String ip = SharedPerUtils.getInstanse(this).getData(MiteRexValues.SharedPerIP);
		if (ip != null && !ip.equals("")) {
			ip = ip.substring(0, ip.length() - 1);
		} else {
			// A one-character value on either path trims to an empty prefix.
			ip = MiteRexValues.IP.substring(0, MiteRexValues.IP.length() - 1);
		}
		return ip;
	}
	
}
