/*
 * Stores and reads chat history in the im_msg_his table through SQLiteTemplate. saveIMMessage
 * writes one row per message, and getMessageListByFrom pages through one conversation newest
 * first. getRecentContactsWithLastMsg returns the newest row per partner with an unread count from
 * NoticeManager. Deleting a partner's history also clears that partner's notices.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.hp.pfm.sauce2ylds.database.SQLiteTemplate;
import com.hp.pfm.sauce2ylds.im.model.ChartHisBean;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;

import java.util.List;

/**
 * 聊天记录管理类：msg_from 为聊天对象，msg_to 为当前用户
 */
public class MessageManager {
	private static MessageManager messageManager = null;
	private Context mContext;

	private MessageManager(Context _context) {
		mContext = _context;
	}

	/**
	 * The first caller's context is kept for every later database call.
	 */
	public static MessageManager getInstance(Context _context) {
		if (messageManager == null) {
			messageManager = new MessageManager(_context);
		}
		return messageManager;
	}

	public long saveIMMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues values = new ContentValues();
		values.put("content", msg.getContent());
		values.put("msg_from", msg.getFromSubJid());
		values.put("msg_to", msg.getToSubJid());
		values.put("msg_time", msg.getTime());
		values.put("msg_type", msg.getMsgType());
		values.put("msg_category", msg.getMsgCategory());
		values.put("msg_sender", msg.getMsgSender());
		// Returns the new row's _id, or -1 when the insert fails.
		return st.insert("im_msg_his", values);
	}

	/** 与 from 的聊天记录，按时间从新到旧分页，pageNum 从 1 开始 */
	public List<IMMessage> getMessageListByFrom(String from, String to, int pageNum, int pageSize) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		// Newest first by msg_time, with _id breaking ties. msg_time is TEXT, so the order is
		// string order.
		String sql = "select * from im_msg_his where msg_from=? and msg_to=? order by msg_time desc, _id desc limit ? offset ?";
		return st.queryForList(new SQLiteTemplate.RowMapper<IMMessage>() {
			@Override
			public IMMessage mapRow(Cursor cursor, int index) {
				IMMessage msg = new IMMessage();
				msg.set_id(cursor.getString(cursor.getColumnIndex("_id")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msg.setFromSubJid(cursor.getString(cursor.getColumnIndex("msg_from")));
				msg.setToSubJid(cursor.getString(cursor.getColumnIndex("msg_to")));
				msg.setTime(cursor.getString(cursor.getColumnIndex("msg_time")));
				msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				msg.setMsgCategory(cursor.getInt(cursor.getColumnIndex("msg_category")));
				msg.setMsgSender(cursor.getString(cursor.getColumnIndex("msg_sender")));
				return msg;
			}
		}, sql, new String[] { from, to, String.valueOf(pageSize), String.valueOf((pageNum - 1) * pageSize) });
	}

	/** 每个聊天对象的最后一条消息及未读数，最新的在前 */
	public List<ChartHisBean> getRecentContactsWithLastMsg(String to) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		// The inner query takes the highest _id per msg_from for this user, which is the last
		// inserted message of each conversation. The outer query orders conversations by that id,
		// newest first.
		String sql = "select * from im_msg_his where _id in (select max(_id) from im_msg_his where msg_to=? group by msg_from) order by _id desc";
		return st.queryForList(new SQLiteTemplate.RowMapper<ChartHisBean>() {
			@Override
			public ChartHisBean mapRow(Cursor cursor, int index) {
				ChartHisBean bean = new ChartHisBean();
				bean.setFrom(cursor.getString(cursor.getColumnIndex("msg_from")));
				bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
				bean.setNoticeTime(cursor.getString(cursor.getColumnIndex("msg_time")));
				bean.setNoticeSender(cursor.getString(cursor.getColumnIndex("msg_sender")));
				bean.setNoticeCategory(cursor.getInt(cursor.getColumnIndex("msg_category")));
				// Runs one extra unread-count query per conversation row while this cursor is
				// still open.
				bean.setNoticeSum(NoticeManager.getInstance(mContext).getUnReadCountByFrom(bean.getFrom()));
				return bean;
			}
		}, sql, new String[] { to });
	}

	/** 删除与某人（或某群）的全部聊天记录及其通知 */
	public int delChatHisWithSb(String from) {
		// Notices are removed first; the returned count covers only deleted history rows.
		NoticeManager.getInstance(mContext).delNoticeByFrom(from);
		return SQLiteTemplate.getInstance(mContext, false).deleteByField("im_msg_his", "msg_from", from);
	}

	public int delChatHisById(String id) {
		// _id is the primary key, so this returns 1 when the message existed and 0 otherwise.
		return SQLiteTemplate.getInstance(mContext, false).deleteByField("im_msg_his", "_id", id);
	}
}
