/*
 * Holds one chat group's id, creator, name, logo, description and member text, read from the
 * network and stored in a local table keyed by JID. The six fields move between components through
 * Android's Parcel. writeToParcel writes them in a fixed order and CREATOR reads them back in that
 * same order, so the two lists must change together. clone builds a new instance field by field
 * rather than calling Object.clone.
 */
package com.hp.pfm.sauce2ylds.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

/**
 * Table rows use JID as both primary key and index, and come back sorted by JID descending.
 */
@TableAnnotation(PrimaryKey = "JID", name = "GroupInfo", indexes = "JID", orderby = "JID desc")
public class GroupInfo extends BaseVo implements Parcelable {

	public static final String userKey = "lovesong_user";
	@NetworkAnnotation(key = "id")
	@TableColumnAnnotation(name = "JID")
	private String JID;
	@NetworkAnnotation(key = "user_id")
	@TableColumnAnnotation(name = "create_id")
	private String create_id;
	@NetworkAnnotation(key = "group_name")
	@TableColumnAnnotation(name = "groupName")
	private String groupName;
	@NetworkAnnotation(key = "groupPic")
	@TableColumnAnnotation(name = "logoUrl")
	private String logoUrl;
	@NetworkAnnotation(key = "about")
	@TableColumnAnnotation(name = "recommend")
	private String recommend;
	@NetworkAnnotation(key="groupUser")
	@TableColumnAnnotation(name = "groupUser")
	private String groupUser;

	public GroupInfo() {
		super();
	}
	/**
	 * The flag is kept in the field inherited from BaseVo. The chat service passes true when it
	 * builds a template instance for a network request.
	 */
	public GroupInfo(boolean isNeedSave) {
		super();
		this.isNeedSave = isNeedSave;
	}


	public String getJID() {
		return JID;
	}

	public void setJID(String jID) {
		JID = jID;
	}

	public String getCreate_id() {
		return create_id;
	}

	public void setCreate_id(String create_id) {
		this.create_id = create_id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	
	
	//parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	

	public String getGroupUser() {
		return groupUser;
	}




	public void setGroupUser(String groupUser) {
		this.groupUser = groupUser;
	}




	/**
	 * Only these six fields are written, so anything held by BaseVo, such as isNeedSave, does not
	 * cross the Parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(JID);
		dest.writeString(create_id);
		dest.writeString(groupName);
		dest.writeString(logoUrl);
		dest.writeString(recommend);
		dest.writeString(groupUser);
	}
	
	/**
	 * The copy is made with the no-argument constructor, so only the six fields set here carry
	 * over.
	 */
	@Override
	public GroupInfo clone() {
		GroupInfo group = new GroupInfo();
		group.setCreate_id(this.create_id);
		group.setGroupName(this.groupName);
		group.setJID(this.JID);
		group.setLogoUrl(this.logoUrl);
		group.setRecommend(this.recommend);
		group.setGroupUser(this.groupUser);
		return group;
	}
	
	/**
	 * Reads strings in the order writeToParcel wrote them: JID, creator id, name, logo,
	 * description, then member text. Reordering either side shifts every value into the wrong
	 * field.
	 */
	public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {

		@Override
		public GroupInfo createFromParcel(Parcel source) {
			GroupInfo u = new GroupInfo();
			u.JID = source.readString();
			u.create_id = source.readString();
			u.groupName = source.readString();
			u.logoUrl = source.readString();
			u.recommend	=source.readString();
			u.groupUser = source.readString();
			return u;
		}

		@Override
		public GroupInfo[] newArray(int size) {
			return new GroupInfo[size];
		}
	};
}
