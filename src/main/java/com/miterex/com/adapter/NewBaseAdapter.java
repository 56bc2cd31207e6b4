/*
 * Subclasses name a row layout and fill rows through the four-argument getView. This class
 * inflates a row only when none is recycled and ties one ViewHolder to each row view through its
 * tag, so obtainView lookups are cached per row.
 */
package com.miterex.com.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 适配器基类：按 itemLayoutRes() 创建行视图，行内控件经 ViewHolder 缓存在行视图的 tag 中，
 * 子类只需在 getView(position, convertView, parent, holder) 中填数据。
 */
public abstract class NewBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public NewBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 行布局 */
	public abstract int itemLayoutRes();

	/** 填充一行，convertView 已创建，返回该行视图 */
	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes(), parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder that was set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		return getView(position, convertView, parent, holder);
	}

	/** 按 id 缓存行内控件，只在第一次查找 */
	public static class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();

		public View obtainView(View convertView, int id) {
			View view = views.get(id);
			// A null from findViewById is stored but reads back as null, so a missing id is
			// searched again on each call.
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return view;
		}
	}
}
