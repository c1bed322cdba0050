/*
 * Tests the management screen and the screens it leads to under Robolectric, by clicking its rows,
 * filling forms and pressing back. Each menu row either starts another activity, which the shadow
 * records as a queued intent, or attaches a fragment under a tag that back removes again. Tests
 * that need an account first create one with a fresh phone number and sign in. After driving the
 * UI, they check the outcome through the same layers the app uses: HttpFactory, DataBaseFactory,
 * PreferenceManage, LoginConfigManager and the XMPP connection.
 */
package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.CollectionActivity;
import com.hp.pfm.sauce2ylds.activitys.CommentListActivity;
import com.hp.pfm.sauce2ylds.activitys.IndexActivity;
import com.hp.pfm.sauce2ylds.activitys.Login;
import com.hp.pfm.sauce2ylds.activitys.ManagementActivity;
import com.hp.pfm.sauce2ylds.activitys.NoticeListActivity;
import com.hp.pfm.sauce2ylds.activitys.ResourceActivity;
import com.hp.pfm.sauce2ylds.activitys.Subscribe;
import com.hp.pfm.sauce2ylds.database.DataBaseFactory;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.service.ReConnectService;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.CollectionInfo;
import com.hp.pfm.sauce2ylds.vo.ColumnVo;
import com.hp.pfm.sauce2ylds.vo.Comment;
import com.hp.pfm.sauce2ylds.vo.ResourceInfo;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonalCentreTest extends AppTestSupport {

	/**
	 * setup() carries the activity through its create, start and resume steps, so its views exist
	 * and their click listeners are set when this returns.
	 */
	static ManagementActivity openManagement() {
		return Robolectric.buildActivity(ManagementActivity.class).setup().get();
	}

	/**
	 * Clicks the row and lets pending work run before looking up the tag, so the fragment
	 * transaction the click queued has been applied. Returns null when no fragment holds that tag.
	 */
	static Fragment open(ManagementActivity management, int row, String tag) {
		management.findViewById(row).performClick();
		idle();
		return management.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Returns whatever onKeyDown reports. The callers expect true while a fragment is shown,
	 * meaning the key closed the fragment and did not finish the activity.
	 */
	static boolean back(ManagementActivity management) {
		boolean handled = management.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		return handled;
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
	 * reports the next activity started. If nothing was started, the intent is null and this
	 * throws.
	 */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuRowsOpenTheirScreensAndBackClosesAFragmentFirst() {
		ManagementActivity management = openManagement();
		// Each click is checked right away. started consumes one intent per call, so the four
		// checks line up with the four clicks in order.
		management.findViewById(R.id.manage_subscript).performClick();
		assertEquals(Subscribe.class.getName(), started(management));
		management.findViewById(R.id.manage_notice).performClick();
		assertEquals(NoticeListActivity.class.getName(), started(management));
		management.findViewById(R.id.manage_comment).performClick();
		assertEquals(CommentListActivity.class.getName(), started(management));
		management.findViewById(R.id.manage_collection).performClick();
		assertEquals(CollectionActivity.class.getName(), started(management));
		assertNotNull(open(management, R.id.manage_personal, "personal"));
		// With the personal fragment showing, back is consumed by removing that fragment, and the
		// activity stays alive.
		assertTrue(back(management));
		assertNull(management.getSupportFragmentManager().findFragmentByTag("personal"));
		assertFalse(management.isFinishing());
	}

	@Test
	public void personalInfoIsSavedAndShownAgain() throws Exception {
		String phone = newPhone();
		signIn(phone, "secret1");
		ManagementActivity management = openManagement();
		View page = open(management, R.id.manage_personal, "personal").getView();
		assertEquals(phone, ((TextView) page.findViewById(R.id.personal_mobile_textView)).getText().toString());
		// Saving before any city is chosen must fail validation with the "city must not be empty"
		// toast.
		page.findViewById(R.id.personal_change_button).performClick();
		waitFor(() -> "所属城市不能为空！".equals(lastToast()));
		page.findViewById(R.id.personal_sex_LinearLayout).performClick();
		// The sex picker opens as a popup window; the assertion on the reopened page shows that
		// sex_radio1 is shown as "女".
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sex_radio1).performClick();
		page.findViewById(R.id.personal_city_linearLayout).performClick();
		// The area picker is one popup whose grid is clicked three times: position 1, then 1, then
		// 0. The reopened page expects "广东/深圳市/南山区", that is, one pick each for province, city and
		// district.
		android.widget.PopupWindow areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) areas.getContentView().findViewById(R.id.area_gridView);
		grid.performItemClick(null, 1, 0);
		grid.performItemClick(null, 1, 0);
		grid.performItemClick(null, 0, 0);
		((EditText) page.findViewById(R.id.personal_name_editText)).setText("张三");
		((EditText) page.findViewById(R.id.personal_email_editText)).setText("zs@example.com");
		// With sex, city, name and email filled, the same button now saves, and the test waits for
		// the success toast.
		page.findViewById(R.id.personal_change_button).performClick();
		waitFor(() -> "修改成功".equals(lastToast()));
		back(management);
		// Closing and reopening creates a new fragment, so the values checked below come from what
		// was saved, not from the old views.
		View again = open(management, R.id.manage_personal, "personal").getView();
		assertEquals("女", ((TextView) again.findViewById(R.id.personal_sex_TextView)).getText().toString());
		assertEquals("广东/深圳市/南山区", ((TextView) again.findViewById(R.id.personal_city_TextView)).getText().toString());
		assertEquals("张三", ((TextView) again.findViewById(R.id.personal_name_editText)).getText().toString());
		assertEquals("zs@example.com", ((TextView) again.findViewById(R.id.personal_email_editText)).getText().toString());
	}

	/**
	 * Returns the toast right after the click. That only fits checks made before any request; the
	 * server's answer arrives later, so tests wait for it with waitFor instead.
	 */
	private static String change(View page, String old, String new1, String new2) {
		((EditText) page.findViewById(R.id.password_oldPsw_editText)).setText(old);
		((EditText) page.findViewById(R.id.password_newPsw1_editText)).setText(new1);
		((EditText) page.findViewById(R.id.password_newPsw2_editText)).setText(new2);
		page.findViewById(R.id.password_change_button).performClick();
		return lastToast();
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNextLoginTakesTheNew() throws Exception {
		String phone = newPhone();
		// Registers the number and signs it in to chat; the returned object carries the user's
		// jid, needed later to address a message.
		final String jid = ChatTest.imLogin(phone, "secret1").getString("jid");
		ManagementActivity management = openManagement();
		final View page = open(management, R.id.manage_password, "password").getView();
		// An empty old password is refused before the two new ones are compared.
		assertEquals("请输入旧密码！", change(page, "", "a", "a"));
		assertEquals("新密码两次输入不一致！", change(page, "secret1", "a", "b"));
		// A wrong old password is only caught by the server's answer, so the returned toast is
		// ignored and the test waits for the later one.
		change(page, "wrong", "secret2", "secret2");
		waitFor(() -> "旧密码输入错误！".equals(lastToast()));
		change(page, "secret1", "Tx#26mu", "Tx#26mu");
		waitFor(() -> "修改成功".equals(lastToast()));
		// After a successful change, the stored login config holds the new password.
		assertEquals("Tx#26mu", LoginConfigManager.getInstance(RuntimeEnvironment.getApplication()).getLoginConfig().getPassword());
		// the chat session comes back on the new password, and a message sent afterwards arrives
		String peer = ChatTest.newUser();
		// A second account sends a message to this user. The wait passes only once exactly one
		// message from that peer is stored: page 1, size 10.
		XMPPConnection client = xmppClient(peer, "secret1");
		ChatTest.send(client, jid, "改密之后");
		waitFor(() -> MessageManager.getInstance(RuntimeEnvironment.getApplication())
				.getMessageListByFrom(peer + "@localhost", jid, 1, 10).size() == 1);
		client.disconnect();
		// the next start logs in by itself with the new password
		assertEquals(IndexActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndBackRemovesIt() {
		ManagementActivity management = openManagement();
		View about = open(management, R.id.manage_about, "about").getView();
		// The about page shows the app's version, 1.0.
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.textView)).getText().toString());
		assertTrue(back(management));
		assertNull(management.getSupportFragmentManager().findFragmentByTag("about"));
	}

	/**
	 * Runs with ShadowDexFile in place of DexFile, so dex entries are listed from the compiled
	 * classes under target/classes.
	 */
	@Config(shadows = ShadowDexFile.class)
	@Test
	public void clearCacheEmptiesTheContentTables() throws Exception {
		// Opening the main screen for a new user fills the local cache with resources and columns.
		ReadingTest.openIndex();
		DataBaseFactory db = new DataBaseFactory(RuntimeEnvironment.getApplication());
		// Checks that the cache is not empty, so the zero counts after clearing prove something.
		assertTrue(db.select(new ResourceInfo()).size() > 0);
		ManagementActivity management = openManagement();
		management.findViewById(R.id.manage_clear_cache).performClick();
		waitFor(() -> "清除缓存成功！".equals(lastToast()));
		assertEquals(0, db.select(new ResourceInfo()).size());
		assertEquals(0, db.select(new ColumnVo()).size());
	}

	@Test
	public void myCommentsArePagedNewestFirst() throws Exception {
		signIn(newPhone(), "secret1");
		// A new account has no comments, so the list shows its no-data layout.
		final CommentListActivity none = Robolectric.buildActivity(CommentListActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.noData_layout).getVisibility() == View.VISIBLE);
		// Posts 11 comments straight through HttpFactory, where "0" marks a successful upload, to
		// get one full page of 10 and one row more.
		for (int i = 1; i <= 11; i++) {
			Comment comment = new Comment();
			comment.setUserId(PreferenceManage.getString("user_id", ""));
			comment.setResourceId("105");
			comment.setCommentContent("评论" + i);
			assertEquals("0", HttpFactory.uploadVo(comment).get("db_action_result"));
		}
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.comment_list_listview);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Newest first: the last comment posted heads the first page.
		assertEquals("评论11", ((Comment) list.getAdapter().getItem(0)).getCommentContent());
		View pull = comments.findViewById(R.id.comment_list_pull_refresh_view);
		// Pulling up past the end loads page 2, which holds only the eleventh comment.
		ReadingTest.pullUp(list, pull);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// A further pull finds nothing left and shows the "no more data" toast.
		ReadingTest.pullUp(list, pull);
		waitFor(() -> "没有更多数据了。".equals(lastToast()));
	}

	@Test
	public void myCollectionsOpenTheirArticles() throws Exception {
		signIn(newPhone(), "secret1");
		for (String id : new String[] { "106", "107" }) {
			CollectionInfo vo = new CollectionInfo();
			vo.setUserId(PreferenceManage.getString("user_id", ""));
			vo.setResourceId(id);
			// The URL template's {userId} and {resourceId} placeholders are filled from the
			// object's fields.
			vo.setUpLoadUrl("http://203.0.113.10/edibleOil.ui/services/CollectService/addUserCollect/{userId}/{resourceId}");
			assertEquals("0", HttpFactory.uploadVo(vo).get("db_action_result"));
		}
		CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView list = (ListView) collections.findViewById(R.id.collection_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 0 is the collection made last, 107, so the list is also newest first.
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(collections).getNextStartedActivity();
		assertEquals(ResourceActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("107", opened.getStringExtra("resourceId"));
	}

	@Test
	public void ttsSettingsRowOpensTheSystemSettings() {
		ManagementActivity management = openManagement();
		management.findViewById(R.id.manage_tts_setting).performClick();
		// The text-to-speech row starts the system settings through an action, not a component
		// class.
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(management).getNextStartedActivity().getAction());
	}

	@Test
	public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
		ChatTest.imLogin();
		LoginConfigManager configManager = LoginConfigManager.getInstance(RuntimeEnvironment.getApplication());
		// The connection is captured before logging out, so it can be checked once the session has
		// ended.
		final XMPPConnection connection = XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication()).getConnection();
		// Creating the reconnect service lets the test check at the end that logging out stopped a
		// service.
		Robolectric.buildService(ReConnectService.class).create();
		final ManagementActivity management = openManagement();
		management.findViewById(R.id.manage_exit_app).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] login = new Intent[1];
		// The intent is kept in a one-slot array because the lambda can only capture effectively
		// final locals.
		waitFor(() -> (login[0] = shadowOf(management).getNextStartedActivity()) != null);
		assertEquals(Login.class.getName(), login[0].getComponent().getClassName());
		assertFalse(connection.isConnected());
		assertEquals("", configManager.getLoginConfig().getUsername());
		// The default "x" would come back if the key were missing, so reading "" shows the user id
		// was overwritten with an empty value.
		assertEquals("", PreferenceManage.getString("user_id", "x"));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		Activity screen = Robolectric.buildActivity(Login.class, login[0]).setup().get();
		// The login screen reached after logging out does not fill in the old password.
		assertEquals("", ((TextView) screen.findViewById(R.id.login_password)).getText().toString());
	}
}
