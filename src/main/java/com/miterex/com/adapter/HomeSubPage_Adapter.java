/*
 * Binds HomeSub_CourseList_Data items to rows of a single list layout and opens a detail page when
 * a row is tapped. menucode decides which item fields fill the course text, the teacher text and
 * the image. "C0001" uses name, team teacher names and head_img; "C0002" uses title, teachername
 * and img_path; "C0003" and "C0006" use name, course_name and head_img. Every row shows input_time
 * and gets the same background. A tap on a "C0001" row opens QueryDetails_Page_Curriculum with
 * from set to "curriculum"; any other code opens QueryDetails_Page.
 */
package com.miterex.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miterex.com.QueryDetails_Page;
import com.miterex.com.QueryDetails_Page_Curriculum;
import com.miterex.com.R;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.data.HomeSub_CourseList_Data;

import java.util.List;

/**
 * listView适配
 * 
 */
public class HomeSubPage_Adapter extends NewBaseAdapter {
	private Activity activity;
	private List<HomeSub_CourseList_Data> courseList_Datas;
	private String menucode;
	private ImageDownloader imageDownloader;

	public HomeSubPage_Adapter(Activity activity, List<HomeSub_CourseList_Data> courseList_Datas, String menucode) {
		super(activity);
		this.activity = activity;
		this.courseList_Datas = courseList_Datas;
		this.menucode = menucode;
		imageDownloader = new ImageDownloader(activity);
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly; the constructor stores
		// whatever list it is given.
		return courseList_Datas.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList_Datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.homesub_listitem_view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final ViewHolder holder) {
		ImageView homesub_listitem_img = (ImageView) holder.obtainView(convertView, R.id.homesub_listitem_img);
		final TextView homesub_listitem_course = (TextView) holder.obtainView(convertView, R.id.homesub_listitem_course);
		final TextView homesub_listitem_deadline = (TextView) holder.obtainView(convertView, R.id.homesub_listitem_deadline);
		final TextView homesub_listitem_teacher = (TextView) holder.obtainView(convertView, R.id.homesub_listitem_teacher);
		RelativeLayout homesub_listitem_layout = (RelativeLayout) holder.obtainView(convertView, R.id.homesub_listitem_layout);
		HomeSub_CourseList_Data courseList_Data = courseList_Datas.get(position);
		String name = courseList_Data.getName();
		String input_time = courseList_Data.getInput_time();
		// For a menucode not handled below, this bind sets neither the image nor the course and
		// teacher texts, and head_img stays empty.
		String head_img = "";

		if (menucode.equals("C0001")) {
			String team_teacher_names = courseList_Data.getTeam_teacher_names();
			head_img = courseList_Data.getHead_img();
			homesub_listitem_img.setTag(head_img);
			imageDownloader.download(head_img, homesub_listitem_img, 0);
			homesub_listitem_course.setText(name);
			homesub_listitem_teacher.setText(team_teacher_names);
		} else if (menucode.equals("C0002")) {
			String title = courseList_Data.getTitle();
			String img_path = courseList_Data.getImg_path();
			String teachername = courseList_Data.getTeachername();
			homesub_listitem_course.setText(title);
			homesub_listitem_teacher.setText(teachername);
			homesub_listitem_img.setTag(img_path);
			imageDownloader.download(img_path, homesub_listitem_img, 0);

		} else if (menucode.equals("C0003") || menucode.equals("C0006")) {
			String course_name = courseList_Data.getCourse_name();
			head_img = courseList_Data.getHead_img();
			homesub_listitem_course.setText(name);
			homesub_listitem_teacher.setText(course_name);
			homesub_listitem_img.setTag(head_img);
			imageDownloader.download(head_img, homesub_listitem_img, 0);

		}

		// input_time and the background are set for every menucode, outside the branches above.
		homesub_listitem_deadline.setText(input_time);
		homesub_listitem_layout.setBackgroundResource(R.drawable.big_list_item_bg);

		homesub_listitem_layout.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps the item it was created with, so a tap sends that row's item
			// even if the list is replaced later.
			private HomeSub_CourseList_Data courseList_Data;

			// Returns this so the anonymous listener can be created and loaded in one expression.
			public View.OnClickListener InputData(HomeSub_CourseList_Data courseList_Data) {
				this.courseList_Data = courseList_Data;
				return this;
			}

			@Override
			public void onClick(View v) {
				// menucode is read from the adapter when the row is tapped, and only "C0001" gets
				// the curriculum page and the extra from value.
				if (menucode.equals("C0001")) {
					Intent intent = new Intent(activity, QueryDetails_Page_Curriculum.class);
					intent.putExtra("courseList_Data", courseList_Data);
					intent.putExtra("menucode", menucode);
					intent.putExtra("from", "curriculum");
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, QueryDetails_Page.class);
					intent.putExtra("courseList_Data", courseList_Data);
					intent.putExtra("menucode", menucode);
					activity.startActivity(intent);
				}
			}
		}.InputData(courseList_Data));
		return convertView;
	}
}
