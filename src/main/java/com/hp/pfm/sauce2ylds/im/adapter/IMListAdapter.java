/*
 * Binds one of two lists, chosen by id. With id 0 it shows chat sessions (ChartHisBean items) with
 * avatar, name, last message, time and an unread badge. Any other id shows a plain list of
 * GroupInfo items with logo and name. For sessions, category 0 resolves the peer through
 * UserManager and any other category through GroupInfoManager. In the group case the last sender's
 * name is put before the message. id must be set before rows are created and kept unchanged while
 * recycled views exist, because the holder cast depends on it.
 */
package com.hp.pfm.sauce2ylds.im.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.BaseActivity;
import com.hp.pfm.sauce2ylds.activitys.IMActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.adapter.BaseListAdapter;
import com.hp.pfm.sauce2ylds.im.manager.GroupInfoManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.model.ChartHisBean;
import com.hp.pfm.sauce2ylds.im.model.GroupInfo;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.FaceTextUtils;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.widget.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class IMListAdapter extends BaseListAdapter<BaseVo> implements ListAdapter{
	private Context context;
	/**
	 * Picks the row layout and item type: 0 for sessions, any other value for groups.
	 */
	private int id;
	private DisplayImageOptions imgOptions;
   private DisplayImageOptions groupImgOptions;
	public IMListAdapter(Context ctx) {
		context = ctx;
		imgOptions = ImageLoaderTools.setDafaultImage(context, R.drawable.im_ivater_logo);
		groupImgOptions = ImageLoaderTools.setDafaultImage(context, R.drawable.im_group_logo);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		if(convertView==null){
			if (id == 0) {
				holder = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_im_session, null);
				convertView.setFocusable(false);
				holder.ivatarlogo=(ImageView)convertView.findViewById(R.id.iv_im_avatar);
				holder.from = (TextView) convertView.findViewById(R.id.tv_im_from);
				holder.message = (TextView) convertView.findViewById(R.id.tv_im_message);
				holder.time = (TextView) convertView.findViewById(R.id.tv_im_time);
				// The BadgeView is attached to the avatar once per inflated row and reused when
				// the row is recycled.
				holder.badge = new BadgeView(context, holder.ivatarlogo);
				convertView.setTag(holder);
			} else {
				holder2 = new ViewHolder2();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_im_group, null);
				convertView.setFocusable(false);
				holder2.ivatarlogo=(ImageView)convertView.findViewById(R.id.iv_im_gavatar);
				holder2.name = (TextView) convertView.findViewById(R.id.tv_im_gname);
				holder2.badge = new BadgeView(context, holder2.ivatarlogo);
				convertView.setTag(holder2);
			}
		}else{
			if (id == 0) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
		}
		if (id == 0) {
			ChartHisBean chatInfo = (ChartHisBean) items.get(position);
			String jid = chatInfo.getFrom();
			String name = "";
			String logoUrl = "";
			String contentPrefix = "";
			int category =  chatInfo.getNoticeCategory();
			if (category == 0) {// 个人
				// Name falls back from the user's name to the JID. An unknown user gets a stub
				// User holding only the JID, and its name is the JID without the server part, so
				// the tag set below is never null.
				User u = UserManager.getInstance(context).getUser(jid);
				if (u != null) {
					name = u.getName();
					if (StringUtil.empty(name)) {
						name = u.getJID();
					}
					logoUrl = u.getLogoUrl();
				}else{
					u = new User();
					u.setJID(jid);
					name = StringUtil.removePtserver(jid);
				}
				holder.message.setTag(u);
				// This branch casts the context to IMActivity, while the group branches only need
				// a BaseActivity.
				try {
					((IMActivity)context).imgLoader.displayImage(logoUrl, holder.ivatarlogo , imgOptions);
				} catch (Exception e) {
					e.printStackTrace();
					holder.ivatarlogo.setImageResource(R.drawable.im_ivater_logo);
				}
			} else {
				GroupInfo g = GroupInfoManager.getInstance(context).getGroupsByJId(jid);
				if (g != null) {
					name = g.getGroupName();
					logoUrl = g.getLogoUrl();
				}else{
					// An unknown group gets a stub GroupInfo carrying the JID as group user, so
					// the message tag is always set.
					g = new GroupInfo();
					g.setGroupUser(jid);
					name = StringUtil.removePtserver(jid);
				}
				holder.message.setTag(g);
				try {
					((BaseActivity)context).imgLoader.displayImage(logoUrl, holder.ivatarlogo , groupImgOptions);
				} catch (Exception e) {
					holder.ivatarlogo.setImageResource(R.drawable.im_group_logo);
					e.printStackTrace();
				}
				// The prefix is "name:" when the sender is known and named, or "JID:" when the
				// name is empty; an unknown sender gets no prefix. Example: sender Ann with
				// content hi becomes "Ann:hi" before conversion.
				User gMember = UserManager.getInstance(context).getUser(chatInfo.getNoticeSender());
				if (gMember != null) {
					contentPrefix = gMember.getName()+":";
					if(StringUtil.empty(gMember.getName())){
						contentPrefix = gMember.getJID()+":";
					}
				}
			}
			// removePtserver runs again here, so a name that fell back to the JID also loses its
			// server part.
			holder.from.setText(StringUtil.removePtserver(name));
			holder.time.setText(chatInfo.getNoticeTime());
			String sender = chatInfo.getNoticeSender();
			// The prefixed content goes through getDataContent first, then FaceTextUtils turns it
			// into the spannable text that is shown.
			SpannableString spannableString = FaceTextUtils.toSpannableString(context,
					(StringUtil.getDataContent(contentPrefix + chatInfo.getContent())));
			holder.message.setText(spannableString);
			int count = chatInfo.getNoticeSum();
			// The badge shows only for a positive unread count. Zero or less clears the text and
			// hides it, so a recycled row keeps no old count.
			if (count > 0) {
				holder.badge.setText(count + "");
				holder.badge.show();
			} else {
				holder.badge.setText("");
				holder.badge.hide();
			}
		} else {
			// Group list branch: items must be GroupInfo, and the group itself becomes the name
			// view's tag.
			GroupInfo groupInfo = (GroupInfo) items.get(position);
			try {
				((BaseActivity)context).imgLoader.displayImage(groupInfo.getLogoUrl(), holder2.ivatarlogo , groupImgOptions);
			} catch (Exception e) {
				holder2.ivatarlogo.setImageResource(R.drawable.im_group_logo);
				e.printStackTrace();
			}
			holder2.name.setTag(groupInfo);
			holder2.name.setText(groupInfo.getGroupName());
		}
		return convertView;
	}
	
	
	class ViewHolder {
		private ImageView ivatarlogo;
		private TextView from;
		private TextView message;
		private TextView time;
		private BadgeView badge;
	}
	/**
	 * Holder for the group list layout, used when id is not 0.
	 */
	class ViewHolder2 {
		private BadgeView badge;
		private ImageView ivatarlogo;
		private TextView name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
