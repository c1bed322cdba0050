package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hp.pfm.sauce2ylds.activitys.Login;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

	@Test
	public void launcherOpensLoginAndRefusesAnEmptyAccount() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof Login);
		login.findViewById(R.id.login_button).performClick();
		assertEquals("帐号密码不能为空", lastToast());
	}
}
