/*
 * Holds one user's profile as a value object whose annotated fields name columns of the UserInfo
 * table, keyed and ordered by USERID. The user id accessors override those declared in BaseVo. The
 * old and new password and the upload URL have no column annotation, so unlike the other fields
 * they name no column. They also have setters only, so nothing in this class reads them back.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

/**
 * 个人信息，本地缓存于 UserInfo 表。地址会被调用方改写，所以不入表，缓存行才能按用户再查到。
 */
@TableAnnotation(name = "UserInfo", PrimaryKey = "USERID", orderby = "USERID", indexes = "USERID")
public class UserInfo extends BaseVo {
	/**
	 * Version tag for Java serialization; changing it makes objects serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * USERID is the primary key named in the table annotation, so two objects with the same id
	 * describe the same row.
	 */
	@TableColumnAnnotation(name = "USERID")
	private String userId;
	@TableColumnAnnotation(name = "USERPRC")
	private String userPrc;
	@TableColumnAnnotation(name = "SEX")
	private String sex;
	@TableColumnAnnotation(name = "EMAIL")
	private String email;
	@TableColumnAnnotation(name = "PROVINCE")
	private String province;
	@TableColumnAnnotation(name = "CITY")
	private String city;
	@TableColumnAnnotation(name = "AREA")
	private String area;
	/**
	 * This field, like the next two, is only ever set from outside.
	 */
	private String oldPassword;
	private String newPassword;
	private String upLoadUrl;

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPrc() {
		return userPrc;
	}

	public void setUserPrc(String userPrc) {
		this.userPrc = userPrc;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setUpLoadUrl(String upLoadUrl) {
		this.upLoadUrl = upLoadUrl;
	}
}
