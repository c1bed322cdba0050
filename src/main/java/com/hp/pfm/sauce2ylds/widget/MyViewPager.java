/*
 * A ViewPager that adds nothing beyond the constructor used by layout inflation.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
