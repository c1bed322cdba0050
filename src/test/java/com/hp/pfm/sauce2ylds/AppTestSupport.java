package com.hp.pfm.sauce2ylds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: starts screens the way the host does and, after each test, drops the
 * app's process-wide singletons, which would otherwise keep the previous test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	private static final Class<?>[] SINGLETONS = { VolleyNetworkTools.class, PreferenceManage.class,
			DataBase.class, XmppConnectionManager.class, LoginConfigManager.class, ServicesManager.class,
			MessageManager.class, NoticeManager.class, UserManager.class, GroupInfoManager.class,
			SystemNoticeManager.class, NotificationUtils.class, ActivityController.class };

	/** The launcher activity that the manifest names, started with the launcher intent. */
	public static Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastToast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@After
	public void dropSingletons() throws Exception {
		for (Class<?> c : SINGLETONS) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		IMConstant.isReconnection = false;
		IMConstant.isOnlineFrom = "";
	}
}
