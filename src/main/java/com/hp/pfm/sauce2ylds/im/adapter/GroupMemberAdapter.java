/*
 * Binds a list of User rows for picking group members. Each row shows an avatar, the name with the
 * JID's server part removed, and a checkbox image that follows isChecked. Rows are grouped by the
 * first character of getSortLetters. getPositionForSection finds the first row of each group, so
 * getView shows the letter header only on that row. Items must be User instances, and the context
 * must be a BaseActivity for its imgLoader.
 */
package com.hp.pfm.sauce2ylds.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.adapter.BaseListAdapter;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GroupMemberAdapter extends BaseListAdapter<BaseVo> implements ListAdapter{

	private Context context;
	private int id;
	private DisplayImageOptions imgOptions;

	public GroupMemberAdapter(Context ctx) {
		context = ctx;
		// The empty-URI and failure cases both use the default avatar; images are cached in memory
		// and on disk.
		imgOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.im_ivater_logo)
				.showImageForEmptyUri(R.drawable.im_ivater_logo).showImageOnFail(R.drawable.im_ivater_logo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void clear(){
		items.clear();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is stored with setTag, so findViewById runs only when a row is first
		// inflated.
		NoticeViewHolder holder ;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.group_creat_item, null);
			holder = new NoticeViewHolder();
			holder.userNameTV = (TextView) convertView.findViewById(R.id.group_creat_item_TV1);
			holder.imageView = (ImageView) convertView.findViewById(R.id.group_creat_imageView1);
			holder.headlogo = (ImageView) convertView.findViewById(R.id.group_member_logo);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			
			convertView.setTag(holder);
		}else{
			holder = (NoticeViewHolder) convertView.getTag();
		}
		if(holder!=null){
		    final User item = (User) getItem(position);
            if(item!=null){
				// The raw first char is compared with the upper-cased first char found by
				// getPositionForSection, so sort letters must already be upper case for headers to
				// appear. Example: 'B' at position 3 shows the header only if no earlier item
				// starts with 'B'.
				int section = item.getSortLetters().charAt(0);
				if (position == getPositionForSection(section)) {
					holder.tvLetter.setVisibility(View.VISIBLE);
					holder.tvLetter.setText(item.getSortLetters());
				} else {
					holder.tvLetter.setVisibility(View.GONE);
				}
                // If the image load throws, the row falls back to the default avatar instead of
                // failing.
                try {
                	((BaseActivity)context).imgLoader.displayImage(item.getLogoUrl(), holder.headlogo ,imgOptions);
				} catch (Exception e) {
					holder.headlogo.setImageResource(R.drawable.im_ivater_logo);
					e.printStackTrace();
				}
                holder.userNameTV.setText(item.getName()+"("+StringUtil.removePtserver(item.getJID())+")");
                if(item.isChecked()){
                    holder.imageView.setImageResource(R.drawable.checkbox_check);
                }else{
                    holder.imageView.setImageResource(R.drawable.checkbox);
                }
			}

		}
		return convertView;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Linear scan that returns the index of the first item whose upper-cased sort letters begin
	 * with the section char, or -1. getView calls it once per row, so each bind costs O(n).
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((User) getItem(i)).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	/**
	 * Returns the upper-cased first letter if it is A–Z, otherwise "#". For example " bob" gives
	 * "B" and "3d" gives "#". An empty or blank string throws, because substring(0, 1) needs one
	 * char.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	public class NoticeViewHolder{
		TextView userNameTV;
		ImageView imageView;
		ImageView headlogo;
		TextView  tvLetter;
	}
}
