/*
 * Runs an XMPP (Smack) chat screen. It reads a peer JID and a chat category from the launching
 * intent and opens a Smack chat. It keeps one in-memory list of IMMessage records, loaded page by
 * page from MessageManager. Subclasses draw that list through refreshMessage, react to arrivals
 * through receiveNewMessage, and supply the Handler that takes codes 10, 20 and 30. While the
 * screen is resumed, a broadcast receiver adds incoming messages for this peer to the list.
 * Outgoing text goes through Volley for group chats and through the Smack chat otherwise, then is
 * saved and added to the list.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.manager.ContacterManager;
import com.hp.pfm.sauce2ylds.im.manager.GroupInfoManager;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.NoticeManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.GroupInfo;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.IMDateUtil;
import com.hp.pfm.sauce2ylds.im.utils.NotificationUtils;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.NetworkUtils;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * @ClassName: IMAChatActivity
 * @Description: IM的聊天界面
 */
public abstract class IMAChatActivity extends IMActivitySupport {

	/**
	 * Created in initData; updateChatView reads its participant, so sending needs initData to have
	 * run first.
	 */
	private Chat chat = null;
	/**
	 * Page size: onResume loads the first 10 messages, and each addNewMessage call asks for 10
	 * more.
	 */
	private static int pageSize = 10;
	/**
	 * The one list handed to refreshMessage. onResume replaces it; the receiver, updateChatView
	 * and addNewMessage add to it.
	 */
	private List<IMMessage> message_pool = null;
	public Bitmap userIvartar = null; // 自身头像
	// 聊天对象全称
	protected String to;
	// 当前登录用户全称
	protected String fromJid;
	// 用户管理
	public UserManager userManager;
	// 好友详细信息
	public User user;
	// 当前登录用户信息
	public User userInfo;

	public ImageLoader imgLoader;
	// activity 来源
	protected String activityfrom = "";
	// 群信息
	public GroupInfo groupInfo = null;
	// activity标题
	protected String title = "";
	// 接受handler消息
	protected Handler handler;
	
	private VolleyNetworkTools volleyTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取初始化数据
		Bundle bundle = getIntent().getExtras();
		to = bundle.getString("to");
		// Every later use of to (initData, onResume, the receiver and the notice update) sees this
		// normalised value.
		to = StringUtil.addPtserver(to);
		activityfrom = bundle.getString("catory");
		bundle.clear();
		if (to != null) {
			initData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		to = intent.getExtras().getString("to");
		to = StringUtil.addPtserver(to);
		activityfrom = intent.getExtras().getString("catory");
		intent.getExtras().clear();
		if (to != null) {
			initData();
			// Code 20 is the same code the receiver sends on "nofity.notalking".
			getHandler().sendEmptyMessage(20);
		}
	}

