/*
 * Thin wrapper over the shared DataBase: each call fetches the writable database and runs one
 * insert, update, delete, raw SQL statement or query, and closes any cursor it opened before
 * returning.
 */
package com.hp.pfm.sauce2ylds.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 DataBase 同一个库上执行 SQL 的模板
 */
public class SQLiteTemplate {
	private DataBase dataBase;

	private SQLiteTemplate(DataBase dataBase) {
		this.dataBase = dataBase;
	}

	/**
	 * Each call returns a new light wrapper, and all wrappers share the process-wide DataBase.
	 */
	public static SQLiteTemplate getInstance(Context context, boolean isTransaction) {
		return new SQLiteTemplate(DataBase.getDB(context));
	}

	private SQLiteDatabase db() {
		// getWritableDatabase opens the database on first use and then returns the same open
		// instance, which stays open because DataBase.close does nothing.
		return dataBase.getWritableDatabase();
	}

	public long insert(String table, ContentValues values) {
		return db().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db().update(table, values, whereClause, whereArgs);
	}

	public int updateById(String table, String id, ContentValues values) {
		return update(table, values, "_id=?", new String[] { id });
	}

	public int deleteByField(String table, String field, String value) {
		// A field that already contains ? is used as the whole where clause, as in "msg_from like
		// ?". Otherwise it becomes field=? with value bound.
		String where = field.contains("?") ? field : field + "=?";
		return db().delete(table, where, new String[] { value });
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		return db().delete(table, whereClause, whereArgs);
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	public boolean isExistsByField(String table, String field, String value) {
		// table and field are pasted into the SQL and only value is bound; the result is true when
		// at least one row matches.
		return getCount("select 1 from " + table + " where " + field + "=?", new String[] { value }) > 0;
	}

	public int getCount(String sql, String[] args) {
		Cursor cursor = db().rawQuery(sql, args);
		try {
			// Returns the number of rows the query yields, not a COUNT(*) value, so the select
			// must list the rows themselves.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The mapper gets the cursor already on the row and that row's 0-based position.
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}
}
