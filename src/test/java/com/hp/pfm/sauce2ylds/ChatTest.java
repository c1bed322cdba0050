package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.IMActivity;
import com.hp.pfm.sauce2ylds.activitys.IMChatActivity;
import com.hp.pfm.sauce2ylds.activitys.IMGroupCreateActivity;
import com.hp.pfm.sauce2ylds.activitys.IMPersonalInformationActivity;
import com.hp.pfm.sauce2ylds.activitys.Login;
import com.hp.pfm.sauce2ylds.im.manager.GroupInfoManager;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.im.service.IMChatService;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.widget.ActivityToDialogView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends AppTestSupport {

	/** Logs the app in as a new user, XMPP included, and runs its chat service. */
	static JSONObject imLogin(String nodes) throws Exception {
		String phone = newPhone();
		JSONObject user = signIn(phone, "secret1");
		PreferenceManage.put("user_nodes", nodes);
		LoginConfigManager configManager = LoginConfigManager.getInstance(RuntimeEnvironment.getApplication());
		LoginConfig config = configManager.getLoginConfig();
		config.setUsername(phone);
		config.setPassword("secret1");
		config.setLogin(true);
		configManager.saveLoginConfig(config);
		Robolectric.buildService(IMChatService.class).create();
		assertTrue(XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication()).login(phone, "secret1"));
		return user;
	}

	static String get(String path) throws Exception {
		InputStream in = new URL("http://203.0.113.10/imms/" + path).openStream();
		String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	static JSONObject newGroup(String name, String creatorId, String memberJid) throws Exception {
		get("imGroup_create.do?groupName=" + URLEncoder.encode(name, "UTF-8") + "&userId=" + creatorId + "&members=" + memberJid);
		JSONArray groups = new JSONObject(get("imGroup_userGroup.do?userId=" + creatorId)).getJSONArray("data");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("group_name").equals(name)) {
				return groups.getJSONObject(i);
			}
		}
		return null;
	}

	static void send(XMPPConnection from, String to, String text) {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(StringUtil.dataTojson(text, "text"));
		from.sendPacket(message);
	}

	static IMChatActivity openChat(String to, String catory) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class);
		intent.putExtra("to", to);
		intent.putExtra("catory", catory);
		return Robolectric.buildActivity(IMChatActivity.class, intent).setup().get();
	}

	static ListView page(IMActivity im, int index) {
		return (ListView) ((ViewGroup) im.findViewById(R.id.viewpager_im)).getChildAt(index).findViewById(R.id.listview_im);
	}

	static String newUser() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1");
		return phone;
	}

	@Test
	public void imHomeListsSessionsWithUnreadAndGroups() throws Exception {
		JSONObject me = imLogin("0");
		String peer = newUser();
		XMPPConnection client = xmppClient(peer, "secret1");
		newGroup("读书会", me.getString("id"), peer + "@localhost");
		send(client, me.getString("jid"), "你好");
		waitFor(() -> MessageManager.getInstance(RuntimeEnvironment.getApplication())
				.getRecentContactsWithLastMsg(me.getString("jid")).size() == 1);
		final IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
		final ListView sessions = page(im, 0);
		waitFor(() -> sessions.getChildCount() > 1);
		View row = sessions.getChildAt(1);
		assertEquals("你好", ((TextView) row.findViewById(R.id.tv_im_message)).getText().toString());
		TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.iv_im_avatar).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		final ListView groups = page(im, 1);
		waitFor(() -> groups.getChildCount() > 1);
		assertEquals("读书会", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_im_gname)).getText().toString());
		sessions.getOnItemLongClickListener().onItemLongClick(sessions, row, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, MessageManager.getInstance(im).getRecentContactsWithLastMsg(me.getString("jid")).size());
		im.findViewById(R.id.tv_im_manager).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.tv_im_manager_item2).getVisibility());
		menu.findViewById(R.id.tv_im_manager_item1).performClick();
		Intent profile = shadowOf(im).getNextStartedActivity();
		assertEquals(IMPersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.getString("jid"), profile.getStringExtra("to"));
		client.disconnect();
	}

	@Test
	public void oneToOneChatSendsReceivesPagesAndEditsMessages() throws Exception {
		JSONObject me = imLogin("0");
		String peer = newUser();
		final String peerJid = peer + "@localhost";
		XMPPConnection client = xmppClient(peer, "secret1");
		PacketCollector received = client.createPacketCollector(new PacketTypeFilter(Message.class));
		for (int i = 1; i <= 11; i++) {
			IMMessage old = new IMMessage();
			old.setFromSubJid(peerJid);
			old.setToSubJid(me.getString("jid"));
			old.setContent("旧消息" + i);
			old.setTime("2026-01-01 10:" + String.format("%02d", i) + ":00");
			old.setMsgSender(peerJid);
			MessageManager.getInstance(RuntimeEnvironment.getApplication()).saveIMMessage(old);
		}
		final IMChatActivity chat = openChat(peer, "0");
		final ListView list = (ListView) chat.findViewById(R.id.mListView);
		assertEquals(10, list.getAdapter().getCount() - 1);
		// pulling down at the top loads the older messages
		waitFor(() -> list.getChildCount() > 0);
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		ReadingTest.drag(list, 100, 400);
		assertEquals(11, list.getAdapter().getCount() - 1);
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("早上好[微笑]");
		chat.findViewById(R.id.btn_chat_send).performClick();
		Message sent = (Message) received.nextResult(10000);
		assertEquals(URLEncoder.encode("早上好[微笑]", "UTF-8"), new JSONObject(sent.getBody()).getString("content"));
		send(client, me.getString("jid"), "收到");
		waitFor(() -> "收到".equals(((IMMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent()));
		// the sent message is on the right, with its emotion code as an image
		waitFor(() -> list.getChildAt(list.getChildCount() - 2).findViewById(R.id.right_formclient_row_msg) != null);
		TextView mine = (TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.right_formclient_row_msg);
		assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
		assertNotNull(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.left_formclient_row_msg));
		// long press: copy, then delete
		TextView theirs = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.left_formclient_row_msg);
		theirs.performLongClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(0).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("收到", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		theirs.performLongClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals(12, MessageManager.getInstance(chat).getMessageListByFrom(peerJid, me.getString("jid"), 1, 100).size());
		client.disconnect();
	}

	@Test
	public void groupMessagesGoThroughTheServiceToEveryOtherMember() throws Exception {
		JSONObject me = imLogin("0");
		String peer = newUser();
		JSONObject peerUser = new JSONObject(get("imUser_select.do?jid=" + peer + "@localhost")).getJSONObject("data");
		XMPPConnection client = xmppClient(peer, "secret1");
		PacketCollector received = client.createPacketCollector(new PacketTypeFilter(Message.class));
		JSONObject group = newGroup("同事群", me.getString("id"), peer + "@localhost");
		final String groupJid = group.getString("groupUser") + "@localhost";
		// the member's app lists its groups, which stores them
		final IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
		waitFor(() -> GroupInfoManager.getInstance(im).getGroupsByJId(groupJid) != null);
		IMChatActivity chat = openChat(group.getString("groupUser"), "1");
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("大家好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		JSONObject body = new JSONObject(((Message) received.nextResult(10000)).getBody());
		assertEquals("1", body.getString("fromType"));
		assertEquals(me.getString("jid"), body.getString("sender"));
		get("imOpen_chat.do?groupId=" + group.getString("id") + "&content=" + URLEncoder.encode("你们好", "UTF-8")
				+ "&msgFrom=" + peerUser.getString("jid") + "&msgType=1&contentType=text");
		waitFor(() -> MessageManager.getInstance(im).getMessageListByFrom(groupJid, me.getString("jid"), 1, 10).size() == 2);
		IMMessage stored = MessageManager.getInstance(im).getMessageListByFrom(groupJid, me.getString("jid"), 1, 10).get(0);
		assertEquals("你们好", stored.getContent());
		assertEquals(1, stored.getMsgCategory());
		assertEquals(peerUser.getString("jid"), stored.getMsgSender());
		client.disconnect();
	}
}
