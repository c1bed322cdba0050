/*
 * Chat message that can move between Android components as a Parcelable and be sorted.
 * writeToParcel and CREATOR.createFromParcel handle the nine fields in one fixed order, so a field
 * added to one must be added at the same position in the other. Ordering compares the time strings
 * as text and, when they are equal, compares the numeric value of _id.
 */
package com.hp.pfm.sauce2ylds.im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 聊天消息。fromSubJid 为聊天对象（个人或群），toSubJid 为当前用户；按时间排序。
 */
public class IMMessage implements Parcelable, Comparable<IMMessage> {
	private String _id;
	private String content;
	private String time;
	/** 0 收到的消息，1 发出的消息 */
	private int msgType;
	/** 1 表示错误消息 */
	private int type;
	/** 0 个人，1 群 */
	private int msgCategory;
	private String fromSubJid;
	private String toSubJid;
	private String msgSender;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMsgCategory() {
		return msgCategory;
	}

	public void setMsgCategory(int msgCategory) {
		this.msgCategory = msgCategory;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public String getToSubJid() {
		return toSubJid;
	}

	public void setToSubJid(String toSubJid) {
		this.toSubJid = toSubJid;
	}

	public String getMsgSender() {
		return msgSender;
	}

	public void setMsgSender(String msgSender) {
		this.msgSender = msgSender;
	}

	/** 先比时间，同一时间再比存储序号 */
	@Override
	public int compareTo(IMMessage another) {
		// Times compare as text, so the order is chronological only when every time uses one
		// fixed-width format such as "yyyy-MM-dd HH:mm:ss"; both times must be non-null.
		int result = time.compareTo(another.time);
		if (result == 0 && _id != null && another._id != null) {
			// Example: with equal times and _id values "9" and "10", the numeric comparison puts 9
			// first, where text order would put "10" first. Both ids must parse as long.
			result = Long.valueOf(_id).compareTo(Long.valueOf(another._id));
		}
		// If either _id is null, equal times give 0.
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is three strings, three ints, then three strings; createFromParcel reads
		// them back in exactly this order.
		dest.writeString(_id);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeInt(msgType);
		dest.writeInt(type);
		dest.writeInt(msgCategory);
		dest.writeString(fromSubJid);
		dest.writeString(toSubJid);
		dest.writeString(msgSender);
	}

	public static final Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {

		@Override
		public IMMessage createFromParcel(Parcel source) {
			// The fields are assigned directly, which relies on the implicit no-argument
			// constructor.
			IMMessage m = new IMMessage();
			m._id = source.readString();
			m.content = source.readString();
			m.time = source.readString();
			m.msgType = source.readInt();
			m.type = source.readInt();
			m.msgCategory = source.readInt();
			m.fromSubJid = source.readString();
			m.toSubJid = source.readString();
			m.msgSender = source.readString();
			return m;
		}

		@Override
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}
	};
}
