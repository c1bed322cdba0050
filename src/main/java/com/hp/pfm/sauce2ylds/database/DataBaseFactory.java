/*
 * Maps annotated value objects to SQLite rows by reflection: insertVO writes or updates one row by
 * primary key and then caps the table's size, delete empties a table, and select reads rows
 * matching an example object's non-null fields. A reference count lets callers share one writable
 * connection from the DataBase helper, opened by openDatabase and closed when closeDatabase brings
 * the count back to zero. openDatabase, closeDatabase, insertVO, delete and select are
 * synchronized on the instance.
 */
package com.hp.pfm.sauce2ylds.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hp.pfm.sauce2ylds.annotation.TableAnnotation;
import com.hp.pfm.sauce2ylds.annotation.TableColumnAnnotation;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.DateUtils;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 访问数据库的处理类
 */
public class DataBaseFactory {

	private AtomicInteger mOpenCounter = new AtomicInteger();
	private static DataBaseFactory dbFactory = null;
	private DataBase db = null;
	private SQLiteDatabase dataBase;

	public DataBaseFactory(Context context) {
		db = DataBase.getDB(context);
	}

	/**
	 * 打开数据库连接
	 * 
	 * @return 数据库连接
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// A count reaching 1, or no connection yet, opens the writable database and resets the
		// count to 1; for example two opens give a count of 2, and one close then leaves the
		// connection open.
		if (mOpenCounter.incrementAndGet() == 1 || dataBase == null) {
			// Opening new database
			mOpenCounter.set(1);
			dataBase = db.getWritableDatabase();
		}
		return dataBase;
	}

	/**
	 * 关闭数据库连接
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			db.close();

		}
	}

	/**
	 * Returns true once the row is inserted or updated, and false only when the class has no
	 * TableAnnotation.
	 */
	@SuppressWarnings({ "static-access", "null" })
	public synchronized boolean insertVO(BaseVo vo) {
		boolean result = false;
		Class classVo = vo.getClass();
		// 判断该Vo是否是数据表对应的Vo
		if (!classVo.isAnnotationPresent(TableAnnotation.class)) {
			closeDatabase();
			return result;
		}
		TableAnnotation tableAnnotation = (TableAnnotation) classVo
				.getAnnotation(TableAnnotation.class);
		String tableName = tableAnnotation.name();
		String PrimaryKey = tableAnnotation.PrimaryKey();
		String orderby=tableAnnotation.orderby();
		
		// getDeclaredFields returns only this class's own fields, so annotated fields of a
		// superclass are not stored.
		Field fields[] = vo.getClass().getDeclaredFields();

		// 创建一个空的ContentValues
		ContentValues contentValues = new ContentValues();

		for (Field field : fields) {
			// 判断该字段是否是数据库表中对应的字段
			if (!field.isAnnotationPresent(TableColumnAnnotation.class)) {
				continue;
			}
			TableColumnAnnotation tableColumnAnnotation = (TableColumnAnnotation) field
					.getAnnotation(TableColumnAnnotation.class);

			String columnName = tableColumnAnnotation.name();

			// Null values are not put at all, so an update leaves those columns unchanged and an
			// insert leaves them NULL.
			Object valueObj = HttpFactory.getValueByName(vo, field.getName());
			// 如果是时间类型，转化为字符串
			if (valueObj != null) {
				if (valueObj.getClass() == Date.class) {
					// Dates are stored as text in this pattern, which select also uses to match
					// and parse them back.
					contentValues.put(columnName, DateUtils.getTime((Date) valueObj,
							"yyyy-MM-dd HH:mm:ss"));
				}
				// 如果是图片类型，转化为二进制
				else if (valueObj.getClass() == Bitmap.class) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					((Bitmap) valueObj).compress(
							Bitmap.CompressFormat.PNG, 100, os);
					// 将Bitmap压缩成PNG编码，质量为100
					contentValues.put(columnName, os.toByteArray());
					// 构造ContentValues键值对
				}
				else {
					contentValues.put(columnName, valueObj.toString());
				}

			}
		}

