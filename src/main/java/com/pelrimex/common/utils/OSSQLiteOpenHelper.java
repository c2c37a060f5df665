/*
 * Creates and upgrades an SQLite database from asset files. Creation runs a ';'-separated SQL file
 * named by manifest meta-data keyed on the database name, falling back to Default.sql. An upgrade
 * steps one version at a time, and each step runs an XML script of sql and code elements; code
 * elements load a DbUpgrade class by name. Each open checks that a configured table exists and
 * re-runs the creation script if it does not. The Context comes from AppContext.activeContext when
 * set, otherwise from a weak reference.
 */
package com.pelrimex.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.pelrimex.common.context.AppContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * OS的数据库操作类。
 * 主要支持：数据库建表和升级
 */
public class OSSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * <code>onOpen</code>时需要检查的表名，如<code>null</code>，则不检查
	 */
	private String tableName;
	
	/**
	 * Used for meta-data lookup, per-database upgrade script names and log tags.
	 */
	private String dbName;
	/**
	 * Holds the version being upgraded to, so code elements receive it; it stays -1 until an
	 * upgrade runs.
	 */
	private int currentVersion = -1;
	
	// 弱引用context，避免内存泄漏
	private WeakReference<Context> context;
	
	OSSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		dbName = name;
		this.context = new WeakReference<Context>(context);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initializeDB(db);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: going from 2 to 4 runs the scripts for version 3, then 4; equal versions run
		// nothing.
		for(int i = oldVersion + 1; i <= newVersion; i++){
			Log.d("OSSQLiteOpenHelper", "============"+ dbName + "==============Upgrade===== version*"+i+"=======");
			currentVersion = i;
			upgradeToVersion(db, i);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		try {
			// The transaction makes a re-creation commit as a unit; if initializeDB throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back.
			db.beginTransaction();
			if(!validateDb(db)){
				initializeDB(db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 设置要检查的表名，置空时不检查
	 * @param tableName	要检查的表名
	 */
	void setTableNameForValidation(String tableName){
		this.tableName = tableName;
	}
	
	/**
	 * 验证数据库是否创建成功
	 * @param db	数据库实例
	 * @return	验证成功，返回<code>true</code>
	 */
	private boolean validateDb(SQLiteDatabase db) {
		boolean ret = true;
		// A null or empty tableName skips the check and counts as valid.
		if(!TextUtils.isEmpty(tableName)){
			Cursor cursor = null;
			String sql = "select * from sqlite_master where tbl_name=?";
			
			try {
				cursor = db.rawQuery(sql, new String[]{tableName});
				if(cursor.getCount() == 0){
					ret = false;
				}
			} catch(Exception e){
				// A query failure is treated the same as a missing table, triggering re-creation.
				ret = false;
			} finally {
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * 初始化数据库
	 * @param db	sql lite 数据库
	 */
	private void initializeDB(SQLiteDatabase db) {
		Context context = getContext();
		if(context != null){
			String sql = null;
			BufferedInputStream bufferedInputStream = null;
			
			try {
				// Example: with meta-data under dbName set to "x", the script read is x.sql; with
				// no value, Default.sql.
				String key = AndroidUtils.getApplicationMetaDataByKey(context, dbName);
				if(key == null || key.length() == 0){
					key = "Default";
				}
				InputStream inputStream = context.getResources().getAssets().open(key + ".sql");
				bufferedInputStream = new BufferedInputStream(inputStream);
				int c;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads byte by byte and stops at the first byte that is not positive, including
				// end of stream.
				while ((c = bufferedInputStream.read()) > 0) {
					bytes.write(c);
				}
				sql = bytes.toString();
			} catch (IOException e) {
				throwException(e, "创建数据库失败，建表sql打开失败。");
			} finally {
				close(bufferedInputStream);
			}
			
			if(!TextUtils.isEmpty(sql)){
				// Each ';' ends a statement; blank pieces, such as after the final ';', are
				// skipped.
				String[] sqls = sql.split(";");
				for (String singleSql : sqls) {
					Log.d(dbName + " : sql-->", singleSql);
					if (singleSql.trim().length() == 0) {
						continue;
					}
					db.execSQL(singleSql.trim());
				}
			}
		} else {
			// Without a Context, no tables are created and only an error is logged.
			Log.e(getClass().getSimpleName(), "创建数据库失败，没有可用的context. dbName: " + dbName);
		}
	}

	
	/**
	 * 将数据库升级到指定的版本
	 * @param db		数据库
	 * @param version	数据库升级目标版本号
	 */
	private void upgradeToVersion(SQLiteDatabase db, int version){
		String defaultName = String.format("DBUpgradeScripts_%1$s.xml", version);
		// Example: version 3 with dbName "main.db" prefers DBUpgradeScripts_3_main.db.xml over
		// DBUpgradeScripts_3.xml; if neither exists, the step does nothing.
		String expectedName = String.format("DBUpgradeScripts_%1$s.xml", version + "_" + dbName);
		
		AssetManager assetManager = getContext().getAssets();
		InputStream script = null;
		try {
			// Only the root of the assets folder is listed, so scripts must sit there.
			String[] scripts = assetManager.list("");
			String scriptName = null;
			
			if(Arrays.asList(scripts).contains(expectedName)){
				scriptName = expectedName;
			} else {
				if(Arrays.asList(scripts).contains(defaultName)) {
					scriptName = defaultName;
				}
			}
			if(!TextUtils.isEmpty(scriptName)){
				script = readScriptFromAssets(scriptName);
				
				/* 文档解析 */
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(script, "UTF-8");
				
				String tagName = "";
				// tagName tracks the most recent start tag and is cleared at every end tag, so
				// text between elements is passed with an empty name and ignored.
				for (int next = parser.next();;  next = parser.next()) {
					if(next == XmlPullParser.END_DOCUMENT){
						break;
					} else {
						if (next == XmlPullParser.START_TAG) {
							tagName = parser.getName();
						} else if(next == XmlPullParser.END_TAG){
							tagName = "";
						}else if (next == XmlPullParser.TEXT){
							// 读取数据库升级脚本的标签
							dealXmlTag(parser, db, tagName);
						}
					}
				}
				
			}
		} catch (IOException e) {
			throwException(e, "读取数据库升级脚本失败。");
		} catch (XmlPullParserException e){
			throwException(e, "xml解析失败。");
		} finally {
			close(script);
		}
	}
	
	private InputStream readScriptFromAssets(String scriptName) throws IOException{
		AssetManager assetManager = getContext().getAssets();
		return assetManager.open(scriptName);
		
	}
	
	
	/**
	 * 处理每个标签
	 * @param parser		xml解析类
	 * @param db			数据库类
	 * @param tagName		当前解析完成的标签
	 */
	private void dealXmlTag(XmlPullParser parser, SQLiteDatabase db, String tagName){
		String text = tagName.trim();
		
		if(!TextUtils.isEmpty(text)){
			if(text.equals(ScriptTag.SQL)){
				String sql = parser.getText();
				Log.i(dbName + ":SQL--->", sql);
				// Each sql element holds one statement, executed after trimming.
				db.execSQL(sql.trim());
				
			} else if(text.equals(ScriptTag.CODE)){
				String code = parser.getText();
				
				try {
					// The class needs an accessible no-argument constructor and must implement
					// DbUpgrade; otherwise an exception aborts the upgrade.
					Class<?> cls = Class.forName(code);
					Object obj = cls.newInstance();
					if(obj != null && obj instanceof DbUpgrade){
						DbUpgrade task = (DbUpgrade) obj;
						Log.i(getClass().getName(), "数据库升级反射类DbUpgrade：--->" + text + "--" + task);
						task.onUpgrade(getContext(), db, currentVersion);
					} else {
						throw new IllegalArgumentException("数据库升级脚本中code标签指向的类应该实现DbUpgradeHelper.");
					}
					
				} catch (ClassNotFoundException e) {
					throwException(e, "ClassNotFoundException ：请确保" + code + "存在.");
				} catch (InstantiationException e) {
					throwException(e, "InstantiationException ： " + "请确保" + code + "有无参构造器.");
				} catch (IllegalAccessException e) {
					throwException(e, "IllegalAccessException ：" + "请确保" + code + "有公共的无参构造器.");
				}
			}
		}
	}
	
	private void throwException(Exception e, String msg) {
		if (e != null) {
			// Every failure becomes an unchecked IllegalStateException, so a failed create or
			// upgrade step propagates out of the helper.
			throw new IllegalStateException(msg + " :" + e.getMessage());
		}
	}
	
	private Context getContext() {
		// The active context takes priority; the weak reference may already be cleared, giving
		// null.
		return AppContext.activeContext != null ? AppContext.activeContext : context.get();
	}
	
	/**
	 * 关闭流
	 * 
	 */
	private void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Close failures are only logged, so they never hide an earlier exception.
				Log.e(getClass().getName(), "closeable 关闭异常。", e);
			}
		}
	}
	
	/**
	 * Element names recognised in upgrade scripts; any other element's text is ignored.
	 */
	public static class ScriptTag {
		/** 使用反射技术，回调DbUpgrade */
		public static final String CODE = "code";
		public static final String SQL = "sql";
	}
}
