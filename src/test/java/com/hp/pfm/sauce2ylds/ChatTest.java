/*
 * Drives the app's instant messaging screens under Robolectric against the backend the base class
 * starts. A second, newly registered user takes part through a plain Smack XMPP client. Each test
 * signs the app in with imLogin, sends messages or calls server actions over HTTP, then uses
 * waitFor until the app's stores, lists, toasts or notifications show the effect. Helpers build
 * chat intents, create groups and read pages of the IM screen's pager. The base class clears the
 * app's singletons after each test, and every test logs in again.
 */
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
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;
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
	static JSONObject imLogin() throws Exception {
		// A fresh phone number on each call gives every test an account that no earlier run
		// registered.
		return imLogin(newPhone(), "secret1");
	}

	static JSONObject imLogin(String phone, String password) throws Exception {
		// The record returned is the server's login data; its id, jid, userName and logoUrl are
		// read by the tests.
		JSONObject user = signIn(phone, password);
		// Only create runs on the chat service. The XMPP login that follows goes through the app's
		// connection singleton and must succeed.
		Robolectric.buildService(IMChatService.class).create();
		assertTrue(XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication()).login(phone, password));
		return user;
	}

	static String get(String path) throws Exception {
		// The path is resolved under the IM service base. The whole body is read as one string,
		// and an empty body makes Scanner.next throw NoSuchElementException.
		InputStream in = new URL("http://203.0.113.10/imms/" + path).openStream();
		String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	static JSONObject newGroup(String name, String creatorId, String memberJid) throws Exception {
		get("imGroup_create.do?groupName=" + URLEncoder.encode(name, "UTF-8") + "&userId=" + creatorId + "&members=" + memberJid);
		// The create answer is ignored. The group is then found by name among the creator's
		// groups, so a name must be unique for that account; with no match the method returns
		// null.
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
		// The body is wrapped by the app's own StringUtil.dataTojson with the text type, the same
		// form the app builds for its own sends.
		message.setBody(StringUtil.dataTojson(text, "text"));
		from.sendPacket(message);
	}

	static Intent chatIntent(String to, String catory) {
		// The to extra is the bare user name or group user, without domain. The tests pass catory
		// 0 for a one-to-one chat and 1 for a group chat.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class);
		intent.putExtra("to", to);
		intent.putExtra("catory", catory);
		return intent;
	}

	static IMChatActivity openChat(String to, String catory) {
		return Robolectric.buildActivity(IMChatActivity.class, chatIntent(to, catory)).setup().get();
	}

	static ListView page(IMActivity im, int index) {
		// Each pager page holds its own listview_im list. In these tests index 0 is the session
		// list and index 1 the group list.
		return (ListView) ((ViewGroup) im.findViewById(R.id.viewpager_im)).getChildAt(index).findViewById(R.id.listview_im);
	}

	static String newUser() throws Exception {
		// Only registers the account over HTTP; it stays logged out until xmppClient is called for
		// it.
		String phone = newPhone();
		registerAccount(phone, "secret1");
		return phone;
	}

	@Test
	public void imHomeListsSessionsWithUnreadAndGroups() throws Exception {
		JSONObject me = imLogin();
		String peer = newUser();
		XMPPConnection client = xmppClient(peer, "secret1");
		// The group is created with the peer as a member before any message is sent, so the group
		// page has a row to show.
		newGroup("读书会", me.getString("id"), peer + "@localhost");
		send(client, me.getString("jid"), "你好");
		// The screen is built only after the incoming message is stored as the single recent
		// session, so its first load already sees it.
		waitFor(() -> MessageManager.getInstance(RuntimeEnvironment.getApplication())
				.getRecentContactsWithLastMsg(me.getString("jid")).size() == 1);
		final IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
		final ListView sessions = page(im, 0);
		// The session of interest is child 1, so the wait asks for more than one child.
		waitFor(() -> sessions.getChildCount() > 1);
		View row = sessions.getChildAt(1);
		assertEquals("你好", ((TextView) row.findViewById(R.id.tv_im_message)).getText().toString());
		// The view after the avatar in its parent, child 1, holds the unread count: 1 for the one
		// message received.
		TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.iv_im_avatar).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		final ListView groups = page(im, 1);
		waitFor(() -> groups.getChildCount() > 1);
		assertEquals("读书会", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_im_gname)).getText().toString());
		// Long-pressing the session and choosing the first dialog item removes it from the store,
		// leaving no recent contacts.
		sessions.getOnItemLongClickListener().onItemLongClick(sessions, row, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, MessageManager.getInstance(im).getRecentContactsWithLastMsg(me.getString("jid")).size());
		// For an ordinary user the manager menu hides its second item. Its first item opens the
		// user's own profile, passing the own jid as to.
		im.findViewById(R.id.tv_im_manager).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.tv_im_manager_item2).getVisibility());
		menu.findViewById(R.id.tv_im_manager_item1).performClick();
		Intent profile = shadowOf(im).getNextStartedActivity();
		assertEquals(IMPersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.getString("jid"), profile.getStringExtra("to"));
		// The peer's client is closed so its session does not carry into later tests.
		client.disconnect();
	}

	@Test
	public void oneToOneChatSendsReceivesPagesAndEditsMessages() throws Exception {
		JSONObject me = imLogin();
		String peer = newUser();
		final String peerJid = peer + "@localhost";
		XMPPConnection client = xmppClient(peer, "secret1");
		// Collects every Message packet that reaches the peer, so the app's sends can be read with
		// nextResult.
		PacketCollector received = client.createPacketCollector(new PacketTypeFilter(Message.class));
		// eleven earlier messages, which the chat service stores as they arrive
		for (int i = 1; i <= 11; i++) {
			send(client, me.getString("jid"), "旧消息" + i);
		}
		// The chat opens only after all eleven are stored, so its first page is built from them.
		waitFor(() -> MessageManager.getInstance(RuntimeEnvironment.getApplication())
				.getMessageListByFrom(peerJid, me.getString("jid"), 1, 100).size() == 11);
		org.robolectric.android.controller.ActivityController<IMChatActivity> screen = Robolectric.buildActivity(
				IMChatActivity.class, chatIntent(peer, "0")).setup();
		final IMChatActivity chat = screen.get();
		final ListView list = (ListView) chat.findViewById(R.id.mListView);
		// The first page shows the ten newest of the eleven. One adapter position is the list's
		// header row, hence the minus one in every count here.
		assertEquals(10, list.getAdapter().getCount() - 1);
		// one more comes in while the chat is open; pulling down at the top then loads just the oldest
		send(client, me.getString("jid"), "新消息");
		// A message arriving while the chat is open is appended without paging: 10 plus 1 makes
		// 11.
		waitFor(() -> list.getAdapter().getCount() - 1 == 11);
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// The drag uses ReadingTest's helper. The next older page holds only the one message left,
		// so 12 rows follow the header and positions 1 and 2 read 旧消息1 and 旧消息2.
		ReadingTest.drag(list, 100, 400);
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals("旧消息1", ((IMMessage) list.getAdapter().getItem(1)).getContent());
		assertEquals("旧消息2", ((IMMessage) list.getAdapter().getItem(2)).getContent());
		// coming back to the chat shows the newest page, and pulling down pages from it again
		screen.pause().resume();
		// Pause and resume reload the newest page of ten, 旧消息3 through 旧消息11 plus 新消息, and drop
		// the older rows paged in before.
		assertEquals(10, list.getAdapter().getCount() - 1);
		// Lets the reload's pending layout run before the top row is selected.
		idle();
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		ReadingTest.drag(list, 100, 400);
		// From the newest page, the next older page now holds the two oldest messages, bringing
		// the count back to 12.
		assertEquals(12, list.getAdapter().getCount() - 1);
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("早上好[微笑]");
		// The typed text, with its bracketed emotion code, goes out over XMPP; the peer's
		// collector waits up to ten seconds for it.
		chat.findViewById(R.id.btn_chat_send).performClick();
		Message sent = (Message) received.nextResult(10000);
		// The outgoing JSON carries the typed text URL-encoded as UTF-8 under content.
		assertEquals(URLEncoder.encode("早上好[微笑]", "UTF-8"), new JSONObject(sent.getBody()).getString("content"));
		send(client, me.getString("jid"), "收到");
		// Waits until the peer's reply is the adapter's last item, so the sent message sits just
		// before it.
		waitFor(() -> "收到".equals(((IMMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent()));
		// the sent message is on the right, with its emotion code as an image
		waitFor(() -> list.getChildAt(list.getChildCount() - 2).findViewById(R.id.right_formclient_row_msg) != null);
		TextView mine = (TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.right_formclient_row_msg);
		// ImageSpans are counted over the whole text; the one code in the message gives exactly
		// one.
		assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
		// The reply, as the last child, is drawn in the left-hand row layout.
		assertNotNull(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.left_formclient_row_msg));
		// long press: copy, then delete
		TextView theirs = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.left_formclient_row_msg);
		theirs.performLongClick();
		// The long press opens a popup whose content view lists its actions in order; child 0
		// copies the text to the clipboard.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(0).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("收到", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		theirs.performLongClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		// Fourteen messages were shown (12 plus the send and the reply), and deleting one leaves
		// 13 both in the list and in the local store.
		assertEquals(13, list.getAdapter().getCount() - 1);
		assertEquals(13, MessageManager.getInstance(chat).getMessageListByFrom(peerJid, me.getString("jid"), 1, 100).size());
		client.disconnect();
	}

	@Test
	public void groupMessagesGoThroughTheServiceToEveryOtherMember() throws Exception {
		JSONObject me = imLogin();
		String peer = newUser();
		// The peer's server record supplies its jid, which is used below as the sender of a
		// server-side group message.
		JSONObject peerUser = new JSONObject(get("imUser_select.do?jid=" + peer + "@localhost")).getJSONObject("data");
		XMPPConnection client = xmppClient(peer, "secret1");
		PacketCollector received = client.createPacketCollector(new PacketTypeFilter(Message.class));
		JSONObject group = newGroup("同事群", me.getString("id"), peer + "@localhost");
		// The group is addressed over XMPP by its groupUser name at the same domain as the user
		// jids.
		final String groupJid = group.getString("groupUser") + "@localhost";
		// the member's app lists its groups, which stores them
		final IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
		waitFor(() -> GroupInfoManager.getInstance(im).getGroupsByJId(groupJid) != null);
		// The group chat is opened only after the IM screen has stored the group locally.
		IMChatActivity chat = openChat(group.getString("groupUser"), "1");
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("大家好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The peer, a group member, receives the app's group send as an XMPP message whose
		// envelope has fromType 1 and the app user's jid as sender.
		JSONObject body = new JSONObject(((Message) received.nextResult(10000)).getBody());
		assertEquals("1", body.getString("fromType"));
		assertEquals(me.getString("jid"), body.getString("sender"));
		get("imOpen_chat.do?groupId=" + group.getString("id") + "&content=" + URLEncoder.encode("你们好", "UTF-8")
				+ "&msgFrom=" + peerUser.getString("jid") + "&msgType=1&contentType=text");
		// The peer's message, posted through the server, plus the app's own send make two stored
		// messages in the group thread.
		waitFor(() -> MessageManager.getInstance(im).getMessageListByFrom(groupJid, me.getString("jid"), 1, 10).size() == 2);
		// Item 0 is the peer's message, stored with category 1 and the peer's jid as sender.
		IMMessage stored = MessageManager.getInstance(im).getMessageListByFrom(groupJid, me.getString("jid"), 1, 10).get(0);
		assertEquals("你们好", stored.getContent());
		assertEquals(1, stored.getMsgCategory());
		assertEquals(peerUser.getString("jid"), stored.getMsgSender());
		client.disconnect();
	}

	static IMPersonalInformationActivity openProfile(String jid) {
		// The to extra alone selects whose profile the screen loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMPersonalInformationActivity.class);
		intent.putExtra("to", jid);
		return Robolectric.buildActivity(IMPersonalInformationActivity.class, intent).setup().get();
	}

	@Test
	public void profilesShowAndTheOwnOneIsEdited() throws Exception {
		final JSONObject me = imLogin();
		String peer = newUser();
		final IMPersonalInformationActivity other = openProfile(peer + "@localhost");
		// Another user's profile shows that user's name as nickname and hides the notice settings.
		waitFor(() -> peer.equals(((EditText) other.findViewById(R.id.et_im_personal_nickname)).getText().toString()));
		assertEquals(View.GONE, other.findViewById(R.id.layout_notice_setting).getVisibility());

		final IMPersonalInformationActivity mine = openProfile(me.getString("jid"));
		// The edit control appears only once the own profile has loaded. The first click enters
		// edit mode; the second, after the picture is chosen, saves.
		waitFor(() -> mine.findViewById(R.id.tv_im_edit).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.tv_im_edit).performClick();
		((EditText) mine.findViewById(R.id.et_im_personal_nickname)).setText("小王");
		((EditText) mine.findViewById(R.id.et_im_personal_introduce)).setText("你好");
		// pick a picture from the album, then the system's crop screen returns it
		mine.findViewById(R.id.iv_im_personal_logo).performClick();
		// Choosing the album entry of the picture dialog starts a pick for result, answered with
		// an image content URI.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.openPhones).performClick();
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/1")));
		// The pick's answer leads to a crop request, which is answered with a 300 by 300 bitmap
		// under the data extra.
		Intent cropRequest = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropRequest.getAction());
		Intent crop = new Intent();
		crop.putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		shadowOf(mine).receiveResult(cropRequest, Activity.RESULT_OK, crop);
		mine.findViewById(R.id.tv_im_edit).performClick();
		// The success toast comes after the server save. The server then has the new nickname,
		// introduction and a changed logo URL, and the local user store holds the same URL.
		waitFor(() -> "个人信息修改成功".equals(lastToast()));
		JSONObject saved = new JSONObject(get("imUser_select.do?jid=" + me.getString("jid"))).getJSONObject("data");
		assertEquals("小王", saved.getString("name"));
		assertEquals("你好", saved.getString("mark"));
		assertFalse(saved.getString("logoUrl").equals(me.getString("logoUrl")));
		assertEquals(saved.getString("logoUrl"), UserManager.getInstance(mine).getUser(me.getString("jid")).getLogoUrl());
		((android.widget.CompoundButton) mine.findViewById(R.id.slideSwitch_groupsetting)).performClick();
		// One click on the own profile's switch sets the preference notice_on to true; false is
		// the default when it is read.
		assertTrue(PreferenceManage.getBoolean("notice_on", false));
	}

	@Test
	public void aManagerBansAndUnbansAMember() throws Exception {
		// The seeded manager account, whose server role lets its profile views show the ban row
		// for other users.
		imLogin(MANAGER, MANAGER_PASSWORD);
		final String peer = newUser();
		final IMPersonalInformationActivity profile = openProfile(peer + "@localhost");
		// Waits until the profile has loaded the peer's name and shows the ban row.
		waitFor(() -> profile.findViewById(R.id.layout_im_stopspeaking).getVisibility() == View.VISIBLE
				&& peer.equals(((EditText) profile.findViewById(R.id.et_im_personal_nickname)).getText().toString()));
		profile.findViewById(R.id.layout_im_stopspeaking).performClick();
		// Confirming the dialog bans the peer, whose server status becomes 1. The same row then
		// offers to lift the ban, confirmed the same way.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "禁言成功".equals(lastToast()));
		assertEquals("1", new JSONObject(get("imUser_select.do?jid=" + peer + "@localhost")).getJSONObject("data").getString("status"));
		profile.findViewById(R.id.layout_im_stopspeaking).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消禁言成功".equals(lastToast()));
	}

	@Test
	public void aBannedMembersOpenChatStopsSending() throws Exception {
		JSONObject me = imLogin();
		String peer = newUser();
		JSONObject group = newGroup("禁言群", me.getString("id"), peer + "@localhost");
		final IMPersonalInformationActivity own = openProfile(me.getString("jid"));
		// Opening the own profile puts the own user record in the local store, where the chat
		// later reads the ban status.
		waitFor(() -> UserManager.getInstance(own).getUser(me.getString("jid")) != null);
		final IMChatActivity chat = openChat(group.getString("groupUser"), "1");
		// Sending is enabled before the server-side ban below.
		assertTrue(chat.findViewById(R.id.btn_chat_send).isEnabled());
		get("groupUser_ban.do?userStatus=1&userId=" + me.getString("id") + "&jid=" + me.getString("jid"));
		// The ban made on the server reaches the open chat, which disables sending and records
		// status 1 on the own user.
		waitFor(() -> !chat.findViewById(R.id.btn_chat_send).isEnabled());
		assertEquals("1", UserManager.getInstance(chat).getUser(me.getString("jid")).getStatus());
	}

	@Test
	public void creatingAGroupShowsItToItsMembers() throws Exception {
		JSONObject me = imLogin(MANAGER, MANAGER_PASSWORD);
		String peer = newUser();
		JSONObject peerUser = new JSONObject(get("imUser_select.do?jid=" + peer + "@localhost")).getJSONObject("data");
		IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
		im.findViewById(R.id.tv_im_manager).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// For a manager the second menu item is visible, and it opens group creation.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_im_manager_item2).getVisibility());
		menu.findViewById(R.id.tv_im_manager_item2).performClick();
		// The create screen is built from the intent the IM screen started, as the system would
		// build it.
		final IMGroupCreateActivity create = Robolectric.buildActivity(IMGroupCreateActivity.class,
				shadowOf(im).getNextStartedActivity()).setup().get();
		final ListView users = (ListView) create.findViewById(R.id.listview_im_groupmember);
		final int[] position = { -1 };
		// Polls the member list until the peer appears and records its adapter position, which
		// stays -1 until then.
		waitFor(() -> {
			for (int i = 0; i < users.getAdapter().getCount(); i++) {
				if (peer.equals(((com.hp.pfm.sauce2ylds.im.model.User) users.getAdapter().getItem(i)).getUserName())) {
					position[0] = i;
				}
			}
			return position[0] >= 0;
		});
		// A nano-time suffix keeps the group name unused across runs.
		String name = "新群" + System.nanoTime();
		// Submitting checks the name first and the member choice second, each with its own toast,
		// before anything is created.
		create.findViewById(R.id.btn_im_group_submit).performClick();
		assertEquals("群名称不能为空", lastToast());
		((EditText) create.findViewById(R.id.et_im_add_group_name)).setText(name);
		create.findViewById(R.id.btn_im_group_submit).performClick();
		assertEquals("请选择群成员", lastToast());
		users.performItemClick(null, position[0], 0);
		create.findViewById(R.id.btn_im_group_submit).performClick();
		// A successful create finishes the screen. The server then lists the group for the peer,
		// and a new IM screen shows it as its first group row.
		waitFor(() -> create.isFinishing());
		assertEquals("创建成功", lastToast());
		assertTrue(get("imGroup_userGroup.do?userId=" + peerUser.getString("id")).contains(name));
		IMActivity again = Robolectric.buildActivity(IMActivity.class).setup().get();
		final ListView groups = page(again, 1);
		final String title = name;
		waitFor(() -> groups.getChildCount() > 1
				&& title.equals(((TextView) groups.getChildAt(1).findViewById(R.id.tv_im_gname)).getText().toString()));
	}

	static int notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts the notifications currently posted through the shadow manager; cancelAll brings
		// it back to 0.
		return shadowOf(manager).getAllNotifications().size();
	}

	@Test
	public void messagesAndAnnouncementsNotifyUnlessTurnedOff() throws Exception {
		JSONObject me = imLogin();
		String peer = newUser();
		XMPPConnection client = xmppClient(peer, "secret1");
		send(client, me.getString("jid"), "在吗");
		// With no chat open, one incoming message posts exactly one notification.
		waitFor(() -> notifications() == 1);
		org.robolectric.android.controller.ActivityController<IMChatActivity> chat = Robolectric.buildActivity(
				IMChatActivity.class, chatIntent(peer, "0")).setup();
		// Opening the chat with that peer clears its notification.
		assertEquals(0, notifications());
		// once the chat is left, its peer's messages notify again
		chat.pause();
		send(client, me.getString("jid"), "还在吗");
		// After the pause, a new message from the same peer notifies again.
		waitFor(() -> notifications() == 1);
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		final com.hp.pfm.sauce2ylds.activitys.NoticeListActivity notices = Robolectric
				.buildActivity(com.hp.pfm.sauce2ylds.activitys.NoticeListActivity.class).setup().get();
		String title = "公告" + System.nanoTime();
		// A new announcement is added and then approved by its pending id over HTTP, which posts
		// one notification while the notice list is open.
		NoticesTest.addNotice(title);
		new URL("http://203.0.113.10/edibleOil.ui/services/NoticeService/checkNotice/" + NoticesTest.pendingId(title))
				.openStream().close();
		waitFor(() -> notifications() == 1);
		// The approved announcement also appears in the open notice list.
		NoticesTest.find((ListView) notices.findViewById(R.id.notice_listview), title);
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// notifications turned off with the switch of the own profile
		((android.widget.CompoundButton) openProfile(me.getString("jid")).findViewById(R.id.slideSwitch_groupsetting)).performClick();
		send(client, me.getString("jid"), "在吗？");
		// The third message from the peer is still stored after the switch is flipped.
		waitFor(() -> MessageManager.getInstance(notices).getMessageListByFrom(peer + "@localhost", me.getString("jid"), 1, 10).size() == 3);
		// One more idle round gives any notification posted after the store a chance to appear
		// before the count is checked.
		idle();
		assertEquals(0, notifications());
		client.disconnect();
	}

	@Test
	public void keepAliveThenADroppedConnectionLogsInAgainAndAConflictReturnsToLogin() throws Exception {
		JSONObject me = imLogin();
		// The app's own connection object, watched through the whole test.
		final XMPPConnection connection = XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication()).getConnection();
		// ReConnectService's heartbeat, which its timer runs every 30 seconds
		final java.util.List<org.jivesoftware.smack.packet.Packet> sent = new java.util.ArrayList<org.jivesoftware.smack.packet.Packet>();
		connection.addPacketSendingListener(packet -> sent.add(packet), new PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class));
		org.robolectric.android.controller.ServiceController<com.hp.pfm.sauce2ylds.im.service.ReConnectService> reconnect =
				Robolectric.buildService(com.hp.pfm.sauce2ylds.im.service.ReConnectService.class).create();
		// The heartbeat is the service's inner alivetask timer task. It is built by reflection
		// with the service as outer instance and run once, instead of waiting for the timer.
		java.lang.reflect.Constructor<?> heartbeat = Class.forName(
				com.hp.pfm.sauce2ylds.im.service.ReConnectService.class.getName() + "$alivetask")
				.getDeclaredConstructor(com.hp.pfm.sauce2ylds.im.service.ReConnectService.class);
		heartbeat.setAccessible(true);
		((java.util.TimerTask) heartbeat.newInstance(reconnect.get())).run();
		// A sent presence packet shows that the heartbeat went out.
		waitFor(() -> !sent.isEmpty());
		// the network goes and comes back: ReConnectService logs in again, and messages still arrive
		ReadingTest.setOnline(false);
		// The connectivity broadcast, with the network reported offline, makes the app drop its
		// connection.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !connection.isConnected());
		ReadingTest.setOnline(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// Back online, the same broadcast leads the app to log in again on the same connection
		// object.
		waitFor(() -> connection.isAuthenticated());
		String peer = newUser();
		XMPPConnection client = xmppClient(peer, "secret1");
		send(client, me.getString("jid"), "网络回来了");
		// A message from a new peer, sent after the reconnection, is stored.
		waitFor(() -> MessageManager.getInstance(RuntimeEnvironment.getApplication())
				.getMessageListByFrom(peer + "@localhost", me.getString("jid"), 1, 10).size() == 1);
		client.disconnect();
		// With the reconnect service destroyed, closing the socket must still end in a new
		// authenticated stream, told apart by its connection id.
		reconnect.destroy();
		final String stream = connection.getConnectionID();
		// Closing Smack's private socket field drops the link underneath the connection.
		java.lang.reflect.Field socket = XMPPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((java.net.Socket) socket.get(connection)).close();
		waitFor(() -> connection.isAuthenticated() && !stream.equals(connection.getConnectionID()));

		// the same account logs in on another device
		org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration(
				"127.0.0.1", 5222, "localhost");
		config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
		// A second login of the same account from another client makes the server end the app's
		// session.
		XMPPConnection elsewhere = new XMPPConnection(config);
		elsewhere.connect();
		elsewhere.login(me.getString("userName"), "secret1");
		final Intent[] dialog = new Intent[1];
		// The app answers by starting the dialog-style activity, and its connection is already
		// closed.
		waitFor(() -> (dialog[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(ActivityToDialogView.class.getName(), dialog[0].getComponent().getClassName());
		assertFalse(connection.isConnected());
		Activity prompt = Robolectric.buildActivity(ActivityToDialogView.class, dialog[0]).setup().get();
		assertEquals("当前账号已经在其他手机登陆", ((TextView) prompt.findViewById(R.id.at_dialog_message)).getText().toString());
		// The negative button returns to Login with from set to service and stops the chat
		// service.
		prompt.findViewById(R.id.at_dialog_negativebutton).performClick();
		Intent login = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("service", login.getStringExtra("from"));
		assertEquals(IMChatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		elsewhere.disconnect();
	}

	@Test
	public void aDissolvedGroupIsDeletedWithItsHistory() throws Exception {
		JSONObject me = imLogin();
		String peer = newUser();
		JSONObject group = newGroup("解散群", me.getString("id"), peer + "@localhost");
		final String groupJid = group.getString("groupUser") + "@localhost";
		final IMActivity im = Robolectric.buildActivity(IMActivity.class).setup().get();
		// Waits until the group is in the local store, since its removal is checked there later.
		waitFor(() -> GroupInfoManager.getInstance(im).getGroupsByJId(groupJid) != null);
		get("imOpen_chat.do?groupId=" + group.getString("id") + "&content=hi&msgFrom=" + peer + "@localhost&msgType=1&contentType=text");
		// The server-side message from the peer is filed under the group's jid.
		waitFor(() -> MessageManager.getInstance(im).getMessageListByFrom(groupJid, me.getString("jid"), 1, 10).size() == 1);
		// the service's answer to the group lookup that the message started
		for (int i = 0; i < 10; i++) {
			// Ten idle-and-sleep rounds, about a second, give the lookup's answer time to arrive,
			// since no state checked here signals it.
			idle();
			Thread.sleep(100);
		}
		final IMChatActivity chat = openChat(group.getString("groupUser"), "1");
		// the server's administrator dissolves the group
		new URL("http://203.0.113.10/admin/group_dissolve?groupId=" + group.getString("id")).openStream().close();
		// The group is dissolved on the server. The open group chat then finishes with a toast,
		// and the group and its stored messages are removed.
		waitFor(() -> chat.isFinishing());
		assertEquals("该群已解散", lastToast());
		waitFor(() -> GroupInfoManager.getInstance(im).getGroupsByJId(groupJid) == null);
		assertEquals(0, MessageManager.getInstance(im).getMessageListByFrom(groupJid, me.getString("jid"), 1, 10).size());
	}
}
