/*
 * Wraps one MediaPlayer and reports to the caller's Handler. playUrl resets the player and
 * prepares it in the background. onPrepared starts playback and launches progressTask, which
 * reposts itself every second and sends a percentage while playing. play and pause act only once
 * prepared. stop removes the task and releases the player. Methods that touch the player hold the
 * Player's lock.
 */
package com.miterex.com.music;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.miterex.com.customers.CircularSeekBar;

/**
 * 音乐播放器：MediaPlayer 的简单封装。状态通过调用者的 handler 发回：
 * 201 进度（obj 为 0~100 的百分比），202 已暂停，203 播放完毕，204 继续播放。
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	public static final int PROGRESS = 201;
	public static final int PAUSED = 202;
	public static final int FINISHED = 203;
	public static final int CONTINUED = 204;

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final Handler handler;
	/** 已准备好才能 start/pause（playUrl 可在子线程调用，故各方法同步） */
	private boolean prepared = false;

	/** 每秒报告一次进度，直到 stop */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			synchronized (Player.this) {
				if (prepared && mediaPlayer.isPlaying()) {
					int duration = mediaPlayer.getDuration();
					// The 100L keeps the multiply in long: position 90,000 of duration 240,000
					// gives 37 (37.5 cut down), and a position above about 21,474,836 would
					// overflow an int once multiplied by 100.
					int percent = duration > 0 ? (int) (100L * mediaPlayer.getCurrentPosition() / duration) : 0;
					handler.obtainMessage(PROGRESS, percent).sendToTarget();
				}
			}
			// Reposted whether or not playing, so reports resume after a pause; the chain ends
			// only through removeCallbacks in stop or onPrepared.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 需在主线程创建，MediaPlayer 的回调在这里的 Looper 上执行。
	 * seekBar 由 handler 在收到 201 时更新，这里不直接操作。
	 */
	public Player(CircularSeekBar seekBar, Handler handler) {
		this.handler = handler;
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/** 播放网络地址或本地路径，准备好后自动开始 */
	public synchronized void playUrl(String url) {
		// Cleared first, so play and pause do nothing until the new source is prepared.
		prepared = false;
		try {
			// After stop has released the player, these calls throw IllegalStateException, which
			// the catch below only logs.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("Player", "playUrl " + url, e);
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		// Removing before posting keeps a repeated prepare from running two progress chains.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only sends the message; prepared stays true, so play can start the track again.
		handler.sendEmptyMessage(FINISHED);
	}

	/** 继续播放 */
	public synchronized void play() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			handler.sendEmptyMessage(CONTINUED);
		}
	}

	public synchronized void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			handler.sendEmptyMessage(PAUSED);
		}
	}

	/** 停止并释放，之后不能再用 */
	public synchronized void stop() {
		prepared = false;
		handler.removeCallbacks(progressTask);
		mediaPlayer.release();
	}
}
