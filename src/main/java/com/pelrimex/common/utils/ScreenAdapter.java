/*
 * Converts sizes drawn for a 720x1280 design into device pixels, using one shared instance. The
 * no-argument getInstance fills the sizes only on first use, while the context overload refreshes
 * them on every call, so a change of display size shows up only through that overload.
 */
package com.pelrimex.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.pelrimex.common.context.AppContext;

/**
 * 屏幕适配：按720x1280的设计尺寸换算设备像素
 */
public class ScreenAdapter {

	/** 设计基准宽度 */
	private static final float Base_Width = 720f;
	/** 设计基准高度 */
	private static final float Base_Height = 1280f;

	private static ScreenAdapter instance;

	private int deviceWidth;
	private int deviceHeight;

	private ScreenAdapter() {
	}

	/**
	 * 取得实例，尚未初始化时使用AppContext.activeContext
	 */
	public static synchronized ScreenAdapter getInstance() {
		if (instance == null) {
			// The first call delegates, so the sizes come from the active context, or from the
			// system display metrics when that is null.
			return getInstance(AppContext.activeContext);
		}
		return instance;
	}

	/**
	 * 取得实例，并按context刷新屏幕尺寸
	 */
	public static synchronized ScreenAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenAdapter();
		}
		DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		instance.deviceWidth = dm.widthPixels;
		instance.deviceHeight = dm.heightPixels;
		return instance;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	/**
	 * 按宽度比例换算设计像素
	 */
	public int ComputeWidth(int px) {
		// The code multiplies before dividing by the float base, so 360 design pixels on a
		// 1080-wide screen give 360*1080/720 = 540.
		return Math.round(px * deviceWidth / Base_Width);
	}

	/**
	 * 按高度比例换算设计像素
	 */
	public int ComputeHeight(int px) {
		return Math.round(px * deviceHeight / Base_Height);
	}
}
