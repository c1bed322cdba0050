/*
 * IM user that the app's annotation-driven code maps both to network records and to columns of the
 * local User table. NetworkAnnotation keys name the reply keys that ParseTools.newVo copies into
 * fields, and TableColumnAnnotation names each stored column. oldID and nodes come only from the
 * network, user_remarks lives only in the table, and userPassword, from, sortLetters and checked
 * are in neither mapping.
 */
package com.hp.pfm.sauce2ylds.im.model;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

/**
 * IM 用户；本地缓存于 User 表，以 JID 为主键（列名与 UserManager 的 SQL 一致）。
 */
@TableAnnotation(name = "User", PrimaryKey = "JID", orderby = "JID", indexes = "JID")
public class User extends BaseVo {
	private static final long serialVersionUID = 1L;
	@NetworkAnnotation(key = "id")
	@TableColumnAnnotation(name = "_ID")
	private String ID;
	@NetworkAnnotation(key = "oldId")
	private String oldID;
	@NetworkAnnotation(key = "jid")
	@TableColumnAnnotation(name = "JID")
	private String JID;
	@TableColumnAnnotation(name = "USER_REMARKS")
	private String user_remarks;
	@NetworkAnnotation(key = "mark")
	@TableColumnAnnotation(name = "MARK")
	private String mark;
	@NetworkAnnotation(key = "name")
	@TableColumnAnnotation(name = "NAME")
	private String name;
	@NetworkAnnotation(key = "userName")
	@TableColumnAnnotation(name = "USER_NAME")
	private String userName;
	private String userPassword;
	@NetworkAnnotation(key = "logoUrl")
	@TableColumnAnnotation(name = "LOGOURL")
	private String logoUrl;
	@NetworkAnnotation(key = "nodes")
	private String nodes;
	@NetworkAnnotation(key = "type")
	@TableColumnAnnotation(name = "USER_TYPE")
	private String type;
	@NetworkAnnotation(key = "status")
	@TableColumnAnnotation(name = "USER_STATUS")
	private String status;
	/** 带资源名的在线地址 */
	private String from;
	/** 分组字母 */
	private String sortLetters;
	private boolean checked;

	public User() {
		super();
	}

	public User(boolean isNeedSave) {
		super();
		// Sets the isNeedSave flag inherited from BaseVo; the JID constructor chains through here.
		this.isNeedSave = isNeedSave;
	}

	public User(String jid, boolean isNeedSave) {
		// The flag is set first through the chained constructor, then the JID key.
		this(isNeedSave);
		this.JID = jid;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * oldID has no setter; it is filled by reflection from the "oldId" reply key, and nodes is
	 * filled the same way.
	 */
	public String getOldID() {
		return oldID;
	}

	public String getJID() {
		return JID;
	}

	public void setJID(String jID) {
		JID = jID;
	}

	public String getUser_remarks() {
		return user_remarks;
	}

	public void setUser_remarks(String user_remarks) {
		this.user_remarks = user_remarks;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * userPassword can be set but has no getter and no mapping annotation.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getNodes() {
		return nodes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
