/*
 * Stores and queries IM notice rows in the im_notice table through SQLiteTemplate, and looks rows
 * up by the notice_from column. One lazily created instance keeps the context it was first given.
 * Each method fetches the template again with the same flag and runs one insert, update, count or
 * delete. Rows with status 1 count as unread, so calling updateStatusByFrom with 0 brings
 * getUnReadCountByFrom back to zero for that sender.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.ContentValues;
import android.content.Context;

import com.hp.pfm.sauce2ylds.database.SQLiteTemplate;
import com.hp.pfm.sauce2ylds.im.model.Notice;

/**
 * IM 通知（未读消息）记录管理类
 */
public class NoticeManager {
	private static NoticeManager noticeManager = null;
	private Context mContext;

	private NoticeManager(Context _context) {
		mContext = _context;
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static NoticeManager getInstance(Context _context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(_context);
		}
		return noticeManager;
	}

	/** 保存通知，返回行号，失败为 -1 */
	public long saveNotice(Notice notice) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues values = new ContentValues();
		values.put("title", notice.getTitle());
		values.put("notice_type", notice.getNoticeType());
		values.put("content", notice.getContent());
		values.put("notice_from", notice.getFrom());
		values.put("notice_to", notice.getTo());
		values.put("status", notice.getStatus());
		values.put("notice_time", notice.getNoticeTime());
		return st.insert("im_notice", values);
	}

	/** 把来自 from 的通知都设为 status */
	public int updateStatusByFrom(String from, int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Rows are matched on exact notice_from text, so a sender written with a different
		// resource or service suffix is not changed.
		return st.update("im_notice", values, "notice_from=?", new String[] { from });
	}

	/** 来自 from 的未读数 */
	public int getUnReadCountByFrom(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		// Counts this sender's rows with status 1; after updateStatusByFrom(from, 0) the count is
		// 0.
		return st.getCount("select _id from im_notice where notice_from=? and status=1",
				new String[] { from });
	}

	/**
	 * Deletes every notice row whose notice_from column equals from.
	 */
	public int delNoticeByFrom(String from) {
		return SQLiteTemplate.getInstance(mContext, false).deleteByField("im_notice", "notice_from", from);
	}
}
