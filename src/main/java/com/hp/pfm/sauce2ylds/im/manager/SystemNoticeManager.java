/*
 * Maintains rows of the NOTICE table through SQLiteTemplate. It can set one notice's status, count
 * unread notices, set readstatus on every row at once, and prune rows whose noticeid is absent
 * from a comma-separated list. Like the other managers, it is a lazily created single instance
 * that keeps the first Context.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.ContentValues;
import android.content.Context;

import com.hp.pfm.sauce2ylds.database.SQLiteTemplate;

/**
 * 系统消息记录管理类
 * 
 * @ClassName: SystemNoticeManager
 */
public class SystemNoticeManager {
	private static SystemNoticeManager noticeManager = null;
	private Context mContext;

	private SystemNoticeManager(Context _context) {
		mContext = _context;
	}

	public static SystemNoticeManager getInstance(Context _context) {
		if (noticeManager == null) {
			noticeManager = new SystemNoticeManager(_context);
		}
		return noticeManager;
	}

	/**
	 * 更新状态
	 */
	public void updateStatus(String noticeid, Integer status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", status);
		st.updateById("NOTICE", noticeid, contentValues);
	}

	/**
	 * 获取未读消息的数量
	 * 
	 * @return
	 */
	public Integer getUnReadNoticeCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		String sql = "select noticeid from NOTICE where readstatus=?";
		// Unread means readstatus equal to "0", bound as a string, and getCount counts the rows
		// this select yields.
		return st.getCount(sql, new String[] { "0" });
	}

	/**
	 * 更新所有消息的阅读状态
	 */
	public void updateReadstatus(Integer readStatus) {
		System.out.println("********************");
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("readstatus", readStatus);
		// Null selection and arguments make the update apply to every NOTICE row.
		st.update("NOTICE", contentValues, null, null);
	}

	/**
	 * 删除不在给定id中的所有消息
	 * 
	 * @param noticeid
	 */
	public void deleAllNotUseNotice(String noticeid) {
		// Example: noticeid "3,7" becomes ",3,7,". A row with noticeid 7 builds the pattern
		// "%,7,%", which matches, so it is kept, while row 5 builds "%,5,%" and is deleted. With
		// "3, 7" the text becomes ",3, 7,", which no longer contains ",7,", so row 7 would be
		// deleted too.
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		// noticeid is a comma-separated list of ids; rows whose id is not in it are deleted.
		st.deleteByCondition("NOTICE",
				"',' || ? || ',' not like '%,' || noticeid || ',%'", new String[] { noticeid });
	}

}
