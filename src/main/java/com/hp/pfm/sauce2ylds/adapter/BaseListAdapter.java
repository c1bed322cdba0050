/*
 * Generic adapter base that keeps rows in a list: setItems copies the given list, addItems appends
 * to it, and each row's id is its position.
 */
package com.hp.pfm.sauce2ylds.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：数据放在 items 中，子类只需实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> items = new ArrayList<T>();

	public void setItems(List<T> items) {
		// Copied so later changes to the caller's list do not change the rows.
		this.items = new ArrayList<T>(items);
	}

	public void addItems(List<T> items) {
		this.items.addAll(items);
	}

	public void removeItem(int position) {
		items.remove(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
