/*
 * Holds one Smack XMPP connection for the app and runs login, presence and disconnect on it,
 * recording the online state in the saved login config. getConnection builds the connection once,
 * lazily, from the host, port and service name in LoginConfigManager. login connects,
 * authenticates, registers a single IMConnectionListener and announces availability. disconnect
 * marks the config offline before it closes the socket. The instance methods synchronize on the
 * one instance, and host settings changed after the first getConnection do not apply because the
 * connection object is kept.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.Context;

import com.hp.pfm.sauce2ylds.im.IMConnectionListener;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.im.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 持有唯一的 XMPP 连接；连接按登录配置建立，登录时才连上服务器。
 */
public class XmppConnectionManager {
	private static XmppConnectionManager xmppConnectionManager;
	private Context mContext;
	private XMPPConnection connection;
	private IMConnectionListener connectionListener;

	private XmppConnectionManager(Context context) {
		// Keeps the application context so the long-lived singleton holds no reference to a
		// shorter-lived caller context.
		mContext = context.getApplicationContext();
	}

	public static synchronized XmppConnectionManager getInstance(Context context) {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager(context);
		}
		return xmppConnectionManager;
	}

	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			LoginConfig loginConfig = LoginConfigManager.getInstance(mContext).getLoginConfig();
			ConnectionConfiguration config = new ConnectionConfiguration(loginConfig.getXmppHost(),
					loginConfig.getXmppPort(), loginConfig.getXmppServiceName());
			// With security mode disabled, the stream is not upgraded to TLS.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// 重连由 IMConnectionListener 和 ReConnectService 负责
			config.setReconnectionAllowed(false);
			connection = new XMPPConnection(config) {
				// Smack 的 disconnect() 会清掉所有收包监听器，而 IMChatService 只在创建时加一次：
				// 留下它们，重新登录后消息照常收到
				@Override
				public synchronized void disconnect(Presence unavailablePresence) {
					// The copy has to be taken before super.disconnect clears the map, and putAll
					// afterwards restores the same wrapper objects.
					Map<PacketListener, ListenerWrapper> listeners = new HashMap<PacketListener, ListenerWrapper>(recvListeners);
					super.disconnect(unavailablePresence);
					recvListeners.putAll(listeners);
				}
			};
		}
		return connection;
	}

	/** 连接并登录，成功后发送在线状态并记为在线 */
	public synchronized boolean login(String username, String password) {
		XMPPConnection conn = getConnection();
		try {
			// When already authenticated, connect and login are skipped and only the listener and
			// presence steps below run, so a repeated login call is cheap.
			if (!conn.isAuthenticated()) {
				// Smack 的 connect() 会用上次登录的密码自动再登录；先断开让它忘掉，改过密码也能用新密码登录
				conn.disconnect();
				conn.connect();
				conn.login(username, password);
			}
		} catch (XMPPException e) {
			LogUtils.e("登录失败:" + e.getMessage());
			return false;
		} catch (IllegalStateException e) {
			LogUtils.e("登录失败:" + e.getMessage());
			return false;
		}
		if (connectionListener == null) {
			connectionListener = new IMConnectionListener(mContext);
		}
		// Removing before adding keeps exactly one registration of the listener across repeated
		// logins.
		conn.removeConnectionListener(connectionListener);
		conn.addConnectionListener(connectionListener);
		conn.sendPacket(new Presence(Presence.Type.available));
		LoginConfigManager configManager = LoginConfigManager.getInstance(mContext);
		LoginConfig loginConfig = configManager.getLoginConfig();
		// The online flag is set only after a successful authentication.
		loginConfig.setOnline(true);
		configManager.saveLoginConfig(loginConfig);
		return true;
	}

	/** 主动断开：先记为离线，连接监听器就不会重连 */
	public synchronized void disconnect() {
		LoginConfigManager configManager = LoginConfigManager.getInstance(mContext);
		LoginConfig loginConfig = configManager.getLoginConfig();
		loginConfig.setOnline(false);
		configManager.saveLoginConfig(loginConfig);
		// Only a live connection is closed; the connection object is kept and is reused by the
		// next login.
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	/** 断开连接并清除登录配置 */
	public void loginOut() {
		// Order matters: disconnect first saves the offline flag, and only then is the whole
		// config cleared.
		disconnect();
		LoginConfigManager.getInstance(mContext).cleanLoginConfig();
	}
}
