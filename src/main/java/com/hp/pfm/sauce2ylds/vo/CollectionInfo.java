/*
 * Holds one resource record for the CollectionInfo table, which is keyed by RESOURCEID, indexed on
 * COLUMNIDS and ordered newest CREATETIME first. Each field marked with TableColumnAnnotation
 * names its column, and where it is also marked with NetworkAnnotation it names its network key.
 * The two URL templates are stored as columns too. Its own userId hides the one in BaseVo, so
 * getUserId and setUserId here never touch the inherited field.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.util.Date;

/**
 * Under this orderby, rows with equal CREATETIME are ordered by RESOURCEID descending.
 */
@TableAnnotation(name="CollectionInfo",PrimaryKey="RESOURCEID",indexes="COLUMNIDS",orderby="CREATETIME desc,RESOURCEID desc")
public class CollectionInfo extends BaseVo{
	@TableColumnAnnotation(name="USERID")
	@NetworkAnnotation(key="USERID")
	private String userId;
	@TableColumnAnnotation(name="UPLOADURL")
	private String upLoadUrl = ROOT_URL+"CollectService/isCollect/{userId}/{resourceId}";
	@TableColumnAnnotation(name="DOWNLOADURL")
	private String downLoadUrl  = ROOT_URL+"CollectService/userCollectList/{userId}/{pageNum}/{pageSize}";
	/**
	 * Mapped with jdbcType int, although the field itself is a String.
	 */
	@TableColumnAnnotation(name="RESOURCEID",jdbcType="int")
	@NetworkAnnotation(key="RESOURCEID")
	private String resourceId;
	@TableColumnAnnotation(name="COLUMNIDS")
	@NetworkAnnotation(key="COLUMNIDS")
	private String columnId;
	@TableColumnAnnotation(name="RESOURCETITLE")
	@NetworkAnnotation(key="RESOURCETITLE")
	private String resourceTitle;
	@TableColumnAnnotation(name="COVERIMAGEURL")
	@NetworkAnnotation(key="COVERIMAGEURL")
	private String coverImageUrl;
	@TableColumnAnnotation(name="RESOURCEPRC")
	@NetworkAnnotation(key="RESOURCEPRC")
	private String resourcePrc;
	@TableColumnAnnotation(name="COMMENTCOUNT")
	@NetworkAnnotation(key="COMMENTCOUNT")
	private String commentCount;
	/**
	 * Maps the Date to the CREATETIME column and network key, which is the column the table's
	 * ordering sorts on.
	 */
	@TableColumnAnnotation(name="CREATETIME")
	@NetworkAnnotation(key="CREATETIME")
	private Date resourceDate;
	/**
	 * Has no table column or network key annotation.
	 */
	private String favouriteStatus;
	


	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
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
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getResourceTitle() {
		return resourceTitle;
	}
	public void setResourceTitle(String resourceTitle) {
		this.resourceTitle = resourceTitle;
	}
	public String getCoverImageUrl() {
		return coverImageUrl;
	}
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}
	public String getResourcePrc() {
		return resourcePrc;
	}
	public void setResourcePrc(String resourcePrc) {
		this.resourcePrc = resourcePrc;
	}
	public Date getResourceDate() {
		return resourceDate;
	}
	public void setResourceDate(Date resourceDate) {
		this.resourceDate = resourceDate;
	}
	public String getFavouriteStatus() {
		return favouriteStatus;
	}
	public void setFavouriteStatus(String favouriteStatus) {
		this.favouriteStatus = favouriteStatus;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

}
