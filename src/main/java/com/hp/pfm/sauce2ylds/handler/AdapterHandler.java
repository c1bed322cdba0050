/*
 * Refreshes list views from posted messages: each message's obj must be an InfoListAdapter, and
 * handleMessage calls notifyDataSetChanged on it on this handler's thread. The constructor casts
 * the context to IndexActivity, so any other context fails there.
 */
package com.hp.pfm.sauce2ylds.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hp.pfm.sauce2ylds.activitys.IndexActivity;
import com.hp.pfm.sauce2ylds.adapter.InfoListAdapter;

import java.util.Map;

public class AdapterHandler extends Handler{

	private Context ctx;
	private Map<Integer, InfoListAdapter> adapters;

	public AdapterHandler(Context ctx) {
		this.ctx = ctx;
		adapters = ((IndexActivity)ctx).getAdapters();
	}

	@Override
	public void handleMessage(Message msg) {
		InfoListAdapter adapter = (InfoListAdapter)msg.obj;
		adapter.notifyDataSetChanged();
		super.handleMessage(msg);
	}
}
