/*
 * Pages a fixed list of ready-made views: each page is added to the pager when needed and removed
 * when dropped, and the view itself serves as the page key.
 */
package com.miterex.com.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页 ViewPager 适配：每页是一个已创建好的子页面视图
 */
public class Home_PagerView_Adapter extends PagerAdapter {
	private List<View> pageViews;

	public Home_PagerView_Adapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The same instance is added again later, and a view can have only one parent, so it must
		// be removed here.
		container.removeView((View) object);
	}
}
