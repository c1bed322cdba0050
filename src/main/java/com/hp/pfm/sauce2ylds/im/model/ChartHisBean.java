/*
 * Plain data holder for one conversation-list row: the peer or group identifier, the latest
 * message text, its time and sender, a category code and an unread count, all handled through
 * accessors with no logic of their own.
 */
package com.hp.pfm.sauce2ylds.im.model;

import com.hp.pfm.sauce2ylds.vo.BaseVo;

/**
 * 会话列表的一行：与某人或某群的最后一条消息及未读数
 */
public class ChartHisBean extends BaseVo {
	private static final long serialVersionUID = 1L;
	private String from;
	private String content;
	private String noticeTime;
	private String noticeSender;
	private int noticeCategory;
	/**
	 * Unread count shown on the row; nothing in this class keeps it in step with the notice table.
	 */
	private int noticeSum;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getNoticeSender() {
		return noticeSender;
	}

	public void setNoticeSender(String noticeSender) {
		this.noticeSender = noticeSender;
	}

	public int getNoticeCategory() {
		return noticeCategory;
	}

	public void setNoticeCategory(int noticeCategory) {
		this.noticeCategory = noticeCategory;
	}

	public int getNoticeSum() {
		return noticeSum;
	}

	public void setNoticeSum(int noticeSum) {
		this.noticeSum = noticeSum;
	}
}
