/*
 * Shows a course's header and a three-tab pager for introduction, chapters and comments, then
 * refreshes both from a server query. onCreate prepares a main-looper handler, the image
 * downloader and the fragment manager before Init binds views, optionally fills the header from
 * the Intent item and starts QueryDetails. QueryDetails calls DataGeterImpl on a worker thread;
 * the callback stores the result in courseList_Datas and posts a HandlerMission so that the views
 * are changed on the main thread. Tab clicks and pager swipes both go through setSelector, which
 * keeps the highlighted tab, the scroll position and the pager page in step.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.adapter.QueryDetails_Page_Curriculum_Fragment_Adapter;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryDetails_Page_Curriculum extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private Button querydetails_btn_back;
	private TextView curriculum_name_text;
	private TextView teacher_name_text;
	private TextView school_name_text;
	private TextView grade_name_text;
	private TextView class_name_text;
	private HorizontalScrollView horizontalScrollView;
	private ViewPager viewPager;
	/**
	 * The array index is the tab's view id and its pager page. InItFragment matches these exact
	 * strings, so a renamed title without a matching branch leaves a null fragment in that slot.
	 */
	private String[] title =  {"内容简介","章节","评论"};
    private FragmentManager fm;
	private Fragment[] fragments;
	/**
	 * Filled by InItTitle; setSelector indexes it by tab id, so it must be built before any
	 * selection.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private LinearLayout linearLayout;
	private HomeSub_CourseList_Data courseList_Data;
	private ImageView query_detaile_img;
	private ImageDownloader imageDownloader;
	private String menucode;
	/**
	 * QueryDetailsData runs on a worker thread, so both callbacks wrap their view changes in a
	 * HandlerMission sent here, and the handler is built on the main looper.
	 */
	private Handler messageHandler;
	private String from;
	private List<HomeSub_CourseList_Data> courseList_Datas;
	private Resources resource;
	private ProgressBar loading_querydetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querydetail_curriculum_view);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		imageDownloader = new ImageDownloader(this);
		// The fragment adapter is built from this manager, so it must be set before
		// QueryDetails returns.
		fm = getSupportFragmentManager();
		Init();
	}
	
	private void Init(){
		curriculum_name_text = (TextView) findViewById(R.id.curriculum_name_text);
		teacher_name_text = (TextView) findViewById(R.id.teacher_name_text);
		school_name_text = (TextView) findViewById(R.id.school_name_text);
		grade_name_text = (TextView) findViewById(R.id.grade_name_text);
		class_name_text = (TextView) findViewById(R.id.class_name_text);
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		viewPager = (ViewPager) findViewById(R.id.pager);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		querydetails_btn_back = (Button) findViewById(R.id.querydetails_btn_back);
		query_detaile_img =  (ImageView) findViewById(R.id.query_detaile_img);
		loading_querydetail = (ProgressBar) findViewById(R.id.loading_querydetail);
		querydetails_btn_back.setOnClickListener(this);
		// setSelector reads the green and lightgray colour lists from this.
		resource =getBaseContext().getResources();
		courseList_Data = (HomeSub_CourseList_Data) getIntent().getSerializableExtra("courseList_Data");
		menucode =  getIntent().getStringExtra("menucode");
		// Only "curriculum" pre-fills the header from the Intent item; a missing extra throws on
		// equals.
		from = getIntent().getStringExtra("from");
		MyLog.d("打印 menuCode = "+menucode);
		String curriculum_name = courseList_Data.getName();
		String teacher_name = courseList_Data.getTeam_teacher_names();
		String school_name = courseList_Data.getSchool_name();
		String grade_name = courseList_Data.getSubject_name();
		String class_name = courseList_Data.getClass_names();
		if (from.equals("curriculum")) {
			String  head_img =  courseList_Data.getHead_img();
			curriculum_name_text.setText(curriculum_name);
			teacher_name_text.setText(teacher_name);
			school_name_text.setText(school_name);
			grade_name_text.setText(grade_name);
			class_name_text.setText(class_name);
			imageDownloader.download(head_img, query_detaile_img, 0);	
		}
		
		//查询详情
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CourseID", courseList_Data.getId());
		map.put("MenuCode", menucode);
		map.put("UserID", MainPage.loginData.getId());
		map.put("UserToKen", MainPage.userToken);
		QueryDetails(map);
	}
	
	
	//查询详情数据
	public void QueryDetails(final Map<String,Object> map){
			new Thread(){
				@Override
				public void run() {
					 new DataGeterImpl().QueryDetailsData("QueryDetails",map, QueryDetails_Page_Curriculum.this,
							 new GetDataBackcall(){
								@Override
								public void backcall(Object option) {
									Object[] objects = (Object[]) option;
								   //赋值给courseList_Datas
									courseList_Datas  = (List<HomeSub_CourseList_Data>) objects[0];
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											//关闭等待
											loading_querydetail.setVisibility(View.GONE);
											
										   // Each record rebuilds the tabs and the pager and
										   // rewrites the header, so with several records the last
										   // one remains. An empty list only hides the progress
										   // bar, and no tabs appear.
										   for (HomeSub_CourseList_Data courseList_Data :courseList_Datas) {
											    InItTitle();
												InItFragment(courseList_Data);
												setSelector(0);
												
												curriculum_name_text.setText(courseList_Data.getName());
												teacher_name_text.setText(courseList_Data.getTeam_teacher_names());
												school_name_text.setText(courseList_Data.getSchool_name());
												grade_name_text.setText(courseList_Data.getSubject_name());
												class_name_text.setText(courseList_Data.getClass_names());
												imageDownloader.download(courseList_Data.getHead_img(), query_detaile_img, 0);	
												
											}
										}
									};
									messageHandler.sendMessage(message);
								}
								@Override
								public void errorBackcall(final Object option) {
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											// The loading indicator is not hidden on this path, so
											// it stays visible beside the toast.
											Toast.makeText(QueryDetails_Page_Curriculum.this, option.toString(), Toast.LENGTH_SHORT).show();
										}
									};
									messageHandler.sendMessage(message);
								}
							}, menucode);
				}
			}.start();
		}

	/**
	 * 初始化Title
	 */
	@SuppressLint("ResourceAsColor")
	void InItTitle(){
		int width;
		// With three titles each tab gets a third of the display width, for example 1080 / 3 = 360
		// px. More than four titles are capped at a quarter width, so the strip scrolls.
		if (title.length <= 4) {
			width = getWindowManager().getDefaultDisplay().getWidth()/ title.length;
		} else {
			width = getWindowManager().getDefaultDisplay().getWidth() / 4;
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A later record replaces the tabs of an earlier one instead of adding a second set.
		textViews.clear();
		this.linearLayout.removeAllViews();
		for (int i = 0; i < title.length; i++) {
			// The tab's view id is set to i, so v.getId() in the click listener is the tab index.
			TextView textView = InitText(title[i], layoutParams, i);
			textViews.add(textView);
			this.linearLayout.addView(textView);
			this.linearLayout.setVisibility(View.VISIBLE);
			// 标题的点击事件
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(v.getId());
				}
			});
		}
	}
	
	
	
	/**
	 * 初始化fragment
	 */
	void InItFragment( HomeSub_CourseList_Data courseList_Data){
		if (title == null || title.length <= 0) {
			return;
		}
		// A new fragment array and adapter are made on each call, replacing the pager's content
		// for the latest record.
		fragments = new Fragment[title.length];
		for (int i = 0; i < title.length; i++) {
			if (title[i].equals("内容简介")) {
				fragments[i] = QueryDetails_Page_Curriculum_PraiseFragment.newInstance(title[i],courseList_Data.getDescription(),courseList_Data.getId());
			} else if (title[i].equals("章节")) {
				// The chapter fragment is given the code "C0005" rather than this screen's
				// menucode.
				fragments[i] = QueryDetails_Page_Curriculum_SectionFragment.newInstance(title[i], "C0005", courseList_Data.getId());
			}else if (title[i].equals("评论")) {
				fragments[i] = QueryDetails_Page_Curriculum_CommentFragment.newInstance(courseList_Data);
			}
		}
		QueryDetails_Page_Curriculum_Fragment_Adapter home_PagerView_Adapter = new QueryDetails_Page_Curriculum_Fragment_Adapter(fm,fragments);
		viewPager.setAdapter(home_PagerView_Adapter);
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * id must be between 0 and title.length - 1, and InItTitle must have run, because
	 * textViews.get(id) is used directly.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < title.length; i++) {
			if (id == i) {
				// 设置标题栏为选中状态
				textViews.get(id).setBackgroundResource(R.drawable.home_title_line);
				ColorStateList csl = resource.getColorStateList(R.color.green);
				textViews.get(id).setTextColor(csl);
				// Tabs after index 1 scroll the strip to width * i - 90; with 360 px tabs, tab 2
				// scrolls to 630. Tabs 0 and 1 scroll back to the start.
				if (i >1 ) {
					// 设置标题栏跟随viewpager滑动
					horizontalScrollView.smoothScrollTo(textViews.get(i).getWidth() * i - 90, 0);
				}else {
					horizontalScrollView.smoothScrollTo(0, 0);
				}
				// 设置viewpager跟随标题栏切换
				viewPager.setCurrentItem(i);
			} else {
				ColorStateList csl = resource.getColorStateList(R.color.lightgray);
				// An empty BitmapDrawable removes the underline background from unselected tabs.
				textViews.get(i).setBackgroundDrawable(new BitmapDrawable());
				textViews.get(i).setTextColor(csl);
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
		
	}

	@Override
	public void onPageSelected(int id) {
		// A swipe reaches here and updates the tab highlight and scroll the same way a click does.
		setSelector(id);
	}

	/**
	 * 初始化固定大小的TextView
	 */
	private TextView InitText(String title,LinearLayout.LayoutParams layoutParams, int i) {
		// The TextView is inflated inside a wrapper layout and then detached at the removeView
		// call below, since a view that still has a parent cannot be added to linearLayout.
		LinearLayout textLay= ((LinearLayout)LayoutInflater.from(this).inflate(R.layout.home_title_textview, null));
		TextView textView = (TextView) textLay.findViewById(R.id.title_text);
		textView.setText(title);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 10, 0, 20);
		textView.setId(i);
		textLay.removeView(textView);
		textView.setOnClickListener(this);
		return textView;
	}

	/**
	 * Only the back button reaches this handler, because the tab listeners are replaced in
	 * InItTitle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.querydetails_btn_back:
			//返回
			finish();
			break;
		default:
			break;
		}
	}
}
