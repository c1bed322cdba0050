/*
 * Holds one package's id, price, gold count and remark, each under a lowercase NetworkAnnotation
 * key that matches the field name, and has no table annotation.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;

public class PackagePrice  extends BaseVo{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Upload and download point to the same path, which has no placeholders, so no field values
	 * are embedded in it.
	 */
	private String upLoadUrl = ROOT_URL+"OrderChargeService/selectPageagePrice";
	private String downLoadUrl  = ROOT_URL+"OrderChargeService/selectPageagePrice";
	@NetworkAnnotation(key="packageId")
	private String packageId;
	/**
	 * Price is kept as a String, so any arithmetic needs parsing first.
	 */
	@NetworkAnnotation(key="price")
	private String price;
	@NetworkAnnotation(key="goldCnt")
	private String goldCnt;
	@NetworkAnnotation(key="remark")
	private String remark;
	public String getUpLoadUrl() {
		return upLoadUrl;
	}
	public void setUpLoadUrl(String upLoadUrl) {
		this.upLoadUrl = upLoadUrl;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGoldCnt() {
		return goldCnt;
	}
	public void setGoldCnt(String goldCnt) {
		this.goldCnt = goldCnt;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
