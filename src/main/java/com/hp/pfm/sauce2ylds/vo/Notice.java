/*
 * Holds one notice for the NOTICE table, which is keyed and indexed by NOTICEID and ordered newest
 * CREATETIME first, with network keys on the fields read from a response. noticeProfiles,
 * checkStatus and readStatus carry network keys whose names differ from their field names, and
 * noticeProfiles and checkStatus have no column. tag and userId have no annotations. This class's
 * userId and companyId hide BaseVo's, so the overriding accessors here use only the subclass
 * copies.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.io.Serializable;
import java.util.Date;

@TableAnnotation(name="NOTICE",PrimaryKey="NOTICEID",indexes="NOTICEID",orderby="CREATETIME desc, NOTICEID desc")
public class Notice extends BaseVo implements Serializable{
	/**
	 * The upload template takes companyId and userId; the download template adds pageNum and
	 * pageSize for paging.
	 */
	private String upLoadUrl = ROOT_URL+"NoticeService/getNewNotice/{companyId}/{userId}";
	private String downLoadUrl  = ROOT_URL+"NoticeService/getNoticeInfoList/{companyId}/{userId}/{pageNum}/{pageSize}";
	@TableColumnAnnotation(name="NOTICEID") 
	@NetworkAnnotation(key="NOTICEID")     
	private String noticeId; 
	@TableColumnAnnotation(name="NOTICETITLE")
	@NetworkAnnotation(key="NOTICETITLE") 
	private String  noticeTitle; 
	@TableColumnAnnotation(name="NOTICECONTENT")
	@NetworkAnnotation(key="NOTICECONTENT") 
	private String  noticeContent; 
	@TableColumnAnnotation(name="CREATETIME")
	@NetworkAnnotation(key="CREATETIME")    
	private Date createTime; 
	/**
	 * Annotated here as both a column and a network key; it starts null rather than taking
	 * BaseVo's Const.COMPANY_ID default.
	 */
	@TableColumnAnnotation(name="COMPANYID")
	@NetworkAnnotation(key="COMPANYID")      
	private String companyId; 
	@NetworkAnnotation(key="NOTICEPROFILES")  
	private String   noticeProfiles;
	
	@NetworkAnnotation(key="NOTICE_TO")  
	private String   checkStatus;
	/**
	 * Read from the network key IS and stored in READSTATUS with jdbcType int, though held as a
	 * String.
	 */
	@NetworkAnnotation(key="IS")
	@TableColumnAnnotation(name="READSTATUS",jdbcType="int")
	private String readStatus;
	
	private String tag;
	
	
	/**
	 * Has no annotations, unlike BaseVo's userId, which has the USERID key; the inherited toString
	 * prints BaseVo's copy, not this one.
	 */
	private String userId;
	public String getUpLoadUrl() {
		return upLoadUrl;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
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
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public String getNoticeTitle() {
		return noticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}
	public String getNoticeContent() {
		return noticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNoticeProfiles() {
		return noticeProfiles;
	}
	public void setNoticeProfiles(String noticeProfiles) {
		this.noticeProfiles = noticeProfiles;
	}
	public String getCheckStatus() {
		return checkStatus;
	}
	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}




}
