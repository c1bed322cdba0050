/*
 * Describes one entry in a paged resource list as an annotated value object with get/set
 * accessors. The class annotation names the ResourceInfo table with a RESOURCEID primary key, an
 * index on COLUMNIDS and a sort of newest CREATETIME first, with ties broken by RESOURCEID
 * descending. Unlike ResourceContent, its URL fields are themselves mapped to UPLOADURL and
 * DOWNLOADURL columns. The templates carry {columnId}, {pageNum} and {pageSize} placeholders,
 * which this class leaves unfilled.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.util.Date;

@TableAnnotation(name = "ResourceInfo", PrimaryKey = "RESOURCEID", orderby = "CREATETIME desc,RESOURCEID desc", indexes = { "COLUMNIDS" })
public class ResourceInfo extends BaseVo {
	// Declared as an int column while the field stays a String.
	@TableColumnAnnotation(name = "RESOURCEID", jdbcType = "int")
	@NetworkAnnotation(key = "RESOURCEID")
	private String resourceId;
	// The field name is singular but it maps to the plural COLUMNIDS column and network key, which
	// is also the only indexed column.
	@TableColumnAnnotation(name = "COLUMNIDS")
	@NetworkAnnotation(key = "COLUMNIDS")
	private String columnId;
	@TableColumnAnnotation(name = "RESOURCETITLE")
	@NetworkAnnotation(key = "RESOURCETITLE")
	private String resourceTitle;
	@TableColumnAnnotation(name = "COVERIMAGEURL")
	@NetworkAnnotation(key = "COVERIMAGEURL")
	private String coverImageUrl;
	@TableColumnAnnotation(name = "RESOURCEPRC")
	@NetworkAnnotation(key = "RESOURCEPRC")
	private String resourcePrc;

	@TableColumnAnnotation(name = "CREATETIME")
	@NetworkAnnotation(key = "CREATETIME")
	private Date resourceDate;
	
	@NetworkAnnotation(key = "COMMENTCOUNT")
	@TableColumnAnnotation(name = "COMMENTCOUNT")
	private String commentCount;
	// favouriteStatus has no annotation, so it is neither a declared column nor a network key and
	// is set only through its accessor.
	private String favouriteStatus;

	// Mapped to a column but, unlike the data fields, given no network key; the upload and
	// download templates start out identical.
	@TableColumnAnnotation(name="UPLOADURL")
	private String upLoadUrl = "http://203.0.113.10/edibleOil.ui/services/ResourceService/getResourceInfoList/{columnId}/{pageNum}/{pageSize}";
	
	@TableColumnAnnotation(name = "DOWNLOADURL")
	private String downLoadUrl = "http://203.0.113.10/edibleOil.ui/services/ResourceService/getResourceInfoList/{columnId}/{pageNum}/{pageSize}";
	
	public ResourceInfo() {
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
