/*
 * Offers a Builder that behaves exactly as the platform AlertDialog.Builder it extends.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 应用的提示对话框
 */
public class CustomAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
