package com.hp.pfm.sauce2ylds.im;

import com.hp.pfm.sauce2ylds.vo.BaseVo;

/**
 * IM 常量：服务地址与连接状态
 */
public class IMConstant {
	/** IM 服务根地址，imms/... 接在其后 */
	public static final String BASE_URL = BaseVo.ROOT_HOST + "/";
	/** 正在重连时为 true，防止重复重连 */
	public static boolean isReconnection = false;
	/** 当前打开的聊天对象（不带资源名的 JID），没有时为空串 */
	public static String isOnlineFrom = "";
}
