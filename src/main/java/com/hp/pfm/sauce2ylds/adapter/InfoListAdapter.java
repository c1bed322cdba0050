/*
 * Renders a column's resource rows: title, date to the minute, and a cover image loaded through
 * the hosting BaseActivity's imgLoader with placeholder options built once in the constructor.
 */
package com.hp.pfm.sauce2ylds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.utils.DateUtils;
import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.ResourceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 栏目资源列表适配器：封面、标题、发布时间
 */
public class InfoListAdapter extends BaseListAdapter<BaseVo> {
	private Context context;
	private DisplayImageOptions options;

	/**
	 * ctx must be a BaseActivity, because getView casts it to reach imgLoader.
	 */
	public InfoListAdapter(Context ctx) {
		this.context = ctx;
		// One options object, with no_pic_2 as the default image, is shared by every row.
		options = ImageLoaderTools.setDafaultImage(ctx, R.drawable.no_pic_2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.column_list_item, null);
		}
		// Items must be ResourceInfo. The cover is requested again on every bind, recycled rows
		// included, so a reused view never keeps the previous row's image URL.
		ResourceInfo info = (ResourceInfo) getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(info.getResourceTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(
				info.getResourceDate() == null ? "" : DateUtils.getTime(info.getResourceDate(), "yyyy-MM-dd HH:mm"));
		((BaseActivity) context).imgLoader.displayImage(info.getCoverImageUrl(),
				(ImageView) convertView.findViewById(R.id.column_imageView), options);
		return convertView;
	}
}
