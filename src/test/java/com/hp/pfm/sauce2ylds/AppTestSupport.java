package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.IndexActivity;
import com.hp.pfm.sauce2ylds.comm.ActivityController;
import com.hp.pfm.sauce2ylds.database.DataBase;
import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.manager.GroupInfoManager;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.NoticeManager;
import com.hp.pfm.sauce2ylds.im.manager.ServicesManager;
import com.hp.pfm.sauce2ylds.im.manager.SystemNoticeManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.utils.NotificationUtils;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import backend.Backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: starts screens the way the host does and, after each test, drops the
 * app's process-wide singletons, which would otherwise keep the previous test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * After each test every static field of these classes that is neither final nor primitive is
	 * nulled. The next getInstance then builds a new object on the current application. A new
	 * process-wide singleton must be added here.
	 */
	private static final Class<?>[] SINGLETONS = { VolleyNetworkTools.class, PreferenceManage.class,
			DataBase.class, XmppConnectionManager.class, LoginConfigManager.class, ServicesManager.class,
			MessageManager.class, NoticeManager.class, UserManager.class, GroupInfoManager.class,
			SystemNoticeManager.class, NotificationUtils.class, ActivityController.class };

	/** The seeded accounts of stubs/seed.json, with the roles that the server gives them. */
	static final String MANAGER = "13800000001", MANAGER_PASSWORD = "manage#1";
	static final String REVIEWER = "13800000009", REVIEWER_PASSWORD = "review#9";

	/** A condition that a test waits for. */
	public interface Condition {
		boolean met() throws Exception;
	}

	/** Starts the backend stand-in once per JVM; the surefire settings point the app's addresses at it. */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// A device has its storage card mounted; Robolectric's is not unless asked.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper, where Volley and Handler callbacks arrive, until the condition holds. */
	public static void waitFor(Condition condition) throws Exception {
		// 20 seconds in all; the condition is checked before the first idle, so one already met
		// returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			// The sleep gives background threads, such as network and XMPP, time between idles.
			Thread.sleep(50);
		}
	}

	/** Registers an account with the IM service, as the Register screen does. */
	public static void registerAccount(String phone, String password) throws Exception {
		// The phone number is sent as is; only the password is URL-encoded.
		InputStream in = new URL("http://203.0.113.10/imms/imUser_create.do?userName=" + phone + "&userPassword="
				+ URLEncoder.encode(password, "UTF-8") + "&companyId=84").openStream();
		in.close();
	}

	/** Opens the launcher screen, Login, and logs in there with the account. */
	static Activity login(String phone, String password) throws Exception {
		Activity login = launch();
		((TextView) login.findViewById(R.id.login_username)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// The lambda cannot assign a captured local, so the result goes through an array slot.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Registers an account (a seeded one is registered already) and logs it in on the Login
	 * screen, which keeps what the server answers, roles included; answers the user record.
	 */
	public static JSONObject signIn(String phone, String password) throws Exception {
		registerAccount(phone, password);
		InputStream in = new URL("http://203.0.113.10/imms/imUser_login.do?userName=" + phone + "&userPassword="
				+ URLEncoder.encode(password, "UTF-8") + "&appId=android").openStream();
		// "\\A" as delimiter reads the whole response as one token; the user record is its "data"
		// object.
		JSONObject user = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
		in.close();
		// Login must start IndexActivity, or the sign-in fails here.
		assertEquals(IndexActivity.class.getName(), nextStarted(login(phone, password)).getComponent().getClassName());
		return user;
	}

	/** A plain XMPP client logged in as the account, for the other party of a test. */
	public static XMPPConnection xmppClient(String name, String password) throws Exception {
		// TLS is off and reconnection is off, so this client never reconnects on its own after a
		// test drops it.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(name, password, "test");
		return connection;
	}

	/** A phone number no earlier run has registered. */
	public static String newPhone() {
		// "139" and the last 8 digits of a microsecond clock, zero-padded: microseconds
		// 1234567890123 give "13967890123".
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Creates the services the app has started, as the host would, and names them. */
	public static List<String> runStartedServices() throws Exception {
		List<String> names = new java.util.ArrayList<String>();
		Intent intent;
		// Drains the queue of started services; each one is created and given one start command
		// with flags 0 and start id 1.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName())
					.asSubclass(android.app.Service.class);
			ServiceController<? extends android.app.Service> controller = Robolectric.buildService(service, intent);
			controller.create().startCommand(0, 1);
			names.add(service.getName());
		}
		return names;
	}

	/** The launcher activity that the manifest names, started with the launcher intent. */
	public static Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		// The first activity that answers the launcher intent is used.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Runs the main looper for a frame's worth of time, so that pending layouts happen too. */
	public static void idle() {
		// Each call moves the looper's clock 20 ms and runs what is due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	public static String lastToast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@After
	public void dropSingletons() throws Exception {
		// Read through reflection because getInstance would create a manager. The connection is
		// disconnected before the fields are nulled, which would otherwise drop the live
		// connection without closing it.
		Field connectionManager = XmppConnectionManager.class.getDeclaredField("xmppConnectionManager");
		connectionManager.setAccessible(true);
		if (connectionManager.get(null) != null) {
			XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
		}
		for (Class<?> c : SINGLETONS) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Final fields cannot be set, and null cannot be given to a primitive.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// These IMConstant flags are static state outside the list, so they are reset by hand.
		IMConstant.isReconnection = false;
		IMConstant.isOnlineFrom = "";
	}
}
