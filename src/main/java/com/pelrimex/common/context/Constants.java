package com.pelrimex.common.context;

/**
 * 公共常量，应用的 Constants 继承它并扩展各分类
 */
public class Constants {

	/** 颜色 */
	public static class CommonColor {
	}

	/** 尺寸 */
	public static class CommonSize {
	}

	/** 字符串 */
	public static class CommonString {
	}
}
