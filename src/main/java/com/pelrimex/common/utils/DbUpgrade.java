package com.pelrimex.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库升级辅助接口
 * 
 */
public interface DbUpgrade {
	
	/**
	 * 
	 * 在数据库升级时，供脚本<code>DBUpgradeScripts_x.xml</code>使用，
	 * 对应 <code>xml</code>脚本中的<code>code</code>标签
	 * @param context  	数据库所关联的context
	 * @param db		数据库
	 * @param version	数据库升级的目标版本
	 */
	void onUpgrade(Context context, SQLiteDatabase db, int version);

}
