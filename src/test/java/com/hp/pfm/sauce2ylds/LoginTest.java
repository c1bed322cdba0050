/*
 * Exercises the login screen through the shared AppTestSupport helpers. It covers a blank submit,
 * an unregistered account, a wrong password, a successful login and a later launch that signs in
 * with the saved account. Each test registers its own account under a number from newPhone, so no
 * test relies on another's user. The successful login is checked along every path it takes: the
 * screen it starts, the preferences it writes, the services it starts and the XMPP session it
 * opens.
 */
package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.IndexActivity;
import com.hp.pfm.sauce2ylds.activitys.Login;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.service.IMChatService;
import com.hp.pfm.sauce2ylds.im.service.ReConnectService;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestSupport {

	@Test
	public void launcherOpensLoginAndRefusesAnEmptyAccount() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof Login);
		// Both fields are empty on a fresh launch, so this click must be refused with the
		// empty-account toast.
		login.findViewById(R.id.login_button).performClick();
		assertEquals("帐号密码不能为空", lastToast());
	}

	@Test
	public void refusesWrongPasswordAndUnknownAccount() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1");
		// A second newPhone number is never registered, so even the right password must give the
		// unknown-user toast and not the bad-password one.
		login(newPhone(), "secret1");
		waitFor(() -> "没有该用户".equals(lastToast()));
		login(phone, "wrong");
		waitFor(() -> "用户或者密码错误".equals(lastToast()));
		// the account goes whole into the query, so a typed "#" does not cut off the password
		login(phone + "#", "secret1");
		waitFor(() -> "没有该用户".equals(lastToast()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loginSavesTheUserOpensTheColumnsAndConnectsToXmpp() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1");
		// The device's sticky connectivity broadcast, which ReConnectService gets on registering.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Activity login = login(phone, "secret1");
		Intent index = nextStarted(login);
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		// A new account's IndexActivity receives exactly three BaseVo columns in the "columnList"
		// extra.
		assertEquals(3, ((List<BaseVo>) index.getSerializableExtra("columnList")).size());
		// The saved jid is the phone number at the localhost domain, and user_nodes starts at "0".
		assertEquals(phone + "@localhost", PreferenceManage.getString("user_jid", ""));
		assertEquals("0", PreferenceManage.getString("user_nodes", ""));
		assertTrue(PreferenceManage.getString("user_id", "").length() > 0);
		assertTrue(PreferenceManage.getString("user_newid", "").startsWith("u"));
		// runStartedServices yields the started services' class names, and both the chat and the
		// reconnect service must be among them.
		List<String> services = runStartedServices();
		assertTrue(services.contains(IMChatService.class.getName()));
		assertTrue(services.contains(ReConnectService.class.getName()));
		final XMPPConnection connection = XmppConnectionManager.getInstance(login).getConnection();
		waitFor(() -> connection.isAuthenticated());
		// getUser returns the full jid with a resource after "/", so splitting on "/" keeps the
		// bare jid, e.g. "phone@localhost/res" becomes "phone@localhost".
		assertEquals(phone + "@localhost", connection.getUser().split("/")[0]);
	}

	@Test
	public void savedAccountLogsInByItself() throws Exception {
		String phone = newPhone();
		signIn(phone, "secret1");
		// the next start
		Activity login = launch();
		// The username field is prefilled from the earlier signIn, and IndexActivity is started
		// without a click on login.
		assertEquals(phone, ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals(IndexActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
