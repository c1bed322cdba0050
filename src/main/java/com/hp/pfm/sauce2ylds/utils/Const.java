/*
 * Shared constants: the database name and version, broadcast action strings, string-valued result
 * codes, size limits held as strings, a row-trimming SQL template, intent extra keys and a 10 *
 * 1000 = 10000 timeout value.
 */
package com.hp.pfm.sauce2ylds.utils;

public class Const {
	public static final String DB_NAME = "Sauce2YLDS.db";
	public static final int DB_VERSION = 6;
	public static final String ACTION_REFRESH_QUESTION = "com.hp.pfm.sauce2ylds.refresh.question";
	public static final String ACTION_REFRESH_GROUPMSG = "com.hp.pfm.sauce2ylds.refresh.groupmsg";

	/**
	 * Result codes are strings, so they must be compared with equals rather than ==.
	 */
	public static final String RESULT_STATE_DB_FAILED = "-1";
	public static final String RESULT_STATE_TIMEOUT = "-2";
	public static final String RESULT_STATE_SUCCESS = "0";
	public static final String RESULT_STATE_USER_PASSWORD_ERROR = "11";
	public static final String RESULT_STATE_USER_DISABLE = "12";
	public static final String RESULT_STATE_EDIT_OLD_PASSWORD_ERROR = "13";
	public static final String RESULT_STATE_USER_REGISTER_REPEAT = "14";
	public static final String RESULT_STATE_COLLECTION_REPEAT = "101";
	public static final String RESULT_STATE_NETWODR_OFF = "21";

	public static final String IMAGE_DELETE_SIZE = "700";

	public static final String IMAGE_MAXSIZE = "1000";
	public static final String MAXSIZE = "200";
	/**
	 * result data code index
	 */
	public static final String DB_ACTION_RESULT = "db_action_result";
	public static final String DB_DATA_RESULT = "db_data_result";
	/**
	 * Template whose #tableName#, #PrimaryKey#, #maxSize# and #orderby# placeholders must be
	 * replaced before it is run. It deletes every row after the first maxSize rows in orderby
	 * order, and only when the table holds more than maxSize rows. With 250 rows and maxSize 200,
	 * the subquery skips 200 rows and returns the remaining 50, which are deleted.
	 */
	public static final String SQL_DELETE = "delete from #tableName# where "
			+ "(select count(#PrimaryKey#) from #tableName#) > #maxSize# and #PrimaryKey# "
			+ "in (select #PrimaryKey# from #tableName# order by #orderby# "
			+ "limit (select count(#PrimaryKey#) from #tableName#) offset #maxSize#) ";

	public static final String ACTION_FROM_LIST = "action_from_list";
	public static final String ACTION_FROM_DETAIL = "action_from_detail";

	public static final String ACTION_FROM = "action_from";
	public static final String COMPANY_ID = "84";

	public static final int TIME_OUT = 10 * 1000;

}
