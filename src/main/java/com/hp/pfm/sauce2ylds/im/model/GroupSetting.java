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
	 * Takes a copy of the list that is passed in, which may be the one that getSets gave.
	 */
	public void setSets(List<String> sets) {
		this.sets = new ArrayList<String>(sets);
	}
	
}
