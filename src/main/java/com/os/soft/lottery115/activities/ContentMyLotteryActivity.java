/*
 * Shows the user's award summary: a six-day chart of daily awards, today's award, the all-time
 * total, and two buttons that open further pages. doLoadData returns the bought statistics and
 * project statistics as two lists. populateData walks five past days and then today; for each day
 * it adds a month-day label to xDates, and getTodayAndAllDateAward adds that day's award sum to
 * yAwards. drawChartView turns the two aligned lists into six chart points. Back presses first
 * close the navigation plate feature; otherwise two presses within two seconds exit the app.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.BoughtStatistics;
import com.os.soft.lottery115.beans.ProjectStatisitcs;
import com.os.soft.lottery115.components.GraphicalViewEdit;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.features.NaviPlateFeature;
import com.os.soft.lottery115.utils.InitUtils;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 我的奖金
 * 
 */
public class ContentMyLotteryActivity extends OSContentBaseActivity<Object[]> {
	private TextView txtSumAward;
	private GraphicalView mChartView;
	private RelativeLayout viewContainer;
	private TextView statistics;
	private TextView sumStatistics;
	private TextView txtStatistics;
	private TextView txtSumStatistics;
	private Button btnCommon;
	private Button btnProject;
	/**
	 * Month-day labels such as "0305", oldest first; entry i belongs with yAwards entry i.
	 */
	private List<String> xDates = new ArrayList<String>();
	/**
	 * Daily award sums, appended by getTodayAndAllDateAward in the same order as xDates.
	 */
	private List<Integer> yAwards = new ArrayList<Integer>();

