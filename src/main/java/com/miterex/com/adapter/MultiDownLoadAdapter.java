/*
 * Lists download tasks, shows each task's progress, and lets the user retry, delete or open a
 * finished file. setData stores the list and rebuilds mCacheListMap, which maps each name to its
 * model. Every bind records its holder in mCacheUIMap against the row's name, so updateDownStateUI
 * can go from a name alone to the model to update and each holder to redraw. initProgressBar turns
 * a state and byte counts into the row's text, bar and button. onDestroy nulls both maps, after
 * which updateDownStateUI does nothing.
 */
package com.miterex.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.miterex.com.MusicDetailActivity;
import com.miterex.com.R;
import com.miterex.com.VideoPlayPage;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.DownLoadConstants;
import com.miterex.com.download.DownloadManager;
import com.miterex.com.download.epubReaderActivity;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.DownloadModel;
import com.miterex.com.util.CallOtherOpeanFile;
import com.miterex.com.util.MyLog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiDownLoadAdapter extends BaseAdapter {
	/** 待下载对象的容器 */
	List<DownloadModel> downloads;
	/** 下载集合的对应关系 (read by download threads while the UI thread changes it) */
	private ConcurrentHashMap<String, DownloadModel> mCacheListMap = new ConcurrentHashMap<String, DownloadModel>();
	/** ListView 列表的Item缓存对象 (likewise) */
	private ConcurrentHashMap<Holder, String> mCacheUIMap = new ConcurrentHashMap<Holder, String>();
	private LayoutInflater inflater;
	private Activity act;
	private MultiDownLoadDataDao dao;

	public MultiDownLoadAdapter(Activity context) {
		this.act = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dao = new MultiDownLoadDataDao(context);
	}

	/**
	 * The map is keyed by file name, so when two models share a name only the later one stays. If
	 * onDestroy has already nulled the map, this returns without rebuilding.
	 */
	private void buildCacheListMap() {
		// 清空所有的资源
		if (mCacheListMap != null)
			mCacheListMap.clear();
		else
			return;
		// 重新缓存对应关系
		if (downloads != null) {
			for (DownloadModel info : downloads) {
				mCacheListMap.put(info.getName(), info);
			}
		}
	}

	/**
	 * put replaces any earlier name for this holder, so a rebound, recycled holder stops getting
	 * updates meant for its old row.
	 */
	private void addUIMap(Holder holder, String uid) {
		if (mCacheUIMap != null) {
			mCacheUIMap.put(holder, uid);
		}
	}

	/**
	 * Replaces the list, rebuilds the name index and drops every holder record; holders are
	 * recorded again as rows are rebound after notifyDataSetChanged.
	 */
	public void setData(List<DownloadModel> downloads) {
		this.downloads = downloads;
		buildCacheListMap();
		// 清空视图缓存，全部更新
		if (mCacheUIMap != null)
			mCacheUIMap.clear();

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return downloads == null ? 0 : downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return downloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new view is inflated with a fresh Holder in its tag; a recycled view keeps the
		// holder that bindView reads back from the tag.
		if (convertView == null) {
			convertView = newConvertView();
		}
		bindView(position, convertView);
		return convertView;
	}

	private View newConvertView() {
		View view = inflater.inflate(R.layout.item_down, null, false);
		Holder holder = new Holder(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * Afterwards, buildCacheListMap and updateDownStateUI find null maps and return without work.
	 */
	public void onDestroy() {
		// 做一些清除操作

		if (mCacheUIMap != null) {
			mCacheUIMap.clear();
			mCacheUIMap = null;
		}
		if (mCacheListMap != null) {
			mCacheListMap.clear();
			mCacheListMap = null;
		}
		this.notifyDataSetChanged();

	}

	private void bindView(final int position, View convertView) {
		final Holder holder = (Holder) convertView.getTag();
		final DownloadModel info = downloads.get(position);
		// The holder is recorded before anything is drawn, so download callbacks can find this row
		// by name from now on.
		addUIMap(holder, info.getName());
		holder.tv_name.setText(info.getName());
		// A recycled holder's bar still shows its last row, so it starts again from 0.
		holder.progrs_dowload.setProgress(0);
		// The state is drawn first. Then every state other than STATE_FINISH and STATE_ERROR is
		// handed to DownloadManager again on each bind. An errored row waits for btn_control.
		initProgressBar(info.getState(), info.getFileSize(), info.getTotalSize(), holder, "");
		// 开启新的下载任务
		if (info.getState() != DownLoadConstants.STATE_FINISH && info.getState() != DownLoadConstants.STATE_ERROR) {
			DownloadModel model = downloads.get(position);
			DownloadManager.getInstance().addDownTask(model,act);
		}
		// 按钮控制器
		holder.btn_control.setTag(position);
		holder.btn_control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row index is read back from the tag at tap time, and the tag is reset on
				// each bind, so a recycled holder acts on the row it was last bound to.
				final int onClickPosition = Integer.parseInt(holder.btn_control.getTag().toString());
				DownloadModel model = downloads.get(onClickPosition);
				// Retry hands the same model back to DownloadManager; initProgressBar makes this
				// button visible only in STATE_ERROR.
				DownloadManager.getInstance().addDownTask(model,act);
			}
		});
		// 删除按钮
		holder.btn_delete.setTag(position);
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int onClickPosition = Integer.parseInt(holder.btn_delete.getTag().toString());
				DownloadModel onClickInfo = downloads.get(onClickPosition);
				MyLog.d("url", "delete");
				// Deletion runs in this order: the task in DownloadManager, both map entries, the
				// state stored through dao, then the file on disk, and finally the row in the
				// list.
				DownloadManager.getInstance().removeDownLoadTask(true, onClickInfo.getName(),
						AppConstant.NetworkConstant.savePath + onClickInfo.getName(), onClickInfo.getName());
				mCacheUIMap.remove(holder);
				mCacheListMap.remove(onClickInfo.getName());
				dao.deleteFileState(onClickInfo.getName());
				File file = new File(AppConstant.NetworkConstant.savePath, onClickInfo.getName());
				// The toast appears only when the file existed and was deleted; if the file is
				// missing, the row is still removed.
				if (file.exists() && file.delete()) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(act, "文件已经删除！", Toast.LENGTH_SHORT).show();
						}
					});
				}

				downloads.remove(position);
				// Redrawing rebinds the remaining rows at their new positions, which also resets
				// their button tags.
				notifyDataSetChanged();
			}
		});
		// 整个item的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						// Only a finished download opens; a tap on any other row does nothing.
						if (info.getState() == DownLoadConstants.STATE_FINISH) {
							String fileName = info.getName().toString();
							// The extension is the text after the last dot, so "book.PDF" gives
							// "PDF". A name with no dot gives the whole name back, because
							// lastIndexOf returns -1.
							String pdfname = fileName.substring(fileName.lastIndexOf(".") + 1);
							String videoname = fileName.substring(fileName.lastIndexOf(".") + 1);
							// PDF, EPUB and MP3 match only in all lower case or all upper case,
							// while MP4 matches in any case; any other spelling falls through to
							// CallOtherOpeanFile.
							if (pdfname.equals("PDF")
									|| pdfname.equals("pdf")) {

								// MuPDFActivity receives the path as the intent's data URI, while
								// the other viewers receive it as an extra.
								Uri uri = Uri.parse(AppConstant.NetworkConstant.savePath + fileName);

								Intent muPDFIntent = new Intent(act, MuPDFActivity.class);
								muPDFIntent.setAction(Intent.ACTION_VIEW);
								muPDFIntent.setData(uri);
								act.startActivity(muPDFIntent);
							} else if (videoname.toLowerCase().equals("mp4")) {
								Intent intent = new Intent(act, VideoPlayPage.class);
								intent.putExtra("video_path", AppConstant.NetworkConstant.savePath + fileName);
								intent.putExtra("video_name", fileName);
								act.startActivity(intent);
							} else if (pdfname.equals("epub")
									|| pdfname.equals("EPUB")) {
								Intent intent = new Intent();
								intent.putExtra("fileurl", AppConstant.NetworkConstant.savePath + fileName);
								intent.setClass(act, epubReaderActivity.class);
								act.startActivity(intent);
							} else if (pdfname.equals("MP3")|| 
									pdfname.equals("mp3")) {
								// MusicDetailActivity gets only the file name, without the save
								// path.
								Intent intent = new Intent();
								intent.putExtra("name", fileName);
								intent.setClass(act, MusicDetailActivity.class);
								act.startActivity(intent);
							} else {
								// Files of any other extension are handed to CallOtherOpeanFile
								// with their full path.
								File file = new File(AppConstant.NetworkConstant.savePath + fileName);
								CallOtherOpeanFile call = new CallOtherOpeanFile();
								call.openFile(act, file);
							}

						}

					}
				});
			}
		});
	}

	/**
	 * Views are touched only through runOnUiThread, so this can be called from a download thread.
	 * The key must be in both maps. Only the model's state and fileSize are stored; totalSize goes
	 * to the view alone. Every holder keyed to it is updated: a recycled one left keyed to it does
	 * not hide the row that shows it now.
	 */
	public void updateDownStateUI(final String downLoadKey, final int state, final long upSize, final long totalSize, final String msg) {
		if (mCacheUIMap != null && mCacheUIMap.containsValue(downLoadKey) && mCacheListMap.containsKey(downLoadKey)) {
			// 更新下载信息的map 数据
			final DownloadModel info = mCacheListMap.get(downLoadKey);
			// The model is updated right away on the calling thread, so a later bind of this row
			// draws the new state even if the posted redraw has not run yet.
			info.setState(state);
			info.setFileSize(upSize);
			// 更新UI信息 (the holders are walked on the UI thread too, where getView changes them)
			this.act.runOnUiThread(new Runnable() {
				public void run() {
					// onDestroy can null the map between posting this Runnable and running it, so
					// the map is checked again here.
					if (mCacheUIMap == null) {
						return;
					}
					for (Map.Entry<Holder, String> entry : mCacheUIMap.entrySet()) {
						if (entry.getValue().equals(downLoadKey)) {
							initProgressBar(state, upSize, totalSize, entry.getKey(), msg);
						}
					}
				}
			});
		}

	}

	/**
	 * 判断当前操作的状的视图
	 */
	private void initProgressBar(int state, long downloadSize, long totalSize, Holder holder, String msg) {
		switch (state) {
		case DownLoadConstants.STATE_READY:
		case DownLoadConstants.STATE_DOWNLOADING:
			// Both states show a percentage. For example, 512 of 2048 bytes gives 0.25, shown
			// as "25%". A totalSize of 0 makes percent infinite or NaN, which the int cast turns
			// into Integer.MAX_VALUE or 0.
			float percent = Float.valueOf(downloadSize) / totalSize;
			int progress = (int) (percent * 100);
			String text = progress + "%";
			// bindView resets the bar to 0 just before this, so a fresh bind accepts any value;
			// after that, only increases are drawn.
			int oldProgress = holder.progrs_dowload.getProgress();
			// 下载中隐藏控制按钮
			holder.btn_control.setVisibility(View.GONE);
			holder.progrs_dowload.setVisibility(View.VISIBLE);
			// The text and bar change only when progress is not below the bar's current value.
			if (progress >= oldProgress) {
				// A READY row shows the waiting text but leaves the bar's value where it is.
				if (state == DownLoadConstants.STATE_READY) {
					holder.tv_description.setText("等待下载中");
				} else {
					holder.tv_description.setText("正在下载:" + text);
					holder.progrs_dowload.setProgress(progress);
				}
			}
			break;
		// The error state leaves the bar as it was and only reveals the retry button with its play
		// image.
		case DownLoadConstants.STATE_ERROR:
			holder.tv_description.setText("下载出错");
			holder.btn_control.setVisibility(View.VISIBLE);
			holder.btn_control.setBackgroundResource(R.drawable.item_play);
			break;
		case DownLoadConstants.STATE_FINISH:
			// totalSize in bytes becomes megabytes rounded to two places: 3670016 bytes gives 3.5,
			// shown as "3.5M" after the finished text.
			double realSize = totalSize / 1024.0 / 1024.0;
			double roundSize = Math.round(realSize * 100) / 100.0;
			holder.tv_description.setText("下载完成" + roundSize + "M");
			holder.progrs_dowload.setVisibility(View.INVISIBLE);
			holder.btn_control.setVisibility(View.INVISIBLE);
			break;
		// Any other state leaves the row as it was last drawn.
		default:
			break;
		}

	}

	/** 缓存视图对象的类 */
	public static class Holder {
		public TextView tv_name;
		public TextView tv_description;
		public ProgressBar progrs_dowload;
		public Button btn_control;
		public ImageView btn_delete;

		/**
		 * One Holder is created per inflated view and serves as a key in mCacheUIMap. Since it
		 * does not override equals or hashCode, each row view is matched to its download name by
		 * object identity.
		 */
		public Holder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_description = (TextView) view.findViewById(R.id.tv_description);
			progrs_dowload = (ProgressBar) view.findViewById(R.id.progrs_dowload);
			btn_control = (Button) view.findViewById(R.id.btn_control);
			btn_delete = (ImageView) view.findViewById(R.id.btn_delete);
		}
	}
}