	/**
	 * Builds the chat, resolves the friend and login JID, and sets the title for the
	 * JID in "to". A "catory" of "1" is a group chat, and an
	 * unknown group returns early, leaving title, image loader and network tools unset.
	 */
	private void initData() {
		chat = XmppConnectionManager.getInstance(this).getConnection()
				.getChatManager().createChat(to, null);
		user = ContacterManager.getByUserJid(to, XmppConnectionManager
				.getInstance(this).getConnection());// 获取指定的好友对象
		fromJid = LoginConfigManager.getInstance(this).getJid();// 获得当前登录用户的jid
		userManager = UserManager.getInstance(this);
		if (activityfrom.equals("1")) {
			groupInfo = GroupInfoManager.getInstance(context).getGroupsByJId(to);
			if (groupInfo == null) {
				return;
			}
			title = groupInfo.getGroupName();
		} else {
			userInfo = userManager.getUser(fromJid);
			User u = userManager.getUser(to);
			if (u != null) {
				title = "与" + u.getName() + "聊天中";
				// A name stored as the text "null" counts as missing, so the title falls back to
				// the JID.
				if (u.getName() == null || u.getName().equals("null")) {
					title = "与" + u.getJID() + "聊天中";
				}
			} else {
				title = "与" + to + "聊天中";
			}
		}
		imgLoader = ImageLoader.getInstance();
		volleyTools = VolleyNetworkTools.getInstance(this);
		PreferenceManage.getInstance(context);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 拦截广播

			String action = intent.getAction();

			if ("roster.newmessage".equals(action)) {
				IMMessage message = (IMMessage) intent
						.getParcelableExtra("immessage.key");
				// && binds tighter than ||, so a message matches if the friend is known and the
				// sender equals user.getFrom(), or if the sender equals to.
				if ((user != null
						&& message.getFromSubJid().equals(user.getFrom())
						|| (message.getFromSubJid().equals(to)))) {
					// The message is added to the list before receiveNewMessage runs, so the
					// subclass already sees it in the list; refreshMessage then gets flag false.
					message_pool.add(message);
					receiveNewMessage(message);
					refreshMessage(message_pool, false);
				}

			} else if ("roster.newnotification".equals(action)) {
				String notify = intent.getStringExtra("notify");

				// The notification text travels as the obj of a code-30 message.
				handler.obtainMessage(30, notify).sendToTarget();
			} else if ("nofity.notalking".equals(action)) {
				handler.sendEmptyMessage(20);
			}
		}
	};

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so the receiver only runs while the activity is
		// in the foreground; only the chat on screen keeps its messages out of the notifications.
		unregisterReceiver(receiver);
		IMConstant.isOnlineFrom = "";
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads page 1 on every resume; addNewMessage pages on from the messages shown.
		message_pool = MessageManager.getInstance(context).getMessageListByFrom(
				to, fromJid, 1, pageSize);
		if (message_pool != null && message_pool.size() > 0) {
			// Sorted by IMMessage's natural ordering, the same ordering addNewMessage uses after
			// merging pages.
			Collections.sort(message_pool);
		}
		if (user == null) {
			IMConstant.isOnlineFrom = to;
		} else
			IMConstant.isOnlineFrom = user.getFrom();
		// Keeps only the part before "/", so "a@host/phone" becomes "a@host".
		if (IMConstant.isOnlineFrom.contains("/"))
			IMConstant.isOnlineFrom = IMConstant.isOnlineFrom.split("/")[0];
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");
		filter.addAction("roster.newnotification");
		filter.addAction("nofity.notalking");
		registerReceiver(receiver, filter);
		updateNoticeReadStatus();
		NotificationUtils.getInstance(this).cleanNotify();
		super.onResume();
	}

	/**
	 * @return the message_pool 获取聊天内容
	 */
	protected List<IMMessage> getMessages() {
		return message_pool;
	}

	protected void sendMessage(String messageContent) throws Exception {
		// The same timestamp goes into the outgoing packet's "immessage.time" property and into
		// the local record.
		String time = IMDateUtil.date2Str(Calendar.getInstance(),
				"yyyy-MM-dd HH:mm:ss");
		if (activityfrom.equals("1")) {
			if (NetworkUtils.isNetworkAvailable(this)) {
			   // Group sends are an HTTP GET, with the content URL-encoded and the sender taken
			   // from the "user_jid" preference.
			   String url = IMConstant.BASE_URL + "imms/imOpen_chat.do?"
			   +"groupId=" + groupInfo.getJID()
			   +"&content=" + URLEncoder.encode(messageContent, "utf-8")
			   + "&msgFrom=" + PreferenceManage.getString("user_jid", "")
			   + "&msgType=1"
			   +"&contentType=text";
			   // The local record is saved and shown before the request starts, so it appears
			   // whatever the request's result.
			   updateChatView(messageContent, time, 1);
			   volleyTools.JsonIMGetRequest(10, null, url, null);
			   volleyTools.start();
			} else {
			  // Without network, nothing is saved or shown; the subclass handler gets code 10.
			  getHandler().sendEmptyMessage(10);
			}
		} else {
			Message message = new Message();
			message.setProperty("immessage.time", time);
			// The body is the text wrapped by StringUtil.dataTojson with type "text", not the raw
			// text.
			message.setBody(StringUtil.dataTojson(messageContent, "text"));
			message.setTo(to);
			message.setFrom(fromJid);
			message.setType(Message.Type.normal);
			chat.sendMessage(message);
			updateChatView(messageContent, time, 1);
		}
	}

	private void updateChatView(String messageContent, String time, int type) {
		IMMessage newMessage = new IMMessage();
		newMessage.setMsgType(type);
		// The peer goes in fromSubJid even for an outgoing message; the login JID fills toSubJid
		// and msgSender, and msgType comes from the caller (sendMessage passes 1).
		newMessage.setFromSubJid(chat.getParticipant());
		newMessage.setToSubJid(fromJid);
		newMessage.setContent(messageContent);
		newMessage.setTime(time);
		newMessage.setMsgSender(fromJid);
		if (activityfrom.equals("1")) {
			newMessage.setMsgCategory(1);
		} else {
			newMessage.setMsgCategory(0);
		}
		message_pool.add(newMessage);
		// The record is added to the list before saving. If the save returns -1, it stays in the
		// list without an _id.
		long _id = MessageManager.getInstance(context).saveIMMessage(
				newMessage);
		if (_id != -1) {
			message_pool.get(message_pool.size() - 1).set_id(_id + "");
		}
		refreshMessage(message_pool, false);
	}

	protected Boolean addNewMessage() {
		// Each call loads the page after the messages already shown, so messages received, sent or
		// deleted meanwhile do not move it; pages are merged and re-sorted so their order does not
		// depend on load order.
		int shown = message_pool.size();
		List<IMMessage> newMsgList = MessageManager.getInstance(context)
				.getMessageListByFrom(to, fromJid, 1, shown + pageSize);
		// Returns false when the store has no more than are already shown, for example 10 rows for
		// 10 shown.
		if (newMsgList != null && newMsgList.size() > shown) {
			message_pool.addAll(newMsgList.subList(shown, newMsgList.size()));
			Collections.sort(message_pool);
			return true;
		}
		return false;
	}

	protected void refresh() {
		// Passes flag true; the receiver and updateChatView pass false.
		refreshMessage(message_pool, true);
	}

	protected abstract void refreshMessage(List<IMMessage> messages,
			boolean flag);

	protected abstract void receiveNewMessage(IMMessage message);

	@Override
	protected void onStop() {
		// Notices from this peer are also updated here, in case some arrived while the screen was
		// open.
		updateNoticeReadStatus();
		super.onStop();
	}

	public void updateNoticeReadStatus() {
		// Sets status 0 on the notices from to, whether it is a friend or a group JID.
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
	}

	// 消息handler接受
	public Handler getHandler() {
		// Null until a subclass calls setHandler; the receiver and onNewIntent send their codes
		// through it.
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
