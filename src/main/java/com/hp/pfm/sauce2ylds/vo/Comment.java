/*
 * Holds one comment on a resource as a row of the COMMENT table, which is keyed by COMMENTID,
 * indexed on RESOURCEID and ordered newest first. Both URL templates are stored as UPLOADURL and
 * DOWNLOADURL columns next to the data fields, and those data fields also carry matching network
 * keys. Its own userId is a column only and hides BaseVo's network-annotated userId.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.util.Date;

@TableAnnotation(name="COMMENT",PrimaryKey="COMMENTID",indexes="RESOURCEID",orderby="CREATETIME desc, RESOURCEID desc")
public class Comment extends BaseVo {
	/**
	 * Has a column but no network key; getUserId and setUserId below use this field, not BaseVo's.
	 */
	@TableColumnAnnotation(name="USERID")
	private String userId;
	@TableColumnAnnotation(name="UPLOADURL")
	private String upLoadUrl =ROOT_URL+"CommentService/addCommentInfo/{userId}/{resourceId}/{commentContent}"; 
	@TableColumnAnnotation(name="DOWNLOADURL")
	private String downLoadUrl  = ROOT_URL+"CommentService/getCommentInfoListPage/{userId}/{pageNum}/{pageSize}";
	@TableColumnAnnotation(name="COMMENTID")
	@NetworkAnnotation(key="COMMENTID")
	private String commentId;
	@TableColumnAnnotation(name="RESOURCEID")
	@NetworkAnnotation(key="RESOURCEID")
	private String resourceId;
	@TableColumnAnnotation(name="RESOURCETITLE")
	@NetworkAnnotation(key="RESOURCETITLE")
	private String resourceTitle;
	/**
	 * commentDate is stored under CREATETIME, the column the ordering sorts on.
	 */
	@TableColumnAnnotation(name="CREATETIME")
	@NetworkAnnotation(key="CREATETIME")
	private Date commentDate;
	@TableColumnAnnotation(name="COMMENTCONTENT")
	@NetworkAnnotation(key="COMMENTCONTENT")
	private String commentContent;
	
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

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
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

	public Date getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
