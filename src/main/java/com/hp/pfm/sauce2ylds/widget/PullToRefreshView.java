/*
 * Turns vertical drags over the first AdapterView child into refresh requests. A drag down of at
 * least 60 pixels while the list shows its top calls the header listener. A drag up while it shows
 * its bottom calls the footer listener. Interception takes over the gesture, and onTouchEvent
 * decides on release. A shared refreshing flag blocks any further trigger until either complete
 * method clears it.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 包着一个列表的布局：列表在顶部时下拉触发头部刷新，在底部时上拉触发底部加载；
 * 完成后调用对应的 complete 方法才能再次触发。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Minimum travel in raw screen pixels between down and up for a release to call either
	 * listener.
	 */
	private static final int PULL_DISTANCE = 60;
	private float downY;
	private boolean refreshing;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The threshold of 1 takes the gesture from the list as soon as it moves past an end,
			// so the release arrives here instead of scrolling the list.
			return isPull(ev.getRawY() - downY, 1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getRawY() - downY;
			// A drag of +80 from the top calls the header listener; +40 does nothing. isPull
			// already checked that the matching listener exists.
			if (dy > 0 && isPull(dy, PULL_DISTANCE)) {
				refreshing = true;
				headerListener.onHeaderRefresh(this);
			} else if (dy < 0 && isPull(dy, PULL_DISTANCE)) {
				refreshing = true;
				footerListener.onFooterRefresh(this);
			}
		}
		// Consuming every event keeps the later moves and the up event coming to this view after
		// interception.
		return true;
	}

	/** 移动 dy 是否至少 distance 并把列表拉过了它的一端 */
	private boolean isPull(float dy, int distance) {
		AdapterView<?> list = getList();
		if (refreshing || list == null || Math.abs(dy) < distance) {
			return false;
		}
		int count = list.getChildCount();
		if (dy > 0) {
			// An empty list counts as being at either end. Otherwise the first row must be the
			// first item with its top not above the list's top edge.
			return headerListener != null
					&& (count == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		}
		return footerListener != null && (count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight());
	}

	/**
	 * Only the first AdapterView child is used; with none, isPull always answers false.
	 */
	private AdapterView<?> getList() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				return (AdapterView<?>) child;
			}
		}
		return null;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
