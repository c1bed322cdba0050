/*
 * Persists login settings in the private SharedPreferences file "eim_login_set" and builds a new
 * LoginConfig from it on every read. Missing host, port, service name and online flag fall back to
 * app resources, username and password to null, and the login flag to false. saveLoginConfig
 * writes every field back. cleanLoginConfig reads the current values, blanks the credentials and
 * both flags, and saves them, so the server settings survive. getJid derives the user's JID from
 * the stored username and service name.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;

/**
 * 登录配置管理类
 */
public class LoginConfigManager {
	private static LoginConfigManager loginConfigManager;
	private Context mContext;
	private SharedPreferences preferences;

	private LoginConfigManager(Context _context) {
		this.mContext = _context;
		// The preferences handle is opened once here with the first Context and reused by every
		// later call.
		preferences = mContext.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
	}

	public static LoginConfigManager getInstance(Context _context) {
		if (loginConfigManager == null) {
			loginConfigManager = new LoginConfigManager(_context);
		}
		return loginConfigManager;
	}
	
	
	public String getJid(){
		// Each getLoginConfig call rereads the preferences, and before any login the username
		// passed on is null.
		return StringUtil.getJidByName(getLoginConfig().getUsername(), getLoginConfig().getXmppServiceName());
	}

	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(preferences.getString(
						"xmpp_host",
						mContext.getResources().getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(preferences.getInt(
				"xmpp_port",
				mContext.getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setUsername(preferences.getString(
				"username", null));
		loginConfig.setPassword(preferences.getString(
				"password", null));
		loginConfig
				.setXmppServiceName(preferences.getString(
								"xmpp_service_name",
								mContext.getResources().getString(
										R.string.xmpp_service_name)));
		loginConfig.setOnline(preferences.getBoolean(
				"is_online", mContext.getResources()
						.getBoolean(R.bool.is_online)));
		loginConfig.setLogin(preferences.getBoolean(
				"isLogin", false));
		return loginConfig;
	}

	public void saveLoginConfig(LoginConfig _loginConfig) {
		// Each key goes through its own edit and commit, so the seven values are written one after
		// another, not as one batch.
		preferences.edit().putString("xmpp_host", _loginConfig.getXmppHost()).commit();
		preferences.edit().putInt("xmpp_port", _loginConfig.getXmppPort()).commit();
		preferences.edit().putString("xmpp_service_name", _loginConfig.getXmppServiceName()).commit();
		preferences.edit().putString("username", _loginConfig.getUsername()).commit();
		preferences.edit().putString("password", _loginConfig.getPassword()).commit();
		preferences.edit().putBoolean("is_online", _loginConfig.isOnline()).commit();
		preferences.edit().putBoolean("isLogin", _loginConfig.isLogin()).commit();
	}
	
	public void cleanLoginConfig(){
		LoginConfig logincofig = getLoginConfig();
		// Credentials are stored as empty strings, not removed, so after cleaning getLoginConfig
		// returns "" instead of the null default.
		logincofig.setUsername("");
		logincofig.setPassword("");
		logincofig.setOnline(false);
		logincofig.setLogin(false);
		saveLoginConfig(logincofig);
	}
}
