/*
 * Starts and stops the two IM background services, ReConnectService and IMChatService, by sending
 * explicit intents through the held Context. Start launches reconnect first, then chat, and stop
 * reverses that order.
 */
package com.hp.pfm.sauce2ylds.im.manager;

import android.content.Context;
import android.content.Intent;

import com.hp.pfm.sauce2ylds.im.service.IMChatService;
import com.hp.pfm.sauce2ylds.im.service.ReConnectService;

/**
 * 用于管理IM后台服务
 * @ClassName: ServicesManager
 */
public class ServicesManager {
	private static ServicesManager servicesManager;
	private Context mContext;

	/**
	 * The constructor is public, so new ServicesManager(...) makes an instance apart from the one
	 * getInstance shares.
	 */
	public ServicesManager(Context _context) {
		this.mContext = _context;
	}

	public static ServicesManager getInstance(Context _context) {
		if (servicesManager == null) {
			servicesManager = new ServicesManager(_context);
		}
		return servicesManager;
	}

	/**
	 * @Description: 启动IM后台服务
	 */
	public void startIMServices() {
		//启动重连服务
		Intent reConnectService = new Intent(mContext,ReConnectService.class);
		mContext.startService(reConnectService);
		//启动聊天服务
		Intent chatServer = new Intent(mContext,IMChatService.class);
		mContext.startService(chatServer);
	}
	
	/**
	 * @Description: 停止IM后台服务
	 */
	public void stopIMServices() {
		// The chat service is stopped before the reconnect service, the reverse of the start
		// order.
		Intent chatServer = new Intent(mContext,IMChatService.class);
		mContext.stopService(chatServer);
		Intent reConnectService = new Intent(mContext,ReConnectService.class);
		mContext.stopService(reConnectService);
	}
}