	@Override
	protected int[] assignFeatures() {
		// Keeps the base feature list and appends two more; feature 2 is fetched again in
		// onBackPressed and cast to NaviPlateFeature.
		int[] baseFeatureTypes = super.assignFeatures();
		int[] array = Arrays.copyOf(baseFeatureTypes,
				baseFeatureTypes.length + 2);
		array[baseFeatureTypes.length] = 2;
		array[baseFeatureTypes.length + 1] = 34;
		return array;
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	private long lastBackClick;

	@Override
	public void onBackPressed() {
		NaviPlateFeature feature = (NaviPlateFeature) getFeature(2);
		if (feature != null && feature.isShown()) {
			feature.hide();
		} else {
			// Example: a press at t shows the toast, a press at t+1500 exits, and a press at
			// t+2500 shows the toast again and restarts the window.
			if (System.currentTimeMillis() - lastBackClick < 2000) {
				InitUtils.exitApp(this);
			} else {
				lastBackClick = System.currentTimeMillis();
				AndroidUtils.Toast(R.string.exit_confirm);
			}
		}
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 绘制图表视图。
	 */
	private void drawChartView() {
		// The chart is built only once; after that, calls just repaint the view that already
		// exists.
		if (mChartView == null) {
			viewContainer = (RelativeLayout) findViewById(R.id.mylottery_top_container);
			if (viewContainer.getChildCount() > 0) {
				viewContainer.removeAllViews();
			}
			// Fixed at six, one slot for each of the five past days plus today, as filled by
			// populateData.
			double[] xValue = new double[6];
			Integer value;
			if (xDates != null && xDates.size() > 0) {
				for (int i = 0; i < xDates.size(); i++) {
					// Labels become numbers for the x axis; for example, "0305" parses to 305.
					value = Integer.parseInt(xDates.get(i));
					xValue[i] = value.doubleValue();
				}
			}
			double[] yValues = new double[6];
			if (yAwards != null && yAwards.size() > 0) {
				for (int i = 0; i < yAwards.size(); i++) {
					yValues[i] = yAwards.get(i);
				}
			}
			GraphicalViewEdit viewEdit = new GraphicalViewEdit(this, xValue,
					yValues);
			XYMultipleSeriesRenderer multipleSeriesRenderer = viewEdit
					.getRenderer();
			// With six points, the x axis ends at 7, leaving room after the last point.
			multipleSeriesRenderer.setXAxisMax(xValue.length + 1);
			// A sorted copy, so that the chart keeps the days in order.
			double[] yMaxValue = yValues.clone();
			Arrays.sort(yMaxValue);
			// Sorting a copy leaves yValues in day order; the last element of the sorted copy is
			// the largest award.
			double maxYValue = yMaxValue[yMaxValue.length - 1];
			// Leaves 30% headroom above the highest point; for example, a top award of 100 gives
			// an axis maximum of 130.
			multipleSeriesRenderer.setYAxisMax(maxYValue * 1.3);
			mChartView = viewEdit.getGraphicalView("sumAward");
			viewContainer.addView(mChartView);
			RelativeLayout containerLayout = viewEdit.getContainerLayout();
			viewContainer.addView(containerLayout);
			// True when any of the six days has a non-zero award.
			if ((int) maxYValue != 0)
				viewEdit.showFirstTextView();
		} else {
			mChartView.repaint();
		}
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_mylottery);
	}

	@Override
	protected Object[] doLoadData() {
		// 购买统计
		List<BoughtStatistics> boughtStatistics = BoughtStatistics
				.getBoughtStatistics();
		// 计划统计(返奖)
		List<ProjectStatisitcs> projectStatistics = ProjectStatisitcs
				.getStatistics();
		// populateData casts by index, so the bought list must stay at 0 and the project list at
		// 1.
		return new Object[] { boughtStatistics, projectStatistics };
	}

	@Override
	protected void onLoadDataCompleted(Object[] results) {
		findViews();
		formatViews();
		populateData(results);

	}

	@SuppressWarnings("unchecked")
	private void populateData(Object[] results) {
		List<BoughtStatistics> boughtStatistics = (List<BoughtStatistics>) results[0];
		List<ProjectStatisitcs> projectStatistics = (List<ProjectStatisitcs>) results[1];
		Calendar calendar = Calendar.getInstance();// 日历类
		// Scratch calendar reused by every getTodayAndAllDateAward call to hold each parsed
		// statistic date.
		Calendar boughtCalendar = Calendar.getInstance();
		// Statistic dates must be in this form; an entry that fails to parse is logged and left
		// out of the daily sum.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		String today;
		// Calendar.MONTH counts from zero, hence the +1; for example, March gives 2+1=3, padded to
		// "03".
		if (String.valueOf(calendar.get(Calendar.MONTH) + 1).length() == 2) {
			today = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		} else {
			today = "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
		}
		String day;
		if (String.valueOf(calendar.get(Calendar.DATE)).length() == 2) {
			day = String.valueOf(calendar.get(Calendar.DATE));
		} else {
			day = "0" + String.valueOf(calendar.get(Calendar.DATE));
		}

		StringBuffer todayss = new StringBuffer();
		todayss.append(today).append(day);
		String todays = todayss.toString();

		// i runs from 5 down to 1, so labels go from five days ago to yesterday, and today is
		// appended after the loop.
		for (int i = 5; i > 0; i--) {
			GregorianCalendar gc = new GregorianCalendar();
			// Calendar arithmetic handles month and year rollover, so five days before the 3rd
			// lands in the previous month.
			gc.add(Calendar.DATE, -i);

			String month;
			if (String.valueOf(gc.get(Calendar.MONTH) + 1).length() == 2) {
				month = String.valueOf(gc.get(Calendar.MONTH) + 1);
			} else {
				month = "0" + String.valueOf(gc.get(Calendar.MONTH) + 1);
			}
			String dates;
			if (String.valueOf(gc.get(Calendar.DATE)).length() == 2) {
				dates = String.valueOf(gc.get(Calendar.DATE));
			} else {
				dates = "0" + String.valueOf(gc.get(Calendar.DATE));
			}

			StringBuffer dateSs = new StringBuffer();
			dateSs.append(month).append(dates);
			String date = dateSs.toString();
			xDates.add(date);
			// Adds the matching daily sum to yAwards, keeping it aligned with the label just
			// added.
			getTodayAndAllDateAward(boughtStatistics, projectStatistics, gc,
					boughtCalendar, dateFormater);
		}
		xDates.add(todays);
		getTodayAndAllDateAward(boughtStatistics, projectStatistics, calendar,
				boughtCalendar, dateFormater);
		// Runs only after all six labels and sums exist, because drawChartView reads both lists.
		drawChartView();
		btnCommon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.changeActivity(ContentMyLotteryActivity.this,
						ContentMyCommonLotteryActivity.class);
			}
		});
		btnProject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.changeActivity(ContentMyLotteryActivity.this,
						ContentMyProjectActivity.class);
			}
		});
	}

	/**
	 * Adds up the awards from both statistic lists into a total, and separately sums the entries
	 * whose date falls on the same calendar day as calendar. Both results are written to the text
	 * views, and the daily sum is appended to yAwards. Each of the six calls overwrites the texts,
	 * so the values left on screen come from the last call, which is for today.
	 */
	private void getTodayAndAllDateAward(
			List<BoughtStatistics> boughtStatistics,
			List<ProjectStatisitcs> projectStatistics, Calendar calendar,
			Calendar boughtCalendar, SimpleDateFormat dateFormater) {
		int sumAward = 0;// 所有奖金
		int sumAwardDaily = 0;// 当日奖金
		// A null or empty list adds nothing, so with no data every sum stays 0.
		if (boughtStatistics != null && !boughtStatistics.isEmpty())
			for (BoughtStatistics stat : boughtStatistics) {
				// The total is added before the date is parsed, so an entry with a bad date still
				// counts toward the total.
				sumAward += stat.getSumaward();
				try {
					boughtCalendar.setTime(dateFormater.parse(stat.getDate()));
					// Compares year, month and day rather than full timestamps, because the parsed
					// date is at midnight while calendar holds the current time.
					if ((calendar.get(Calendar.YEAR) == boughtCalendar
							.get(Calendar.YEAR))
							&& (calendar.get(Calendar.MONTH) == boughtCalendar
									.get(Calendar.MONTH))
							&& (calendar.get(Calendar.DATE) == boughtCalendar
									.get(Calendar.DATE))) {
						sumAwardDaily += stat.getSumaward();
					}
				} catch (ParseException e) {
					Log.w(getClass().getSimpleName(), "购买统计日期解析失败。", e);
				}
			}
		if (projectStatistics != null && !projectStatistics.isEmpty())
			for (ProjectStatisitcs stat : projectStatistics) {
				sumAward += stat.getSumAward();
				try {
					boughtCalendar.setTime(dateFormater.parse(stat.getDate()));
					if ((calendar.get(Calendar.YEAR) == boughtCalendar
							.get(Calendar.YEAR))
							&& (calendar.get(Calendar.MONTH) == boughtCalendar
									.get(Calendar.MONTH))
							&& (calendar.get(Calendar.DATE) == boughtCalendar
									.get(Calendar.DATE))) {
						sumAwardDaily += stat.getSumAward();
					}
				} catch (ParseException e) {
					Log.w(getClass().getSimpleName(), "计划统计日期解析失败。", e);
				}
			}
		// Formats whole numbers with the locale's grouping; for example, 12345 becomes "12,345" in
		// an English locale.
		NumberFormat nf = NumberFormat.getIntegerInstance();
		sumStatistics.setText(nf.format(sumAward));
		statistics.setText(nf.format(sumAwardDaily));
		yAwards.add(sumAwardDaily);
	}

	private void formatViews() {
		int gap = DynamicSize.getBigGap();
		int padding = DynamicSize.getAppGaps();
		// Fixes the chart container height before drawChartView adds the chart to it.
		int height = ScreenAdapter.getInstance().ComputeHeight(300);
		int textSize = DynamicSize.getTitleFontSize();
		LayoutUtils.formatRoundButton(btnCommon);
		LayoutUtils.formatRoundButton(btnProject);
		((ViewGroup.MarginLayoutParams) txtSumAward.getLayoutParams())
				.setMargins(padding, padding, padding, padding);
		((ViewGroup.MarginLayoutParams) viewContainer.getLayoutParams()).height = height;
		((ViewGroup.MarginLayoutParams) viewContainer.getLayoutParams()).bottomMargin = gap;

		((ViewGroup.MarginLayoutParams) btnCommon.getLayoutParams())
				.setMargins(gap, gap * 6, gap, gap);
		((ViewGroup.MarginLayoutParams) btnProject.getLayoutParams())
				.setMargins(gap, gap * 6, gap, gap);

		((ViewGroup.MarginLayoutParams) sumStatistics.getLayoutParams())
				.setMargins(padding, gap, padding, padding);
		((ViewGroup.MarginLayoutParams) statistics.getLayoutParams())
				.setMargins(padding, gap, padding, padding);

		((ViewGroup.MarginLayoutParams) txtSumStatistics.getLayoutParams())
				.setMargins(padding * 2, padding * 2, padding, 0);
		((ViewGroup.MarginLayoutParams) txtStatistics.getLayoutParams())
				.setMargins(padding * 2, padding * 2, padding, 0);

		statistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		sumStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtSumStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtSumAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	private void findViews() {
		txtSumAward = (TextView) findViewById(R.id.mylottery_txt_sumAward);
		// The same container is looked up again in drawChartView before the chart is added to it.
		viewContainer = (RelativeLayout) findViewById(R.id.mylottery_top_container);
		txtStatistics = (TextView) findViewById(R.id.mylottery_txt_statistics_txt);
		txtSumStatistics = (TextView) findViewById(R.id.mylottery_txt_sumstatistics_txt);
		statistics = (TextView) findViewById(R.id.mylottery_txt_statistics);
		sumStatistics = (TextView) findViewById(R.id.mylottery_txt_sumstatistics);
		btnCommon = (Button) findViewById(R.id.mylottery_btn_common);
		btnProject = (Button) findViewById(R.id.mylottery_btn_project);
	}
}
