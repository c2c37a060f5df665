/*
 * Shows the user's bought lottery plans in a list, filtered by period (today, this week, this
 * month, all) and by a winning-only checkbox, with award totals shown above the list. Data comes
 * through the base activity's loader. doLoadData fetches the plans and caches the statistics;
 * onLoadDataCompleted then binds the views, formats them, fills the list and wires the listeners,
 * in that order. Later tab and checkbox changes query BoughtPlan directly from the UI callbacks.
 * Checking list items enters a selection mode with a bottom delete bar and a top select-all/cancel
 * bar, which cancel or a tab change leaves. The period codes 1-4 from getType are shared by the
 * query, statistics and placeholder methods.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.MyCommonLotteryListAdapter;
import com.os.soft.lottery115.adapters.MyCommonLotteryListAdapter.OnItemCheckedChangeListener;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.BoughtStatistics;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The loader's result type is the plan list that doLoadData returns and onLoadDataCompleted
 * receives.
 */
public class ContentMyCommonLotteryActivity extends
		OSContentBaseActivity<List<BoughtPlan>> {
	
	/**
	 * Per-date award records, read only on non-refresh loads and summed by the four setStatistics
	 * methods; while it is null every sum stays at zero.
	 */
	private List<BoughtStatistics> boughtStatistics;

	private RadioGroup radioGroup;
	private RadioButton radioDay;
	private RadioButton radioWeek;
	private RadioButton radioMonth;
	private RadioButton radioAll;
	private ListView listView;
	private TextView emptyPlaceHolder;
	private LinearLayout txtContainer;
	private ImageView imgStatistics;
	private TextView txtStatistics;
	private TextView txtSumStatistics;
	public LinearLayout btnContainer;
	private Button btnDelete;
	/**
	 * Null until the first populateListViewData call creates it; that null check decides between
	 * building the adapter and refreshing it.
	 */
	private MyCommonLotteryListAdapter listAdapter;
	private LinearLayout txtFilterContainer;
	private CheckBox checkBox;
	private RelativeLayout featureTitleContenter;
	private Button btnNnaviMenu;
	private RelativeLayout titleContenter;
	private Button btnCancel;
	private Button btnSelectedAll;
	
	@Override
	protected int[] assignFeatures() {
		// Widens the inherited feature list by one slot so the navigation menu feature is enabled
		// alongside the base ones; onCreate looks it up by the same id.
		int[] baseFeatureTypes = super.assignFeatures();
		int[] array = Arrays.copyOf(baseFeatureTypes, baseFeatureTypes.length + 1);
		// navigation menu feature
		array[baseFeatureTypes.length] = 34;
		return array;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup may return null, hence the check; when the feature is present it is asked to
		// finish this activity after navigating.
		NaviMenuFeature feature = (NaviMenuFeature)getFeature(34);
		if (feature != null){
			feature.setFinishCurrentActivityAfterNavi(true);
		}
	}
	
	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}
	
	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_mycommonlottery);
	}

	@Override
	protected List<BoughtPlan> doLoadData() {
		int type = 1;
		boolean showWinningOnly = false;
		// The first load touches no views, because the view fields are assigned only in findViews,
		// which runs later in onLoadDataCompleted. So it fixes type 1 (today) with no winning
		// filter and reloads the statistics cache. Refreshes read the current tab and checkbox
		// instead and keep the cached statistics.
		if (!isRefreshing){
			//不是刷新，就都统计
			boughtStatistics = BoughtStatistics.getBoughtStatistics();
			type = 1;
			showWinningOnly = false;
		} else {
			type = getType(radioGroup.getCheckedRadioButtonId());
			showWinningOnly = checkBox.isChecked();
		}
		
		List<BoughtPlan> boughtPlans = doLoadListViewData(type, showWinningOnly);
		return boughtPlans;
	}

	@Override
	protected void onLoadDataCompleted(List<BoughtPlan> boughtPlans) {
		// Order matters: views must be found before they are formatted, and populateData must run
		// before setEventListener because the latter registers on listAdapter, which populateData
		// creates on the first pass.
		findViews();		
		formatViews();
		populateData(boughtPlans);
		setEventListener();
	}
		
	private void populateData(List<BoughtPlan> boughtPlans) {
		populateListViewData(boughtPlans);
		// The statistics follow the checked tab; getType falls back to type 1 when no button is
		// checked.
		refreshStatistics(getType(radioGroup.getCheckedRadioButtonId()));
	}

	private void setEventListener() {
		radioGroup.setOnCheckedChangeListener(new OnDateCheckedChangeListener());
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				// The checkbox only requeries the list for the current tab; the statistics do not
				// depend on the winning filter, so they are left alone.
				List<BoughtPlan> plans = doLoadListViewData(
						getType(radioGroup.getCheckedRadioButtonId()),
						checkBox.isChecked());
				populateListViewData(plans);
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			// Per-listener timestamp: clicks within 500 ms of the last accepted one are ignored,
			// so a double tap cannot run the delete twice.
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				if (now - lastClick >= 500){
					lastClick = now;
					// Storage deletion reads the adapter's selection first, then the same rows are
					// removed from the list shown.
					BoughtPlan.delete(listAdapter.getSelectedPlans());
					listAdapter.deleteSelected();
					btnSelectedAll.setText(getString(R.string.page_mycommonlottery_btn_selected_all));
				}
			}
		});
		listAdapter.setOnItemCheckedChangeListener(new OnItemCheckedChangeListener() {
			@Override
			public void onItemCheckedChanged(boolean hasCheckedItem) {
				// Any checked item enters selection mode: the delete bar and the select-all/cancel
				// title replace the filter row, statistics, feature title and navigation button,
				// with slide-in animations.
				if (hasCheckedItem){
					btnContainer.setVisibility(View.VISIBLE);
					txtFilterContainer.setVisibility(View.GONE);
					txtContainer.setVisibility(View.GONE);
					titleContenter.setVisibility(View.VISIBLE);
					featureTitleContenter.setVisibility(View.GONE);
					btnNnaviMenu.setVisibility(View.GONE);
					Animation animation_bottom_in = AnimationUtils.loadAnimation(
							ContentMyCommonLotteryActivity.this, R.anim.slide_in_bottom);
					btnContainer.startAnimation(animation_bottom_in);
					Animation animation_top_in = AnimationUtils.loadAnimation(
							ContentMyCommonLotteryActivity.this, R.anim.slide_in_top);
					titleContenter.startAnimation(animation_top_in);
				} else {
					// With nothing checked the bar stays until cancel is pressed; while it is
					// visible the filter and statistics rows stay hidden so they never show
					// together with it.
					if (btnContainer.getVisibility() == View.VISIBLE){
						txtFilterContainer.setVisibility(View.GONE);
						txtContainer.setVisibility(View.GONE);
					} else {
						txtFilterContainer.setVisibility(View.VISIBLE);
						txtContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		btnSelectedAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label is the toggle state: while it shows the select-all text,
				// a click selects every row and flips the label to the unselect text, and the next
				// click reverses both.
				if (btnSelectedAll.getText().toString().equals(getString(R.string.page_mycommonlottery_btn_selected_all))){
					listAdapter.setSelectedAll();
					btnSelectedAll.setText(getString(R.string.page_mycommonlottery_btn_unselected_all));
				} else {
					listAdapter.setUnSelectedAll();
					btnSelectedAll.setText(getString(R.string.page_mycommonlottery_btn_selected_all));
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listAdapter.cancel();
				btnSelectedAll.setText(getString(R.string.page_mycommonlottery_btn_selected_all));
				Animation animation_bottom_out = AnimationUtils.loadAnimation(
						ContentMyCommonLotteryActivity.this, R.anim.slide_out_bottom);
				// Selection mode is undone only if the delete bar is showing, so the tab
				// listener's performClick does nothing visible outside selection mode.
				if (btnContainer.getVisibility() == View.VISIBLE){
					btnContainer.startAnimation(animation_bottom_out);
					btnContainer.setVisibility(View.GONE);
					txtFilterContainer.setVisibility(View.VISIBLE);
					txtContainer.setVisibility(View.VISIBLE);
					featureTitleContenter.setVisibility(View.VISIBLE);
					btnNnaviMenu.setVisibility(View.VISIBLE);
					titleContenter.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void formatViews() {
		LayoutUtils.formatListView(this, listView);
		// Starts with today's no-data text because the first load shows type 1;
		// populateListViewData swaps the text later.
		String emptyPlaceholderString = getString(R.string.page_mycommonlottery_today_nodata);
		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceHolder, emptyPlaceholderString);
		listView.setEmptyView(emptyPlaceHolder);
		// Small and big gaps come from DynamicSize; the statistics row, for example, gets the big
		// gap on its left and twice the small gap above and below.
		int margin = DynamicSize.getSmallGap();
		int bigMargin = DynamicSize.getBigGap();
		txtContainer.setPadding(bigMargin, margin*2, margin, margin*2);
		((MarginLayoutParams)txtFilterContainer.getLayoutParams()).setMargins(bigMargin, margin, 0, margin*2);
		
		// The icon size and the tab heights below are given as 32 and 45 units scaled through
		// ScreenAdapter rather than raw pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ScreenAdapter.getInstance().ComputeWidth(32),
				ScreenAdapter.getInstance().ComputeHeight(32));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		imgStatistics.setLayoutParams(layoutParams);
		((MarginLayoutParams)txtStatistics.getLayoutParams()).leftMargin = margin * 2;
		
		LayoutUtils.formatCompoundButton(this, checkBox);
		((MarginLayoutParams)checkBox.getLayoutParams()).setMargins(margin*2, margin, 0, margin);
		
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());
		txtSumStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txtStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		((MarginLayoutParams)radioGroup.getLayoutParams()).setMargins(bigMargin*2, bigMargin, bigMargin*2, bigMargin);
		LayoutUtils.formatTabRadoiButton(this, radioDay);
		LayoutUtils.formatTabRadoiButton(this, radioWeek);
		LayoutUtils.formatTabRadoiButton(this, radioMonth);
		LayoutUtils.formatTabRadoiButton(this, radioAll);
		((MarginLayoutParams)radioDay.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams)radioWeek.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams)radioMonth.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams)radioAll.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		
		btnContainer.setPadding(0, margin, 0, margin);
		btnContainer.setBackgroundResource(R.color.bg_operationalBar);
		// The delete bar starts hidden and appears only once an item is checked.
		btnContainer.setVisibility(View.GONE);
		LayoutUtils.formatRoundButton(btnDelete);
		((MarginLayoutParams)btnDelete.getLayoutParams()).setMargins(margin, margin, margin, margin);
		
		titleContenter.setBackgroundResource(R.color.bg_operationalBar);
		titleContenter.setPadding(bigMargin*2, bigMargin, bigMargin*2, bigMargin);
		btnSelectedAll.setText(getString(R.string.page_mycommonlottery_btn_selected_all));
		LayoutUtils.formatSmallRectangleButton(btnCancel);
		LayoutUtils.formatSmallRectangleButton(btnSelectedAll);
	}

	private void findViews() {
		// Each cast must match the widget type behind its id, or the load fails with a
		// ClassCastException.
		radioGroup = (RadioGroup)findViewById(R.id.mycommonlottery_radioGroup);
		radioDay = (RadioButton)findViewById(R.id.mycommonlottery_radioDay);
		radioWeek = (RadioButton)findViewById(R.id.mycommonlottery_radioWeek);
		radioMonth = (RadioButton)findViewById(R.id.mycommonlottery_radioMonth);
		radioAll = (RadioButton)findViewById(R.id.mycommonlottery_radioAll);
		listView = (ListView)findViewById(R.id.mycommonlottery_listView);
		emptyPlaceHolder = (TextView)findViewById(R.id.mycommonlottery_empty_placeholder);
		txtContainer = (LinearLayout)findViewById(R.id.mycommonlottery_statistics_container);
		imgStatistics = (ImageView)findViewById(R.id.mycommonlottery_img_statistics);
		txtStatistics = (TextView)findViewById(R.id.mycommonlottery_txt_statistics);
		txtSumStatistics = (TextView)findViewById(R.id.mycommonlottery_txt_sumstatistics);
		txtFilterContainer = (LinearLayout)findViewById(R.id.mycommonlottery_filter_container);
		checkBox = (CheckBox)findViewById(R.id.mycommonlottery_checkbox);
		btnContainer = (LinearLayout)findViewById(R.id.mycommonlottery_filter_btn_container);
		btnDelete = (Button)findViewById(R.id.mycommonlottery_filter_btnDelete);
		featureTitleContenter = (RelativeLayout)findViewById(R.id.titleFeature_titleContainer);
		btnNnaviMenu = (Button)findViewById(R.id.naviMenuFeature_naviHandler);
		titleContenter = (RelativeLayout)findViewById(R.id.mycommonlottery_linearTitle);
		btnCancel = (Button)findViewById(R.id.mycommonlottery_btn_cancel);
		btnSelectedAll = (Button)findViewById(R.id.mycommonlottery_btn_all);
	}
	
	private class OnDateCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A tab change requeries with the current winning-only flag and refreshes the
			// statistics, then clicks cancel so any open selection mode is left, since the checked
			// rows belonged to the old list.
			int type = getType(checkedId);
			List<BoughtPlan> plans = doLoadListViewData(type, checkBox.isChecked());
			populateListViewData(plans);
			refreshStatistics(type);
			btnCancel.performClick();
		}
	}

	private void refreshStatistics(int type) {
		// Type codes from getType: 1 today, 2 week, 3 month, 4 all; any other value leaves the
		// statistics untouched.
		switch(type){
			case 1:
				setStatisticsByDay();
				break;
			case 2:
				setStatisticsByWeek();
				break;
			case 3:
				setStatisticsByMonth();
				break;
			case 4:	
				setStatisticsAll();
				break;
		}
	}

	private List<BoughtPlan> doLoadListViewData(int type, boolean showWinningOnly) {
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		List<BoughtPlan> plans = null;
		// Returns null for a type outside 1-4. Types 1-3 pass yyyy-MM-dd start and end strings to
		// getBoughtPlansByTime; type 4 loads every plan.
		switch(type){
			case 1:
				String yearNow = String.valueOf(now.get(Calendar.YEAR));//取得年份		
				// Calendar months are zero-based, hence the +1, and one-digit values get a leading
				// zero: MONTH 8 gives "9", padded to "09", so the string matches the yyyy-MM-dd
				// form used in the other cases.
				String monthNow=(String.valueOf(now.get(Calendar.MONTH)+1).length()==2)?String.valueOf(now.get(Calendar.MONTH)+1):"0"+String.valueOf(now.get(Calendar.MONTH)+1); 
				String dayNow=(String.valueOf(now.get(Calendar.DATE)).length()==2)?String.valueOf(now.get(Calendar.DATE)):"0"+String.valueOf(now.get(Calendar.DATE)); 
				String stringNow=yearNow+"-"+monthNow+"-"+dayNow;
				plans = BoughtPlan.getBoughtPlansByTime(stringNow, stringNow, showWinningOnly);
				break;
			case 2:
				Date mondayOfWeek = getMondayOfThisWeek();
				Date sundayOfWeek = getSundayOfThisWeek();
				//week
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
				String mondayString = dateFormater.format(mondayOfWeek);
				String sundayString = dateFormater.format(sundayOfWeek);
				plans = BoughtPlan.getBoughtPlansByTime(mondayString, sundayString, showWinningOnly);
				break;
			case 3:
				// The range runs from the first of the current month up to today, built with the
				// same zero padding as type 1.
				date.set(Calendar.DATE, 1);//取得本月的最早一天
				String year = String.valueOf(date.get(Calendar.YEAR));//取得年份		
				String month=(String.valueOf(date.get(Calendar.MONTH)+1).length()==2)?String.valueOf(date.get(Calendar.MONTH)+1):"0"+String.valueOf(date.get(Calendar.MONTH)+1); 
				String day=(String.valueOf(date.get(Calendar.DATE)).length()==2)?String.valueOf(date.get(Calendar.DATE)):"0"+String.valueOf(date.get(Calendar.DATE)); 
				String startDate =year+"-"+month+"-"+day;
				String yearNow2 = String.valueOf(now.get(Calendar.YEAR));//取得年份		
				String monthNow2=(String.valueOf(now.get(Calendar.MONTH)+1).length()==2)?String.valueOf(now.get(Calendar.MONTH)+1):"0"+String.valueOf(now.get(Calendar.MONTH)+1); 
				String dayNow2=(String.valueOf(now.get(Calendar.DATE)).length()==2)?String.valueOf(now.get(Calendar.DATE)):"0"+String.valueOf(now.get(Calendar.DATE)); 
				String endDate =yearNow2+"-"+monthNow2+"-"+dayNow2;
				plans = BoughtPlan.getBoughtPlansByTime(startDate, endDate, showWinningOnly);
				break;
			case 4:
				plans = BoughtPlan.getBoughtPlans(showWinningOnly);
				break;
		}
		return plans;
	}
	
	private int getType(int checkedId) {
		// Any unknown id, including -1 when nothing is checked, maps to type 1 (today).
		int type = 1;
		if (checkedId == R.id.mycommonlottery_radioWeek){
			type = 2;
    	} else if (checkedId == R.id.mycommonlottery_radioMonth){
    		type = 3;
    	}  else if (checkedId == R.id.mycommonlottery_radioAll){
    		type = 4;
    	}
		return type;
	}
	
	private void setStatisticsByDay() {
		long sumAward = 0;
		int sumAwardDaily = 0;
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		if (boughtStatistics != null){
			for (BoughtStatistics statistic : boughtStatistics){
				// The total covers every record whatever its date and is added before parsing, so
				// a record with an unparsable date still counts in the total but never in today's
				// sum; the parse failure is only logged.
				sumAward += statistic.getSumaward();
				try {
					date.setTime(dateFormater.parse(statistic.getDate()));
					// A record counts for today when its year, month and day of month all equal
					// the current clock's.
					if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)){
						if (now.get(Calendar.MONTH) == date.get(Calendar.MONTH)){
							if (now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)){
								sumAwardDaily += statistic.getSumaward();
							}
						}
					}
				} catch (ParseException e) {
					Log.w(getClass().getSimpleName(), "购买统计日期解析失败。", e);
				}
			}
		}
		
		txtFilterContainer.setVisibility(View.VISIBLE);
		txtContainer.setVisibility(View.VISIBLE);
		txtStatistics.setVisibility(View.VISIBLE);
		LayoutUtils.setHighLightText(this, txtStatistics, 
				R.string.page_mycommonlottery_day_statistics,
				String.valueOf(sumAwardDaily));
		LayoutUtils.setHighLightText(this, txtSumStatistics, 
				R.string.page_mycommonlottery_statistics_total, 
				String.valueOf(sumAward));
	}
	
	private void setStatisticsByWeek() {
		long sumAward = 0;
		int sumAwardWeek = 0;
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		Date mondayOfWeek = getMondayOfThisWeek();
		Date sundayOfWeek = getSundayOfThisWeek();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		if (boughtStatistics != null){
			for (BoughtStatistics statistic : boughtStatistics){
				sumAward += statistic.getSumaward();
				try {
					// A parsed record date sits at midnight, so it counts for the week when it
					// lies between Monday's midnight and Sunday at the current time of day; a
					// Sunday record therefore always qualifies.
					Date createdDate = dateFormater.parse(statistic.getDate());
					if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)){
						// Monday counts from its start, not from the time of day it carries.
						if ((createdDate.getTime() >= dateFormater.parse(dateFormater.format(mondayOfWeek)).getTime()) && (createdDate.getTime() <= sundayOfWeek.getTime())){
							sumAwardWeek += statistic.getSumaward();
						}
					}
				} catch (ParseException e) {
					Log.w(getClass().getSimpleName(), "购买统计日期解析失败。", e);
				}
			}
		}
		
		txtFilterContainer.setVisibility(View.VISIBLE);
		txtContainer.setVisibility(View.VISIBLE);
		txtStatistics.setVisibility(View.VISIBLE);
		LayoutUtils.setHighLightText(this, txtStatistics, 
				R.string.page_mycommonlottery_week_statistics,
				String.valueOf(sumAwardWeek));
		LayoutUtils.setHighLightText(this, txtSumStatistics, 
				R.string.page_mycommonlottery_statistics_total, 
				String.valueOf(sumAward));
	}
	
	private void setStatisticsByMonth() {
		long sumAward = 0;
		int sumAwardMonth = 0;
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		if (boughtStatistics != null){
			for (BoughtStatistics statistic : boughtStatistics){
				sumAward += statistic.getSumaward();
				try {
					date.setTime(dateFormater.parse(statistic.getDate()));
					// A record counts for the month when its year and month equal the current
					// ones; the day is ignored.
					if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)){
						if (now.get(Calendar.MONTH) == date.get(Calendar.MONTH)){
							sumAwardMonth += statistic.getSumaward();
						}
					}
				} catch (ParseException e) {
					Log.w(getClass().getSimpleName(), "购买统计日期解析失败。", e);
				}
			}
		}
		
		txtFilterContainer.setVisibility(View.VISIBLE);
		txtContainer.setVisibility(View.VISIBLE);
		txtStatistics.setVisibility(View.VISIBLE);
		LayoutUtils.setHighLightText(this, txtStatistics, 
				R.string.page_mycommonlottery_month_statistics,
				String.valueOf(sumAwardMonth));
		LayoutUtils.setHighLightText(this, txtSumStatistics, 
				R.string.page_mycommonlottery_statistics_total, 
				String.valueOf(sumAward));
	}

	private void setStatisticsAll() {
		long sumAward = 0;
		if (boughtStatistics != null){
			for (BoughtStatistics statistic : boughtStatistics){
				sumAward += statistic.getSumaward();
			}
		}
		
		txtFilterContainer.setVisibility(View.VISIBLE);
		txtContainer.setVisibility(View.VISIBLE);
		// The all-time view has no period figure, so only the total line stays visible.
		txtStatistics.setVisibility(View.GONE);
		LayoutUtils.setHighLightText(this, txtSumStatistics, 
				R.string.page_mycommonlottery_statistics_total, 
				String.valueOf(sumAward));
	}
	
	private void populateListViewData(List<BoughtPlan> plans){
		if (listAdapter != null){
			// An empty result clears the list and queries again with the winning-only flag
			// inverted; that second query is used only to choose the placeholder text.
			if (plans == null || plans.isEmpty()) {
				listAdapter.clear();
				int type = getType(radioGroup.getCheckedRadioButtonId());
				List<BoughtPlan> plansNotChecked = doLoadListViewData(type, !checkBox.isChecked());
				// With winning-only on, an empty unfiltered list means the period has no plans at
				// all. Otherwise plans exist but none pass the filter, and the ..._nodrawn_data
				// text is shown instead.
				if (checkBox.isChecked()){
					switch(type){
						case 1:
							if (plansNotChecked == null || plansNotChecked.isEmpty()){
								LayoutUtils.formatEmptyPlaceholder(this, 
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_today_nodata));
							} else {
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_today_nodrawn_data));
							}
							break;
						case 2:
							if (plansNotChecked == null || plansNotChecked.isEmpty()){
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_week_nodata));
							} else {
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_week_nodrawn_data));
							}
							break;
						case 3:
							if (plansNotChecked == null || plansNotChecked.isEmpty()){
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_month_nodata));
							} else {
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_month_nodrawn_data));
							}
							break;
						case 4:
							if (plansNotChecked == null || plansNotChecked.isEmpty()){
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_nodata));
							} else {
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_nodrawn_data));
							}			
							break;
					}
					listView.setEmptyView(emptyPlaceHolder);
				} else if (plansNotChecked == null || plansNotChecked.isEmpty()){
					switch(type){
						case 1:
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_today_nodata));
							break;
						case 2:
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_week_nodata));
							break;
						case 3:
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_month_nodata));
							break;
						case 4:
								LayoutUtils.formatEmptyPlaceholder(this,
										emptyPlaceHolder,
										getString(R.string.page_mycommonlottery_nodata));
							break;
					}
				}		
			} else {
				// A non-empty result replaces the adapter's rows instead of building a new
				// adapter.
				listAdapter.refreshData(plans);
			}
		} else {
			// First call: the adapter is built straight from plans, with no empty check, and
			// attached to the list.
			listAdapter = new MyCommonLotteryListAdapter(this, plans);
			listView.setAdapter(listAdapter);
		}
	}
	
	private Date getMondayOfThisWeek() { 
		Calendar calendar = Calendar.getInstance(); 
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting one and mapping Sunday's 0 to
		// 7 makes Monday 1 and Sunday 7. Wednesday gives 3, so the calendar moves back 2 days;
		// Sunday gives 7 and moves back 6. The current time of day is kept.
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1; 
		if (dayofweek == 0) dayofweek = 7; 
		calendar.add(Calendar.DATE, -dayofweek + 1); 
		return calendar.getTime(); 
	}

	private Date getSundayOfThisWeek() { 
		Calendar calendar = Calendar.getInstance(); 
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1; 
		if (dayofweek == 0) dayofweek = 7; 
		// Uses the same numbering as getMondayOfThisWeek and moves forward 7 minus the day number:
		// Wednesday moves ahead 4 days, and Sunday stays on the same day.
		calendar.add(Calendar.DATE, -dayofweek + 7); 
		return calendar.getTime(); 
	}
}
