/*
 * Reference-counted sharing of one writable database. The first open gets it from the helper,
 * later opens reuse it, and the close that brings the count back to zero closes it. Both methods
 * are synchronized, so the count and the handle change together.
 */
package cn.mellerex.wepi.mclient.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>
 * <b>Description:</b> <br>
 * 数据库管理，按打开次数计数：第一次打开时打开数据库，最后一次关闭时关闭数据库
 */
public class DatabaseManager {

	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter;

	public DatabaseManager(SQLiteOpenHelper helper) {
		this.mHelper = helper;
	}

	/**
	 * 打开数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void closeDatabase() {
		// Each close must pair with an earlier open; two opens and two closes close the database
		// only on the second close.
		mOpenCounter--;
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
