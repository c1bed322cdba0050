/*
 * Parses URL strings with java.net.URL to pull out a query parameter's value, the file extension
 * of the path, or the path itself. Every method returns null when parsing fails and logs a warning
 * instead of throwing.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <br> 功能描述：URL常用解析工具类
 */
public class UrlUtil {

	private static final String TAG = "UrlUtil";

	/**
	 * 将给定的url链接的参数进行解析，并返回指定key的值
	 * @param url
	 * @param parameter
	 * @return
	 */
	public static String getParameter(String url,String parameter) {
		// Values come back raw: no percent-decoding is applied.
		String result = null;

		try {
			URL mURL = new URL(url);
			String query = mURL.getQuery(); //获取url上的参数
			// If the URL has no query, getQuery returns null. split then throws
			// NullPointerException, the generic catch takes it, and null is returned.
			String[] querys = query.split("&");// 获取所有参数（每条参数之间是&）

			for (String string : querys) {
				String[] privateQuerys = string.split("=");// 获取参数的具体数据
				// When a name repeats, the last value wins: for "a=1&a=2", "a" gives "2". "a=b=c"
				// gives "b". A pair with no '=' throws ArrayIndexOutOfBoundsException, and the
				// loop stops with whatever was found before it.
				if (privateQuerys[0].equals(parameter)) {
					result = privateQuerys[1];
				}
			}
		} catch (MalformedURLException e) {
			Log.w(TAG, "MalformedURLException: url解析异常");
		}catch (Exception e) {
			Log.w(TAG, "Exception: url参数解析异常，该url可能没有参数");
		}

		return result;
	}

	/**
	 * 对指定的url级链接进行解析，并获取其后缀名
	 * @param url
	 * @return
	 */
	public static String getExtension(String url){
		String extension = null;
		try {
			URL mURL = new URL(url);
			extension = mURL.getPath();
			
			if (extension!=null && extension.contains(".")) {
				// Keeps the dot, taken from the last dot anywhere in the path: "/img/a.png" gives
				// ".png".
				extension = extension.substring(extension.lastIndexOf("."));
			}else {
				// A path with no dot, such as "/img/a", gives null.
				extension = null;
			}
		} catch (MalformedURLException e) {
			Log.w(TAG, "MalformedURLException: url解析异常");
		}
		return extension;
	}
	/**
	 * 获取url的访问路径地址
	 * @param url
	 * @return
	 */
	public static String getPath(String url){

		String path = null;
		try {
			URL mURL = new URL(url);
			path = mURL.getPath();
		} catch (MalformedURLException e) {
			Log.w(TAG, "MalformedURLException: url解析异常");
		}
		return path;
	}
}
