/*
 * Builds the screen for setting up a forecast project. On creation it looks up and sizes its
 * views, computes plans for three gameplays on the UI thread, and shows them in a list along with
 * a winning-coverage percentage. After that it attaches the listeners. When the user moves the
 * risk seek bar, a background task recomputes the plans with progress + 1 gameplays and refreshes
 * the same adapter once the task finishes. The start button turns the current plans into a project
 * and opens the execution screen. A stored preference decides whether the guide images appear, and
 * finishing the guide sets that preference to false.
 */
package com.os.soft.lottery115.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.ProjectSetupItemListAdapter;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectConfig;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.ProjectUtils;

import java.text.NumberFormat;
import java.util.List;

public class ContentProjectSetupForecastActivity extends OSContentBaseActivity<Void> {

	/**
	 * Preference key for the guide. showGuide reads it with a default of true, so the guide keeps
	 * appearing until onGuideFinished stores false.
	 */
	private static final String SETUP_FORECAST_HAS_GUIDE = "setup_forecast_has_guide";
	private LinearLayout listHeader;
	private TextView txtLowRisk;
	private TextView txtHighRisk;
	private SeekBar riskBar;
	private TextView txtWinningCoverage;
	private Button btnStart;
	private ListView listView;
	/**
	 * Latest plan list. populateData writes it and the start button reads it, so a click always
	 * uses whatever result was applied most recently.
	 */
	private List<ProjectPlan> plans;

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		View view = inflateView(R.layout.lt_page_project_setup);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are found first because formatting and populating both use these fields.
		// Listeners are attached last, so the setProgress call in formatViews cannot start a
		// recalculation.
		findViews();
		formatViews();
		Object[] result = loadData(3);
		populateData(result);
		setEventListener();
	}

	private void findViews() {
		listView = (ListView) this.findViewById(R.id.projectSetup_list);
		txtLowRisk = (TextView) this.findViewById(R.id.projectSetup_lowRisk);
		txtHighRisk = (TextView) this.findViewById(R.id.projectSetup_highRisk);
		riskBar = (SeekBar) this.findViewById(R.id.projectSetup_seekBar);
		btnStart = (Button) this.findViewById(R.id.projectSetup_btnConfirm);
		listHeader = (LinearLayout) this
				.findViewById(R.id.projectSetup_listHeader);
		txtWinningCoverage = (TextView) this
				.findViewById(R.id.projectSetup_winningCoverage);
	}

	private void formatViews() {
		LayoutUtils.formatRoundButton(btnStart);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setCacheColorHint(getResources().getColor(R.color.bg_content));
		// 设置文字大小
		txtLowRisk.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		txtHighRisk.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		btnStart.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		txtWinningCoverage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		for (int i = 0; i < listHeader.getChildCount(); i++) {
			View v = listHeader.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DynamicSize.getDetailGridFontSize());
				((TextView) v).setTextColor(getResources().getColor(
						R.color.text_caption));
			}
		}
		// 设置边距
		((MarginLayoutParams) listView.getLayoutParams()).bottomMargin = DynamicSize
				.getBigGap();
		((MarginLayoutParams) txtLowRisk.getLayoutParams()).leftMargin = DynamicSize
				.getBigGap();
		((MarginLayoutParams) txtHighRisk.getLayoutParams()).rightMargin = DynamicSize
				.getBigGap();
		((MarginLayoutParams) riskBar.getLayoutParams()).topMargin = DynamicSize
				.getMediumGap();
		((MarginLayoutParams) riskBar.getLayoutParams()).leftMargin = DynamicSize
				.getBigGap() * 2;
		((MarginLayoutParams) riskBar.getLayoutParams()).rightMargin = DynamicSize
				.getBigGap() * 2;
		((MarginLayoutParams) riskBar.getLayoutParams()).bottomMargin = DynamicSize
				.getBigGap();
		((MarginLayoutParams) btnStart.getLayoutParams()).topMargin = DynamicSize
				.getBigGap();
		((MarginLayoutParams) btnStart.getLayoutParams()).bottomMargin = DynamicSize
				.getBigGap();
		// Progress 2 corresponds to a gameplay count of 3 through the progress + 1 mapping, which
		// matches the loadData(3) call made in onCreate.
		riskBar.setProgress(2);

	}

	/**
	 * populateData expects the result to hold a Float coverage at index 0 and a List<ProjectPlan>
	 * at index 1.
	 */
	private Object[] loadData(int gameplayCount) {
		Object[] results = ProjectUtils.computeMultiGameplayProjectItemList(
				gameplayCount, true);
		return results;
	}

	private void populateData(Object[] result) {
		float winningCoverage = (Float) result[0];
		plans = (List<ProjectPlan>) result[1];
		// The adapter is created only on the first call. Later recalculations pass the new plans
		// through refresh, so the list view keeps the same adapter.
		if (adapter == null) {
			ProjectConfig config = ProjectUtils.getRen2Config();
			adapter = new ProjectSetupItemListAdapter(this, plans,
					config);
			listView.setAdapter(adapter);
		} else {
			adapter.refresh(plans);
		}
		// Formats coverage as a whole percentage with no grouping. For example, 0.856 is scaled to
		// 85.6 and displayed as "86%".
		NumberFormat fmt = NumberFormat.getPercentInstance();
		fmt.setGroupingUsed(false);
		fmt.setMaximumFractionDigits(0);
		fmt.setMaximumIntegerDigits(3);
		fmt.setMinimumFractionDigits(0);
		fmt.setMinimumIntegerDigits(1);

		txtWinningCoverage.setText(getString(R.string.project_winning_coverage)
				+ fmt.format(winningCoverage));

	}

	private void setEventListener() {
		riskBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only changes made by the user start a recalculation. Each change starts its own
				// task.
				if (fromUser) {
					CalculateTask task = new CalculateTask();
					// Seek bar progress is zero-based, while the gameplay count starts at 1. For
					// example, progress 0 gives 1 gameplay and progress 2 gives 3.
					task.execute(progress + 1);
				}
			}
		});
		btnStart.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// A second tap within 800 ms of the last accepted tap is ignored, so a double tap
				// cannot open the execution screen twice.
				if (System.currentTimeMillis() - lastClick < 800)
					return;
				lastClick = System.currentTimeMillis();
				Project pr = Project.generateProjectForecast(plans);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						ContentProjectExecutionForecastActivity.Key_Project, pr);
				bundle.putBoolean(
						ContentProjectExecutionForecastActivity.Key_Project_Form,
						true);
				ActivityUtils.changeActivity(
						ContentProjectSetupForecastActivity.this,
						ContentProjectExecutionForecastActivity.class, bundle,
						true);
			}
		});
	}

	/**
	 * doInBackground runs loadData off the UI thread. onPostExecute runs on the UI thread, so
	 * populateData always touches views and the adapter from that thread.
	 */
	private class CalculateTask extends AsyncTask<Integer, Void, Object[]> {

		@Override
		protected Object[] doInBackground(Integer... params) {
			return loadData(params[0]);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			populateData(result);
		}

	}

	/**
	 * Stays null until the first populateData call creates it.
	 */
	private ProjectSetupItemListAdapter adapter;

	@Override
	protected boolean showGuide() {
		return DataUtils.getPreference(SETUP_FORECAST_HAS_GUIDE, true);

	}

	@Override
	protected int[] getGudieImages() {
		return new int[] { R.drawable.page_forecastproject_guide1,
				R.drawable.page_forecastproject_guide2,
				R.drawable.page_forecastproject_guide3 };
	}

	@Override
	protected void onGuideFinished() {
		DataUtils.savePreference(SETUP_FORECAST_HAS_GUIDE, false);

	}

}
