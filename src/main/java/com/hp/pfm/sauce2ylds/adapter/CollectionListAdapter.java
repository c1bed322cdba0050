/*
 * Renders collected items: each row shows a CollectionInfo's title and, when set, its resource
 * date formatted by DateUtils with seconds.
 */
package com.hp.pfm.sauce2ylds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.utils.DateUtils;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.CollectionInfo;

/**
 * 收藏列表适配器
 */
public class CollectionListAdapter extends BaseListAdapter<BaseVo> {
	private Context context;

	public CollectionListAdapter(Context ctx) {
		this.context = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are refilled below, so every field must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_list_item, null);
		}
		// Items must be CollectionInfo, or this cast fails; a null date shows as an empty string.
		CollectionInfo info = (CollectionInfo) getItem(position);
		((TextView) convertView.findViewById(R.id.collection_title)).setText(info.getResourceTitle());
		((TextView) convertView.findViewById(R.id.collection_createtime)).setText(
				info.getResourceDate() == null ? "" : DateUtils.getTime(info.getResourceDate(), "yyyy-MM-dd  HH:mm:ss"));
		return convertView;
	}
}
