/*
 * Shows every saved forecast and follow-up project in an expandable list, with award totals summed
 * from both kinds of project below it. The loader's doLoadData reads projects, follow-ups with
 * their items and two statistics lists off the UI path; its Object[] result is then handed to
 * onLoadDataCompleted. That method binds views, sizes them and fills them, in that order, because
 * formatViews and populateData use the fields findViews sets. A Key_Is_Expand extra from
 * ContentProjectActivity picks which group opens first, and a return with Request_Code_NeedRefresh
 * reloads everything.
 */
package com.os.soft.lottery115.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.MyProjectExpandableListAdapter;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.beans.ProjectStatisitcs;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentMyProjectActivity extends OSContentBaseActivity<Object[]>{
	public static final int Request_Code_NeedRefresh = 1;

	private ExpandableListView listView;
	private TextView emptyPlaceHolder;
	private LinearLayout txtContainer;
	private ImageView imgStatistics;
	private TextView txtAwardCount;
	private TextView txtSumStatistics;
	
	private MyProjectExpandableListAdapter adapter;
	
	/**
	 * Extends the inherited feature list by one slot and appends id 34, which onCreate later
	 * fetches as a NaviMenuFeature.
	 */
	@Override
	protected int[] assignFeatures() {
		int[] features = super.assignFeatures();
		features = java.util.Arrays.copyOf(features, features.length + 1);
		features[features.length - 1] = 34;
		return features;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The null check keeps the activity working when feature 34 is not available. When it is
		// available, navigating from the menu finishes this screen.
		NaviMenuFeature menu = (NaviMenuFeature)getFeature(34);
		if(menu != null){
			menu.setFinishCurrentActivityAfterNavi(true);
		}
	}

	/**
	 * Reloads for this request code whatever the result code is, so edits made on a child screen
	 * show up on return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == Request_Code_NeedRefresh){
			refresh();
		}
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_myproject);
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}
	
	/**
	 * Every follow-up gets its items attached here, one query per follow-up, so the adapter gets
	 * complete objects. The two statistics lists are stored in fields rather than in the returned
	 * array.
	 */
	@Override
	protected Object[] doLoadData() {
		List<Project> projects = Project.getAllProjectForecast();
		
		List<ProjectFollowups> followups = ProjectFollowups.getAllProjectFollowups();
		List<ProjectItemFollowup> items;
		for(ProjectFollowups followup : followups){
			items = ProjectItemFollowup.getProjectItemFollowupsByProjectId(followup.getId());
			followup.setProjectItems(items);
		}
		
		forecastProjectStatisitcs = ProjectStatisitcs.getProjectStatistics(1);
		followupProjectStatistics = ProjectStatisitcs.getProjectStatistics(2);
		
		return new Object[] { projects, followups };
	}

	@Override
	protected void onLoadDataCompleted(Object[] result) {
		findViews();
		formatViews();
		populateData(result);
	}

	/**
	 * Filled by doLoadData with getProjectStatistics(1) and (2), and read only by populateData to
	 * build the totals.
	 */
	private List<ProjectStatisitcs> forecastProjectStatisitcs;
	private List<ProjectStatisitcs> followupProjectStatistics;
	private void populateData(Object[] result) {
		List<Project> forecast = (List<Project>)result[0];
		List<ProjectFollowups> followups = (List<ProjectFollowups>)result[1];
		
		// Group keys 1 and 3 are the same values as ContentProjectActivity.Key_Group_Forecast and
		// Key_Group_Followups.
		ArrayList<Integer> groups = new ArrayList<Integer>(3);
		groups.add(1);
		groups.add(3);
		if(result == null || result.length == 0){
			groups.clear();
		}
		
		adapter = new MyProjectExpandableListAdapter(this, groups, forecast, followups);
		listView.setAdapter(adapter);
		
		Bundle extras = getIntent().getExtras();
		// A follow-ups request opens the second group when there are at least two groups.
		// Otherwise it opens group 0, so the one group shown is still expanded.
		if(extras != null && extras.containsKey(ContentProjectActivity.Key_Is_Expand)){
			int groupId = extras.getInt(ContentProjectActivity.Key_Is_Expand);
			if(adapter != null && !adapter.isEmpty()){
				if(groupId == ContentProjectActivity.Key_Group_Forecast){
					listView.expandGroup(0);
				}else if(groupId == ContentProjectActivity.Key_Group_Followups){
					if(adapter.getGroupCount() > 1){
						listView.expandGroup(1);
					}else{
						listView.expandGroup(0);
					}
				}
			}
		}
		
		// Totals add both lists together. For example, forecast awards of 10 and 20 plus a
		// follow-up award of 5 give sumBonus 35, and a null or empty list adds nothing.
		int sumBonus = 0, awardCount = 0;
		if(forecastProjectStatisitcs != null && !forecastProjectStatisitcs.isEmpty()){
			for(ProjectStatisitcs statisitcs : forecastProjectStatisitcs){
				sumBonus += statisitcs.getSumAward();
				awardCount += statisitcs.getAwardCount();
			}
		}
		
		if(followupProjectStatistics != null && !followupProjectStatistics.isEmpty()){
			for(ProjectStatisitcs statisitcs : followupProjectStatistics){
				sumBonus += statisitcs.getSumAward();
				awardCount += statisitcs.getAwardCount();
			}
		}
		
		LayoutUtils.setHighLightText(this, txtAwardCount, R.string.page_myproject_awardcount_statistics, String.valueOf(awardCount));
		LayoutUtils.setHighLightText(this, txtSumStatistics, R.string.page_myproject_awardmoney_statistics, String.valueOf(sumBonus));
	}
	
	private void formatViews() {
		LayoutUtils.formatListView(this, listView);
		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceHolder, getString(R.string.page_myproject_nodata));
		listView.setEmptyView(emptyPlaceHolder);
		
		// The icon is a 32x32 box scaled by ScreenAdapter, centred vertically beside the texts.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenAdapter.getInstance().ComputeWidth(32), ScreenAdapter.getInstance().ComputeHeight(32));
		params.gravity = Gravity.CENTER_VERTICAL;
		imgStatistics.setLayoutParams(params);
		int smallGap = DynamicSize.getSmallGap();
		int mediumGap = DynamicSize.getMediumGap();
		// Horizontal padding is one medium gap and vertical padding is two, so the statistics
		// strip is taller than the gap it sits in.
		txtContainer.setPadding(mediumGap, mediumGap * 2, mediumGap, mediumGap * 2);
		((ViewGroup.MarginLayoutParams)txtContainer.getLayoutParams()).setMargins(0, smallGap, 0, smallGap);
		((ViewGroup.MarginLayoutParams)imgStatistics.getLayoutParams()).rightMargin = smallGap;
		((ViewGroup.MarginLayoutParams)txtAwardCount.getLayoutParams()).rightMargin = smallGap;
		
		float fontSize = DynamicSize.getContentFontSize();
		txtAwardCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtSumStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	private void findViews() {	
		listView = (ExpandableListView)findViewById(R.id.myproject_expandable_list_view);
		emptyPlaceHolder = (TextView)findViewById(R.id.myproject_empty_placeholder);
		txtContainer = (LinearLayout)findViewById(R.id.myproject_statistics_container);
		imgStatistics = (ImageView)findViewById(R.id.myproject_img_statistics);
		txtAwardCount = (TextView)findViewById(R.id.myproject_txt_count);
		txtSumStatistics = (TextView)findViewById(R.id.myproject_txt_sumStatistics);
	}
}
