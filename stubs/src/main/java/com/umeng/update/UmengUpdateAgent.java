/*
 * Stand-in for the Umeng update SDK, which no registry serves: there is no update service here, so
 * no update is ever offered; the check is logged.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update: no update service, no update offered");
	}
}
