/*
 * Plays a video URI on this SurfaceView through one MediaPlayer that the view owns. setVideoURI
 * releases any earlier player and builds a new one whose listeners record the prepared state, the
 * video size and the buffer percentage, then forward to whatever listeners the caller set. It then
 * starts an asynchronous prepare. The surface callbacks attach or detach the display whenever the
 * surface comes or goes, so the player may be built before or after the surface exists. Every
 * playback query checks the prepared flag first, and stopPlayback, also run on detach, releases
 * the player and clears that flag.
 */
package com.miterex.com.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 视频播放控件：SurfaceView + MediaPlayer。
 * 设置地址后即开始准备，Surface 创建后再挂上画面；准备好之前的 seekTo 记下来，准备好后执行。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	/** 视频尺寸变化时回调 */
	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	/**
	 * Null until setVideoURI and again after stopPlayback; prepared is only true while this holds
	 * the player that reported onPrepared.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Null before surfaceCreated and after surfaceDestroyed; setVideoURI passes it straight to
	 * setDisplay, so a surface that already exists is used at once.
	 */
	private SurfaceHolder surfaceHolder;
	private boolean prepared = false;
	/**
	 * Milliseconds stored by seekTo before preparation and applied in onPrepared; 0 means no seek
	 * is pending.
	 */
	private int seekWhenPrepared = 0;
	/**
	 * Last percentage from onBufferingUpdate; it is only read through getBufferPercentage, which
	 * hides it until prepared.
	 */
	private int bufferPercent = 0;
	/**
	 * Set in onPrepared and onVideoSizeChanged; both stay 0 until the player reports a size.
	 */
	private int videoWidth = 0, videoHeight = 0;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MySizeChangeLinstener mySizeChangeLinstener;

	/**
	 * Registering the view as its own holder callback is what makes surfaceCreated and
	 * surfaceDestroyed hand the surface to the player.
	 */
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoURI(Uri uri) {
		// Releasing first stops the old player's callbacks and sets prepared to false until the
		// new player is ready.
		stopPlayback();
		// Drops a seek left over from the previous video; a seekTo made after this call still
		// waits for the new player.
		seekWhenPrepared = 0;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// prepared is set before the pending seek and the caller's listener run, so that
				// listener can already call start or getDuration.
				prepared = true;
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				if (seekWhenPrepared != 0) {
					mp.seekTo(seekWhenPrepared);
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				// The fields are updated before this call, so the listener can read getVideoWidth
				// and getVideoHeight, for example to pass them to setVideoScale.
				if (mySizeChangeLinstener != null) {
					mySizeChangeLinstener.doMyThings();
				}
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercent = percent;
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// 错误总在这里处理完（同系统 VideoView），否则 MediaPlayer 还会回调播放完毕
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (onErrorListener != null) {
					onErrorListener.onError(mp, what, extra);
				}
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(getContext(), uri);
			// surfaceHolder may still be null here; surfaceCreated attaches the surface later.
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once; the player only counts as ready once onPrepared sets prepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// 地址无法打开，按播放错误处理；稍后回调，调用者此时可能还没设置监听
			final MediaPlayer mp = mediaPlayer;
			// mp keeps the player that failed, even if the field is replaced or cleared before the
			// posted error runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (onErrorListener != null) {
						onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			});
		}
	}

	/** 停止并释放播放器 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Cleared even when there is no player, so the guarded methods never touch a null
		// mediaPlayer.
		prepared = false;
	}

	public void start() {
		// A start before preparation is dropped, not queued; callers start from their
		// OnPreparedListener.
		if (prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	/** 毫秒；未准备好时记下，准备好后再跳 */
	public void seekTo(int msec) {
		// A negative position is clamped, e.g. -500 becomes 0.
		msec = Math.max(0, msec);
		if (prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			// Only the latest pending seek is kept; an earlier one is overwritten.
			seekWhenPrepared = msec;
		}
	}

	/** 总时长（毫秒），未准备好时为 -1 */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** 网络视频已缓冲的百分比 */
	public int getBufferPercentage() {
		return prepared ? bufferPercent : 0;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/** 设置控件显示的宽高（像素） */
	public void setVideoScale(int width, int height) {
		// The view must already have layout params, as it does once it is inflated into a parent.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mySizeChangeLinstener = l;
	}

	/** 离开窗口（页面销毁）时释放播放器，同系统 VideoView */
	@Override
	protected void onDetachedFromWindow() {
		// Releases the player before the view leaves the window, so it does not outlive the page.
		stopPlayback();
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			// Attaches a surface that arrived after setVideoURI had already built the player.
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			// Detaches the destroyed surface from the player; the next surfaceCreated attaches the
			// new one.
			mediaPlayer.setDisplay(null);
		}
	}
}
