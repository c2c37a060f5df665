/*
 * Lazily computes screen-dependent sizes by passing fixed design values to
 * ScreenAdapter.ComputeWidth, and caches each result in its own static field. Each getter computes
 * its value on first use and returns the stored value afterwards. The getters share no state, so
 * they can be called in any order.
 */
package com.os.soft.lottery115.context;

import com.pelrimex.common.utils.ScreenAdapter;

/**
 * @功能：存放根据各种手机尺寸动态取值的一些常量
 * 
 */
public class DynamicSize {
	// 成员变量采用默认值0，当第一次使用时计算并赋值
	private static int appGap = 0;
	private static int smallGap = 0;
	private static int mediumGap = 0;
	private static int bigGap = 0;

	private static int defaultButtonHeight = 0; // 默认按钮高度
	
	private static int titleFontSize = 0;
	private static int subTitleFontSize = 0;
	private static int contentFontSize = 0;
	private static int detailGridFontSize = 0;
	private static int highlightBtnFontSize = 0; // 高亮按钮字体大小

	private static int defaultBorderWidth = 0; // 默认边框宽度
	private static int titleButtonSize = 0; // 标题区按钮大小
	private static int titleHeight = 0; // 标题栏高度

	// 通用分割
	public static int getAppGaps() {
		// Zero marks a value as not yet computed, so if ComputeWidth returns 0, the value is
		// recomputed on every call.
		if (appGap == 0) {
			// appGap and smallGap pass the same design value 4, but each is cached in its own
			// field.
			appGap = ScreenAdapter.getInstance().ComputeWidth(4);
		}
		return appGap;
	}

	// 小间隔
	public static int getSmallGap() {
		if (smallGap == 0) {
			smallGap = ScreenAdapter.getInstance().ComputeWidth(4);
		}
		return smallGap;
	}

	// 中间隔
	public static int getMediumGap() {
		if (mediumGap == 0) {
			mediumGap = ScreenAdapter.getInstance().ComputeWidth(8);
		}
		return mediumGap;
	}

	// 大间隔
	public static int getBigGap() {
		if (bigGap == 0) {
			bigGap = ScreenAdapter.getInstance().ComputeWidth(12);
		}
		return bigGap;
	}

	// 标题字体大小
	public static int getTitleFontSize() {
		if (titleFontSize == 0) {
			titleFontSize = ScreenAdapter.getInstance().ComputeWidth(26);
		}
		return titleFontSize;
	}

	// 副标题字体大小
	public static int getSubTitleFontSize() {
		if (subTitleFontSize == 0) {
			subTitleFontSize = ScreenAdapter.getInstance().ComputeWidth(24);
		}
		return subTitleFontSize;
	}

	// 内容字体大小
	public static int getContentFontSize() {
		if (contentFontSize == 0) {
			contentFontSize = ScreenAdapter.getInstance().ComputeWidth(22);
		}
		return contentFontSize;
	}

	// 明细GridView字体大小
	public static int getDetailGridFontSize() {
		if (detailGridFontSize == 0) {
			detailGridFontSize = ScreenAdapter.getInstance().ComputeWidth(20);
		}
		return detailGridFontSize;
	}
	
	// 高亮按钮字体大小
	public static int getHighlightButtonFontSize() {
		if (highlightBtnFontSize == 0) {
			highlightBtnFontSize = ScreenAdapter.getInstance().ComputeWidth(26);
		}
		return highlightBtnFontSize;
	}

	// 标题栏高度
	public static int getTitleHeight() {
		if (titleHeight == 0) {
			// The title height (70) is larger than the title button size (54), so the buttons fit
			// inside the bar, provided ComputeWidth keeps the order of its inputs.
			titleHeight = ScreenAdapter.getInstance().ComputeWidth(70);
		}
		return titleHeight;
	}

	// 标题区按钮大小
	public static int getTitleButtonSize() {
		if (titleButtonSize == 0) {
			titleButtonSize = ScreenAdapter.getInstance().ComputeWidth(54);
		}
		return titleButtonSize;
	}
	
	// 默认按钮高度(普通按钮，非标题区按钮等)
	public static int getDefaultButtonHeight() {
		if (defaultButtonHeight == 0) {
			defaultButtonHeight = ScreenAdapter.getInstance().ComputeWidth(40);
		}
		return defaultButtonHeight;
	}
		
	// 默认边框宽度
	public static int getDefaultBorderWidth() {
		if (defaultBorderWidth == 0) {
			// The smallest design value here, 2, is used for borders.
			defaultBorderWidth = ScreenAdapter.getInstance()
					.ComputeWidth(2);
		}
		return defaultBorderWidth;
	}
	

}
