/*
 * Base for optional activity add-ons that a factory creates by type code. AbstractBaseActivity
 * calls onCreate before content is set, then asks each feature for a container to wrap the
 * content. contentViewSetOrder sets the nesting depth.
 */
package com.pelrimex.common.feature;

import android.os.Bundle;
import android.view.ViewGroup;

import com.pelrimex.common.activities.AbstractBaseActivity;

/**
 * 活动的附加功能（标题栏、导航等）。由 IFeatureFactory 按类型码创建，
 * 在活动设置内容之前 onCreate，并可用 FeatureContainer 包裹活动的内容。
 */
public abstract class Feature {

	/** 所属活动 */
	protected AbstractBaseActivity targetActivity;

	public Feature(AbstractBaseActivity act) {
		this.targetActivity = act;
	}

	/** 在活动 setContentView 之前调用 */
	public void onCreate(Bundle savedInstanceState) {
	}

	/** 类型码，与工厂中的类型码一致 */
	public abstract int getFeatureType();

	/** 包裹内容的顺序，小的在内层 */
	public int contentViewSetOrder() {
		return 0;
	}

	/** 包裹活动内容的容器；null 表示不包裹 */
	public FeatureContainer getContentView() {
		return null;
	}

	/**
	 * 外容器是功能的根布局，内容放入内容器
	 */
	public static class FeatureContainer {
		/**
		 * The outer group replaces the content in the view tree, and the inner group receives the
		 * wrapped view with MATCH_PARENT layout params.
		 */
		private ViewGroup outerContainer;
		private ViewGroup innerContainer;

		public FeatureContainer() {
		}

		public ViewGroup getOuterContainer() {
			return outerContainer;
		}

		public void setOuterContainer(ViewGroup outerContainer) {
			this.outerContainer = outerContainer;
		}

		public ViewGroup getInnerContainer() {
			return innerContainer;
		}

		public void setInnerContainer(ViewGroup innerContainer) {
			this.innerContainer = innerContainer;
		}
	}
}
