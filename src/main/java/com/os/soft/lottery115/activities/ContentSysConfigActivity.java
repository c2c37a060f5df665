/*
 * Provides the system settings screen with two switches: restore the caizhong and restore the
 * gameplay. Both are read from the SysConfig singleton on creation and written back whenever a
 * switch changes. The screen adds feature id 2, commented as the navigation plate, to the base
 * features. Pressing back first hides that plate if it is showing. Otherwise the user must press
 * back twice within 2 seconds to exit the app, and a toast appears after the first press.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.SysConfig;
import com.os.soft.lottery115.components.SwitchButton;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.features.NaviPlateFeature;
import com.os.soft.lottery115.utils.InitUtils;

import java.util.Arrays;

public class ContentSysConfigActivity extends OSContentBaseActivity<Object> {
	private LinearLayout baseContainer;
	private LinearLayout caizhongGroup;
	private TextView txtCaizhongGroupTitle;
	private LinearLayout restoreCaizhongItemContainer;
	private TextView txtRestoreCaizhong;
	private SwitchButton sbRestoreCaizhong;
	private LinearLayout gameplayGroup;
	private TextView txtGameplayGroupTitle;
	private LinearLayout restoreGameplayItemContainer;
	private TextView txtRestoreGameplay;
	private SwitchButton sbRestoreGameplay;
	/**
	 * Time of the last back press that did not exit the app. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackClick;

	@Override
	protected int[] assignFeatures() {
		// Copies the base ids into an array one slot longer and puts 2 in the last slot. For
		// example, base [a, b] becomes [a, b, 2].
		final int[] orig = super.assignFeatures();
		int[] more = Arrays.copyOf(orig, orig.length + 1);
		// navigation plate feature
		more[orig.length] = 2;
		return more;
	}

	@Override
	public void onBackPressed() {
		// Looks the feature up by the same id 2 that assignFeatures adds.
		NaviPlateFeature naviFeature = (NaviPlateFeature) getFeature(2);
		if (naviFeature != null && naviFeature.isShown()) {
			naviFeature.hide();
			return;
		}
		// For example, a press 1.5 s after the previous one exits the app. A press 3 s later only
		// restarts the 2-second window.
		if (System.currentTimeMillis() - lastBackClick < 2000) {
			InitUtils.exitApp(this);
		} else {
			lastBackClick = System.currentTimeMillis();
			AndroidUtils.Toast(R.string.exit_confirm);
		}
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_sysconfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.findViews();
		formatViews();
		// The switches are filled before the listeners are attached, so the initial changeChecked
		// calls cannot write back to SysConfig.
		this.populateData();
		setEventListener();
	}

	private void findViews() {
		baseContainer = (LinearLayout) this
				.findViewById(R.id.sysconfig_baseContainer);
		caizhongGroup = (LinearLayout) this
				.findViewById(R.id.sysconfig_caizhongGroup);
		txtCaizhongGroupTitle = (TextView) this
				.findViewById(R.id.sysconfig_caizhongGroupTitle);
		restoreCaizhongItemContainer = (LinearLayout) this
				.findViewById(R.id.sysconfig_restoreCaizhongItemContainer);
		txtRestoreCaizhong = (TextView) this
				.findViewById(R.id.sysconfig_restoreCaizhongLabel);
		sbRestoreCaizhong = (SwitchButton) this
				.findViewById(R.id.sysconfig_switchrestoreCaizhong);

		gameplayGroup = (LinearLayout) this
				.findViewById(R.id.sysconfig_gameplayGroup);
		txtGameplayGroupTitle = (TextView) this
				.findViewById(R.id.sysconfig_gameplayGroupTitle);
		restoreGameplayItemContainer = (LinearLayout) this
				.findViewById(R.id.sysconfig_restoreGameplayItemContainer);
		txtRestoreGameplay = (TextView) this
				.findViewById(R.id.sysconfig_restoreGameplayLabel);
		sbRestoreGameplay = (SwitchButton) this
				.findViewById(R.id.sysconfig_switchrestoreGameplay);
	}

	private void formatViews() {
		int gap = DynamicSize.getBigGap();
		int smallGap = DynamicSize.getSmallGap();
		int fontSize = DynamicSize.getContentFontSize();
		baseContainer.setPadding(gap, gap, gap, gap);
		restoreCaizhongItemContainer.setPadding(0, smallGap, 0, smallGap);
		txtCaizhongGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtRestoreCaizhong.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		restoreGameplayItemContainer.setPadding(0, smallGap, 0, smallGap);
		txtGameplayGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtRestoreGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) gameplayGroup
				.getLayoutParams();
		// The top margin separates the gameplay group from the caizhong group above it.
		p.topMargin = gap;
	}

	private void populateData() {
		boolean restoreCaizhong = SysConfig.getInstance()
				.shouldRestoreCaizhong();
		sbRestoreCaizhong.changeChecked(restoreCaizhong);
		boolean restoreGameplay = SysConfig.getInstance()
				.shouldRestoreGameplay();
		sbRestoreGameplay.changeChecked(restoreGameplay);
	}

	private void setEventListener() {
		sbRestoreCaizhong
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public boolean onCheckedChanging(SwitchButton sb,
							boolean changeTo) {
						return false;
					}

					@Override
					public void onCheckedChanged(SwitchButton sb,
							boolean changeTo) {
						// Stores the switch's state as read from isChecked at the moment of the
						// callback.
						SysConfig.getInstance().setRestoreCaizhong(
								sbRestoreCaizhong.isChecked());
					}
				});
		sbRestoreGameplay
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public boolean onCheckedChanging(SwitchButton sb,
							boolean changeTo) {
						return false;
					}

					@Override
					public void onCheckedChanged(SwitchButton sb,
							boolean changeTo) {
						// Same as the caizhong switch, but writes the gameplay restore setting.
						SysConfig.getInstance().setRestoreGameplay(
								sbRestoreGameplay.isChecked());
					}
				});
	}
}
