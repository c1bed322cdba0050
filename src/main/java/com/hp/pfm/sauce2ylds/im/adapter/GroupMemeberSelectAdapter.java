/*
 * Binds group member tiles for the group settings screen, with extra add and delete tiles. In edit
 * mode getCount adds two positions after the members: the second-to-last shows add and the last
 * shows delete. With no members, only a single add tile is shown. Delete mode puts a delete badge
 * on member tiles. The badge is hidden for the current user, and also for leader members unless
 * mMyNodes marks the current user as a leader. Views are cached per position in viewMap instead of
 * being recycled through convertView.
 */
package com.hp.pfm.sauce2ylds.im.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.adapter.BaseListAdapter;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.UserUtil;
import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

public class GroupMemeberSelectAdapter extends BaseListAdapter<BaseVo>{
	private boolean isDelMode = false;
	private boolean isEdit = false;
	private Context context;
	/**
	 * Keeps one inflated view per position for the adapter's lifetime. convertView is ignored, so
	 * each position always gets back its own view and holder.
	 */
	private HashMap<Integer,View> viewMap;
	private DisplayImageOptions imgOptions;
	/**
	 * Node string of the current user, checked with UserUtil.isLeaderUser; it stays "0" until
	 * setMyNodes is called.
	 */
	private String mMyNodes = "0";
	public GroupMemeberSelectAdapter(Context ctx) {
		context = ctx;
		viewMap = new HashMap<Integer,View>();
		imgOptions = ImageLoaderTools.setDafaultImage(context, R.drawable.im_ivater_logo);
	}

	/**
	 * Example: 3 members in edit mode give 5 positions (members 0–2, add at 3, delete at 4). 0
	 * members give 1 (add only). Outside edit mode the count is the member count.
	 */
	@Override
	public int getCount() {
		if (isEdit) {
			if (items.size() == 0) {
				return 1;
			} else {
				return items.size() + 2;
			}
		}
		return items.size();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder holder;
		if(viewMap.containsKey(position) && viewMap.get(position)!=null){
			view = viewMap.get(position);
			holder = (ViewHolder) view.getTag();
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.group_setting_itme, null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) view.findViewById(R.id.group_setting_container);
			holder.imageView = (ImageView) view.findViewById(R.id.group_setting_item_imageView1);
			holder.deleteFlag = (ImageView) view.findViewById(R.id.iv_im_delete_flag);
			holder.name = (TextView) view.findViewById(R.id.group_setting_item_textView1);
			view.setTag(holder);
			viewMap.put(position, view);
		}
		
		Log.e("getView:", "getCount():"+getCount()+"isEdit:"+isEdit);
		// Single add tile; this is reached only in edit mode with an empty member list.
		if (getCount() == 1 && isEdit) {
			holder.imageView.setImageResource(R.drawable.im_goup_add_icon);
			holder.deleteFlag.setVisibility(View.GONE);
			holder.name.setText("添加");
		} else {
			// Clears the image first, because a cached view may still show a tile image from an
			// earlier state.
			holder.imageView.setImageResource(0);
			if (position == getCount() - 1 && isEdit) {
				holder.imageView.setImageResource(R.drawable.im_goup_dele_icon);
				holder.deleteFlag.setVisibility(View.GONE);
				holder.name.setText("删除");
			} else if (position == getCount() - 2 && isEdit) {
				holder.imageView.setImageResource(R.drawable.im_goup_add_icon);
				holder.deleteFlag.setVisibility(View.GONE);
				holder.name.setText("添加");
			} else {
				// Reached only for positions below getCount()-2 in edit mode, or for any position
				// otherwise, so the index is within the member list.
				final User item = (User) getItem(position);
				if (isDelMode) {
					holder.deleteFlag.setVisibility(View.VISIBLE);
				} else {
					holder.deleteFlag.setVisibility(View.GONE);
				}
				// For a leader the badge is hidden only on their own tile. For anyone else it is
				// also hidden on every leader's tile.
				if(UserUtil.isLeaderUser(mMyNodes)){
					if(item.getJID().equals(myselfId)){
						holder.deleteFlag.setVisibility(View.GONE);
					}
				}else{
					if (UserUtil.isLeaderUser(item.getNodes())||item.getJID().equals(myselfId)) {
						holder.deleteFlag.setVisibility(View.GONE);
					}
				}
				try {
					((BaseActivity)context).imgLoader.displayImage(item.getLogoUrl(), holder.imageView , imgOptions);
				} catch (Exception e) {
					holder.imageView.setImageResource(R.drawable.im_ivater_logo);
					e.printStackTrace();
				}
				holder.name.setText(item.getName());
			}

		}
		return view;
	}

	public boolean isDelMode() {
		return isDelMode;
	}

	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	class ViewHolder {
		RelativeLayout container;
		ImageView imageView;
		ImageView deleteFlag;
		TextView name;

	}
	/**
	 * JID of the current user; each member's JID is compared with it to hide that user's own
	 * delete badge.
	 */
	private String myselfId;
	public String getMyselfId() {
		return myselfId;
	}
	public void setMyselfId(String myselfId) {
		this.myselfId = myselfId;
	}
	public void setMyNodes(String nodes){
	    mMyNodes = nodes;
	}
}
