/*
 * Loads image bitmaps on a shared three-thread pool and hands each one either to the hosting
 * activity's image handler, paired with the target ImageView, or to a registered
 * OnImageLoadedListener. Both loadImage variants build an Image carrying only the URL, ask the
 * activity's factory for an image map and take its "db_data_result" entry. The context must be a
 * BaseActivity, because it is cast to reach both the factory and the handler.
 */
package com.hp.pfm.sauce2ylds.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.vo.Image;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载服务
 */
public class ImageService {
	private ExecutorService executorService; // 线程池
	private Context context; // 上下文
	private OnImageLoadedListener onImageLoadedListener;

	public ImageService(Context context) {
		this.context = context;
		// A fixed pool runs at most three loads at once; further submissions wait in the pool's
		// queue.
		executorService = Executors.newFixedThreadPool(3); // 固定3个线程来执行任务
	}

	public void loadImage(final String url, final ImageView imageView) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Image image = new Image();
					image.setImageUrl(url);
					// The factory's map is used through a raw cast, so a wrong value type would
					// only fail later, at the use of lastImage.
					@SuppressWarnings("unchecked")
					Map<String, Image> imageMap = (Map) ((BaseActivity) context).getFactory().getImageMap(image);
					Image lastImage = imageMap.get("db_data_result");
					// The view and bitmap travel together in msg.obj under the keys "imageView"
					// and "bitmap", so the handler side must read exactly these keys.
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("imageView", imageView);
					dataMap.put("bitmap", lastImage.getBitemap());
					Message msg = new Message();
					msg.obj = dataMap;
					((BaseActivity) context).getImageHandler().sendMessage(msg);
				} catch (Exception e) {
					throw new RuntimeException(e); // 将框架中的异常抛出
				}
			}
		});
	}

	public void loadImage(final String url) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Image image = new Image();
					image.setImageUrl(url);
					@SuppressWarnings("unchecked")
					Map<String, Image> imageMap = (Map) ((BaseActivity) context).getFactory().getImageMap(image);
					Image lastImage = imageMap.get("db_data_result");
					// The listener is read when the task runs, not when it is submitted, and
					// onLoaded is called on a pool thread rather than the UI thread.
					if(onImageLoadedListener!=null){
						onImageLoadedListener.onLoaded(lastImage.getBitemap());
					}
					
				} catch (Exception e) {
					throw new RuntimeException(e); // 将框架中的异常抛出
				}
			}
		});
	}
	public OnImageLoadedListener getOnImageLoadedListener() {
		return onImageLoadedListener;
	}
	public void setOnImageLoadedListener(
			OnImageLoadedListener onImageLoadedListener) {
		this.onImageLoadedListener = onImageLoadedListener;
	}

	public interface OnImageLoadedListener {
		void onLoaded(Bitmap bitmap);
	}
	
}
