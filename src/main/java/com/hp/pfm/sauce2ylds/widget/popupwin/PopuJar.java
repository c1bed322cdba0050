/*
 * Builds a popup menu from PopuItem entries, each added as a padded white text row on one dark
 * layout. The menu is shown below the anchor view. Clicking a row first dismisses the popup, then
 * reports the row's position and the item's action id to the listener, if one is set.
 */
package com.hp.pfm.sauce2ylds.widget.popupwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 显示在锚点控件上方的横排弹出菜单
 */
public class PopuJar {
	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private OnPopuItemClickListener listener;

	/** orientation 0 为横排，其它为竖排 */
	public PopuJar(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.DKGRAY);
		// The window is focusable. Its background drawable together with outside touchability lets
		// a touch outside the menu close it.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addPopuItem(final PopuItem item) {
		// The position is fixed when the item is added, so the third item added always reports 2.
		final int pos = track.getChildCount();
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setPadding(24, 12, 24, 12);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// The listener is read at click time, so one set after the items were added is
				// still used.
				if (listener != null) {
					listener.onItemClick(PopuJar.this, pos, item.getActionId());
				}
			}
		});
		track.addView(view);
	}

	public void setOnPopuItemClickListener(OnPopuItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public interface OnPopuItemClickListener {
		void onItemClick(PopuJar source, int pos, int actionId);
	}
}
