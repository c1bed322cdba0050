/*
 * Pairs an image's remote URL with a local path and a creation time for the Image table, which is
 * keyed and indexed on IMAGEURL and ordered by CREATETIME. It also keeps an optional in-memory
 * Bitmap.
 */
package com.hp.pfm.sauce2ylds.vo;

import android.graphics.Bitmap;

import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

import java.util.Date;

@TableAnnotation(name="Image",PrimaryKey="IMAGEURL",indexes="IMAGEURL",orderby="CREATETIME")
public class Image extends BaseVo{
	@TableColumnAnnotation(name="IMAGEURL")
	private String imageUrl;
	private String upLoadUrl;
	@TableColumnAnnotation(name="LOCALURL")
	private String localUrl;
	@TableColumnAnnotation(name="CREATETIME")
	private Date createTime;
	
	/**
	 * Has no column annotation.
	 */
	private Bitmap bitemap;
	
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getLocalUrl() {
		return localUrl;
	}
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public String getUpLoadUrl() {
		return upLoadUrl;
	}
	public void setUpLoadUrl(String upLoadUrl) {
		this.upLoadUrl = upLoadUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		// Setting the image URL also copies it into upLoadUrl, so the two stay equal unless
		// setUpLoadUrl is called afterwards.
		this.setUpLoadUrl(imageUrl);
		this.imageUrl = imageUrl;
	}
	public Bitmap getBitemap() {
		return bitemap;
	}
	public void setBitemap(Bitmap bitemap) {
		this.bitemap = bitemap;
	}

}
