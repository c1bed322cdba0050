/*
 * Common base for the value objects in this package: it holds paging state (page number, page
 * size, page count), a result string, user and company identifiers and three boolean flags, and
 * defines ROOT_URL, which subclasses put in front of their service path templates. userId and
 * companyId carry NetworkAnnotation keys, and companyId starts from Const.COMPANY_ID. Several
 * subclasses declare private fields with the same names; those fields hide these, and the
 * subclasses' overriding accessors read them instead.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.utils.Const;

import java.io.Serializable;

public class BaseVo implements Serializable {
	public static final String ROOT_HOST= "http://203.0.113.10" ;
	/**
	 * Ends with a slash, so subclasses append paths such as "CollectService/..." directly.
	 */
	public static final String ROOT_URL=ROOT_HOST+"/edibleOil.ui/services/" ;
	
	private static final long serialVersionUID = 1L;
	private String result;
	@NetworkAnnotation(key="USERID")
	private String userId;
	@NetworkAnnotation(key="COMPANYID")
	private String companyId=Const.COMPANY_ID;
	
	private String pageNum;
	private String pageSize;
	private int pagecount;
	
	/**
	 * Defaults to false, while needSave and getCache default to true and are protected, so
	 * subclasses can assign them directly.
	 */
	private boolean isExit=false;
	protected boolean isNeedSave = true;
	
	protected boolean isGetCache = true;

	public int getPagecount() {
		return pagecount;
	}



	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}



	public String getResult() {
		return result;
	}



	public void setResult(String result) {
		this.result = result;
	}



	public String getUserId() {
		return userId;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}



	public String getCompanyId() {
		return companyId;
	}



	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}



	public String getPageNum() {
		return pageNum;
	}



	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}


	
	public String getPageSize() {
		return pageSize;
	}



	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}



	public boolean isExit() {
		return isExit;
	}



	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}



	public boolean isNeedSave() {
		return isNeedSave;
	}



	public void setNeedSave(boolean isNeedSave) {
		this.isNeedSave = isNeedSave;
	}
	
	
	public boolean isGetCache() {
		return isGetCache;
	}



	public void setGetCache(boolean isGetCache) {
		this.isGetCache = isGetCache;
	}



	@Override
	public String toString() {
		// Prints only the fields declared here, and always with the "BaseVo" label, unless a
		// subclass overrides it.
		return "BaseVo [result=" + result + ", userId=" + userId
				+ ", companyId=" + companyId + ", pageNum=" + pageNum
				+ ", pageSize=" + pageSize + ", pagecount=" + pagecount
				+ ", isExit=" + isExit + ", isNeedSave=" + isNeedSave
				+ ", isGetCache=" + isGetCache + "]";
	}


}
