/*
 * Holds one resource's full content as a plain value object whose fields carry table-column and
 * network-key annotations next to get/set accessors. The class annotation names the
 * ResourceContent table, a RESOURCEID primary key, an index on RESOURCEID and a sort order of
 * RESOURCEID then CREATETIME, both descending. The upload and download URLs start as templates
 * with a {resourceId} placeholder that nothing in this class fills in; callers read or replace
 * them through the accessors.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.util.Date;

@TableAnnotation(name = "ResourceContent", PrimaryKey = "RESOURCEID", orderby = "RESOURCEID desc,CREATETIME desc", indexes = { "RESOURCEID" })
public class ResourceContent extends BaseVo {
	// The column is declared with jdbcType int while the field itself is a String.
	@TableColumnAnnotation(name = "RESOURCEID", jdbcType = "int")
	@NetworkAnnotation(key = "RESOURCEID")
	private String resourceId;
	@TableColumnAnnotation(name = "RESOURCETITLE")
	@NetworkAnnotation(key = "RESOURCETITLE")
	private String resourceTitle;
	@TableColumnAnnotation(name = "COVERIMAGEURL")
	@NetworkAnnotation(key = "COVERIMAGEURL")
	private String coverImageUrl;
	@TableColumnAnnotation(name = "CONTENT")
	@NetworkAnnotation(key = "CONTENT")
	private String resourceContent;
	@TableColumnAnnotation(name = "CREATETIME")
	@NetworkAnnotation(key = "CREATETIME")
	private Date resourceDate;
	// Unlike the annotated fields above, userId and the two URL fields carry no column or network
	// annotation.
	private String userId;
	// The upload and download templates start out identical, and the {resourceId} segment stays
	// literal text within this class.
	private String upLoadUrl = "http://203.0.113.10/edibleOil.ui/services/ResourceService/getResourceContent/{resourceId}";
	private String downLoadUrl = "http://203.0.113.10/edibleOil.ui/services/ResourceService/getResourceContent/{resourceId}";

	public ResourceContent() {
		super();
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

	public String getResourceContent() {
		return resourceContent;
	}

	public void setResourceContent(String resourceContent) {
		this.resourceContent = resourceContent;
	}

	public Date getResourceDate() {
		return resourceDate;
	}

	public void setResourceDate(Date resourceDate) {
		this.resourceDate = resourceDate;
	}

	// Overrides the BaseVo accessor so the user id is read from and written to this subclass's own
	// field.
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
