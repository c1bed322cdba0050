/*
 * A list with a hidden header row that turns a released vertical drag into listener calls. A drag
 * down of more than 60 pixels while the first row is visible shows the header and calls onRefresh.
 * A drag up past the same distance while the last row is visible calls onLoadMore. A refresh
 * blocks both triggers until stopRefresh hides the header again; load-more sets no flag.
 */
package com.hp.pfm.sauce2ylds.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部行的 ListView：头部是第 0 行，数据从第 1 行开始。
 * 在顶部下拉触发 onRefresh，在底部上拉触发 onLoadMore。
 */
public class XListView extends ListView {
	private static final int PULL_DISTANCE = 60;
	private TextView header;
	private float downY;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private IXListViewListener listener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setText("正在刷新...");
		header.setVisibility(GONE);
		// The header is not selectable and counts in getCount, so adapter data starts at position
		// 1.
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null && !refreshing) {
			float dy = ev.getRawY() - downY;
			if (pullRefreshEnable && dy > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				listener.onRefresh();
			} else if (pullLoadEnable && dy < -PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
				listener.onLoadMore();
			}
		}
		// The list still handles every event itself, so scrolling keeps working while these checks
		// watch the gesture.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
