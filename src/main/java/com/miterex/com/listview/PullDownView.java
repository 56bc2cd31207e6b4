/*
 * A pull-to-refresh list. A header sits above a ListView, hidden by a negative top margin, and a
 * "more" footer sits at the end of the list. onInterceptTouchEvent takes over a downward drag once
 * the list is at its top, and onTouchEvent then shifts the whole view by half the finger distance.
 * Letting go past the header height sets mRefreshing and calls onRefresh. The footer calls onMore
 * through fetchMore, on a click or on a scroll near the end, and mLoadingMore blocks repeats. The
 * completion calls post their work to the main thread, which also owns all the flags.
 */
package com.miterex.com.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.com.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新 + 底部“更多”的列表。头部在列表上方（负边距藏起），列表到顶后下拉整体滚动露出头部，
 * 拉过头部高度松手即刷新（onRefresh）；底部是列表的 footer，点击或自动加载时调用 onMore。
 * RefreshComplete / notifyDidMore 可在任意线程调用。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ListView mListView;
	private View mHeader, mHeaderArrow, mHeaderProgress, mFooter, mFooterProgress;
	private TextView mHeaderTips, mHeaderUpdated, mFooterText;
	private int mHeaderHeight, mTouchSlop;
	private float mDownY;
	private boolean mEnablePull = true, mPulling, mRefreshing, mLoadingMore, mAutoFetchMore;
	private int mAutoIndex;
	private OnPullDownListener mListener;
	/**
	 * Bound to the main looper, so RefreshComplete and notifyDidMore may be called from worker
	 * threads and still change views on the UI thread.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pull_down_head, this, false);
		mHeaderArrow = mHeader.findViewById(R.id.head_arrowImageView);
		mHeaderProgress = mHeader.findViewById(R.id.head_progressBar);
		mHeaderTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mHeaderUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		// Measured once, with at most the screen width and unlimited height; mHeaderHeight stays
		// at this value, and it drives both the hidden margin and the release threshold.
		mHeader.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The top margin equals the header's height, so the header sits just above the view's top
		// edge until content is scrolled down.
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, lp);
		setHeaderState(false);

		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mListView.setOnScrollListener(this);

		// footer 放在容器里，隐藏时不留空行
		FrameLayout footerBox = new FrameLayout(context);
		mFooter = inflater.inflate(R.layout.pulldown_footer, footerBox, false);
		mFooterText = (TextView) mFooter.findViewById(R.id.pulldown_footer_text);
		mFooterProgress = mFooter.findViewById(R.id.pulldown_footer_loading);
		footerBox.addView(mFooter);
		// Added as non-selectable, so list item clicks and selection skip it; clicks reach the
		// inner view through its own listener.
		mListView.addFooterView(footerBox, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// Hidden from the start; callers show it with setShowFooter or setFragmentShowFooter.
		setHideFooter();
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/** enable 时滚到倒数第 index 项（footer 算一项）自动加载更多 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoIndex = index;
	}

	public void setShowHeader() {
		// Only allows or blocks pulling; the header view itself stays above the top until a pull
		// reveals it.
		mEnablePull = true;
	}

	public void setHideHeader() {
		mEnablePull = false;
	}

	/** 显示正在加载的 footer */
	public void setShowFooter() {
		setFooterState(true);
	}

	/** 显示可点击的“更多” footer */
	public void setFragmentShowFooter() {
		setFooterState(false);
	}

	public void setHideFooter() {
		mFooter.setVisibility(View.GONE);
	}

	/** 没有更多数据：隐藏 footer 并结束加载状态 */
	public void setHideFooter2() {
		// Clears the loading flag, which setHideFooter alone leaves as it was, so a later
		// fetchMore is not blocked by it.
		mLoadingMore = false;
		setHideFooter();
	}

	/** 刷新结束，收起头部 */
	public void RefreshComplete() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mRefreshing = false;
				// Scrolling back to 0 puts the header behind its negative margin again.
				scrollTo(0, 0);
				setHeaderState(false);
				mHeaderUpdated.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			}
		});
	}

	/** 加载更多结束，footer 回到“更多” */
	public void notifyDidMore() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				// If the footer was hidden in the meantime, it stays hidden and mLoadingMore keeps
				// its value.
				if (mFooter.getVisibility() == View.VISIBLE) {
					setFooterState(false);
				}
			}
		});
	}

	private void fetchMore() {
		// onScroll fires many times while near the end, so these guards drop every call made while
		// loading, without a listener, or while the footer is hidden.
		if (mLoadingMore || mListener == null || mFooter.getVisibility() != View.VISIBLE) {
			return;
		}
		// Loading is set before calling the listener, so scroll events fired during onMore return
		// early.
		setFooterState(true);
		mListener.onMore();
	}

	private void setFooterState(boolean loading) {
		mLoadingMore = loading;
		mFooter.setVisibility(View.VISIBLE);
		mFooterText.setText(loading ? "加载中..." : "更多");
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private void setHeaderState(boolean release) {
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		// The arrow turns 180 degrees once letting go would start a refresh.
		mHeaderArrow.setRotation(release ? 180 : 0);
		mHeaderTips.setText(mRefreshing ? "正在刷新..." : release ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// Pulling is decided again for each gesture.
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mPulling) {
			// Pulling begins only when the finger has moved down further than the touch slop,
			// pulling is enabled, no refresh is running and the list cannot scroll further up.
			// From then on, returning true takes the rest of the gesture away from the ListView.
			mPulling = mEnablePull && !mRefreshing && ev.getY() - mDownY > mTouchSlop
					&& !mListView.canScrollVertically(-1);
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// Half the finger distance, never negative: a 300 px drag gives offset 150, which with a
		// 120 px header already counts as release; dragging back above the start point gives 0.
		int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A negative scroll moves the content down and brings the header into view from above.
			scrollTo(0, -offset);
			setHeaderState(offset >= mHeaderHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// CANCEL never refreshes, and without a listener a release only snaps back.
			if (offset >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
				mRefreshing = true;
				// The header stays fully shown while refreshing, until RefreshComplete scrolls it
				// away.
				scrollTo(0, -mHeaderHeight);
				setHeaderState(false);
				mListener.onRefresh();
			} else {
				scrollTo(0, 0);
				setHeaderState(false);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer: with 20 items plus the footer (21) and mAutoIndex 1,
		// loading starts once positions up to 20 (the footer) are visible; mAutoIndex 3 starts it
		// at position 18, the third from last. visibleItemCount > 0 skips calls made before the
		// layout.
		if (mAutoFetchMore && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - mAutoIndex + 1) {
			fetchMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
