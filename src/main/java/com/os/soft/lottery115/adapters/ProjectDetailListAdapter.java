/*
 * Shows each step of a project plan as one list row, with its step, gameplay, multiple, amount,
 * award, status and plan numbers. The row's background and text colors are chosen from the plan's
 * status. getView inflates a row only when no recycled view is supplied, and keeps its views in an
 * ItemViewWrapper stored as the view's tag. populateViewData then fills that row from planList on
 * every call. Rows that carry numbers open ContentLotteryDetailActivity with the plan when tapped.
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
import com.os.soft.lottery115.activities.ContentLotteryDetailActivity;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;

import java.util.List;

public class ProjectDetailListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, resolve color resources and start the detail screen.
	 */
	private AbstractBaseActivity activity;
	/**
	 * May be null; refresh replaces the reference itself, so the adapter reads whatever list the
	 * caller last handed in.
	 */
	private List<ProjectPlan> planList;

	public ProjectDetailListAdapter(AbstractBaseActivity activity, List<ProjectPlan> planList) {
		this.activity = activity;
		this.planList = planList;
	}

	/**
	 * notifyDataSetChanged makes the list view call getCount and getView again, so new data shows
	 * without recreating the adapter.
	 */
	public void refresh(List<ProjectPlan> planList) {
		this.planList = planList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0 rows, so no getView call is made for either.
		return planList != null && !planList.isEmpty() ? planList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list; otherwise the position goes straight to List.get.
		return planList != null && !planList.isEmpty() ? planList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper;
		// Inflation, view lookup and text sizing happen only for new rows; a recycled row gets its
		// wrapper back from the tag and skips that work.
		if (convertView == null) {
			convertView = activity.inflateView(R.layout.lt_page_project_detail_item);
			itemViewWrapper = new ItemViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		// Runs for new and recycled rows alike, so every color and text it sets overwrites what
		// the previous occupant of the view left behind.
		itemViewWrapper.populateViewData(position);
		return convertView;
	}

	/**
	 * Holds the row's child views so each bind avoids repeated findViewById calls.
	 */
	private class ItemViewWrapper {
		private LinearLayout container;
		private TextView txtStep;
		private TextView txtGameplay;
		private TextView txtNumbers;
		private TextView txtMultiple;
		private TextView txtAmount;
		private TextView txtAward;
		private TextView txtStatus;

		private ItemViewWrapper(View itemView) {
			findViews(itemView);
		}

		private void findViews(View itemView) {
			container = (LinearLayout) itemView.findViewById(R.id.project_detail_item_container);
			txtStep = (TextView) itemView.findViewById(R.id.project_detail_item_step);
			txtGameplay = (TextView) itemView.findViewById(R.id.project_detail_item_gameplay);
			txtNumbers = (TextView) itemView.findViewById(R.id.project_detail_item_numbers);
			txtMultiple = (TextView) itemView.findViewById(R.id.project_detail_item_multiple);
			txtAmount = (TextView) itemView.findViewById(R.id.project_detail_item_invest);
			txtAward = (TextView) itemView.findViewById(R.id.project_detail_item_award);
			txtStatus = (TextView) itemView.findViewById(R.id.project_detail_item_state);
		}

		private void initializeView() {
			// Sizes are given in pixels from DynamicSize and set once per inflated row, because
			// they do not depend on the position.
			txtStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			// Lets a long list of numbers wrap onto several lines.
			txtNumbers.setSingleLine(false);
		}

		private void populateViewData(int position) {
			final ProjectPlan item = planList.get(position);
			Enums.ProjectPlanStatus status = item.getStatus();
			// The status picks a background selector and text colors; InProgressNotBuy is the only
			// case that gives the numbers their own color.
			switch (status) {
			case InProgressNotBuy:
				container.setBackgroundResource(R.drawable.lt_page_project_item_inprogressnotbuy_selector);
				txtStep.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtGameplay.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtMultiple.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtAmount.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtAward.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtStatus.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtNumbers.setTextColor(activity.getResources().getColor(R.color.number_red));
				break;
			case InProgressBought:
			// These three statuses fall through to one shared muted look.
			case NotWin:
			case Stopped:
				container.setBackgroundResource(R.drawable.lt_page_project_item_stopnowinbought_selector);
				txtStep.setTextColor(0xffb2a299);
				txtGameplay.setTextColor(0xffb2a299);
				txtMultiple.setTextColor(0xffb2a299);
				txtAmount.setTextColor(0xffb2a299);
				txtAward.setTextColor(0xffb2a299);
				txtStatus.setTextColor(0xffb2a299);
				txtNumbers.setTextColor(0xffb2a299);
				break;
			case Win:
				container.setBackgroundResource(R.drawable.lt_page_project_item_win_selector);
				txtStep.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				txtGameplay.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				txtMultiple.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				txtAmount.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				txtAward.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				txtStatus.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				txtNumbers.setTextColor(activity.getResources().getColor(R.color.text_highlight));
				break;
			case NotStarted:
				container.setBackgroundResource(R.drawable.lt_page_project_item_notstarted_selector);
				txtStep.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtGameplay.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtMultiple.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtAmount.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtAward.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtStatus.setTextColor(activity.getResources().getColor(R.color.text_normal));
				txtNumbers.setTextColor(activity.getResources().getColor(R.color.text_normal));
				break;
			// Any status not listed keeps the background and colors the view already has.
			default:
				break;
			}
			txtStep.setText(String.valueOf(item.getStep()));
			txtGameplay.setText(item.getGameplay().toDisplayText());
			txtMultiple.setText(String.valueOf(item.getMultiple()));
			// The amount is the multiple times 2, e.g. a multiple of 5 shows "10".
			txtAmount.setText(String.valueOf(item.getMultiple() * 2));
			txtAward.setText(String.valueOf(item.getAward()));
			// Each number is followed by a space, e.g. 3 and 7 build "3 7 ".
			if (item.getNumbers() != null && !item.getNumbers().isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (PlanNumber number : item.getNumbers()) {
					sb.append(number.getNumber());
					sb.append(" ");
				}
				// The list is known to be non-empty here, so there is always a trailing space to
				// remove, leaving "3 7".
				sb.deleteCharAt(sb.length() - 1);
				txtNumbers.setText(sb);
			} else
				txtNumbers.setText("");

			txtStatus.setText(item.getStatus().toDisplayText());

			// Only a plan that has numbers gets a click handler; otherwise the row is disabled.
			if (item.getNumbers() != null && item.getNumbers().size() > 0) {
				container.setEnabled(true);
				container.setOnClickListener(new View.OnClickListener() {
					// Each bind creates a new listener, so this timestamp belongs to one binding
					// and starts at 0, which lets the first tap through.
					private long lastClick = 0;

					@Override
					public void onClick(View v) {
						// 防重复点击
						if ((System.currentTimeMillis() - lastClick) >= 800L) {
							// Taps less than 800 ms after the last accepted one are ignored; a tap
							// at 1000 ms after one at 500 ms is dropped.
							lastClick = System.currentTimeMillis();
							Bundle bundle = new Bundle();
							// The final plan from this binding is passed serialized together with
							// type 2 to the detail activity.
							bundle.putSerializable("projectPlan", item);
							bundle.putInt("type", 2);
							ActivityUtils.changeActivity(activity, ContentLotteryDetailActivity.class, bundle);
						}
					}
				});
			} else
				container.setEnabled(false);
		}
	}
}
