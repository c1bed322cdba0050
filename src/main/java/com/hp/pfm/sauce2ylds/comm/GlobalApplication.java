/*
 * Sets up the image loader configuration and the preference store when the process starts, then
 * saves the installed package path under PreferenceManage.PATH.
 */
package com.hp.pfm.sauce2ylds.comm;

import android.app.Application;

import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;

/**
 * 
 * 应用程序Application
 * 
 */
public class GlobalApplication extends Application {
	public static GlobalApplication instance;

	@Override
	public void onCreate() {
		ImageLoaderTools.initImageLoaderConfig(this);
		// 清除缓存时按安装包列出 vo 类
		PreferenceManage.getInstance(this);
		PreferenceManage.put(PreferenceManage.PATH, getPackageCodePath());
	}
}
