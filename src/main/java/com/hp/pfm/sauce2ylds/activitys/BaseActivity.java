/*
 * Base screen for the app's activities. The constructor builds a ResourceFactory bound to the
 * activity. onCreate registers the activity with ActivityController and caches the application and
 * the shared image loader, and onDestroy undoes this. Subclasses also get one loading dialog that
 * can be shown or hidden from any thread, and a toast helper that routes text through a Handler. A
 * receiver handed to setUnReceiver is unregistered when the activity is destroyed.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.comm.ActivityController;
import com.hp.pfm.sauce2ylds.comm.GlobalApplication;
import com.hp.pfm.sauce2ylds.database.ResourceFactory;
import com.hp.pfm.sauce2ylds.handler.AdapterHandler;
import com.hp.pfm.sauce2ylds.handler.ImageHandler;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends Activity {
	public ImageLoader imgLoader;

	private ProgressDialog loadDialog = null;
	private final String loadMessage = "请稍等...";

	public GlobalApplication app;

	protected PreferenceManage preference;
	private AdapterHandler adapterHandler;
	private BroadcastReceiver unReceiver;

	ImageHandler imageHandler;
	ResourceFactory factory;

	public ImageHandler getImageHandler() {
		return imageHandler;
	}

	public void setImageHandler(ImageHandler imageHandler) {
		this.imageHandler = imageHandler;
	}

	public ResourceFactory getFactory() {
		return factory;
	}

	public void setFactory(ResourceFactory factory) {
		this.factory = factory;
	}

	public BaseActivity() {
		// Built in the constructor, before onCreate, so subclasses can use factory at any point in
		// their lifecycle; onDestroy closes it.
		factory = new ResourceFactory(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return value is discarded. The call runs before any subclass code that follows
		// super.onCreate, such as the static PreferenceManage.getString calls in subclasses.
		PreferenceManage.getInstance(this);
		ActivityController.getInstance().addActivity(this);
		app = (GlobalApplication) getApplication();
		imgLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onDestroy() {
		// The factory is closed and the dialog dismissed before super.onDestroy runs.
		factory.close();
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		super.onDestroy();
		ActivityController.getInstance().reMoveActivity(this);
		if (imgLoader != null) {
			imgLoader.clearMemoryCache();
		}
		// Only a receiver passed to setUnReceiver is unregistered here; registering it is left to
		// the caller.
		if (unReceiver != null) {
			unregisterReceiver(unReceiver);
		}
	}

	public AdapterHandler getAdapterHandler() {
		return adapterHandler;
	}

	public void setAdapterHandler(AdapterHandler adapterHandler) {
		this.adapterHandler = adapterHandler;
	}

	public void setUnReceiver(BroadcastReceiver unReceiver) {
		this.unReceiver = unReceiver;
	}

	/**
	 * 显示加载提示
	 */
	public synchronized void showProgressDialog() {
		// Runs on the UI thread, so callers on worker threads can use it; a dialog already
		// showing is kept, so repeated calls show at most one dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog == null || !loadDialog.isShowing()) {
					loadDialog = ProgressDialog.show(BaseActivity.this,
							"正在处理中，请稍候...", loadMessage, true, true);
				}
			}
		});
	}

	/**
	 * 取消加载提示
	 */
	public synchronized void cancelProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
					// Clearing the field makes the next showProgressDialog build a fresh dialog
					// instead of reusing this one.
					loadDialog = null;
				}
			}
		});
	}

	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(BaseActivity.this, msg.getData().getString("msg"),
					Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}

	}

	/**
	 * A Handler created with no looper argument binds to the constructing thread's looper, so
	 * toasts appear on that thread whatever thread calls showToastMsg.
	 */
	private MsgHandler msgHandler = new MsgHandler();

	/**
	 * Null text is ignored; other text goes into the message bundle under the key msg, which
	 * MsgHandler reads back.
	 */
	public synchronized void showToastMsg(String msg) {
		if (msg == null) {
			return;
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		message.setData(bundle);
		msgHandler.sendMessage(message);
	}

}
