/*
 * Passes each scroll change of this WebView to at most one listener, after the platform has
 * handled it. l and t are the new horizontal and vertical offsets; oldl and oldt are the previous
 * ones.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 滚动时回调 ScrollInterface 的 WebView
 */
public class MyWebview extends WebView {
	private ScrollInterface scrollInterface;

	public MyWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null stops the callbacks, since onScrollChanged checks for it.
	 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}
}
