/*
 * Mutable holder for the XMPP host, port and service name, the account credentials and two flags.
 * XmppConnectionManager reads the server fields to build its connection and switches the online
 * flag on login and on deliberate disconnect.
 */
package com.hp.pfm.sauce2ylds.im.model;

/**
 * XMPP 登录配置
 */
public class LoginConfig {
	private String xmppHost;
	private int xmppPort;
	private String xmppServiceName;
	private String username;
	private String password;
	/**
	 * Set true after a successful login and false by XmppConnectionManager.disconnect before it
	 * closes the connection.
	 */
	private boolean isOnline;
	private boolean isLogin;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
