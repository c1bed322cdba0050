package com.hp.pfm.sauce2ylds.utils;

public class CheckUtils {

	/** 11 位、1 开头、第二位 3 到 9 的手机号码 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string, so spaces or a country prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
