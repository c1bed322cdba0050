/*
 * Reads and deletes rows of the GroupInfo SQLite table through SQLiteTemplate. Lookups match
 * either JID directly or the result of StringUtil.removePtserver(jid) against groupUser. Each row
 * is mapped into a GroupInfo, and only the first is returned. Deletes follow the same two keys,
 * plus a wipe of the whole table. Every method fetches the template itself with
 * getInstance(mContext, false), so the only shared state is the context held by the lazily created
 * single instance.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.Context;
import android.database.Cursor;

import com.hp.pfm.sauce2ylds.database.SQLiteTemplate;
import com.hp.pfm.sauce2ylds.im.model.GroupInfo;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;

import java.util.List;

/**
 * 群组信息管理类
 * @ClassName: GroupInfoManager
 */
public class GroupInfoManager {
	private static GroupInfoManager groupManager = null;
	private Context mContext;
	private GroupInfoManager(Context _context) {
		mContext = _context;
	}

	/**
	 * The first caller's Context is kept for the life of the process, and the argument of every
	 * later call is ignored.
	 */
	public static GroupInfoManager getInstance(Context _context) {
		if (groupManager == null) {
			groupManager = new GroupInfoManager(_context);
		}
		return groupManager;
	}
	
	/**
	 * 根据id从数据库查询群信息
	 * @param id
	 * @return
	 */
	public GroupInfo getGroupsById(String id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		String sql = "select JID,create_id,groupUser,groupName,logoUrl,recommend from GroupInfo where JID=?";
		// Columns are looked up by name, so their order in the select list does not matter, but
		// every name read here must appear in it.
		List<GroupInfo> list = st.queryForList(new SQLiteTemplate.RowMapper<GroupInfo>() {
			@Override
			public GroupInfo mapRow(Cursor _cursor, int index) {
				GroupInfo info = new GroupInfo();
				info.setJID(_cursor.getString(_cursor
						.getColumnIndex("JID")));
				info.setGroupUser(_cursor.getString(_cursor
						.getColumnIndex("groupUser")));
				info.setCreate_id(_cursor.getString(_cursor
						.getColumnIndex("create_id")));
				info.setGroupName(_cursor.getString(_cursor
						.getColumnIndex("groupName")));
				info.setRecommend(_cursor
						.getString(_cursor.getColumnIndex("recommend")));
				info.setLogoUrl(_cursor.getString(_cursor
						.getColumnIndex("logoUrl")));
				return info;
			}
		},sql, new String[] { id + "" });
		// When several rows share the key only the first one the cursor yields is used, and no
		// match gives null.
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * 根据jid从GroupInfo查询群信息
	 * @param jid
	 * @return
	 */
	public GroupInfo getGroupsByJId(String jid) {
		// The argument is not matched as given: the removePtserver result is compared against
		// groupUser, not JID.
		String ids = StringUtil.removePtserver(jid);
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		String sql = "select JID,groupUser,create_id,groupName,logoUrl,recommend from GroupInfo where groupUser=?";
		List<GroupInfo> list = st.queryForList(new SQLiteTemplate.RowMapper<GroupInfo>() {
			@Override
			public GroupInfo mapRow(Cursor _cursor, int index) {
				GroupInfo info = new GroupInfo();
				info.setJID(_cursor.getString(_cursor
						.getColumnIndex("JID")));
				info.setGroupUser(_cursor.getString(_cursor
						.getColumnIndex("groupUser")));
				info.setCreate_id(_cursor.getString(_cursor
						.getColumnIndex("create_id")));
				info.setGroupName(_cursor.getString(_cursor
						.getColumnIndex("groupName")));
				info.setRecommend(_cursor
						.getString(_cursor.getColumnIndex("recommend")));
				info.setLogoUrl(_cursor.getString(_cursor
						.getColumnIndex("logoUrl")));
				return info;
			}
		},sql, new String[] { ids + "" });
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * 根据群id删除群信息
	 * 
	 * @param groupid
	 * @return
	 */
	public int deleteGroupInfoById(String groupid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		// SQLite compares column names case-insensitively, so "Jid" names the same JID column the
		// lookups select.
		return st.deleteByField("GroupInfo", "Jid", groupid);
	}
	
	/**
	 * 根据JID群id删除群信息
	 * @param jid
	 * @return
	 */
	public int deleteGroupInfoByJId(String jid) {
		String ids = StringUtil.removePtserver(jid);
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		return st.deleteByField("GroupInfo", "groupUser", ids);
	}
	
	/**
	 * 删除所有群组
	 */
	public void deleAllGroups() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(mContext, false);
		// With no WHERE clause every group row is removed.
		String sql = "delete from GroupInfo";
		st.execSQL(sql);
	}
}
