/*
 * Shows a small label with white text on red over the top-right corner of a target view. It swaps
 * the target out of its parent for a FrameLayout that holds both views. The label starts hidden;
 * show and hide only toggle its visibility.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件右上角的数字角标；目标控件被放进一个 FrameLayout，角标叠在其上。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setTextSize(10);
		setPadding(6, 0, 6, 0);
		setVisibility(View.GONE);
		// The target must already have a parent. Its index and layout params are kept so the
		// wrapper takes exactly its slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		// Inside the wrapper the target is child 0 and the badge, added next, is child 1.
		container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
