/*
 * Lists the steps of a project plan, one row per step, showing step, gameplay, multiple, amount,
 * award, status and plan numbers. Each row is colored from the plan's status with plain background
 * colors. getView inflates a row only when the list view supplies no recycled view, and keeps the
 * row's views in an ItemViewWrapper stored as the view's tag. populateViewData refills the row
 * from items on each call. Rows with numbers open ContentLotteryDetailActivity for that plan when
 * tapped.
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

public class ProjectExecutionItemListAdapter extends BaseAdapter {
	/**
	 * Inflates rows, resolves color resources and is the starting context for the detail screen.
	 */
	private AbstractBaseActivity activity;
	/**
	 * May be null; refresh swaps in the caller's list reference as is.
	 */
	private List<ProjectPlan> items;

	public ProjectExecutionItemListAdapter(AbstractBaseActivity activity, List<ProjectPlan> items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Replaces the backing list and asks the list view to redraw its rows from the new data.
	 */
	public void refresh(List<ProjectPlan> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null and empty lists both give 0 rows.
		return items != null && !items.isEmpty() ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or for a position at or past the end, e.g. position 3 of
		// a 3-item list.
		return items != null && position < items.size() ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper;
		// View lookup and font sizing run only for freshly inflated rows; recycled rows reuse the
		// wrapper stored in their tag.
		if (convertView == null) {
			convertView = activity
					.inflateView(R.layout.lt_page_project_execution_item);
			itemViewWrapper = new ItemViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		// Called for every row shown, so it must reset every property it styles, since the view
		// may have shown another plan before.
		itemViewWrapper.populateViewData(position);
		return convertView;
	}

	/**
	 * Caches one row's child views between binds.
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
			container = (LinearLayout) itemView
					.findViewById(R.id.project_execution_item_container);
			txtStep = (TextView) itemView
					.findViewById(R.id.project_execution_item_step);
			txtGameplay = (TextView) itemView
					.findViewById(R.id.project_execution_item_gameplay);
			txtNumbers = (TextView) itemView
					.findViewById(R.id.project_execution_item_numbers);
			txtMultiple = (TextView) itemView
					.findViewById(R.id.project_execution_item_multiple);
			txtAmount = (TextView) itemView
					.findViewById(R.id.project_execution_item_amount);
			txtAward = (TextView) itemView
					.findViewById(R.id.project_execution_item_award);
			txtStatus = (TextView) itemView
					.findViewById(R.id.project_execution_item_status);
		}

		private void initializeView() {
			DynamicSize.getBigGap();
			DynamicSize.getMediumGap();

			// Font sizes come from DynamicSize in pixels and are set once per inflated row.
			txtStep.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			txtAward.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			txtStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			txtNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getDetailGridFontSize());
			// Allows the numbers text to span several lines.
			txtNumbers.setSingleLine(false);
		}

		private void populateViewData(int position) {
			final ProjectPlan item = items.get(position);
			Enums.ProjectPlanStatus status = item.getStatus();
			// The status decides the background color and text colors; only InProgressNotBuy gives
			// the numbers a different color from the other fields.
			switch (status) {
			case InProgressNotBuy:
				container.setBackgroundColor(0xffffcc66);
				txtStep.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtGameplay.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtMultiple.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtAmount.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtAward.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtStatus.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtNumbers.setTextColor(activity.getResources().getColor(
						R.color.number_red));
				break;
			case InProgressBought:
			// InProgressBought, NotWin and Stopped fall through to the same muted colors.
			case NotWin:
			case Stopped:
				container.setBackgroundColor(0xffdddddd);
				txtStep.setTextColor(0xffb2a299);
				txtGameplay.setTextColor(0xffb2a299);
				txtMultiple.setTextColor(0xffb2a299);
				txtAmount.setTextColor(0xffb2a299);
				txtAward.setTextColor(0xffb2a299);
				txtStatus.setTextColor(0xffb2a299);
				txtNumbers.setTextColor(0xffb2a299);
				break;
			case Win:
				container.setBackgroundColor(activity.getResources().getColor(
						R.color.bg_caption));
				txtStep.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				txtGameplay.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				txtMultiple.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				txtAmount.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				txtAward.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				txtStatus.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				txtNumbers.setTextColor(activity.getResources().getColor(
						R.color.text_highlight));
				break;
			case NotStarted:
				container.setBackgroundColor(activity.getResources().getColor(
						R.color.bg_content));
				txtStep.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtGameplay.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtMultiple.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtAmount.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtAward.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtStatus.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				txtNumbers.setTextColor(activity.getResources().getColor(
						R.color.text_normal));
				break;
			// A status not listed leaves the colors from the view's previous use.
			default:
				break;
			}
			txtStep.setText(String.valueOf(item.getStep()));
			txtGameplay.setText(item.getGameplay().toDisplayText());
			txtMultiple.setText(String.valueOf(item.getMultiple()));
			// Amount shown is the multiple times 2, e.g. 4 becomes "8".
			txtAmount.setText(String.valueOf(item.getMultiple() * 2));
			txtAward.setText(String.valueOf(item.getAward()));
			// Joins the numbers with single spaces by appending a space after each, e.g. 2, 5, 9
			// gives "2 5 9 ".
			if (item.getNumbers() != null && !item.getNumbers().isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (PlanNumber number : item.getNumbers()) {
					sb.append(number.getNumber());
					sb.append(" ");
				}
				// Safe to delete the last character because the list was checked to be non-empty,
				// so "2 5 9 " becomes "2 5 9".
				sb.deleteCharAt(sb.length() - 1);
				txtNumbers.setText(sb);
			} else
				txtNumbers.setText("");

			txtStatus.setText(item.getStatus().toDisplayText());

			// Rows without numbers are disabled and get no new click handler.
			if (item.getNumbers() != null && item.getNumbers().size() > 0) {
				container.setEnabled(true);
				container.setOnClickListener(new View.OnClickListener() {
					// Each bind creates a fresh listener, so this timestamp starts at 0 and the
					// first tap always passes.
					private long lastClick = 0;

					@Override
					public void onClick(View v) {
						// 防重复点击
						if ((System.currentTimeMillis() - lastClick) >= 800L) {
							// A tap only counts if at least 800 ms have passed since the last
							// accepted one; taps at 0 ms and 300 ms open the screen once.
							lastClick = System.currentTimeMillis();
							Bundle bundle = new Bundle();
							// Captures the plan bound at this moment and sends it serialized,
							// along with type 2, to the detail activity.
							bundle.putSerializable("projectPlan", item);
							bundle.putInt("type", 2);
							ActivityUtils.changeActivity(activity,
									ContentLotteryDetailActivity.class, bundle);
						}
					}
				});
			} else
				container.setEnabled(false);
		}
	}
}
