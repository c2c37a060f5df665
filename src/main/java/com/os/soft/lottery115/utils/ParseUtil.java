/*
 * Maps a database flag value to display text by looking up a string resource named after the
 * column and the value, using the active activity's resources and package.
 */
package com.os.soft.lottery115.utils;

import android.util.Log;

import com.os.soft.lottery115.context.AppContext;

/**
 * 数据转换方法
 */
public final class ParseUtil {

	private ParseUtil() {
		//用于禁止实例化该类
	}
	
	/**
	 * 根据查找结果的数据库列名和状态码返回相应的列表项说明
	 * 比如说"type_bonus"，2
	 * 将会找到资源中名称"type_bonus_2"并返回该字符串
	 * @param raw           状态码
	 * @param dbColumnName  数据库列名
	 */

	public static String parseFlagColumn(String raw,String dbColumnName)
	{
		String result="";
		if(AppContext.activeActivity==null)
		{
			Log.w("PelrimexAndroidCommon", "parseFlagColumn失败。当前活动Activity为空，无法取得资源。");
			return result;
		}
		 
		 // getIdentifier returns 0 when no string named like type_bonus_2 exists, and then the
		 // empty string is returned.
		 int resId=AppContext.activeActivity.getResources().getIdentifier(
				 dbColumnName+'_'+raw, "string", AppContext.activeActivity.getPackageName());

		 
		 if(resId!=0)
			 result=AppContext.activeActivity.getString(resId);
		return result;
		
	}
	/**
	 * 根据查找结果的数据库列名和状态码返回相应的列表项说明
	 * 比如说"type_bonus"，2
	 * 将会找到资源中名称"type_bonus_2"并返回该字符串
	 * @param raw           状态码
	 * @param dbColumnName  数据库列名
	 */
	public static String parseFlagColumn(int raw,String dbColumnName)
	{
		return parseFlagColumn(String.valueOf(raw), dbColumnName);
		
	}
}
