/*
 * Offers a package download in a dialog and, on the positive button, copies the file on a
 * background thread into the cache directory. A progress dialog shows the percentage meanwhile.
 * The system installer opens only when the copy finished without an exception. checkUpdateInfo is
 * the entry point, and download and install run only from its button. The progress dialog field is
 * shared between the worker thread and the callbacks, which reach it through the main-looper
 * handler.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提示下载安装包，带进度下载后打开安装界面
 */
public class UpdateUtil {
	private Context context;
	private String fileName;
	private String apkUrl;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper, so progress and completion posts run on the UI thread whichever
	 * thread built this object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateUtil(Context context, String apkUrl) {
		// The file name is everything after the last slash, so a URL ending in /app.apk gives
		// app.apk. A URL with no slash gives lastIndexOf -1, plus one is 0, and the whole string
		// is kept.
		this(context, apkUrl.substring(apkUrl.lastIndexOf("/") + 1), apkUrl);
	}

	public UpdateUtil(Context context, String fileName, String apkUrl) {
		this.context = context;
		this.fileName = fileName;
		this.apkUrl = apkUrl;
	}

	/** 询问是否下载 */
	public void checkUpdateInfo() {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("有新的安装包，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).setNegativeButton("以后再说", null).create();
		show(dialog);
	}

	private void show(Dialog dialog) {
		// A context that is not an Activity has no window token, so the dialog is raised as a
		// system alert window instead.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		show(progressDialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The target directory comes from FileUtils, so the package lands on the card
				// cache when one is mounted and in internal cache otherwise.
				final File file = new File(FileUtils.getCacheFile(context), fileName);
				boolean success = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(Const.TIME_OUT);
					conn.setReadTimeout(Const.TIME_OUT);
					final int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					int count = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						// Gives the percentage done, so 2048 of 8192 bytes is 25. An unknown
						// length of -1 keeps the bar at 0.
						final int progress = total > 0 ? count * 100 / total : 0;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the main-thread runnable can read the outcome.
				final boolean done = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (done) {
							install(file);
						}
					}
				});
			}
		}).start();
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity, and starting an activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
