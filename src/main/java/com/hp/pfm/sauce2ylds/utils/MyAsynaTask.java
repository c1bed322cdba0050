/*
 * Loads one bitmap off the main thread and shows it on the ImageView given to the constructor. The
 * context must be a BaseActivity, because its factory returns the map in which the loaded image
 * sits under the key db_data_result.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.vo.Image;

/**
 * 经 ResourceFactory 的图片缓存加载一张图片并显示在 imageView 上
 */
public class MyAsynaTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private Context context;

	public MyAsynaTask(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// A missing or empty URL gives null, and onPostExecute then leaves the view as it was.
		if (urls[0] == null || urls[0].length() == 0) {
			return null;
		}
		Image image = new Image();
		image.setImageUrl(urls[0]);
		Image loaded = (Image) ((BaseActivity) context).getFactory().getImageMap(image).get("db_data_result");
		// The map may hold no image for the key, so a null entry also ends as a null bitmap.
		return loaded == null ? null : loaded.getBitemap();
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
