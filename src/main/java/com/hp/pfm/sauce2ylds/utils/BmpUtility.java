package com.hp.pfm.sauce2ylds.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BmpUtility {

	/** 下载图片的字节，失败时为 null */
	public static byte[] getHttpBitmapBuffer(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Const.TIME_OUT);
			conn.setReadTimeout(Const.TIME_OUT);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 缩到最长边不超过 200 像素，PNG 编码后转为 Base64 */
	public static String compressBitmapByZoom(Bitmap bitmap) {
		float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		zoomed.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
