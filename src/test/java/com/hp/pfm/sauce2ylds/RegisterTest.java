/*
 * Tests the register screen: each check refuses bad input with a toast and keeps the screen open,
 * and a valid number registers once. The new account can then log in with the password it was
 * given, including characters with special meaning in URLs.
 */
package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.IndexActivity;
import com.hp.pfm.sauce2ylds.activitys.Register;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestSupport {

	/**
	 * Reads the toast straight after the click, which only fits checks made before the request;
	 * the server's answers are awaited instead.
	 */
	private String submit(Register register, String phone, String password, String password2) {
		((TextView) register.findViewById(R.id.register_name)).setText(phone);
		((TextView) register.findViewById(R.id.register_password)).setText(password);
		((TextView) register.findViewById(R.id.register_password2)).setText(password2);
		register.findViewById(R.id.register_button).performClick();
		return lastToast();
	}

	@Test
	public void refusesEmptyOrMalformedPhoneAndDifferingPasswords() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// The checks run in this order: an empty phone, then a malformed one (7 digits), then
		// passwords that differ.
		assertEquals("手机号码不能为空", submit(register, "", "a1", "a1"));
		assertEquals("手机号码格式不正确", submit(register, "1234567", "a1", "a1"));
		assertEquals("确认密码设置不统一", submit(register, "13800138000", "a1", "a2"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void registersANewNumberOnceAndItLogsIn() throws Exception {
		String phone = newPhone();
		final Register register = Robolectric.buildActivity(Register.class).setup().get();
		// & and # have special meaning in a URL, so this password has to reach the server
		// unchanged; the login at the end proves it did.
		submit(register, phone, "a&b#1", "a&b#1");
		waitFor(() -> register.isFinishing());
		assertEquals("注册成功", lastToast());
		final Register again = Robolectric.buildActivity(Register.class).setup().get();
		submit(again, phone, "secret1", "secret1");
		// Registering the same number again is refused by the server with "already registered",
		// and the screen stays open.
		waitFor(() -> "该用户已经注册过".equals(lastToast()));
		assertTrue(!again.isFinishing());
		assertEquals(IndexActivity.class.getName(), nextStarted(login(phone, "a&b#1")).getComponent().getClassName());
	}
}
