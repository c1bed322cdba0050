/*
 * Pairs an emoticon's text code with the name of its image; both public fields are set in the
 * constructor.
 */
package com.hp.pfm.sauce2ylds.im.utils;

/**
 * 表情：文字代码及其图片名
 */
public class FaceText {
	public String text;
	public String picsname;

	public FaceText(String text, String picsname) {
		this.text = text;
		this.picsname = picsname;
	}
}
