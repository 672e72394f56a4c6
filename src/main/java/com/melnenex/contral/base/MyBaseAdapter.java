/*
 * Base list adapter that holds the items and the inflater that subclasses use in getView. setList
 * and addBottom change the data and then notify the list view to redraw.
 */
package com.melnenex.contral.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter基类，子类只需实现getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> list = new ArrayList<T>();

	public MyBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** 替换数据并刷新 */
	public void setList(List<T> list) {
		// The caller's list is kept as is, not copied, so later changes to it show up here; null
		// is accepted and counts as empty.
		this.list = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * 在末尾加一页数据并刷新
	 * 
	 * @param isClear 为true时先清空原有数据
	 */
	public void addBottom(List<T> list, boolean isClear) {
		// This recreates the list after setList(null). Clearing runs before adding, so isClear
		// true replaces the data with the new page instead of appending it.
		if (this.list == null) {
			this.list = new ArrayList<T>();
		}
		if (isClear) {
			this.list.clear();
		}
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
