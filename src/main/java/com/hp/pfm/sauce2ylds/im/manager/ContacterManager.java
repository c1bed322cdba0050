/*
 * Builds a User from the connection's roster entry for a JID, taking the name from the entry and
 * the from address from the roster's presence for that JID.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import com.hp.pfm.sauce2ylds.im.model.User;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 联系人（花名册）管理类
 */
public class ContacterManager {

	/** 花名册中的联系人，不在花名册或未登录时为 null */
	public static User getByUserJid(String userJid, XMPPConnection connection) {
		Roster roster = connection.getRoster();
		RosterEntry entry = roster == null ? null : roster.getEntry(userJid);
		if (entry == null) {
			return null;
		}
		User user = new User();
		user.setJID(entry.getUser());
		user.setName(entry.getName());
		user.setFrom(roster.getPresence(userJid).getFrom());
		return user;
	}
}
