/*
 * Downloads image bytes over HTTP and shrinks bitmaps into Base64-encoded PNG text.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.hp.pfm.sauce2ylds.network.HttpFactory;

import java.io.ByteArrayOutputStream;

public class BmpUtility {

	/** 下载图片的字节，失败时为 null */
	public static byte[] getHttpBitmapBuffer(String url) {
		try {
			return HttpFactory.get(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 缩到最长边不超过 200 像素，PNG 编码后转为 Base64 */
	public static String compressBitmapByZoom(Bitmap bitmap) {
		// Example: an 800×400 image gets scale 0.25 and becomes 200×100, while a 150×90 image
		// keeps scale 1 and is never enlarged.
		float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, ...) keeps each side at least one pixel when a very thin image is scaled.
		Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		zoomed.compress(Bitmap.CompressFormat.PNG, 100, out);
		// NO_WRAP gives the Base64 text as one line with no line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
