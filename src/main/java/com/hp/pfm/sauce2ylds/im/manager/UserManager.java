/*
 * Keeps contacts in the local User table keyed by JID and fetches a contact's VCard from the XMPP
 * server. getUser maps the first matching row into a User. saveAndUpdateUser checks whether the
 * JID exists, then updates or inserts all columns. Separate methods change only status or avatar,
 * or delete by JID. The VCard lookup uses the connection held by XmppConnectionManager, and all
 * database access goes through SQLiteTemplate.getInstance(mContext, false).
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.hp.pfm.sauce2ylds.database.SQLiteTemplate;
import com.hp.pfm.sauce2ylds.im.model.User;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 联系人管理类
 */
public class UserManager {
	private static UserManager userManager = null;
	private Context mContext;

	private UserManager(Context _context) {
		mContext = _context;
	}

	/**
	 * Only the first Context ever passed is kept; later arguments are ignored.
	 */
	public static UserManager getInstance(Context _context) {
		if (userManager == null) {
			userManager = new UserManager(_context);
		}
		return userManager;
	}
	
	/**
	 * 根据jid查找联系人
	 */
	public User getUser(String jid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		String sql = "select _ID, JID,USER_REMARKS,MARK, NAME,USER_NAME,LOGOURL,USER_TYPE,USER_STATUS from User where JID=?";
		List<User> list = st.queryForList(new SQLiteTemplate.RowMapper<User>() {
			@Override
			public User mapRow(Cursor _cursor, int index) {
				User user = new User();
				user.setID(_cursor.getString(_cursor
						.getColumnIndex("_ID")));
				user.setJID(_cursor.getString(_cursor
						.getColumnIndex("JID")));
				user.setUser_remarks(_cursor.getString(_cursor
						.getColumnIndex("USER_REMARKS")));
				user.setMark(_cursor.getString(_cursor
						.getColumnIndex("MARK")));
				user.setName(_cursor.getString(_cursor
						.getColumnIndex("NAME")));
				user.setUserName(_cursor.getString(_cursor
						.getColumnIndex("USER_NAME")));
				user.setLogoUrl(_cursor.getString(_cursor
						.getColumnIndex("LOGOURL")));
				user.setType(_cursor.getString(_cursor
						.getColumnIndex("USER_TYPE")));
				user.setStatus(_cursor.getString(_cursor
						.getColumnIndex("USER_STATUS")));
				return user;
			}
		},sql, new String[] { jid + "" });
		// Several rows with one JID still yield only the first; no row yields null.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 添加用户或更新用户信息
	 */
	public long saveAndUpdateUser(User user) {
		long userId;
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("JID", user.getJID());
		contentValues.put("USER_REMARKS", user.getUser_remarks());
		contentValues.put("MARK", user.getMark());
		contentValues.put("NAME", user.getName());
		contentValues.put("USER_NAME", user.getUserName());
		contentValues.put("LOGOURL", user.getLogoUrl());
		contentValues.put("USER_TYPE", user.getType());
		contentValues.put("USER_STATUS", user.getStatus());

		// The existence check and the write are two separate calls, and JID is the key that
		// decides between update and insert.
		boolean flag = st.isExistsByField("User", "JID", user.getJID());
		if (flag) {
			// On this path the result is whatever update returns, while the else branch returns
			// insert's result, so the meaning of the returned long depends on which branch ran.
			userId = st.update("User", contentValues,"JID=?", new String[] { user.getJID() });
		} else {
			userId = st.insert("User", contentValues);
		}
		return userId;
	}

	/**
	 * 根据jid更新联系人的状态
	 */
	public int updateStatusByJid(String jid, String status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues values = new ContentValues();
		values.put("USER_STATUS", status);
		// Only USER_STATUS changes, and no row is created when the JID is absent.
		return st.update("User", values, "JID=?",new String[] { jid });
	}
	
	/**
	 * 根据jid更新用户头像
	 * @param jid
	 * @param logourl
	 * @return
	 */
	public int updateAvatorByJid(String jid,String logourl){
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		ContentValues values = new ContentValues();
		values.put("LOGOURL", logourl);
		// Like the status update, this touches only LOGOURL on existing rows with this JID.
		return st.update("User", values, "JID=?",new String[] { jid });
	}
	
	/**
	 * 根据jid删除用户信息
	 * @param jid
	 * @return
	 */
	public int deleUserByJid(String jid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		return st.deleteByField("User", "JID=?", jid);
	}
	
	/**
	 * 从服务器获取用户详细信息
	 * 
	 * @param userJid
	 * @return
	 */
	public VCard getUserVCard(String userJid) {
		XmppConnectionManager xmppConnectionManager = XmppConnectionManager.getInstance(mContext);
		// The VCard is loaded over whatever connection XmppConnectionManager currently holds.
		XMPPConnection xmppConn = xmppConnectionManager.getConnection();
		VCard vcard = new VCard();
		try {
			// An XMPPException is only printed, and the VCard is still returned with whatever it
			// loaded, so callers cannot tell a failed load from an empty card.
			vcard.load(xmppConn, userJid);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return vcard;
	}
	
}
