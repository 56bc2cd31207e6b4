/*
 * Binds music entries to rows showing the name, school name, a play-state icon and a download
 * button. currentPosition and isPaused mark the one current row; row clicks update them and report
 * to the supplied Handler with a message whose obj is the clicked position. The download button
 * records a download in MultiDownLoadDataDao and queues it with DownloadManager, keyed by the
 * entry name plus ".mp3".
 */
package com.miterex.com.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.R;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.DownLoadConstants;
import com.miterex.com.download.DownloadManager;
import com.miterex.com.model.DownloadModel;
import com.miterex.com.model.MusicModel;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private List<MusicModel.MusicInfo> infos;

	private Activity act;
	private Handler handler;
	/**
	 * -1 matches no position, so until a row is clicked or setCurrentPosition is called no row is
	 * highlighted.
	 */
	private int currentPosition =-1;
	private boolean isPaused =false;
	private MultiDownLoadDataDao dao;
	public MusicListAdapter(Activity act, Handler handler) {
		this.act = act;
		this.handler = handler;
		dao = new MultiDownLoadDataDao(act);
	}

	public void setData(List<MusicModel.MusicInfo> infos) {
		this.infos = infos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Neither setter refreshes the list; the caller must call notifyDataSetChanged for the icons
	 * and colours to follow.
	 */
	public void setIsPaused(boolean ispause){
		isPaused = ispause;
	}

	public void setCurrentPosition(int position){
		currentPosition = position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = act.getLayoutInflater().inflate(
					R.layout.item_musicdetail, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_singer = (TextView) convertView.findViewById(R.id.txt_singer);
			holder.btn_play = (ImageView) convertView
					.findViewById(R.id.btn_play);
			holder.btn_download = (ImageView) convertView
					.findViewById(R.id.btn_download);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind, so a recycled row acts on the entry now at its
		// position.
		final MusicModel.MusicInfo info = infos.get(position);
		holder.txt_name.setText(info.getName());
		holder.txt_singer.setText(info.getSchool_name());

		holder.btn_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url =info.getFile_path();

				// A null result means no record exists under this file name, so entries sharing a
				// name share one record and the second is reported as already queued.
				if(dao.isHasFile(info.getName()+".mp3")==null){

					DownloadModel model = new DownloadModel(info.getName()+".mp3",url, 0L, 0L, DownLoadConstants.STATE_NONE);
					dao.insertFileState(model, act);
					DownloadManager.getInstance().addDownTask(model, act);

					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(act, "已加入下载列表", Toast.LENGTH_SHORT).show();
						}
					});

				}else{
					dao.isHasFile(info.getName()+".mp3");

					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(act, "该歌曲已经在下载列表中", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		});

		// Only the current row is green, with the pause icon while playing and the play icon while
		// paused; other rows get #666666 text and the play icon.
		if(currentPosition==position){  //为点击的哪个列表项
			holder.txt_name.setTextColor(act.getResources().getColor(R.color.green));
			if(isPaused){ //处于暂停状态
				holder.btn_play.setImageResource(R.drawable.item_play);
			}else{
				holder.btn_play.setImageResource(R.drawable.item_pause);
			}
		}else{
			holder.txt_name.setTextColor(Color.parseColor("#666666"));
			holder.btn_play.setImageResource(R.drawable.item_play);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the current row toggles isPaused and sends 22 when it was paused or 21
				// when it was playing; clicking any other row sends 20, makes it current and
				// clears isPaused.
				if(currentPosition==position){
                     if(isPaused){    //处于暂停，播放条目
						Message msg= handler.obtainMessage();
						msg.what=22;
						msg.obj= position;
						handler.sendMessage(msg);
						isPaused=false;
						notifyDataSetChanged();
					}else{   //播放中，暂停条目
						Message msg= handler.obtainMessage();
						msg.what=21;
						msg.obj= position;
						handler.sendMessage(msg);
						isPaused=true;
						notifyDataSetChanged();
					}
				} else{  //点击另一条item，条目颜色变化
					Message msg= handler.obtainMessage();
					msg.what=20;
					msg.obj= position;
					// This branch does not call notifyDataSetChanged, so the new highlight appears
					// only on the next refresh of the list.
					currentPosition= position;
					handler.sendMessage(msg);
					isPaused=false;
				}


			}
		});
		return convertView;

	}

	class ViewHolder {
		TextView txt_name;
		TextView txt_singer;
		ImageView btn_play;
		ImageView btn_download;

	}

}
