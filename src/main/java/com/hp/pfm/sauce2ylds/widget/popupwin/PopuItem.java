/*
 * Pairs a menu entry's visible title with the action id that the click listener receives back.
 */
package com.hp.pfm.sauce2ylds.widget.popupwin;

/**
 * 弹出菜单的一项
 */
public class PopuItem {
	private int actionId;
	private String title;

	public PopuItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
