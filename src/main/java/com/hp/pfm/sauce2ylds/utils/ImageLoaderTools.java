/*
 * Sets up the process-wide Universal Image Loader singleton with memory cache, disk cache, thread
 * pool and downloader settings, and builds per-call display options that show one drawable when an
 * image is missing or fails. The configuration must be initialised once, before any ImageLoader
 * display call.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

/**
 * Stateless helper: both methods are static.
 */
public class ImageLoaderTools {

	/**
	 * 初始化图片加载控件的配置
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void initImageLoaderConfig(Context context) {
		//设置默认的缓存的路径
		File cacheFile = FileUtils.getCacheFile(context);

		// Decoded bitmaps are held in a 2 * 1024 * 1024 = 2097152-byte frequency-limited memory
		// cache, and only one decoded size per image is kept there. Files go into the directory
		// from FileUtils.getCacheFile under MD5-hashed names. Three worker threads run at two
		// steps below normal priority and take the newest request first, so images just scrolled
		// into view load before older ones. Downloads use a 5 s connect timeout and a 30 s read
		// timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024))  // 2 Mb  
		.memoryCacheSize(2*1024*1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)   //设置图片显示的后进先出的原则
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCache(new UnlimitedDiscCache(cacheFile))
		.diskCacheSize(5* 1024 * 1024)             //5M的缓存内存的设置
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30* 1000)) // connectTimeout (5s), readTimeout (30s)超时时间
		.writeDebugLogs() // Remove for release app
		.build();

		//Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns a new options object each call. The context argument is not used.
	 */
	public static DisplayImageOptions setDafaultImage(Context context, int defaultId){

		// The same drawable id covers both an empty URI and a failed load. No placeholder is set
		// for the time while loading. Results are cached in both memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(defaultId)             //图片未找到时默认的显示的默认的图片
		.showImageForEmptyUri(defaultId)                   //当图片的路径为空的时候，默认显示的默认的图片
		.showImageOnFail(defaultId)                   //当图片的下载失败的时候，默认显示的默认的失败的图片
		.cacheInMemory(true)
		.cacheOnDisk(true)                           //让图片加载到磁盘
		.build();

		// Pass the returned options to ImageLoader display calls.
		return options;
	}
}
