/*
 * Stand-in for the Umeng analytics SDK's online-configuration callback, which no registry serves:
 * MobclickAgent hands it the online parameters once they are "received".
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
