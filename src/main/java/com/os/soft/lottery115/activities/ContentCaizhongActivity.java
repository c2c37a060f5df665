/*
 * Shows a lottery-type selection dialog and then moves on to ContentForecastActivity. On the first
 * load it opens the dialog. Picking an item stores the choice in AppContext and calls refresh().
 * When a load runs with isRefreshing set, it clears the LotteryUtils association, re-runs
 * InitUtils, and its completion switches to the forecast page.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.view.View;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.dialogs.CaizhongDialog;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.utils.InitUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 这仅仅是一个选择彩种的页面，没有任何其他逻辑
 */
public class ContentCaizhongActivity extends OSContentBaseActivity<Void> {
	@Override
	protected int[] assignFeatures() {
		int[] features = super.assignFeatures();
		features = Arrays.copyOf(features, features.length + 1);
		// Appends feature id 2 to whatever the base class assigns. Copying the array keeps the
		// base features intact.
		features[features.length - 1] = 2;
		return features;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected View getContentView() {
		// No content view is inflated; the page only shows the dialog on top of the base layout.
		return null;
	}

	@Override
	protected Void doLoadData() {
		if (isRefreshing) {
			LotteryUtils.clearAssociation();
			InitUtils.initialize(this);
		}
		return null;
	}

	@Override
	protected void onLoadDataCompleted(Void t) {
		if(isRefreshing) {
			ActivityUtils.changeActivity(ContentCaizhongActivity.this, ContentForecastActivity.class, true);
		} else {
			Bundle params = new Bundle();
			// Adds onItemClickListener
			// 注意，必须是实现了Serializable的内部类才行。
			params.putSerializable("itemlistener", new OnCaizhongDialogItemClickListener());
			// The listener travels in a Bundle, so it must be Serializable, as the existing note
			// says.
			OSDialogFactory.getInstance().createDialog(ContentCaizhongActivity.this, OSDialogFactory.DialogId.Caizhong,
					params);
		}
	}
	
	/**
	 * Back presses are ignored here.
	 */
	@Override
	public void onBackPressed() {
		// 忽略back键
	}

	/*
	 * Internal classes
	 */

	private class OnCaizhongDialogItemClickListener implements CaizhongDialog.OnItemClickListener, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void onItemClick(View view, Enums.Caizhong caizhong) {
			// The chosen type must be stored before refresh() so that the reload and InitUtils see
			// it.
			AppContext.setCurrentCaizhong(caizhong);
			refresh();
		}
	}
}
