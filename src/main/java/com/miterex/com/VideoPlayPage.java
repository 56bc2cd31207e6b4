/*
 * Plays one video full screen in landscape, taking its location from a VIEW intent's data or from
 * the "video_path" and "video_name" extras, and floats two popup panels over it: a bottom bar with
 * the seek bar, time labels and play, back and forward buttons, and a top bar with the title and
 * two scale buttons. When the player reports it is prepared, playback starts, the duration sets
 * the seek bar's range, a handler loop refreshes progress every 500 ms and a delayed message hides
 * the panels. Taps, double taps, long presses and clicks share the isPaused, isFullScreen and
 * isControllerShow flags. onPause and onResume save and restore the position through playedTime.
 */
package com.miterex.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miterex.com.player.view.VideoView;
import com.miterex.com.util.MyLog;

@SuppressLint("DefaultLocale")
public class VideoPlayPage extends Activity implements View.OnClickListener {
	/**
	 * Set when a URI is given to the player; while true, the progress loop draws the buffered
	 * share as the seek bar's secondary progress.
	 */
	private boolean isOnline = false;

	/**
	 * Milliseconds, written by onPause, by user seeks and by the jump buttons; onResume seeks back
	 * to it.
	 */
	private int playedTime;// 播放到的时长
	private static final int PROGRESS_CHANGED = 0;// 进度条
	private static final int HIDE_CONTROLER = 1;// 延迟隐藏控制台
	/**
	 * Milliseconds the panels stay up; used both by hideControllerDelay and by the end of a
	 * seek-bar drag.
	 */
	private static final int TIME = 6868;// 延迟时间
	private static final int SCREEN_FULL = 0; // 全屏
	private static final int SCREEN_DEFAULT = 1; // 默认比例

	private VideoView vv = null; // 视频播放控件
	private SeekBar seekBar = null; // 进度条
	private TextView durationTextView = null; // 视频总时间
	private TextView playedTextView = null; // 播放的时间
	// 手势
	private GestureDetector mGestureDetector = null;
	private ImageButton btn_houtui = null; // 后退
	private ImageButton btn_play = null; // 播放
	private ImageButton btn_qianjin = null; // 前进
	private ImageButton play_dx_btn = null;//大小按钮
	private ImageButton play_xd_btn = null;
	private TextView video_name = null; // 视频主题名字
	private View controlView = null;
	private PopupWindow controler = null; // 下方
	private View conttopView = null;
	private PopupWindow controlert = null; // 上方主题，名字
	/**
	 * Refreshed by getScreenSize on create and on each configuration change; each panel is drawn a
	 * quarter of the screen height tall.
	 */
	private static int screenWidth = 0, screenHeight = 0, controlHeight = 0; // 屏幕宽,高,控件的高度

	private Uri uri = null; // 视频链接
	/**
	 * Starts true so the prepared callback shows the panels on first load.
	 */
	private boolean isControllerShow = true; // 是否显示控制台
	private boolean isPaused = false; // 视频是否暂停
	private boolean isFullScreen = false; // 是否全屏
	private String url; // 视频路径
	private String name; // 视频主题名字
	private boolean isChangedVideo = false;// 是否有选择其他视频播放
	private ProgressBar pb;
	private TextView tv;

	@Override
 public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
		// requestWindowFeature must run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		setContentView(R.layout.videoview);

