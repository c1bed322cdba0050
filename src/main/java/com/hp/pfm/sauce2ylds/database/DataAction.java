package com.hp.pfm.sauce2ylds.database;

import java.util.Map;

/**
 * 
 * 回调接口
 * 
 */
public interface DataAction {
	/**
	 * 数据库返回
	 * 
	 * @param resultMap
	 *            交互信息
	 */
	public void execAction(Map resultMap);
}
