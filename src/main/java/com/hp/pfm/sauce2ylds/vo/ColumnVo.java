/*
 * Holds one column record for the COLUMNVO table, which is keyed and indexed by COLUMNID and
 * ordered by RANK. Most fields pair a NetworkAnnotation key with a TableColumnAnnotation column of
 * the same name. companyId and userId have only a column, and these private fields hide BaseVo's
 * network-annotated ones, so the overriding accessors here read and write only the subclass
 * copies. toString is overridden to list this class's fields.
 */
package com.hp.pfm.sauce2ylds.vo;

import com.hp.pfm.sauce2ylds.annotation.NetworkAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;

@TableAnnotation(name="COLUMNVO",PrimaryKey="COLUMNID",indexes="COLUMNID",orderby="RANK")
public class ColumnVo extends BaseVo {

	private static final long serialVersionUID = 1L;
	/**
	 * Upload and download share the same template, filled by the companyId and userId
	 * placeholders, and neither URL field carries a column annotation, unlike in CollectionInfo
	 * and Comment.
	 */
	private String upLoadUrl = ROOT_URL+"NavigationService/getTaxSubscriptionColumnInfoList/{companyId}/{userId}";
	private String downLoadUrl  = ROOT_URL+"NavigationService/getTaxSubscriptionColumnInfoList/{companyId}/{userId}";
	/**
	 * Declared with jdbcType int while the Java field is a String; it serves as both primary key
	 * and index.
	 */
	@TableColumnAnnotation(name="COLUMNID",jdbcType="int")
	@NetworkAnnotation(key="COLUMNID")
	private String columnId;
	@NetworkAnnotation(key="COLUMNNAME")
	@TableColumnAnnotation(name="COLUMNNAME")
	private String columnName;
	@NetworkAnnotation(key="DESCRIPTION")
	@TableColumnAnnotation(name="DESCRIPTION")
	private String description;
	@NetworkAnnotation(key="LOGOIMAGESHOWNAME")
	@TableColumnAnnotation(name="LOGOIMAGESHOWNAME")
	private String logoImageShowName;
	@NetworkAnnotation(key="CREATETIME")
	@TableColumnAnnotation(name="CREATETIME")
	private String createTime;
	@NetworkAnnotation(key="RANK")
	@TableColumnAnnotation(name="RANK")
	private String rank;
	@NetworkAnnotation(key="COLUMNSTATUS")
	@TableColumnAnnotation(name="COLUMNSTATUS")
	private String columnStatus;
	/**
	 * Starts null, unlike BaseVo's companyId, which defaults to Const.COMPANY_ID; getCompanyId
	 * returns this field, so the inherited default is not seen through it.
	 */
	@TableColumnAnnotation(name="COMPANYID")
	private String companyId;
	@TableColumnAnnotation(name="USERID")
	private String userId;
	
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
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
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLogoImageShowName() {
		return logoImageShowName;
	}
	public void setLogoImageShowName(String logoImageShowName) {
		this.logoImageShowName = logoImageShowName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getColumnStatus() {
		return columnStatus;
	}
	public void setColumnStatus(String columnStatus) {
		this.columnStatus = columnStatus;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public String toString() {
		// Lists this class's fields, including its own companyId and userId, but none of BaseVo's
		// paging or flag fields.
		return "ColumnVo [upLoadUrl=" + upLoadUrl + ", downLoadUrl="
				+ downLoadUrl + ", columnId=" + columnId + ", columnName="
				+ columnName + ", description=" + description
				+ ", logoImageShowName=" + logoImageShowName + ", createTime="
				+ createTime + ", rank=" + rank + ", columnStatus="
				+ columnStatus + ", userId=" + userId + ", companyId=" + companyId + "]";
	}
	
}
