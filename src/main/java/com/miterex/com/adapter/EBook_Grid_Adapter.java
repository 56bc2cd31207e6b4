/*
 * Binds a list of HomeSub_CourseList_Data items to grid cells and opens a detail screen when a
 * cell's image is tapped. The layout depends on whether menuCode equals "C0007". getView reads the
 * view ids that belong to the layout itemLayoutRes chose, fills in the name and image, and
 * attaches a listener that carries that cell's item. For "C0007" the item's restype picks
 * MusicDetailActivity (2), VideoPlayPage (1) or an error toast; every other menu code opens
 * QueryDetails_Page.
 */
package com.miterex.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.MusicDetailActivity;
import com.miterex.com.QueryDetails_Page;
import com.miterex.com.R;
import com.miterex.com.VideoPlayPage;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.data.HomeSub_CourseList_Data;

import java.util.List;

/**
 * GridView适配
 * 
 */
public class EBook_Grid_Adapter extends NewBaseAdapter {
	private Context context;
	private List<HomeSub_CourseList_Data> courseList_Datas;
	private String menuCode;
	private int size;
	private ImageDownloader imageDownloader;

	public EBook_Grid_Adapter(Context context, List<HomeSub_CourseList_Data> courseList_Datas, String menucode) {
		super(context);
		this.context = context;
		this.courseList_Datas = courseList_Datas;
		this.menuCode = menucode;
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells instead of failing when the grid asks for its size.
		return courseList_Datas == null ? 0 : courseList_Datas.size();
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
		// getView repeats this same test on menuCode to choose its view ids, so both tests must
		// agree or it will look up ids the inflated layout lacks.
		return menuCode.equals("C0007") ? R.layout.item_amusement : R.layout.grid_item_view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final ViewHolder holder) {
		ImageView grid_item_ico = null;
		TextView grid_item_text = null;
		if (menuCode.equals("C0007")) {
			grid_item_ico = (ImageView) holder.obtainView(convertView, R.id.img_amusement);
			grid_item_text = (TextView) holder.obtainView(convertView, R.id.txt_name);
		} else {
			grid_item_ico = (ImageView) holder.obtainView(convertView, R.id.grid_item_ico);
			grid_item_text = (TextView) holder.obtainView(convertView, R.id.grid_item_text);
		}
		// A position past the end of the list hides the icon and attaches no listener.
		if (courseList_Datas.size() > position) {
			HomeSub_CourseList_Data courseList_Data = courseList_Datas.get(position);
			imageDownloader.download(courseList_Data.getHead_img(), grid_item_ico, 0);
			grid_item_text.setText(courseList_Data.getName());
			grid_item_ico.setOnClickListener(new View.OnClickListener() {
				// Each listener keeps its own reference to the item it was bound with, set through
				// InputData, so a tap uses that cell's item rather than reading the list again.
				HomeSub_CourseList_Data courseList_Data;

				// Returns the listener itself, so it can be created and loaded inside the
				// setOnClickListener argument.
				private View.OnClickListener InputData(HomeSub_CourseList_Data courseList_Data) {
					this.courseList_Data = courseList_Data;
					return this;
				}

				@Override
				public void onClick(View v) {
					if (menuCode.equals("C0007")) {
						// restype stays 0 when the list is empty, which sends the tap to the error
						// toast.
						int restype = 0;
						if (courseList_Datas.size() >= 1) {
							restype = courseList_Data.getRestype();
						}
						// For example, restype 2 sends the whole item, isFromGrid=true and the
						// menu code to MusicDetailActivity, while restype 1 sends only the file
						// path and name to VideoPlayPage.
						if (restype == 2) {
							Intent intent = new Intent(context, MusicDetailActivity.class);
							intent.putExtra("isFromGrid", true);
							intent.putExtra("courseList_Data", courseList_Data);
							intent.putExtra("menucode", menuCode);
							context.startActivity(intent);
						} else if (restype == 1) {
							Intent intent = new Intent(context, VideoPlayPage.class);
							intent.putExtra("video_path", courseList_Data.getFile_path());
							intent.putExtra("video_name", courseList_Data.getName());
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Any menu code other than "C0007" ignores restype and passes the item and
						// menu code to QueryDetails_Page.
						Intent intent = new Intent(context, QueryDetails_Page.class);
						intent.putExtra("courseList_Data", courseList_Data);
						intent.putExtra("menucode", menuCode);
						context.startActivity(intent);
					}
				}
			}.InputData(courseList_Data));
		} else {
			grid_item_ico.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