		// 判断表中是否存在记录
		String KeyValue = contentValues.getAsString(PrimaryKey);

		// KeyValue is read back by column name, so PrimaryKey must equal the column name from the
		// field's TableColumnAnnotation; a count of 0 means a new key, anything else updates the
		// existing row.
		if (DatabaseUtils.queryNumEntries(openDatabase(), tableName,
						PrimaryKey + "=?", new String[] { KeyValue }) == 0) {
			
			openDatabase().insert(tableName, null, contentValues);

			//限制缓存条数
			if(vo.getClass()!=Image.class){
				// The placeholders #tableName#, #PrimaryKey#, #orderby# and #maxSize# in the Const
				// template are replaced as text, with MAXSIZE as the limit for every class except
				// Image.
				String deleteSql=Const.SQL_DELETE;
				deleteSql=deleteSql.replaceAll("#tableName#", tableName).replaceAll("#PrimaryKey#", PrimaryKey).replaceAll("#orderby#", orderby).replaceAll("#maxSize#",Const.MAXSIZE);
				db.getWritableDatabase().execSQL(deleteSql);
			}else{
				//图片记录超过1000条时，删除700条记录及其本地文件
				Cursor cursor=db.getReadableDatabase().query(tableName, new String[]{"LOCALURL"}, null, null, null, null, null);
				
				// The query has no ORDER BY, so rows are removed in whatever order SQLite returns
				// them.
				if(cursor.getCount()>Integer.parseInt(Const.IMAGE_MAXSIZE)){
					int number=0;
					// number is compared before its post-increment, so exactly IMAGE_DELETE_SIZE
					// rows are processed if that many exist: with a limit of 3 the comparisons see
					// 0, 1 and 2 and stop at 3.
					while(cursor.moveToNext()&&number++!=Integer.parseInt(Const.IMAGE_DELETE_SIZE)){
						String path=cursor.getString(0);
						System.out.println(path);
						File f = new File(path);
						// Only a regular file at the stored path is deleted; the row is removed
						// whether or not the file exists.
						if (f.isFile()) {
							f.delete();
						}
						String deleteSql = "DELETE FROM "+tableName+" WHERE LOCALURL = ?";
						db.getWritableDatabase().execSQL(deleteSql, new Object[]{path});
					}
				}
				cursor.close();
			}
		} else {
			db.getWritableDatabase().update(tableName, contentValues, PrimaryKey + "=?", new String[]{KeyValue});
		}
		result = true;
		closeDatabase();
		return result;
	}
		
	/**
	 * insertList
	 *
	 * @param list List<BaseVo>
	 * @return
	 */
	public boolean insertList(List<BaseVo> list){
		for(BaseVo vo:list){
			insertVO(vo);
		}
		
		return true;
	}

	
	@SuppressWarnings({ })
	public synchronized boolean delete(BaseVo vo) {
		boolean result = true;
		Class classVo = vo.getClass();
		// 判断该Vo是否是数据表对应的Vo
		if (!classVo.isAnnotationPresent(TableAnnotation.class)) {
			return result;
		}
		TableAnnotation tableAnnotation = (TableAnnotation) classVo.getAnnotation(TableAnnotation.class);
		String tableName = tableAnnotation.name();
		try {
			db.getWritableDatabase().execSQL("DELETE FROM " + tableName);
			db.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} 
		return result;
	}
	
	

	/**
	 * Runs a query by example: each annotated field becomes a result column and each non-null one
	 * an equality condition, and each row fills a new instance made with the no-argument
	 * constructor.
	 */
	@SuppressWarnings({"rawtypes" })
	public synchronized List<BaseVo> select(BaseVo vo) {
		Class classVo = vo.getClass();
		List<BaseVo> returnList = new ArrayList<BaseVo>();
		// 判断该Vo是否是数据表对应的Vo
		if (!classVo.isAnnotationPresent(TableAnnotation.class)) {
			return returnList;
		}
		

		TableAnnotation tableAnnotation = (TableAnnotation) classVo.getAnnotation(TableAnnotation.class);
		String tableName = tableAnnotation.name();
		String orderby=tableAnnotation.orderby();
		Field fields[] = vo.getClass().getDeclaredFields();
		// 最终数据库查询的列
		Map<String, String> columnMap = new HashMap<String, String>();
		// where后的字段值
		List<String> selectionArgsMap = new ArrayList<String>();
		// where字句
		StringBuffer whereStructor = new StringBuffer();

		for (Field field : fields) {
			
			// 判断是否是数据表对映的字段
			if (!field.isAnnotationPresent(TableColumnAnnotation.class)) {
				continue;
			}
			TableColumnAnnotation tableColumnAnnotation = (TableColumnAnnotation) field.getAnnotation(TableColumnAnnotation.class);
			String tableColumnName = tableColumnAnnotation.name();
			// 加入查询列
			columnMap.put(tableColumnName, field.getName());
			Object fieldValue = HttpFactory.getValueByName(vo, field.getName());
			if (fieldValue != null) {
			
				if (fieldValue.getClass() == Date.class) {
					fieldValue = DateUtils.getTime((Date) fieldValue, "yyyy-MM-dd HH:mm:ss");
				}
				
				// where后字段值的赋值
				selectionArgsMap.add(fieldValue.toString());
				whereStructor.append(tableColumnName + "= ? AND ");

			}
		}
		// 查询列转化为数组
		String[] columns = columnMap.keySet().toArray(new String[] {});
		String where = null;
		String limit = null;
		// Both values are read as Strings by field name and must be set for paging; page 3 of size
		// 10 gives the limit "20,10", skipping 20 rows and returning 10.
		String pageNum = (String) HttpFactory.getValueByName(vo, "pageNum");
		String pageSize = (String) HttpFactory.getValueByName(vo, "pageSize");
		if (pageNum != null && pageSize != null) {
			limit = (Integer.parseInt(pageNum) - 1) * Integer.parseInt(pageSize) + "," + pageSize;
		}
		// Dropping the last four characters removes the final "AND ", leaving for example "TITLE=
		// ? AND TYPE= ? ".
		if (whereStructor != null && whereStructor.length() != 0) {
			where = whereStructor.substring(0, whereStructor.length() - 4);
		}
		String[] args = null;
		if (selectionArgsMap.size() > 0) {
			args = selectionArgsMap.toArray(new String[] {});
		}
		// 执行查询
		Cursor cursor = openDatabase().query(tableName, columns, where, args, null, null, orderby, limit);
		// 将结果返回
		while (cursor.moveToNext()) {
			BaseVo retrunVo = null;
			try {
				retrunVo = (BaseVo) vo.getClass().newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			for (String columnName : columnMap.keySet()) {
				try {
					// 取得修改字段的类型
					Field field = vo.getClass().getDeclaredField(columnMap.get(columnName));
					Object value = null;
					// 如果是图片类型
					if (field.getType() == Bitmap.class) {
						// A null blob gives a null Bitmap; otherwise the PNG bytes written by
						// insertVO are decoded.
						byte[] in = cursor.getBlob(cursor.getColumnIndex(columnName));
						value = in == null ? null : BitmapFactory.decodeByteArray(in, 0, in.length);
					} 
				
					else if (field.getType() == Date.class) {
						String s =  cursor.getString(cursor.getColumnIndex(columnName));
						if(s==null||"".equals(s)){
							value = null;
						}else{				
							value = DateUtils.getStrToDate(cursor.getString(cursor.getColumnIndex(columnName)), "yyyy-MM-dd HH:mm:ss");
						}
					}else {
						value = cursor.getString(cursor.getColumnIndex(columnName));
					}
					HttpFactory.setValueByName(retrunVo, columnMap.get(columnName), value, field.getType());
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
			returnList.add(retrunVo);
		}
		cursor.close();
		closeDatabase();
		return returnList;
	}
}
