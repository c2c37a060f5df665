/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: events and sessions are only
 * logged. The online parameters come from this machine's Java system properties of the same names
 * (ServerUrl, Cai88BuyUrl, ...); a property not set is an absent parameter, so the app keeps its
 * own default. They reach the listener once both the request and the listener are there.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** The online parameters this stand-in knows of. */
	private static final String[] ONLINE_KEYS = { "ServerUrl", "Cai88BuyUrl", "ThirdChannelUrl", "Tid",
			"CaiZhongCode", "donationAlipayUrl", "CloseAppRecommendChannels", "CloseAppRecommendVersions" };

	private static UmengOnlineConfigureListener onlineListener;
	// An update was asked for and its answer has not reached a listener yet.
	private static boolean updateRequested;

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent: " + eventId);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume: " + name(context));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause: " + name(context));
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}

	public static void setSessionContinueMillis(long millis) {
		Log.i(TAG, "setSessionContinueMillis: " + millis);
	}

	/** Asks for the online parameters; they are delivered on the main looper. */
	public static synchronized void updateOnlineConfig(Context context) {
		updateRequested = true;
		postDelivery();
	}

	/**
	 * A listener registered after the request receives the answer at once, so that work started
	 * after the registering screen's onCreate already uses the parameters.
	 */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		synchronized (MobclickAgent.class) {
			onlineListener = listener;
		}
		deliver();
	}

	/** Returns the online parameter, or "" when it is not set. */
	public static String getConfigParams(Context context, String key) {
		String value = key == null ? null : System.getProperty(key);
		return value == null ? "" : value;
	}

	private static void postDelivery() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	private static void deliver() {
		UmengOnlineConfigureListener listener;
		synchronized (MobclickAgent.class) {
			if (!updateRequested || onlineListener == null) {
				return;
			}
			updateRequested = false;
			listener = onlineListener;
		}
		JSONObject data = new JSONObject();
		for (String key : ONLINE_KEYS) {
			String value = System.getProperty(key);
			if (value != null) {
				try {
					data.put(key, value);
				} catch (JSONException e) {
					Log.e(TAG, "online parameter " + key, e);
				}
			}
		}
		Log.i(TAG, "online parameters: " + data);
		listener.onDataReceived(data);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
