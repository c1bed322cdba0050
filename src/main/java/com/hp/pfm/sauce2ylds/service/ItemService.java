/*
 * Fetches the resource list for an item, and optionally for a theme, on a new thread per call,
 * then passes both lists with the caller's position and isFirst flag to the registered listener.
 * On a first load it tries the factory's cached resource map and falls back to the full resource
 * map when the cache gives null or an empty list; otherwise it goes straight to the full map. The
 * context must be a BaseActivity to reach the factory, and onLoaded runs on the worker thread.
 */
package com.hp.pfm.sauce2ylds.service;

import android.content.Context;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.util.List;
import java.util.Map;

public class ItemService {
	private Context context; // 上下文
	private OnItemDataLoadListener onItemDataLoadListener;

	public ItemService(Context context) {
		this.context = context;
	}

	/**
	 * The lock covers only creating and starting the thread; the fetching in run() is outside it,
	 * so overlapping calls load concurrently.
	 */
	public synchronized void loadItemData(final BaseVo itemVo, final int position, final BaseVo themeVo, final boolean isFirst) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				List<BaseVo> themes;
				List<BaseVo> items;
				if (isFirst) {
					Map<String, List<BaseVo>> cacheResourceMap = (Map) ((BaseActivity) context).getFactory().getCacheResourceMap(itemVo);
					List<BaseVo> resourceList = cacheResourceMap.get("db_data_result");
					// For example, a cached list of size 0 is treated like a miss, so items comes
					// from getResourceMap instead.
					if (resourceList == null || resourceList.size() == 0) {
						Map<String, List<BaseVo>> resAllMap = (Map) ((BaseActivity) context).getFactory().getResourceMap(itemVo);
						items = resAllMap.get("db_data_result");
					} else
						items = resourceList;
					// Themes stays null whenever themeVo is null, so the listener must accept a
					// null themes list.
					themes = null;
					if (themeVo != null) {
						Map<String, List<BaseVo>> themeclassmap = (Map) ((BaseActivity) context).getFactory().getCacheResourceMap(themeVo);
						themes = themeclassmap.get("db_data_result");
						if (themes == null || themes.size() == 0) {
							Map<String, List<BaseVo>> themeAllMap = (Map) ((BaseActivity) context).getFactory().getResourceMap(themeVo);
							themes = themeAllMap.get("db_data_result");
						}
					}
				} else {
					// Later loads skip the cache entirely and always read the full resource maps.
					Map<String, List<BaseVo>> resAllMap = (Map) ((BaseActivity) context).getFactory().getResourceMap(itemVo);
					items = resAllMap.get("db_data_result");
					themes = null;
					if (themeVo != null) {
						Map<String, List<BaseVo>> themeAllMap = (Map) ((BaseActivity) context).getFactory().getResourceMap(themeVo);
						themes = themeAllMap.get("db_data_result");
					}
				}
				// With no listener set, the loaded lists are dropped.
				if (onItemDataLoadListener != null)
					onItemDataLoadListener.onLoaded(items, itemVo, position, themes, isFirst);
			}
		}).start();
	}

	public OnItemDataLoadListener getOnItemDataLoadListener() {
		return onItemDataLoadListener;
	}

	public void setOnItemDataLoadListener(OnItemDataLoadListener onItemDataLoadListener) {
		this.onItemDataLoadListener = onItemDataLoadListener;
	}

	public interface OnItemDataLoadListener {
		void onLoaded(List<BaseVo> items, BaseVo itemVo, int position, List<BaseVo> themes, boolean isFirst);
	}
}
