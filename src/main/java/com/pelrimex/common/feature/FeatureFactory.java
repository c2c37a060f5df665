/*
 * A lazily created singleton factory. It maps the FlashFeature type code to a new FlashFeature for
 * the given activity and returns null for every other code, which AbstractBaseActivity then skips.
 */
package com.pelrimex.common.feature;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * 公共库的 Feature 工厂
 */
public class FeatureFactory implements IFeatureFactory {

	private static FeatureFactory instance = null;

	public synchronized static FeatureFactory getInstance() {
		if (instance == null) {
			instance = new FeatureFactory();
		}
		return instance;
	}

	@Override
	public Feature createFeature(int featureType, AbstractBaseActivity act) {
		switch (featureType) {
		case FeatureType.FlashFeature:
			return new FlashFeature(act);
		default:
			return null;
		}
	}
}
