package com.pelrimex.common.feature;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * 按类型码创建 Feature
 */
public interface IFeatureFactory {

	/** 创建类型码对应的 Feature，未知类型码返回 null */
	Feature createFeature(int featureType, AbstractBaseActivity act);
}
