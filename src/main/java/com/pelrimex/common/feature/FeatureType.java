package com.pelrimex.common.feature;

/**
 * 公共库的 Feature 类型码；应用的类型码不得与之重复
 */
public class FeatureType {

	/** 启动画面：226 */
	public static final int FlashFeature = 226;
}
