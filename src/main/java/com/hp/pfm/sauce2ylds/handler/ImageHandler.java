/*
 * Applies a posted bitmap on the looper of the thread that created the handler: msg.obj is a map
 * holding "bitmap" and "imageView", and a null bitmap leaves the view unchanged.
 */
package com.hp.pfm.sauce2ylds.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Map;

/**
 * 在本线程把 msg.obj 中的 bitmap 设到它的 imageView 上
 */
public class ImageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		Map<?, ?> data = (Map<?, ?>) msg.obj;
		Bitmap bitmap = (Bitmap) data.get("bitmap");
		if (bitmap != null) {
			((ImageView) data.get("imageView")).setImageBitmap(bitmap);
		}
	}
}
