/*
 * Binds downloaded-file records to rows: each row shows the record's file name and the size of the
 * matching file under savePath. Its delete button removes the record through the dao, then the
 * file on disk and the list entry, and redraws the list.
 */
package com.miterex.com.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miterex.com.R;
import com.miterex.com.db.downDataDao;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.FileState;

import java.io.File;
import java.util.List;

/**
 * 已下载文件列表: name, size on disk and a delete button that drops the record and the file.
 */
public class FinishAdapter extends BaseAdapter {

	private Context context;
	private List<FileState> fileList;
	private downDataDao dao;

	public FinishAdapter(Context context, List<FileState> fileList, downDataDao dao) {
		this.context = context;
		this.fileList = fileList;
		this.dao = dao;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.finish_item, parent, false);
		}
		final FileState state = fileList.get(position);
		// File.length is 0 for a missing file, so such a row shows zero bytes; the size is read
		// again on every bind.
		final File file = new File(AppConstant.NetworkConstant.savePath, state.getFileName());
		// LocaldownData opens the file by the text of local_filename, so it is the bare file name.
		((TextView) convertView.findViewById(R.id.local_filename)).setText(state.getFileName());
		((TextView) convertView.findViewById(R.id.fileSize)).setText(Formatter.formatFileSize(context, file.length()));
		// Rows are recycled, so the listener is set on each bind and captures this row's state and
		// file rather than a position.
		convertView.findViewById(R.id.local_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dao.deleteFileState(state.getUrl());
				file.delete();
				// fileList is the list the caller passed in, so this removal changes the caller's
				// list too.
				fileList.remove(state);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
