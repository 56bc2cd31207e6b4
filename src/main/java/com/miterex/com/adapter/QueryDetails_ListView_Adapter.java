/*
 * Shows courseware entries, one per row with the entry name, course name and school name, using
 * NewBaseAdapter's itemLayoutRes layout and holder.obtainView lookups. Tapping a row starts
 * VideoPlayPage with the entry's file path and course name as the video_path and video_name
 * extras. A path containing "http" is passed through as is; any other path is prefixed with a base
 * address read from SharedPerUtils or, failing that, MiteRexValues.IP.
 */
package com.miterex.com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.R;
import com.miterex.com.VideoPlayPage;
import com.miterex.com.data.QueryDetails_CoursewareList_Data;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.MyLog;
import com.miterex.com.util.SharedPerUtils;

import java.util.List;

public class QueryDetails_ListView_Adapter extends NewBaseAdapter {
	private Activity activity;
	private List<QueryDetails_CoursewareList_Data> coursewareList_Datas;
	/**
	 * Base address for the last relative path clicked; it is rewritten on every such click and
	 * read only within that click.
	 */
	private String urlip;

	public QueryDetails_ListView_Adapter(Activity activity,
			List<QueryDetails_CoursewareList_Data> coursewareList_Datas) {
		super(activity);
		this.activity = activity;
		this.coursewareList_Datas = coursewareList_Datas;
	}

	@Override
	public int getCount() {
		return coursewareList_Datas.size();
	}

	@Override
	public Object getItem(int position) {
		return coursewareList_Datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.querydetails_courselistitem_view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			NewBaseAdapter.ViewHolder holder) {
		TextView couresitem_course = (TextView) holder.obtainView(convertView,
				R.id.couresitem_course);
		TextView couresitem_course_name = (TextView) holder.obtainView(
				convertView, R.id.couresitem_course_name);
		TextView couresitem_school = (TextView) holder.obtainView(convertView,
				R.id.couresitem_school);
		RelativeLayout querydetails_listitem_layout = (RelativeLayout) holder
				.obtainView(convertView, R.id.querydetails_listitem_layout);
		QueryDetails_CoursewareList_Data coursewareList_Data = coursewareList_Datas
				.get(position);
		String name = coursewareList_Data.getName();
		String course_name = coursewareList_Data.getCourse_name();
		String school_name = coursewareList_Data.getSchool_name();
		couresitem_course.setText(name);
		couresitem_course_name.setText(course_name);
		couresitem_school.setText(school_name);

		querydetails_listitem_layout
				.setBackgroundResource(R.drawable.list_item_bg);
		// The anonymous listener takes the row's entry through InputData and returns itself, so
		// each click uses the entry bound at this call rather than looking the position up later.
		querydetails_listitem_layout
				.setOnClickListener(new View.OnClickListener() {
					private QueryDetails_CoursewareList_Data coursewareList_Data;

					public View.OnClickListener InputData(
							QueryDetails_CoursewareList_Data coursewareList_Data) {
						this.coursewareList_Data = coursewareList_Data;
						return this;
					}

					@Override
					public void onClick(View v) {
						String url = coursewareList_Data.getFile_path();
						// A null or empty path shows a toast and opens nothing.
						if (url == null || url.equals("")) {
							Toast.makeText(activity, "未能成功获取有效数据，请重试...",
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// The test is a substring match, so a relative path such as
							// "/files/http_intro.mp4" also takes this branch and is passed through
							// without a base address.
							if (url.contains("http")) {
								String course_name = coursewareList_Data
										.getCourse_name();

								Intent intent = new Intent(activity,
										VideoPlayPage.class);
								intent.putExtra("video_path", url);
								intent.putExtra("video_name", course_name);
								activity.startActivity(intent);
							} else {

								// The stored "ip" is used if present, otherwise MiteRexValues.IP;
								// its last character is dropped. For example, "host/" plus
								// "/a.mp4" gives "host/a.mp4".
								String ip = SharedPerUtils.getInstanse(activity)
										.getData(MiteRexValues.SharedPerIP);
								// An empty stored value counts as absent, as null does; a
								// one-character stored value becomes an empty base.
								if (ip == null || ip.equals("")) {
									urlip = MiteRexValues.IP.substring(
											0, MiteRexValues.IP.length() - 1);
								} else {
									urlip = ip.substring(0,
											ip.length() - 1);
								}

								String course_name = coursewareList_Data
										.getCourse_name();
								Intent intent = new Intent(activity,
										VideoPlayPage.class);
								// The full URL is logged under the tag video_url before the page
								// starts.
								MyLog.d("video_url", urlip + url);

								intent.putExtra("video_path", urlip + url);
								intent.putExtra("video_name", course_name);
								activity.startActivity(intent);
							}
						}
					}
				}.InputData(coursewareList_Data));
		return convertView;
	}

}
