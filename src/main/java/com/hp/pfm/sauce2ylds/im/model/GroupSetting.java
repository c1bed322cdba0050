package com.hp.pfm.sauce2ylds.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupSetting implements Serializable{

	private List<String> sets = new ArrayList<String>();

	public List<String> getSets() {
		return sets;
	}

	/**
	 * Clears the old list before replacing the reference, so any caller still holding the old list
	 * from getSets sees it empty.
	 */
	public void setSets(List<String> sets) {
		this.sets.clear();
		this.sets = sets;
	}
	
}
