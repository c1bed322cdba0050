/*
 * Describes one resource in a theme listing with the same fields, annotations and accessors as
 * ResourceInfo, stored under its own ResourceInfoTheme table. The class annotation gives a
 * RESOURCEID primary key, an index on COLUMNIDS and a newest-CREATETIME-first order with
 * RESOURCEID descending as the tie-break. The URL templates differ from ResourceInfo's: they take
 * only a {columnId} placeholder and carry no page number or page size.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.util.Date;

@TableAnnotation(name = "ResourceInfoTheme", PrimaryKey = "RESOURCEID", orderby = "CREATETIME desc,RESOURCEID desc", indexes = { "COLUMNIDS" })
public class ResourceInfoTheme extends BaseVo {
	// The column is declared as int while the field is a String.
	@TableColumnAnnotation(name = "RESOURCEID", jdbcType = "int")
	@NetworkAnnotation(key = "RESOURCEID")
	private String resourceId;
	// Singular field name, plural COLUMNIDS column and key; this is also the table's only index.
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
	
	// The annotations appear in the opposite order from the other fields; Java annotation lookup
	// does not depend on declaration order.
	@NetworkAnnotation(key = "COMMENTCOUNT")
	@TableColumnAnnotation(name = "COMMENTCOUNT")
	private String commentCount;
	// Left unannotated, so it is neither a column nor a network key and is held only through its
	// accessors.
	private String favouriteStatus;

	// Stored as a column with no network key; both templates start out equal and keep {columnId}
	// as literal text here.
	@TableColumnAnnotation(name="UPLOADURL")
	private String upLoadUrl = "http://203.0.113.10/edibleOil.ui/services/ResourceService/getThemeResourceInfoList/{columnId}";
	
	@TableColumnAnnotation(name = "DOWNLOADURL")
	private String downLoadUrl = "http://203.0.113.10/edibleOil.ui/services/ResourceService/getThemeResourceInfoList/{columnId}";
	
	public ResourceInfoTheme() {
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
