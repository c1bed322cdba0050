/*
 * Empty or "0" nodes mean a normal user; other values under four characters, e.g. "12", mean a
 * leader.
 */
package com.hp.pfm.sauce2ylds.im.utils;

public class UserUtil {

    public static boolean isNormalUser(String nodes) {
        return StringUtil.empty(nodes) || "0".equals(nodes);
    }

    public static boolean isLeaderUser(String nodes) {
        return !StringUtil.empty(nodes) && !"0".equals(nodes) && nodes.length() < 4;
    }
}
