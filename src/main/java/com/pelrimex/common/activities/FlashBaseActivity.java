/*
 * Splash base activity that requests the flash feature and shows the subclass layout. After the
 * current main-thread message, it starts asyncInitialization on a background thread and polls
 * every CHECK_INTERVAL. Once initialCompleted returns true and the feature's minimum display time
 * has passed, it starts the next activity with the optional bundle and finishes itself.
 */
package com.pelrimex.common.activities;

import android.content.Intent;
import android.os.Bundle;

import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.common.feature.FeatureType;
import com.pelrimex.common.feature.FlashFeature;
import com.pelrimex.common.feature.IFeatureFactory;

/**
 * 启动画面基类：显示布局，在工作线程上异步初始化，初始化完成且显示够最短时间后进入下一页。
 */
public abstract class FlashBaseActivity extends AbstractBaseActivity {

	// 检查初始化是否完成的间隔（毫秒）
	private static final long CHECK_INTERVAL = 100;

	/** 布局，Integer 类型的布局 id */
	public abstract Object getLayoutId();

	/** 下一页的活动类 */
	public abstract Class<?> getNextPageClass();

	/** 传给下一页的参数 */
	public abstract Bundle getBundleForNextPage();

	/** 异步初始化，在工作线程上运行 */
	public abstract void asyncInitialization();

	/** 初始化是否完成，反复查询 */
	public abstract boolean initialCompleted();

	@Override
	protected IFeatureFactory getFeatureFactory() {
		return FeatureFactory.getInstance();
	}

	@Override
	protected int[] assignFeatures() {
		return new int[] { FeatureType.FlashFeature };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires getLayoutId to return an Integer; any other object throws
		// ClassCastException.
		setContentView((Integer) getLayoutId());
		// 排到主线程队列，子类的 onCreate（设置在线参数等）先完成
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						asyncInitialization();
					}
				}, "FlashInitialization").start();
				messageHandler.postDelayed(checker, CHECK_INTERVAL);
			}
		});
	}

	// 初始化完成且显示够最短时间后进入下一页
	private final Runnable checker = new Runnable() {
		@Override
		public void run() {
			// Polling also ends when onDestroy clears the handler queue.
			if (isFinishing()) {
				return;
			}
			FlashFeature flashFeature = (FlashFeature) getFeature(FeatureType.FlashFeature);
			// With no flash feature registered, only initialCompleted decides when to move on.
			if (initialCompleted() && (flashFeature == null || flashFeature.isMinDisplayTimeElapsed())) {
				Intent intent = new Intent(FlashBaseActivity.this, getNextPageClass());
				Bundle bundle = getBundleForNextPage();
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				startActivity(intent);
				finish();
			} else {
				// Re-posts itself so the check repeats until both conditions hold.
				messageHandler.postDelayed(this, CHECK_INTERVAL);
			}
		}
	};
}
