/*
 * Generates SQLite schema from annotations: the table name, primary key and index columns come
 * from the class's TableAnnotation, and each TableColumnAnnotation field becomes one column.
 * CreateTable runs the CREATE TABLE and then createIndexs inside one transaction, so a failure in
 * either rolls both back and the exception propagates to the caller.
 */
package com.hp.pfm.sauce2ylds.database;

import android.database.sqlite.SQLiteDatabase;

import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.lang.reflect.Field;

/**
 * 
 * 本地数据库表管理
 * 
 */
public class DataBaseTable {

	/**
	 * 创建表
	 * 
	 * @param db
	 *            数据库连接
	 * @param vo
	 *            业务Vo
	 * @return 表是否创建成功
	 */

	public synchronized boolean CreateTable(SQLiteDatabase db, BaseVo vo) {
		// Stays false only for a class without TableAnnotation; SQL errors are thrown rather than
		// reported as false.
		boolean result = false;
		Class classVo = vo.getClass();
		// 判断该Vo是否是数据表对应的Vo
		if (!classVo.isAnnotationPresent(TableAnnotation.class)) {
			return result;
		}
		TableAnnotation tableAnnotation = (TableAnnotation) classVo.getAnnotation(TableAnnotation.class);
		String tableName = tableAnnotation.name();
		String PrimaryKey = tableAnnotation.PrimaryKey();
		
		String[] indexes=tableAnnotation.indexes();
		
		// Only fields declared in the class itself are read, not inherited ones.
		Field fields[] = vo.getClass().getDeclaredFields();

		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS " + tableName + "(");

		for (Field field : fields) {
			if (!field.isAnnotationPresent(TableColumnAnnotation.class)) {
				continue;
			}
			TableColumnAnnotation tableColumnAnnotation = (TableColumnAnnotation) field.getAnnotation(TableColumnAnnotation.class);

			String columnName = tableColumnAnnotation.name();
			String columnType = tableColumnAnnotation.jdbcType();
			int columnLenth = tableColumnAnnotation.length();

			if (columnType == null || "".equals(columnType)) {
				columnType = "varchar";
			}
			// A column NAME with length 50 and no jdbcType appends " NAME varchar(50),"; the last
			// trailing comma is followed by the PRIMARY KEY clause.
			sql.append(" " + columnName + " " + columnType);
			if (columnLenth > 0) {
				sql.append("(" + columnLenth + ")");
			}
			sql.append(",");
		}

		sql.append("PRIMARY KEY (" + PrimaryKey + "))");

		db.beginTransaction();
		try {
			db.execSQL(sql.toString());
			createIndexs(db, tableName, indexes);
		
			db.setTransactionSuccessful();
			result = true;
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	public boolean createIndexs(SQLiteDatabase db,String tableName,String[] indexs) {
		db.beginTransaction();
		try {
			for(String index:indexs){
				// The index name is the table name followed by the column, so table NEWS and
				// column TYPE give NEWSTYPE; an empty indexes array creates nothing and still
				// returns true.
				db.execSQL("CREATE INDEX IF NOT EXISTS "+tableName+index+" ON "+tableName+" ("+index+")");
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}
	
}
