/*
 * Holds application constants in nested classes that extend the inherited common color, size and
 * string holders, adding foreground colors, layout ratios, upload separators and message ids.
 */
package com.os.soft.lottery115.context;

/**
 * 功能：用于存放应用级常量
 * 
 */

public class Constants extends com.pelrimex.common.context.Constants {
	

	public static class OSColor extends CommonColor {
		// 前景色
		// Title
		public static final int Title_ForeGround = 0xFF111122;
		// 标题区通知消息背景色
		public static final int Title_Notice_ForeGround = 0xFF111122;

	}

	public static class OSSize extends CommonSize {
		public static final float twoButtonWidthOfParent = 0.4f;// 两个按钮时按钮的宽度(占总宽度的比例)
		public static final float oneButtonWidthOfParent = 0.6f;// 一个按钮时按钮的宽度(占总宽度的比例)
		public static final float dialogWidthOfParent = 0.9f;// 弹出来显示数字的dialog的宽度(占注数TextView的宽度的比例)
		public static final float leftMagnetHWRatio = 0.513f;// 吸磁铁显示的浮标高宽比
		public static final float rightMagnetHWRatio = 0.618f;// 吸磁铁显示的浮标高宽比
	}

	public static class OSString extends CommonString {
		// 由底层到上传到有彩的字符间不同分隔符
		public static final String Cai88_NumberPositionSeparator = " ";
		public static final String Cai88_SingleNumberSeparator = ",";
		public static final String Cai88_NumbersSeparator = "|";
		public static final String Cai88_NumberDantuoSeparator = "@";
		/**
		 * A format template with two positional arguments; it begins with "&", so it is appended
		 * to a URL that already has a query string.
		 */
		public static final String Cai88_FollowupsPostFix = "&issue=%1$s&cb=%2$s";
	}

	public static class UmengEventId {
		
	}

	public static class OSMessageId {
		public static final int Tooltip_Number_Display = 256444859;
		public static final int Tooltip_Number_Hide = 256444859;
	}
}
