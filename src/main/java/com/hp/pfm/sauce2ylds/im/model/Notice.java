/*
 * Serializable record of one IM notice. Its seven fields map one to one onto the im_notice columns
 * written by NoticeManager.saveNotice: title, notice_type, content, notice_from, notice_to, status
 * and notice_time.
 */
package com.hp.pfm.sauce2ylds.im.model;

import java.io.Serializable;

/**
 * IM 通知记录：每条收到的会话消息一条，status 1 为未读、0 为已读
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private int noticeType;
	private String content;
	private String from;
	private String to;
	/**
	 * 1 counts as unread in getUnReadCountByFrom; the int default of 0 means a new Notice counts
	 * as read unless it is set.
	 */
	private int status;
	private String noticeTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
