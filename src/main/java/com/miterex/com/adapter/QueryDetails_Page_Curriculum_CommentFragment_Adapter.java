/*
 * Shows one comment per row with the student's name, input time and content, and loads the
 * student's image into the row's ImageView through a single ImageDownloader owned by the adapter.
 * The image URL is the base address from initIp joined with the student_img path.
 */
package com.miterex.com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miterex.com.R;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.data.CommentlistData;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.SharedPerUtils;

import java.util.List;

public class QueryDetails_Page_Curriculum_CommentFragment_Adapter extends
		NewBaseAdapter {

	private Activity activity;
	private List<CommentlistData> commentlistDatas;
	private ImageDownloader imageDownloader;

	public QueryDetails_Page_Curriculum_CommentFragment_Adapter(
			Activity activity, List<CommentlistData> commentlistDatas) {
		super(activity);
		this.activity = activity;
		this.commentlistDatas = commentlistDatas;
		imageDownloader = new ImageDownloader(activity);
	}

	@Override
	public int getCount() {
		return commentlistDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return commentlistDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.comment_listitem_view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			NewBaseAdapter.ViewHolder holder) {
		ImageView comment_img = (ImageView) holder.obtainView(convertView,
				R.id.comment_img);
		TextView comment_text_name = (TextView) holder.obtainView(convertView,
				R.id.comment_text_name);
		TextView comment_text_time = (TextView) holder.obtainView(convertView,
				R.id.comment_text_time);
		TextView comment_text_context = (TextView) holder.obtainView(
				convertView, R.id.comment_text_context);
		RelativeLayout layout = (RelativeLayout) holder.obtainView(convertView,
				R.id.comment_listitem_layout);
		CommentlistData commentlistData = commentlistDatas.get(position);
		String name = commentlistData.getStudent_name();
		String input_time = commentlistData.getInput_time();
		String content = commentlistData.getContent();
		String student_img = commentlistData.getStudent_img();

		// The tag holds the bare student_img path, while download receives the full URL with the
		// base address in front.
		comment_img.setTag(student_img);

		// initIp reads preferences on every bind, so a change to the stored address applies to
		// rows bound after it.
		imageDownloader.download(initIp() + student_img, comment_img, 0);
		comment_text_name.setText(name);
		comment_text_context.setText(content);
		comment_text_time.setText(input_time);
		return convertView;
	}

	// 获取实例的ip地址
	private String initIp() {
		// Falls back to MiteRexValues.IP when nothing is stored; either way the last character is
		// cut, so a stored "host/" yields "host", and student_img is appended directly after it.
		String ip = SharedPerUtils.getInstanse(activity).getData(MiteRexValues.SharedPerIP);
		String ipsub;
		if (ip == null || ip.equals("")) {
			ipsub = MiteRexValues.IP.substring(0, MiteRexValues.IP.length() - 1);
		} else {
			ipsub = ip.substring(0, ip.length() - 1);
		}
		return ipsub;
	}
}
