/*
 * Stand-in for the Umeng feedback SDK, which no registry serves: there is no feedback service here,
 * so nothing is synced and no feedback screen opens; each call is logged.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	public void sync() {
		Log.i(TAG, "sync: no feedback service, nothing to sync");
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity: no feedback service, no feedback screen");
	}
}
