/*
 * Starts another activity from the given one, optionally passing a bundle and finishing the
 * caller. The three shorter overloads fill in a null bundle or false for finishCurrent and
 * delegate to the full method.
 */
package com.pelrimex.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具类。
 * requestCode非空时以startActivityForResult启动，取第一个值；为空时普通启动。
 */
public class ActivityUtils {

	public static void changeActivity(Activity activity, Class<?> cls, int... requestCode) {
		changeActivity(activity, cls, (Bundle) null, false, requestCode);
	}

	public static void changeActivity(Activity activity, Class<?> cls, boolean finishCurrent, int... requestCode) {
		changeActivity(activity, cls, (Bundle) null, finishCurrent, requestCode);
	}

	public static void changeActivity(Activity activity, Class<?> cls, Bundle bundle, int... requestCode) {
		changeActivity(activity, cls, bundle, false, requestCode);
	}

	/**
	 * 跳转到指定页面
	 * @param activity		当前页面
	 * @param cls			目标页面
	 * @param bundle		传递的参数，可为null
	 * @param finishCurrent	是否结束当前页面
	 * @param requestCode	请求码
	 */
	public static void changeActivity(Activity activity, Class<?> cls, Bundle bundle, boolean finishCurrent, int... requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// An empty varargs call yields a zero-length array, so plain startActivity is used;
		// passing 5 gives startActivityForResult(intent, 5), and any codes after the first are
		// ignored.
		if (requestCode != null && requestCode.length > 0) {
			activity.startActivityForResult(intent, requestCode[0]);
		} else {
			activity.startActivity(intent);
		}
		// finish runs after the start call, so the caller closes only once the next activity has
		// been requested.
		if (finishCurrent) {
			activity.finish();
		}
	}
}
