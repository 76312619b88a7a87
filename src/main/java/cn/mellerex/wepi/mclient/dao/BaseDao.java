package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * <p>
 * <b>Description:</b> <br>
 * Dao 基类
 */
public abstract class BaseDao<T extends BaseModel> {
	/**
	 * 日志标识
	 */
	private static final String TAG = "BaseDao";
	/**
	 * DatabaseManager 对象
	 */
	private DatabaseManager dbManager = null;

	/**
	 * 构造方法
	 * 
	 * @param dbManager
	 */
	public BaseDao(DatabaseManager dbManager) {
		this.dbManager = dbManager;
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 以分页的形式查询数据,如果是需要分页,重写此方法,设置分页的相关信息
	 * 
	 * @param startResult
	 *            起始下标（从0开始）
	 * @param maxResult
	 *            每页显示多少行
	 * @return 返回查询结果的Cursor
	 */
	public Cursor getPageData(int startResult, int maxResult) {
		// 获取数据库
		SQLiteDatabase db = dbManager.openDatabase();

		// Both the offset and the row count are bound as parameters, but the table name is
		// concatenated in, so getTableName() must return a fixed identifier. The cursor is
		// returned open and the database is not closed here, so the caller owns both.
		return db.rawQuery(
				"select * from " + getTableName() + " limit ?,?", new String[] {
						String.valueOf(startResult), String.valueOf(maxResult) });
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 获取总条数
	 */
	public int getCount() {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = dbManager.openDatabase();
		// count(*) always yields exactly one row, so the else branch is normally unreachable. That
		// is also why the cursor is closed only inside the if branch.
		cursor = db.query(getTableName(), new String[] { "count(*)" }, null,
				null, null, null, null);
		// 获取第一行
		if (cursor.moveToNext()) {
			// 记录总条数
			count = cursor.getInt(0);
			cursor.close();
			dbManager.closeDatabase();
		}else{
			dbManager.closeDatabase();
		}
		
		return count;
	}

	/**
	 * 关闭数据库
	 */
	protected void close() {
		// Each openDatabase() here is paired with exactly one closeDatabase(), so subclasses that
		// call getSQLiteDatabase() or query() must call this once when they are done.
		dbManager.closeDatabase();
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 执行多条SQL语句，添加事务控制方法,成功则提交，否则事务回滚
	 * 
	 * @param sql
	 * @param params
	 */
	protected void execSQLWithTransaction(String[] sql, Object[]... params) {
		SQLiteDatabase db = dbManager.openDatabase();
		db.beginTransaction();// 开始事务
		try {
			// The params array is indexed in parallel with sql, so it needs at least sql.length
			// entries. A shorter array throws inside the transaction, and the finally block then
			// rolls everything back.
			for (int i = 0; i < sql.length; i++) {
				db.execSQL(sql[i], params[i]);
			}
			// Without this flag, endTransaction() discards every statement executed above.
			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction();// 结束事务
			dbManager.closeDatabase();
		}
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 执行单条含带?参数的SQL语句,如:db.execSQL("update contact set nick = ? where id = ? ", new
	 * Object[]{nick,id});
	 * 
	 * @param sql
	 * @param params
	 */
	protected void execSQL(String sql, Object[] params) {
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL(sql, params);
		dbManager.closeDatabase();
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 执行单条不带参数的SQL语句,如:db.execSQL("update contact set nick = 'lalala'");
	 * 
	 * @param sql
	 */
	protected void execSQL(String sql) {
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL(sql);
		dbManager.closeDatabase();
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 根据对应的SQL语句查询数据库,如SELECT * FROM contact
	 * 
	 * @param sql
	 * @return 查询结果的Cursor，查询出错时返回null
	 */
	protected Cursor query(String sql, String[] selectionArgs) {
		// Only IllegalStateException is swallowed, and then null is returned, so callers must
		// null-check. On success the cursor is returned open and the database stays open.
		Cursor cursor = null;
		SQLiteDatabase db = dbManager.openDatabase();
		try{
			cursor = db.rawQuery(sql,selectionArgs);
		}catch(IllegalStateException e){
			// 只记录日志，不让异常抛出
			Log.d(TAG, Thread.currentThread().getName()+"执行数据库查询", e);
		}
		
		return cursor;
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 执行插入操作，ContentValues 的 key为表关键字段名,如：values.put("name", contact.name);
	 * values.put("imei", contact.imei);
	 * 
	 * @param tableName
	 * @param nullColumnHack
	 * @param values
	 * @return 添加成功返回成功添加的行，否则返回-1
	 */
	protected long insert(String tableName, String nullColumnHack,
			ContentValues values) {
		SQLiteDatabase db = dbManager.openDatabase();
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		long index = db.insert(tableName, nullColumnHack, values);
		dbManager.closeDatabase();
		return index;
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 执行修改操作
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return 更新成功返回成功更新的行数
	 */
	protected int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbManager.openDatabase();
		int index = db.update(table, values, whereClause, whereArgs);
		dbManager.closeDatabase();
		return index;
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 根据对应的条件删除记录
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return 删除的行数
	 */
	protected int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbManager.openDatabase();
		int index = db.delete(table, whereClause, whereArgs);
		dbManager.closeDatabase();
		return index;
	}
	
	/**
	 * The caller must match this with close(); it is not closed automatically.
	 */
	protected SQLiteDatabase getSQLiteDatabase() {
		return dbManager.openDatabase();
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 获取表名的方法
	 */
	protected abstract String getTableName();

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 保存一条记录的方法
	 * 
	 * @param baseModel
	 *            一个BaseModel对象
	 * @return 返回插入的行号
	 */
	public abstract long save(T baseModel);

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 修改一条记录的方法
	 * 
	 * @param baseModel
	 *            一个BaseModel对象
	 */
	public abstract int update(T baseModel);

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 根据id删除一条或多条数据
	 * 
	 * @param id
	 *            一个或多个id
	 */
	public abstract int delete(int... id);

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 根据id查询一条数据
	 * 
	 * @param id
	 */
	public abstract T queryById(int id);

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 查询所有数据
	 */
	public abstract List<T> queryList();
}
