/*
 * Wraps SQLite access per database name. getHelper keeps one open helper per name in a static map,
 * guarded by the map's own lock. Every public call goes through getDb, which asks that helper for
 * its writable database, so all calls for one name share one connection. initializeDb sets the
 * validation table on the helper before it requests the database, so the name is in place when
 * that open runs. Queries return rows as string maps, while writes return SQLite's ids and counts.
 */
package com.pelrimex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite数据访问工具类。
 * 每个数据库名对应一个OSSQLiteOpenHelper，全局缓存，连接在调用之间不关闭。
 */
public class NewDataUtils {

	/** 数据库版本 */
	private static final int DB_VERSION = 1;

	/**
	 * The key is the database name exactly as passed, and the same name maps to the same helper
	 * until the application context changes.
	 */
	private static final Map<String, OSSQLiteOpenHelper> helpers = new HashMap<String, OSSQLiteOpenHelper>();
	// helpers所属的应用，应用换了（如新的进程环境）则重新创建
	private static Context helpersApp;

	// 取得（必要时创建）数据库对应的helper，数据库名原样作为文件名
	private static OSSQLiteOpenHelper getHelper(Context context, String dbName) {
		synchronized (helpers) {
			// Contexts are compared by identity; when a different application context appears,
			// every cached helper is dropped and new ones are built for it.
			if (helpersApp != context.getApplicationContext()) {
				helpers.clear();
				helpersApp = context.getApplicationContext();
			}
			OSSQLiteOpenHelper helper = helpers.get(dbName);
			if (helper == null) {
				// The helper keeps the application context, not the caller's, so caching it does
				// not hold on to an activity.
				helper = new OSSQLiteOpenHelper(context.getApplicationContext(), dbName, null, DB_VERSION);
				helpers.put(dbName, helper);
			}
			return helper;
		}
	}

	private static SQLiteDatabase getDb(Context context, String dbName) {
		return getHelper(context, dbName).getWritableDatabase();
	}

	/**
	 * 初始化数据连接服务，全局作用域
	 * @param validationTable	打开时检查的表名，不存在时重新执行建表脚本
	 */
	public static void initializeDb(Context context, String dbName, String validationTable) {
		OSSQLiteOpenHelper helper = getHelper(context, dbName);
		helper.setTableNameForValidation(validationTable);
		// Requesting the database here makes the open happen now, with the validation table
		// already set.
		helper.getWritableDatabase();
	}

	/**
	 * 查询，每行为列名到值的映射（值以字符串读取，NULL为null）
	 * @return	结果列表，出错时为null
	 */
	public static ArrayList<HashMap<String, String>> getSqlResult(Context context, String dbName, String sql, String... selectionArgs) {
		Cursor cursor = null;
		try {
			// getDb sits inside the try, so a failure to open the database is also logged and
			// returned as null, the same as a bad statement.
			cursor = getDb(context, dbName).rawQuery(sql, selectionArgs);
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					// getString gives null for SQL NULL. When two result columns share a name, the
					// later column overwrites the earlier one in the row map.
					row.put(columns[i], cursor.getString(i));
				}
				result.add(row);
			}
			// No matching rows gives an empty list; null means an error.
			return result;
		} catch (Exception e) {
			Log.e("NewDataUtils", "查询失败：" + sql, e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * @return	新行的id，失败时为-1
	 */
	public static long insert(Context context, String dbName, String table, String nullColumnHack, ContentValues values) {
		return getDb(context, dbName).insert(table, nullColumnHack, values);
	}

	/**
	 * 批量插入，全部成功时返回<code>true</code>
	 */
	public static boolean insertBatch(Context context, String dbName, String table, String nullColumnHack, List<ContentValues> rows) {
		SQLiteDatabase db = getDb(context, dbName);
		boolean succeed = true;
		db.beginTransaction();
		try {
			// Every row is still tried after a failure, but a single -1 leaves the transaction
			// unmarked, so endTransaction rolls back all rows and the method returns false. An
			// empty list commits nothing and returns true.
			for (ContentValues values : rows) {
				if (db.insert(table, nullColumnHack, values) == -1) {
					succeed = false;
				}
			}
			if (succeed) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		return succeed;
	}

	public static int update(Context context, String dbName, String table, ContentValues values, String whereClause, String... whereArgs) {
		return getDb(context, dbName).update(table, values, whereClause, whereArgs);
	}

	public static int delete(Context context, String dbName, String table, String whereClause, String... whereArgs) {
		return getDb(context, dbName).delete(table, whereClause, whereArgs);
	}

	public static void execSQL(Context context, String dbName, String sql, Object... bindArgs) {
		getDb(context, dbName).execSQL(sql, bindArgs);
	}

	// 事务作用于同一个缓存的连接
	public static void beginTransaction(Context context, String dbName) {
		// Begin, the writes in between and endTransaction must all use the same dbName and
		// application context, so that they reach the same cached connection; each begin needs a
		// matching end.
		getDb(context, dbName).beginTransaction();
	}

	public static void setTransactionSuccessful(Context context, String dbName) {
		getDb(context, dbName).setTransactionSuccessful();
	}

	public static void endTransaction(Context context, String dbName) {
		getDb(context, dbName).endTransaction();
	}
}
