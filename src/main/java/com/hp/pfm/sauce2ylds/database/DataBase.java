/*
 * Holds a single SQLiteOpenHelper per process. getDB builds it on the first call, and later calls
 * return it whatever context they pass. onCreate and onUpgrade share one table-building path, and
 * both IM tables use IF NOT EXISTS, so rerunning that path does not fail on them.
 */
package com.hp.pfm.sauce2ylds.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hp.pfm.sauce2ylds.im.model.GroupInfo;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.CollectionInfo;
import com.hp.pfm.sauce2ylds.vo.ColumnVo;
import com.hp.pfm.sauce2ylds.vo.Comment;
import com.hp.pfm.sauce2ylds.vo.Image;
import com.hp.pfm.sauce2ylds.vo.Notice;
import com.hp.pfm.sauce2ylds.vo.ResourceContent;
import com.hp.pfm.sauce2ylds.vo.ResourceInfo;
import com.hp.pfm.sauce2ylds.vo.ResourceInfoTheme;
import com.hp.pfm.sauce2ylds.vo.UserInfo;

/**
 * 本地数据库：每进程一个（活动在构造时就会取它，此时还没有基础上下文，所以不取 application context），内容缓存表由各 Vo 的注解建表，IM 的聊天记录和通知表用 SQL 建。
 */
public class DataBase extends SQLiteOpenHelper {
	private static DataBase dataBase;

	private DataBase(Context context) {
		super(context, Const.DB_NAME, null, Const.DB_VERSION);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot build two helpers; only the
	 * first caller's context is kept.
	 */
	public static synchronized DataBase getDB(Context context) {
		if (dataBase == null) {
			dataBase = new DataBase(context);
		}
		return dataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		BaseVo[] vos = { new ColumnVo(), new ResourceInfo(), new ResourceInfoTheme(),
				new ResourceContent(), new Comment(), new CollectionInfo(), new Notice(),
				new Image(), new UserInfo(), new GroupInfo(), new User() };
		DataBaseTable table = new DataBaseTable();
		for (BaseVo vo : vos) {
			table.CreateTable(db, vo);
		}
		// msg_from and msg_to hold the chat partner and the current user. _id increases with each
		// insert, which MessageManager's recent-contact query relies on through max(_id).
		db.execSQL("CREATE TABLE IF NOT EXISTS im_msg_his (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " content TEXT, msg_from TEXT, msg_to TEXT, msg_time TEXT, msg_type INTEGER,"
				+ " msg_category INTEGER, msg_sender TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS im_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " title TEXT, notice_type INTEGER, content TEXT, notice_from TEXT, notice_to TEXT,"
				+ " status INTEGER, notice_time TEXT)");
	}

	/**
	 * 进程内所有 DataBaseFactory 和 SQLiteTemplate 共用这一个库：其中一个关闭它，别人手里正在用的
	 * 连接也会被关掉，所以库在进程存活期间一直开着。
	 */
	@Override
	public synchronized void close() {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF NOT EXISTS makes this a no-op for IM tables already present, keeping their rows.
		onCreate(db);
	}
}
