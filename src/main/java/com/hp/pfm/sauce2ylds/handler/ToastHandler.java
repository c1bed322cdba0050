/*
 * Shows short toasts from posted messages. arg1 picks the action, and only HANDLE_ACTION_TOAST
 * does anything: it casts obj to the String to show. Any other arg1 value is ignored.
 */
package com.hp.pfm.sauce2ylds.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastHandler extends Handler {

	private Context context;

	public static final int HANDLE_ACTION_TOAST = 1;

	public ToastHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case HANDLE_ACTION_TOAST:
			String content = (String)msg.obj;
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
