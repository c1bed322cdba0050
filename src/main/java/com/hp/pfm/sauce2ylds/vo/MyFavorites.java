/*
 * Holds a favourite record with its own id, resource id, title, description and date, and reuses
 * the same two CollectService URL templates as CollectionInfo. It has no table or network
 * annotations of its own, so only BaseVo's userId and companyId carry network keys.
 */
package com.hp.pfm.sauce2ylds.vo;

import java.util.Date;

public class MyFavorites extends BaseVo {

	/**
	 * The placeholders userId and resourceId here, and userId, pageNum and pageSize below, match
	 * fields in BaseVo and this class.
	 */
	private String upLoadUrl = ROOT_URL+"CollectService/isCollect/{userId}/{resourceId}";
	private String downLoadUrl  = ROOT_URL+"CollectService/userCollectList/{userId}/{pageNum}/{pageSize}";
	private String favoriteId;
	private String resourceId;
	private String resourceTitle;
	private String resourceDesc;
	private Date favouriteDate;
	public String getUpLoadUrl() {
		return upLoadUrl;
	}
	public void setUpLoadUrl(String upLoadUrl) {
		this.upLoadUrl = upLoadUrl;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	public String getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getResourceTitle() {
		return resourceTitle;
	}
	public void setResourceTitle(String resourceTitle) {
		this.resourceTitle = resourceTitle;
	}
	public String getResourceDesc() {
		return resourceDesc;
	}
	public void setResourceDesc(String resourceDesc) {
		this.resourceDesc = resourceDesc;
	}
	public Date getFavouriteDate() {
		return favouriteDate;
	}
	public void setFavouriteDate(Date favouriteDate) {
		this.favouriteDate = favouriteDate;
	}
}
