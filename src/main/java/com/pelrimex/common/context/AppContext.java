/*
 * Static holders for the application context and the current activities, filled in by
 * AbstractBaseActivity. Helpers read the version, connectivity and a device id through
 * activeContext, so they depend on an activity having been created first.
 */
package com.pelrimex.common.context;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 全局上下文：当前活动、应用版本、网络状态、设备号
 */
public class AppContext {

	/** 应用上下文（Application Context），由 AbstractBaseActivity.onCreate 设置 */
	public static Context activeContext;

	/** 当前前台的活动，由 AbstractBaseActivity 的 onCreate 和 onResume 设置 */
	public static Activity activeActivity;

	/** 标签页中的当前活动 */
	public static Activity activeTab;

	/** 应用版本名，取不到时返回空串 */
	public static String getAppVersionName() {
		// Any exception, including one from activeContext still being null, is logged and turned
		// into the empty-string result.
		try {
			return activeContext.getPackageManager().getPackageInfo(activeContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("AppContext", "无法获取版本名", e);
			return "";
		}
	}

	/** 应用版本号，取不到时返回0 */
	@SuppressWarnings("deprecation")
	public static int getAppVersionCode() {
		try {
			return activeContext.getPackageManager().getPackageInfo(activeContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e("AppContext", "无法获取版本号", e);
			return 0;
		}
	}

	/** 是否有已连接的网络 */
	public static boolean isNetworkOk() {
		// Unlike the version getters, this checks for a null context first and reports no network.
		if (activeContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) activeContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 设备号（IMEI）；无权限或取不到时用 ANDROID_ID 代替 */
	@SuppressWarnings("deprecation")
	public static String getDeviceIMEI() {
		String id = null;
		try {
			// Only a missing permission is caught here. A null id from the manager also falls
			// through to ANDROID_ID below.
			TelephonyManager tm = (TelephonyManager) activeContext.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			Log.w("AppContext", "无权读取设备号");
		}
		if (id == null) {
			id = Settings.Secure.getString(activeContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
