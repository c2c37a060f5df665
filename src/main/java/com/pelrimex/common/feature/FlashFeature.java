/*
 * Makes the splash activity untitled and fullscreen in onCreate, which runs before the content is
 * set, and records the uptime at that moment. isMinDisplayTimeElapsed compares elapsed uptime with
 * the configured seconds, so with the default 0 it is true at once.
 */
package com.pelrimex.common.feature;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * 启动画面：无标题、全屏，并记录最短显示时间
 */
public class FlashFeature extends Feature {

	// 最短显示时间（秒）
	private float minDisplayTime = 0f;
	// 开始显示的时间（毫秒）
	private long startTime;

	public FlashFeature(AbstractBaseActivity act) {
		super(act);
	}

	@Override
	public int getFeatureType() {
		return FeatureType.FlashFeature;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = SystemClock.uptimeMillis();
		targetActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		targetActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 设置最短显示时间（秒） */
	public void setMinDisplayTime(float seconds) {
		this.minDisplayTime = seconds;
	}

	/** 是否已显示够最短时间 */
	public boolean isMinDisplayTimeElapsed() {
		// Seconds are converted to milliseconds with truncation, so 1.5 s becomes 1500 ms.
		return SystemClock.uptimeMillis() - startTime >= (long) (minDisplayTime * 1000);
	}
}
