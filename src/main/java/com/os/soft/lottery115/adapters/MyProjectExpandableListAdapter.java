/*
 * Backs an expandable list of the user's plans where each group is an integer code: 1 for forecast
 * plans, 3 for follow-up plans, and 2, which gets a header but no child rows. The constructor
 * drops group 1 or 3 when its list is empty, and each non-empty group gets one extra last child
 * that shows summed award statistics. Group headers and child rows are recycled through wrapper
 * objects kept in each view's tag. A child wrapper swaps its single subview between a content row
 * and a statistics panel as its recycled view moves between row kinds. Tapping a content row opens
 * a detail screen with Request_Code_NeedRefresh, and refresh() swaps in a new forecast list.
 */
package com.os.soft.lottery115.adapters;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.activities.ContentProjectExecutionForecastActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsDetailActivity;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectStatisitcs;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProjectExpandableListAdapter extends BaseExpandableListAdapter {

	private AbstractBaseActivity activity;
	/**
	 * Ordered group codes: the index is the group position, and the code picks the data source and
	 * header text. A non-null list passed in is kept as is, so the constructor's removals change
	 * the caller's list too.
	 */
	private final List<Integer> groups;
	private List<Project> projectList;
	private List<ProjectFollowups> followupProjects;
	
	/**
	 * Request code passed when opening a plan's detail screen, so the hosting activity can tell a
	 * refresh may be needed.
	 */
	public static final int Request_Code_NeedRefresh = 1;// 需要刷新

	public MyProjectExpandableListAdapter(AbstractBaseActivity activity,
			List<Integer> groups, List<Project> projectList,
			List<ProjectFollowups> projectFollowups) {
		super();
		this.activity = activity;
		this.groups = groups == null ? new ArrayList<Integer>() : groups;
		this.projectList = projectList == null ? new ArrayList<Project>()
				: projectList;
		this.followupProjects = projectFollowups == null ? new ArrayList<ProjectFollowups>()
				: projectFollowups;
		
		// Tests the parameter, not the field, so both null and empty remove code 1;
		// Integer.valueOf makes this remove(Object) by value rather than remove(int) by index.
		if(projectList == null || projectList.isEmpty()){
			this.groups.remove(Integer.valueOf(1));  //无预测计划时移除该分组
		}
		// The field was already replaced by an empty list when null, so in practice this tests
		// only for an empty follow-up list.
		if(followupProjects == null || followupProjects.isEmpty()){
			this.groups.remove(Integer.valueOf(3));  //无追号计划时移除该分组
		}
	}
	

	/**
	 * Only the forecast list is replaced; the group list is not recomputed, so group 1 appears
	 * only if it survived the constructor.
	 */
	public void refresh(List<Project> projectList) {
		this.projectList = projectList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Example: 3 forecast plans give 4 children, positions 0 to 2 for plans and 3 for the
	 * statistics row; an empty list, group 2 or an out-of-range position give 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		if (groupPosition >= 0 && groupPosition < groups.size()) {
			Integer group = groups.get(groupPosition);
			if (group == 1) { // 预测计划
				if (projectList != null && projectList.size() > 0) {
					childrenCount = projectList.size()+1; // 最后显示一行统计数据
				}
			} else if (group == 3) { // 追号计划
				if (followupProjects != null && followupProjects.size() > 0) {
					childrenCount = followupProjects.size()+1; // 最后显示一行统计数据
				}
			}
		}

		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Returns the group code (1, 2 or 3) rather than the position, and -1 for a position
		// outside the list.
		return (groupPosition >= 0 && groupPosition < groups.size() ? groups
				.get(groupPosition) : -1);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewWrapper groupWrapper;

		// New header views are inflated and sized once; later calls reuse the wrapper stored in
		// the tag and only repopulate it.
		if (convertView == null) {
			convertView = activity
					.inflateView(R.layout.lt_page_myproject_item_group);

			groupWrapper = new GroupViewWrapper(convertView);
			groupWrapper.initializeView();

			convertView.setTag(groupWrapper);
		} else {
			groupWrapper = (GroupViewWrapper) convertView.getTag();
		}

		groupWrapper.populateViewData(groupPosition,isExpanded);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewWrapper childWrapper;

		// The wrapper is built with the positions of the first row it will bind, which sets its
		// row-kind flag so that first bind always builds a subview.
		if (convertView == null) {
			childWrapper = new ChildViewWrapper(childPosition, groupPosition);

			convertView = childWrapper.getItemView();
			convertView.setTag(childWrapper);
		} else {
			childWrapper = (ChildViewWrapper) convertView.getTag();
		}

		// Runs on both new and recycled views, so every bind swaps the subview if the row kind
		// changed and then fills it.
		childWrapper.switchAndPopulateView(groupPosition,childPosition);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GroupViewWrapper {
		private LinearLayout container;
		private TextView txtProjext; // 计划类型
		private TextView txtCount; // 统计
		private ImageView indicator;

		private GroupViewWrapper(View itemView) {
			findViews(itemView);
		}
		
		private void findViews(View itemView){
			container = (LinearLayout) itemView
					.findViewById(R.id.planHistory_itemGroup_container);
			txtProjext = (TextView) itemView
					.findViewById(R.id.plan_itemGroup_sequence);
			txtCount = (TextView) itemView
					.findViewById(R.id.plan_itemGroup_state);
			indicator = (ImageView) itemView
					.findViewById(R.id.plan_itemGroup_indicator);
		}

		/**
		 * Called once per inflated header; sizes come from DynamicSize and ScreenAdapter rather
		 * than from the layout file.
		 */
		private void initializeView() {
			int gap = DynamicSize.getBigGap();
			container.setPadding(gap, gap, gap, gap);
			txtProjext.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

			int indicatorSize = ScreenAdapter.getInstance().ComputeWidth(36);
			ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) indicator
					.getLayoutParams();
			imgParams.width = indicatorSize;
			imgParams.height = indicatorSize;
			imgParams.leftMargin = gap;
		}

		/**
		 * The header count is the list size, not getChildrenCount, so the statistics row is not
		 * counted; group 2 keeps count 0.
		 */
		private void populateViewData(int groupPosition,boolean isExpanded) {
			int count = 0;
			Integer group = groups.get(groupPosition);
			switch (group) {
			case 1: // 预测计划
				txtProjext.setText(activity.getString(R.string.page_myproject_forecast));
				count = projectList.size();
				break;
			case 3:
				txtProjext.setText(activity.getString(R.string.page_myproject_follow));
				count = followupProjects.size();
				break;
			// Case 2 has no break and falls into default, which only breaks, so its count stays 0.
			case 2: // 遗漏跟单
				txtProjext.setText(activity.getString(R.string.page_myproject_omission));
				default: break;
			}
			LayoutUtils.setHighLightText(activity, txtCount, R.string.page_myproject_count, String.valueOf(count));
			// The arrow reflects the expansion state passed in on each call, because recycled
			// headers may move between open and closed groups.
			if(isExpanded){
				//展开
				indicator.setImageResource(R.drawable.arrow_down); 
			}else{
				indicator.setImageResource(R.drawable.arrow_right);
			}
		}
	}

	private class ChildViewWrapper {
		private ViewGroup itemView;
		private RelativeLayout container;
		private TextView txtCreatedDate;
		private TextView txtStatus;
		private ColorStateList defaultStatusColors; // 状态文字默认颜色
		private ImageView imgDetail;
		private TextView txtAwardCount; // 中奖笔数
		private TextView txtAwardMoney; // 中奖金额
		/**
		 * True when itemView currently holds the statistics panel, false when it holds a plan row
		 * or nothing yet.
		 */
		private boolean wasStatistics;  //当前是否显示统计信息
		
		private ViewGroup getItemView(){
			return itemView;
		}
		
		private ChildViewWrapper(int childPosition , int groupPosition) {
			// 初始值与实际行类型相反，首次填充时必定创建子视图
			wasStatistics =  childPosition < (MyProjectExpandableListAdapter.this.getChildrenCount(groupPosition)-1);
			// Plain container whose only child is replaced whenever the row kind changes, so the
			// view handed to the list stays the same object.
			itemView = new LinearLayout(activity);
		}

		private void findViews(View itemView) {
			container = (RelativeLayout) itemView
					.findViewById(R.id.myproject_item_container);
			txtCreatedDate = (TextView) itemView
					.findViewById(R.id.myproject_item_createdDate);
			imgDetail = (ImageView) itemView
					.findViewById(R.id.myproject_item_indicator);
			txtStatus = (TextView) itemView
					.findViewById(R.id.myproject_item_status);
		}
		
		private void switchAndPopulateView(int groupPosition ,int childPosition){
			// The last child index, count minus one, is always the statistics row.
			if(childPosition == (MyProjectExpandableListAdapter.this.getChildrenCount(groupPosition)-1)) //判断 是否是最后一个
			{   //统计信息
				View subView  = null;
				if(!wasStatistics){ //原来不是统计信息，需要切换
					subView = initializeStatistics();
					// This toggle always sets the flag to true here, since the branch runs only
					// when it was false.
					wasStatistics = !wasStatistics?true:false;
					// Clearing first keeps exactly one subview in the container.
					itemView.removeAllViews();
					itemView.addView(subView);
				}
				
				// Data is filled on every bind, whether or not the panel was just rebuilt.
				populateStatistics(groupPosition); //统计信息
			}else{  // 计划内容
				View subView = null;
				if(wasStatistics){ //原来是统计信息，需要切换
					subView = initializeContent();
					wasStatistics = !wasStatistics?true:false;
					itemView.removeAllViews();
					itemView.addView(subView);
				}
				
				populateData(groupPosition,childPosition);
			}
		}
		
		private void populateStatistics(int groupPosition){
			//预测计划与追号 都获取统计数据  
			int group = groups.get(groupPosition);
			switch (group) {
			case   1 : // 预测计划
				// Group 1 queries statistics with code 1, while group 3 below queries with code 2.
				List<ProjectStatisitcs> projectStatisitcs = ProjectStatisitcs.getProjectStatistics(1); //预测计划
				populateStatisticsByGroup(projectStatisitcs); //根据查询数据，绑定数据源
				break;
			case 3 : // 追号计划
				List<ProjectStatisitcs> followupProjectStatistics = ProjectStatisitcs.getProjectStatistics(2); //追号计划
				populateStatisticsByGroup(followupProjectStatistics);
				break;
			default: break;
			}
		}
		
		/**
		 * Sums award money and win counts over all entries; a null or empty list shows 0 for both.
		 * Example: entries of 10 and 5 money with counts 1 and 2 show 15 and 3.
		 */
		private void populateStatisticsByGroup(List<ProjectStatisitcs> projectStatisitcs){
			int followupSumAward = 0;
			int followupSumAwardCount = 0;
			if(projectStatisitcs != null && !projectStatisitcs.isEmpty()){
				for(ProjectStatisitcs statisitcs : projectStatisitcs){
					followupSumAward += statisitcs.getSumAward();
					followupSumAwardCount +=statisitcs.getAwardCount();
				}
			}
			LayoutUtils.setHighLightText(activity, txtAwardCount, R.string.page_myproject_awardcount_statistics, String.valueOf(followupSumAwardCount));
			LayoutUtils.setHighLightText(activity, txtAwardMoney, R.string.page_myproject_awardmoney_statistics, String.valueOf(followupSumAward));
		}
		
		//初始化统计面板
		private View initializeStatistics() {
			// Builds the panel in code and rebinds txtAwardCount and txtAwardMoney to the new
			// views, so the populate methods always write to the panel currently shown.
			int publicGap = DynamicSize.getBigGap();
			LinearLayout layout = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setBackgroundColor(activity.getResources().getColor(R.color.bg_yellow));
			layout.setPadding(publicGap, publicGap, publicGap, publicGap);
			
			//中奖 笔数
			txtAwardCount = new TextView(activity);
			LinearLayout.LayoutParams wapLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			txtAwardCount.setLayoutParams(wapLayoutParams);
			txtAwardCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtAwardCount.setTextColor(activity.getResources().getColor(R.color.text_normal));
			layout.addView(txtAwardCount);
			
			//中奖总额
			txtAwardMoney = new TextView(activity);
			LinearLayout.LayoutParams moneyLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			txtAwardMoney.setLayoutParams(moneyLayoutParams);
			txtAwardMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			layout.addView(txtAwardMoney);
			
			return layout;
		}

		//初始化内容面板
		private View initializeContent() {
			// Inflating rebinds the row fields through findViews; the status colors are saved
			// before anything recolors them so populateData can restore them.
			View subView = activity.inflateView(R.layout.lt_page_myproject_item);
			findViews(subView);
			defaultStatusColors = txtStatus.getTextColors();
			
			int gap      = DynamicSize.getBigGap();
			int smallGap = DynamicSize.getMediumGap();
			// Vertical padding is twice the medium gap, horizontal padding once.
			container.setPadding(smallGap, 2 * smallGap, smallGap, 2 * smallGap);
			
			ViewGroup.MarginLayoutParams timeParams = (ViewGroup.MarginLayoutParams) txtCreatedDate
					.getLayoutParams();
			timeParams.setMargins(smallGap, 0, smallGap, 0);
			
			ViewGroup.MarginLayoutParams statusParams = (ViewGroup.MarginLayoutParams) txtStatus
					.getLayoutParams();
			statusParams.setMargins(gap, 0, smallGap, 0);
			
			txtCreatedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

			LayoutUtils.formatDetailIndicator(imgDetail);
			return subView;
		}
		
		private void populateData(int groupPosition,int childPosition) {
			Integer group = groups.get(groupPosition);
			// Resets the color first because a recycled row may still carry the light color set
			// for a finished or stopped plan.
			txtStatus.setTextColor(defaultStatusColors);
			switch (group) {
			case 1: // 预测计划
				// childPosition here is always below the list size, since the last index goes to
				// the statistics branch.
				Project project = projectList.get(childPosition);
				setForecastProjectDetails(childPosition, project);
				break;
			case 2:// 遗漏统计
				break;
			case 3: // 追号计划
				ProjectFollowups projectFollowups = followupProjects.get(childPosition);
				setFollowupProjectDetails(childPosition, projectFollowups);
				break;
			default: break;
			}
		}

		// 设置彩种预测计划内容
		private void setForecastProjectDetails(final int childPosition,
				final Project project) {
			if (project == null) {
				Log.w("PelrimexAndroidCommon", "无法取得当前行数据。计划 ： groupPosition: "
						+ childPosition + ", childPosition: " + childPosition);
				return;
			}

			try {
				// Parsing and formatting with the same pattern turns the stored text into a Date
				// and back; if parsing fails the exception is logged and the date text is not
				// updated.
				SimpleDateFormat myparser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date projectDate = myparser.parse(project.getCreatedDate());

				SimpleDateFormat germanFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String finalDate = germanFormatter.format(projectDate);

				txtCreatedDate.setText(activity.getString(
						R.string.page_myproject_createddate, finalDate));
			} catch (ParseException e) {
				Log.w("MyProjectExpandableListAdapter: date", "格式化预测计划发起时间出错" + e);
			}

			// In-progress plans show the step text followed by the status text; a win shows the
			// highlighted award; a plan that did not win or was stopped shows its status text in
			// the light color; any other status clears the text.
			switch (project.getStatus()) {
			case InProgress:
				StringBuilder sb = new StringBuilder();
				sb.append(activity.getString(R.string.page_myproject_stepSeq,
						project.getOnGoingStep()));
				sb.append(project.getStatus().toDisplayText());
				txtStatus.setText(sb.toString());
				break;
			case DoneWin:
				LayoutUtils.setHighLightText(activity, txtStatus, R.string.page_myproject_state_win, project.getAward()+"");
				break;
			case DoneNotWin:
			case Stopped:
				txtStatus.setText(project.getStatus().toDisplayText());
				txtStatus.setTextColor(activity.getResources().getColor(R.color.text_light));
				break;
			default:
				txtStatus.setText("");
				break;
			}

			// A new listener is set on each bind so it captures this row's plan; since lastClick
			// lives in the listener, rebinding resets the click guard.
			container.setOnClickListener(new View.OnClickListener() {
				private long lastClick = 0;

				@Override
				public void onClick(View arg0) {
					// 防连击 - 时间间隔
					if (System.currentTimeMillis() - lastClick >= 800) {
						lastClick = System.currentTimeMillis();
						Bundle bundle = new Bundle();
						// The whole plan object is passed in the bundle, with the form flag set to
						// false.
						bundle.putSerializable(ContentProjectExecutionForecastActivity.Key_Project, project);
						bundle.putBoolean(ContentProjectExecutionForecastActivity.Key_Project_Form, false);
						ActivityUtils.changeActivity(activity,ContentProjectExecutionForecastActivity.class, bundle
						,new int[]{Request_Code_NeedRefresh});
					}
				}
			});

		}

		// 设置追号计划内容
		private void setFollowupProjectDetails(final int childPosition, final ProjectFollowups projectFollowups) {
			if (projectFollowups == null) {
				Log.w("PelrimexAndroidCommon", "无法取得当前行数据。计划 ： groupPosition: "
						+ childPosition + ", childPosition: " + childPosition);
				return;
			}

			try {
				SimpleDateFormat myparser = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date projectDate = myparser.parse(projectFollowups.getCreatedDate());

				SimpleDateFormat germanFormatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String finalDate = germanFormatter.format(projectDate);

				txtCreatedDate.setText(activity.getString(
						R.string.page_myproject_createddate, finalDate));
			} catch (ParseException e) {
				Log.w("MyProjectExpandableListAdapter: date", "格式化追号计划发起时间出错" + e);
			}

			// Uses the follow-up status set, which differs from the forecast plan statuses above.
			switch (projectFollowups.getStatus()) {
			case InProgress:
				StringBuilder sb = new StringBuilder();
				sb.append(activity.getString(R.string.page_myproject_stepSeq,
						projectFollowups.getStep()));
				sb.append(projectFollowups.getStatus().toDisplayText());
				txtStatus.setText(sb.toString());
				break;
			case Win:
			case Stopped:
			case DoneWinAndStopped:
				int sumAward = projectFollowups.getAward();
				// An award of zero or less shows the fixed text in place of the highlighted
				// amount.
				if(sumAward >0){
					LayoutUtils.setHighLightText(activity, txtStatus, R.string.page_myproject_state_win, String.valueOf(sumAward));
				}else {
					txtStatus.setText("未中奖");
				}
				break;
			default:
				txtStatus.setText("");
				break;
			}

			container.setOnClickListener(new View.OnClickListener() {
				private long lastClick = 0;

				@Override
				public void onClick(View arg0) {
					// 防连击 - 时间间隔
					if (System.currentTimeMillis() - lastClick >= 800) {
						lastClick = System.currentTimeMillis();
						Bundle bundle = new Bundle();
						// Only the follow-up plan is passed; there is no form flag here, unlike
						// the forecast detail screen.
						bundle.putSerializable(ContentProjectFollowupsDetailActivity.Key_Followup_Project_Plan,projectFollowups);
						ActivityUtils.changeActivity(activity,ContentProjectFollowupsDetailActivity.class, bundle
								,new int[]{Request_Code_NeedRefresh});
					}
				}
			});

		}
		
	}
}
