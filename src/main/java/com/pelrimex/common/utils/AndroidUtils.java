/*
 * Shows short toasts from any thread, vibrates briefly and reads application meta-data. Both toast
 * overloads read AppContext.activeContext when the posted runnable runs, not when it is queued,
 * and show nothing if it is null at that moment.
 */
package com.pelrimex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.pelrimex.common.context.AppContext;

/**
 * Android常用操作工具类
 */
public class AndroidUtils {

	/**
	 * 显示短提示，可在任意线程调用
	 * @param resId	字符串资源id
	 */
	public static void Toast(final int resId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Context context = AppContext.activeContext;
				if (context != null) {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 显示短提示，可在任意线程调用
	 * @param text	提示内容
	 */
	public static void Toast(final String text) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Context context = AppContext.activeContext;
				if (context != null) {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 主线程上直接执行，其它线程投递到主线程
	private static void runOnMainThread(Runnable r) {
		// A worker thread without a looper gets null from myLooper, which differs from the main
		// looper, so its runnable is posted to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * 短震动（需VIBRATE权限）
	 */
	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The duration is 100 milliseconds.
			vibrator.vibrate(100);
		}
	}

	/**
	 * 读取application下的meta-data
	 * @return	值的字符串形式，不存在时为null
	 */
	public static String getApplicationMetaDataByKey(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// A value of any stored type is returned through toString, so an integer 3 in the
			// manifest comes back as "3"; a missing key or missing meta-data gives null.
			if (metaData != null && metaData.get(key) != null) {
				return metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 返回null
		}
		return null;
	}
}