		Intent intent = this.getIntent();
		// 由第三方应用打开时传递过来的action
		String action = intent.getAction();
		// For a VIEW intent the title is cut from the path by getFileName, which gives null when
		// there is no slash or no extension.
		if (Intent.ACTION_VIEW.equals(action)) {
			// getDataString得到的是视频路径
			url = intent.getDataString();
			name = getFileName(url);
			MyLog.d("视频路径 = " + url);
		} else {
			url = intent.getStringExtra("video_path");
			name = intent.getStringExtra("video_name");
		}
		// ViewInit reads url and name, so both must be set first.
		ViewInit();// 初始化控件
		getScreenSize();// 屏幕宽,高
	}

	/**
	 * 初始化各控件
	 */
	private void ViewInit() {
		vv = (VideoView) findViewById(R.id.videoview);
		pb = (ProgressBar) findViewById(R.id.pb);
		tv = (TextView) findViewById(R.id.tv);
		// The panels are inflated without a parent and wrapped in PopupWindows; their size is set
		// only when showController runs.
		controlView = getLayoutInflater().inflate(R.layout.controlerb, null);
		conttopView = getLayoutInflater().inflate(R.layout.controlert, null);
		controler = new PopupWindow(controlView); // 下方
		controlert = new PopupWindow(conttopView); // 上方
		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);
		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		btn_houtui = (ImageButton) controlView.findViewById(R.id.btn_houtui);
		btn_play = (ImageButton) controlView.findViewById(R.id.btn_play);
		btn_qianjin = (ImageButton) controlView.findViewById(R.id.btn_qianjin);
		play_dx_btn=(ImageButton) conttopView.findViewById(R.id.play_dx_btn);
		play_xd_btn=(ImageButton) conttopView.findViewById(R.id.play_xd_btn);
		video_name = (TextView) conttopView.findViewById(R.id.video_name);
		btn_qianjin.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_houtui.setOnClickListener(this);
		video_name.setOnClickListener(this);
		play_dx_btn.setOnClickListener(this);
		play_xd_btn.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// Fed by onTouchEvent, which passes each touch here first.
		mGestureDetector = new GestureDetector(simpleOnGestureListener);

		MyLog.d("VideoPlayPage,  url =" + url);
		video_name.setText(name);
		uri = Uri.parse(url);
		// With a URI, any earlier playback is stopped before the new one is set, and the button
		// shows the pause icon in advance of autoplay.
		if (uri != null) {
			vv.stopPlayback(); // 停止播放
			vv.setVideoURI(uri);// 传递视频链接
			isOnline = true;
			btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
		} else {
			btn_play.setImageResource(R.drawable.player_mediacontroller_play);
		}

		// 以下为错误监听
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Shows a dialog that cannot be cancelled; its only button stops playback and closes
			// the page.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				new AlertDialog.Builder(VideoPlayPage.this).setTitle("对不起")
						.setMessage("您的手机不支持该视频格式，播放已停止。")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								vv.stopPlayback();
								VideoPlayPage.this.finish();
							}
						}).setCancelable(false).show();
				return false;
			}
		});

		// Re-applies the default fit whenever the view reports a size change.
		vv.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {
			public void doMyThings() {
				setVideoScale(SCREEN_DEFAULT);
			}
		});

		// 设置监听到准备播放
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				setVideoScale(SCREEN_DEFAULT); // 设置视频比例
				isFullScreen = false; // 不是全屏，等操作后再变为全屏
				if (isControllerShow) {
					showController(); // 显示控制台
				}
				// The duration becomes the seek bar's maximum, so progress values are
				// milliseconds, the same unit getCurrentPosition and seekTo use.
				int duration = vv.getDuration();
				Log.d("onCompletion", "" + duration);
				seekBar.setMax(duration);
				durationTextView.setText(Lon2Str(duration));
				vv.start(); // 开始播放

				// Shows the panels again once the queue goes idle and the video view is on screen;
				// returning false removes this handler after one run.
				Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {// 该接口会在消息队列空时调用，等窗口附加后再显示控制台
					@Override
					public boolean queueIdle() {
						if (controler != null && controlert != null && vv.isShown()) {
							showController();
						}
						return false;
					}
				});

				btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
				hideControllerDelay();// 延迟隐藏控制台
				// Starts the progress loop, which reschedules itself until onDestroy removes it.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				
				pb.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			}
		});

		// 监听到视频播放完毕
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Reaching the end stops the player and closes the page.
				vv.stopPlayback();
				VideoPlayPage.this.finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with RESULT_OK is handled here: playback stops and the "CHOOSE" extra is
		// logged, -1 when it is absent.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			vv.stopPlayback();
			int result = data.getIntExtra("CHOOSE", -1);
			Log.d("RESULT", "" + result);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 先交给手势识别处理
		boolean result = mGestureDetector.onTouchEvent(event);
		// Falls back to the Activity's handling when the gesture detector does not consume the
		// touch.
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * 配置改变
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getScreenSize();
		// Visible panels are cancelled, dismissed and shown again so they pick up the new width
		// and quarter height, then the hide timer restarts.
		if (isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();// 延迟隐藏控制台
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// The position is read before pausing so onResume can seek back to it.
		playedTime = vv.getCurrentPosition();
		vv.pause();
		btn_play.setImageResource(R.drawable.player_mediacontroller_play);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// isChangedVideo skips the position restore once and is cleared as it is used. A video
		// the user paused stays paused.
		if (!isChangedVideo) {
			vv.seekTo(playedTime);
			if (!isPaused)
				vv.start();
		} else
			isChangedVideo = false;
		// The pause icon and a fresh hide timer apply only when the player is actually running.
		if (vv.isPlaying()) {
			btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
			cancelDelayHide();
			hideControllerDelay();// 延迟隐藏控制台
		}

		Log.d("REQUEST", "NEW AD !");
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing both message types keeps the progress loop and a pending hide from touching
		// views after destroy.
		myHandler.removeMessages(PROGRESS_CHANGED); // 消息
		myHandler.removeMessages(HIDE_CONTROLER);

		// Both panels are shown and hidden together, so checking the bottom one stands for both.
		if (controler != null && controler.isShowing()) {
			controler.dismiss();
			controlert.dismiss();
		}
		super.onDestroy();
	}

	/*
	 * 动态获得屏幕的宽和高
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay(); // 手机屏幕的宽和高
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// For example, a screen 720 pixels high gives panels 180 pixels high.
		controlHeight = screenHeight / 4;
	}

	/**
	 * 延迟隐藏控制台
	 */
	private void hideControllerDelay() {
		// Does not cancel an earlier pending hide; callers that need one timer call
		// cancelDelayHide first.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * 隐藏控制台
	 */
	private void hideController() {
		if (controler.isShowing()) {
			controler.dismiss();
		}
		if (controlert.isShowing()) {
			controlert.dismiss();
		}
		isControllerShow = false;
	}

	/**
	 * 显示控制台
	 */
	private void showController() {
		controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
		controlert.showAtLocation(vv, Gravity.TOP, 0, 0);
		// update after showAtLocation gives each panel the full screen width and a quarter of the
		// screen height.
		controler.update(0, 0, screenWidth, controlHeight);
		controlert.update(0, 0, screenWidth, controlHeight);
		isControllerShow = true;
	}

	/**
	 * 取消延时隐藏控制台
	 */
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if (isOnline) {
					int bufferPercent = vv.getBufferPercentage();
					// Example: a maximum of 200000 ms at 40% buffered gives 80000; the product
					// stays within int for durations up to about 21474836 ms.
					seekBar.setSecondaryProgress(seekBar.getMax() * bufferPercent / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}
				int played = vv.getCurrentPosition();
				MyLog.d("myHandler played的进度 =" + played);
				MyLog.d("myHandler playedTime的进度 =" + playedTime);
				seekBar.setProgress(played);
				playedTextView.setText(Lon2Str(played));
				// Reschedules itself, so progress updates every 500 ms for the page's whole life.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			}
			super.handleMessage(msg);
		}
	};

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
			// Only user drags seek; the loop's own setProgress calls arrive with fromUser false,
			// so they cause no seek.
			if (fromUser) {
				vv.seekTo(progress);
				playedTime = vv.getCurrentPosition();
				// Snaps the bar to the position the player reports after seeking.
				seekbar.setProgress(playedTime);
				MyLog.d("改变的进度 =" + seekbar.getProgress());
				MyLog.d("Changed playedTime的进度 =" + playedTime);
			}
		}

		public void onStartTrackingTouch(SeekBar seekbar) {
			MyLog.d("开始的进度 =" + seekbar.getProgress());
			// Dragging suspends auto-hide; releasing the bar starts a fresh timer.
			myHandler.removeMessages(HIDE_CONTROLER);
			// 开始移动进度条
		}

		public void onStopTrackingTouch(SeekBar seekbar) {
			MyLog.d("结束的进度 =" + seekbar.getProgress());
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			// 停止移动进度条
		}
	};

	/**
	 * 手势监听
	 */
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDoubleTap(MotionEvent e) {
			// Toggles between stretching to the whole screen and the aspect fit, swaps which scale
			// button shows, and re-shows visible panels.
			if (isFullScreen) {
				play_dx_btn.setVisibility(View.VISIBLE);
				play_xd_btn.setVisibility(View.GONE);
				setVideoScale(SCREEN_DEFAULT);
			} else {
				play_dx_btn.setVisibility(View.GONE);
				play_xd_btn.setVisibility(View.VISIBLE);
				setVideoScale(SCREEN_FULL);
			}
			btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
			isFullScreen = !isFullScreen;
			if (isControllerShow)
				showController();
			return true;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles the panels; showing them also starts the hide timer.
			if (!isControllerShow) {
				showController();
				hideControllerDelay();
			} else {
				cancelDelayHide();
				hideController();
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
			// Works like the play button; pausing also shows the panels and leaves them up with no
			// hide timer.
			if (isPaused) {
				vv.start();
				btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
				cancelDelayHide();
				hideControllerDelay();
			} else {
				vv.pause();
				btn_play.setImageResource(R.drawable.player_mediacontroller_play);
				cancelDelayHide();
				showController();
			}
			isPaused = !isPaused;

		}
	};

	/**
	 * 
	 * 设置视频的显示大小比例
	 * 
	 * @param flag
	 */
	private void setVideoScale(int flag) {

		switch (flag) {
		case SCREEN_FULL:
			vv.setVideoScale(screenWidth, screenHeight);
			break;
		case SCREEN_DEFAULT:

			int videoHeight = vv.getVideoHeight();
			int videoWidth = vv.getVideoWidth();
			int mWidth = screenWidth;
			// 25 pixels are taken off the height before fitting.
			int mHeight = screenHeight - 25;
			if (videoWidth > 0 && videoHeight > 0) {
				// Aspect ratios are compared by cross-multiplying. Example: a 1280x695 area and a
				// 640x360 video give 444800 < 460800, so the width shrinks to 695*640/360 = 1235.
				// A 0 video size leaves the whole area.
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			vv.setVideoScale(mWidth, mHeight);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			cancelDelayHide();
			if (isPaused) {
				vv.start();
				btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
				hideControllerDelay();
			} else {
				vv.pause();
				btn_play.setImageResource(R.drawable.player_mediacontroller_play);
			}
			isPaused = !isPaused;
			break;
		// Jumps 20000 ms back or 10000 ms forward from the player's current position.
		case R.id.btn_houtui:
			playedTime = vv.getCurrentPosition();
			vv.seekTo(playedTime - 20000);
			break;
		case R.id.btn_qianjin:
			playedTime = vv.getCurrentPosition();
			vv.seekTo(playedTime + 10000);
			break;
		// Tapping the title closes the page.
		case R.id.video_name:
			finish();
			break;
		case R.id.play_dx_btn:
			play_dx_btn.setVisibility(View.GONE);
			play_xd_btn.setVisibility(View.VISIBLE);
			setVideoScale(SCREEN_FULL);
			isFullScreen = true;
			btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
			break;
			
		case R.id.play_xd_btn:
			play_dx_btn.setVisibility(View.VISIBLE);
			play_xd_btn.setVisibility(View.GONE);
			btn_play.setImageResource(R.drawable.player_mediacontroller_pause);
			setVideoScale(SCREEN_DEFAULT);
			isFullScreen = false;
			break;
		default:
			break;
		}
	}

	/**
	 * 从路径中截取视频名称
	 * 
	 * @param pathandname
	 *            视频全路径
	 * @return 视频名称
	 */
	public String getFileName(String pathandname) {
		// For example, "/movies/clip.mp4" gives "clip". Returns null when there is no slash or no
		// dot after the last slash.
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		// The end > start test also rejects a dot that sits only in a folder name: "/a.b/clip" has
		// start 4 and end 2, so it gives null.
		if (start != -1 && end > start) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	/**
	 * 把毫秒转为String(小时，分钟，秒)
	 * 
	 * @param lo 毫秒数
	 * @return 格式为 时:分:秒 的字符串
	 */
	@SuppressLint("DefaultLocale")
	private String Lon2Str(int lo) {
		// Example: 3725000 ms gives t 3725, hour 1, minute 2, second 5, so "01:02:05".
		// Milliseconds are truncated and hours do not wrap.
		int t = lo / 1000;

		int hour = t / 60 / 60;
		int minute = t / 60 % 60;
		int second = t % 60;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

}
