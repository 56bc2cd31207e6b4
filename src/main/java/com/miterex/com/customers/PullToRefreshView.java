/*
 * Intercepts vertical drags past the touch slop when the list is at its top or bottom and a
 * matching listener is set, then handles the drag itself. It scrolls this layout by half the drag
 * and switches the header or footer text once the full height is reached. On release it either
 * pins that view and calls its listener or scrolls back. mRefreshing blocks new pulls until the
 * matching complete method resets it.
 */
package com.miterex.com.customers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.com.R;

/**
 * 包住一个 GridView / ListView 的下拉刷新、上拉加载布局。头部负边距藏在上方，尾部排在内容下方；
 * 内容到顶下拉或到底上拉时整体滚动露出头/尾，拉满松手回调对应监听，完成后调 onXxxRefreshComplete 收回。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View mHeader, mFooter;
	private AdapterView<?> mAdapterView;
	private int mHeaderHeight, mFooterHeight, mTouchSlop;
	/** 当前拖动方向：1 下拉，-1 上拉，0 未拖动 */
	private int mPull;
	private boolean mRefreshing;
	private float mDownY;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderHeight = measureHeight(mHeader);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to its height keeps the header just above the visible area.
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, lp);
		setHeader("下拉刷新", false);
	}

	/** XML 中的内容视图加入后，再把尾部放到最后 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				// The last AdapterView child is used; with none, no pull ever starts.
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		mFooter = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterHeight = measureHeight(mFooter);
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		setFooter("上拉加载更多", false);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		// Scrolling back to 0 hides the header or footer again.
		scrollTo(0, 0);
		setHeader("下拉刷新", false);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		setFooter("上拉加载更多", false);
	}

	private int measureHeight(View view) {
		// A width of at most the screen and a free height give the view's natural height before
		// any layout pass.
		view.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	private void setHeader(String text, boolean loading) {
		setState(mHeader, R.id.pull_to_refresh_text, R.id.pull_to_refresh_progress, R.id.pull_to_refresh_image, text, loading);
	}

	private void setFooter(String text, boolean loading) {
		setState(mFooter, R.id.pull_to_load_text, R.id.pull_to_load_progress, R.id.pull_to_load_image, text, loading);
	}

	private void setState(View parent, int textId, int progressId, int imageId, String text, boolean loading) {
		((TextView) parent.findViewById(textId)).setText(text);
		parent.findViewById(progressId).setVisibility(loading ? View.VISIBLE : View.GONE);
		parent.findViewById(imageId).setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPull = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mPull == 0 && !mRefreshing && mAdapterView != null) {
			// The direction is set once per gesture, only while idle with a list present;
			// returning true then takes the rest of the gesture from the list.
			float dy = ev.getY() - mDownY;
			// canScrollVertically(-1) false means the list is at its top; the footer check uses 1
			// for the bottom.
			if (dy > mTouchSlop && mHeaderListener != null && !mAdapterView.canScrollVertically(-1)) {
				mPull = 1;
			} else if (dy < -mTouchSlop && mFooterListener != null && !mAdapterView.canScrollVertically(1)) {
				mPull = -1;
			}
		}
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull == 0) {
			return super.onTouchEvent(ev);
		}
		// 拖动距离的一半，只取当前方向
		int offset = (int) Math.max(0, mPull * (ev.getY() - mDownY) / 2);
		int full = mPull == 1 ? mHeaderHeight : mFooterHeight;
		// Example: with a 60 px header, a finger 150 px below mDownY gives offset 75, which
		// reaches full, so the text switches to the release prompt.
		boolean over = offset >= full;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Negative y moves the content down to show the header; for the footer the positive y
			// moves it up.
			scrollTo(0, -mPull * offset);
			if (mPull == 1) {
				setHeader(over ? "松开刷新" : "下拉刷新", false);
			} else {
				setFooter(over ? "松开加载" : "上拉加载更多", false);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancel always snaps back, however far the view was pulled.
			if (over && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				// The listener called below is never null, since the pull could only start with it
				// set.
				scrollTo(0, -mPull * full);
				if (mPull == 1) {
					setHeader("正在刷新...", true);
					mHeaderListener.onHeaderRefresh(this);
				} else {
					setFooter("加载中...", true);
					mFooterListener.onFooterRefresh(this);
				}
			} else {
				scrollTo(0, 0);
			}
			mPull = 0;
		}
		return true;
	}
}
