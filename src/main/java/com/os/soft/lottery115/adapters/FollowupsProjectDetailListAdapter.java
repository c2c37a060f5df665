/*
 * Adapter listing the steps of a follow-up plan, one row per ProjectItemFollowup taken from the
 * ProjectFollowups given to the constructor. Each row is inflated from a layout once, and
 * ItemViewWrapper looks up and sizes its text views and keeps them in the row tag. Each bind
 * colours the row by status and fills its cells. For rows past the pre-buy state, it also sets a
 * click that opens a detail activity carrying both the item and the whole project.
 */
package com.os.soft.lottery115.adapters;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.activities.ContentLotteryOfFollowupDetailActivity;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;

import java.util.List;

/**
 * 申请追号详情:项目追号详情ListView
 * 
 *
 */
public class FollowupsProjectDetailListAdapter extends BaseAdapter {
	private AbstractBaseActivity activity;
	private List<ProjectItemFollowup> planItemList;
	private ProjectFollowups projectFollowups;

	/**
	 * @param activity				Activity
	 * @param projectFollowups		项目追号实体
	 */
	public FollowupsProjectDetailListAdapter(AbstractBaseActivity activity, ProjectFollowups projectFollowups) {
		this.activity = activity;
		this.projectFollowups = projectFollowups;
		// The list reference is captured once here and is not re-read from the project on later
		// binds.
		this.planItemList = projectFollowups.getProjectItems();
	}

	@Override
	public int getCount() {
		return (planItemList != null && planItemList.size() > 0) ? planItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only checks that the list is non-empty, so a position outside it makes get throw.
		return (planItemList != null && planItemList.size() > 0) ? planItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper;
		if (convertView == null) {
			// Views are found and their font sizes set only when a row is first inflated; a
			// recycled row reuses them through the tag.
			convertView = activity.inflateView(R.layout.lt_page_project_followup_detail_item);
			itemViewWrapper = new ItemViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		itemViewWrapper.populateViewData(position);
		return convertView;
	}

	/**
	 * ListView的Item视图
	 *
	 */
	private class ItemViewWrapper {
		private LinearLayout container;
		private TextView txtStep;
		private TextView txtSequence;
		private TextView txtMultiple;
		private TextView txtAmount;
		private TextView txtAward;
		private TextView txtStatus;

		public ItemViewWrapper(View itemView) {
			findViews(itemView);
		}

		/**
		 * 查询该项下的所有控件
		 * 
		 * @param itemView 父级
		 */
		private void findViews(View itemView) {
			container = (LinearLayout) itemView.findViewById(R.id.projectFollowupsDetail_item_container);
			txtStep = (TextView) itemView.findViewById(R.id.projectFollowupsDetail_item_step);
			txtSequence = (TextView) itemView.findViewById(R.id.projectFollowupsDetail_item_sequence);
			txtMultiple = (TextView) itemView.findViewById(R.id.projectFollowupsDetail_item_multiple);
			txtAmount = (TextView) itemView.findViewById(R.id.projectFollowupsDetail_item_amount);
			txtAward = (TextView) itemView.findViewById(R.id.projectFollowupsDetail_item_award);
			txtStatus = (TextView) itemView.findViewById(R.id.projectFollowupsDetail_item_status);
		}

		/**
		 * 配置项的显示
		 */
		private void initializeView() {
			txtStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtSequence.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		}

		/**
		 * 根据数据给相应的页面元素赋值
		 * 
		 * @param position 列表项的位置
		 */
		private void populateViewData(final int position) {
			final ProjectItemFollowup planItem = (ProjectItemFollowup) planItemList.get(position);
			Enums.FollowupPlanStatus status = planItem.getStatus();
			// Status picks the row background and one text colour for all six cells; NotWin and
			// Stopped share a look, and any other status leaves whatever a recycled row last had.
			switch(status){
			case InPreBuy:
				container.setBackgroundResource(R.drawable.lt_page_project_item_notstarted_selector);
				setTextColorForTextView(R.color.text_normal);
				break;
			case WaitDrawData:
				container.setBackgroundResource(R.drawable.lt_page_project_item_inprogressnotbuy_selector);
				setTextColorForTextView(R.color.text_normal);
				break;
			case NotWin:
			case Stopped:
				container.setBackgroundResource(R.drawable.lt_page_project_item_stopnowinbought_selector);
				setTextColorForTextView(R.color.text_gray_color);
				break;
			case Win:
				container.setBackgroundResource(R.drawable.lt_page_project_item_win_selector);
				setTextColorForTextView(R.color.text_highlight);
				break;
			default:
				break;
			}
			
			txtStep.setText(String.valueOf(planItem.getStep()));
			txtSequence.setText(String.valueOf(planItem.getSequence()));
			txtMultiple.setText(String.valueOf(planItem.getMultiple()));
			// Amount is count times 2 times multiple, e.g. a count of 3 at multiple 5 shows 30.
			txtAmount.setText(String.valueOf(planItem.getCount() * 2 * planItem.getMultiple()));
			txtAward.setText(String.valueOf(planItem.getAward()));
			txtStatus.setText(planItem.getStatus().toDisplayText());
			
			// Only InPreBuy rows are disabled; every other status gets a fresh click listener on
			// each bind.
			if (planItem.getStatus() != Enums.FollowupPlanStatus.InPreBuy) {
				container.setEnabled(true);
				container.setOnClickListener(new View.OnClickListener() {
					// Per-listener timestamp: a click within 800 ms of the last accepted one is
					// dropped. Because each bind makes a new listener, rebinding a row resets this
					// window.
					private long lastClick = 0;
					@Override
					public void onClick(View v) {
						// 屏蔽按钮多次点击
						if (System.currentTimeMillis() - lastClick < 800) {
							return;
						}
						lastClick = System.currentTimeMillis();
						
						Bundle bundle = new Bundle();
						// The detail activity receives the step and its whole project, both
						// serialized into the Bundle.
						bundle.putSerializable("item", planItem);
						bundle.putSerializable("projectFollowups", projectFollowups);
						ActivityUtils.changeActivity(activity, ContentLotteryOfFollowupDetailActivity.class, bundle);
					}
				});
			} else {
				// Disabling the container keeps a listener left from an earlier bind of this
				// recycled view from firing for a pre-buy row.
				container.setEnabled(false);
			}
		}

		/**
		 * 动态给控件赋值字体色调
		 * 
		 * @param colorId 字体颜色
		 */
		private void setTextColorForTextView(int colorId) {
			// The colour resource is resolved again for each cell, and all six cells always get
			// the same colour.
			txtStep.setTextColor(activity.getResources().getColor(colorId));
			txtSequence.setTextColor(activity.getResources().getColor(colorId));
			txtMultiple.setTextColor(activity.getResources().getColor(colorId));
			txtAmount.setTextColor(activity.getResources().getColor(colorId));
			txtAward.setTextColor(activity.getResources().getColor(colorId));
			txtStatus.setTextColor(activity.getResources().getColor(colorId));
		}
	}
}
