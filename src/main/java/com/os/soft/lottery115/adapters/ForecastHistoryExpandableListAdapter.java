/*
 * Backs an expandable list in which each group is one drawn period (DrawnData) and each child is a
 * forecast plan whose sequence matches that period, with an extra header row at child position 0.
 * rebuildPlansMap sorts the raw plan list into plansMap by sequence, and every group and child
 * lookup reads from that map. The group and child checkboxes share one selectedPlans list. After
 * each selection change the adapter calls notifyDataSetChanged and reports to the optional
 * listener whether anything is still selected. Callers that change the drawn or plan lists must
 * call refresh so that plansMap has an entry for every drawn sequence.
 */
package com.os.soft.lottery115.adapters;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.activities.ContentForecastDetailActivity;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ResultBallPanel;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Group views reuse a GroupViewWrapper through the view tag. Child views keep a ChildViewWrapper
 * whose single sub view is swapped between a header layout and a plan layout.
 */
public class ForecastHistoryExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Returns the live list held by the adapter, which is the caller's own list unless null was
	 * passed. Changes made through it need refresh before the list redraws.
	 */
	public List<DrawnData> getDrawns() {
		return drawns;
	}

	public List<ForecastPlan> getRawPlanList() {
		return rawPlanList;
	}

	/**
	 * Null lists are replaced with empty ones, so later code never checks them for null. The map
	 * is built here because the getters need it before any refresh.
	 */
	public ForecastHistoryExpandableListAdapter(AbstractBaseActivity activity, List<DrawnData> drawns, List<ForecastPlan> planList) {
		this.activity = activity;
		this.rawPlanList = planList == null ? new ArrayList<ForecastPlan>() : planList;
		this.selectedPlans = new ArrayList<ForecastPlan>();
		
		this.drawns = drawns == null ? new ArrayList<DrawnData>() : drawns;
		rebuildPlansMap(this.drawns, this.rawPlanList);
	}

	/**
	 * The map is rebuilt from scratch. Every drawn sequence gets a list, which is empty if no plan
	 * matches. Plans whose sequence matches no drawn are left out and are never shown. This nested
	 * scan costs drawns times plans comparisons.
	 */
	private void rebuildPlansMap(List<DrawnData> drawns, List<ForecastPlan> rawPlanList) {
		plansMap = new SparseArray<List<ForecastPlan>>();

		if (rawPlanList == null) {
			return;
		}

		for (DrawnData drawn : drawns) {
			List<ForecastPlan> genericPlanList = new ArrayList<ForecastPlan>();

			for (ForecastPlan plan : rawPlanList) {
				if (drawn.getSequence() == plan.getSequence()) {
					genericPlanList.add(plan);
				}
			}

			plansMap.put(drawn.getSequence(), genericPlanList);
		}
	}

	/**
	 * Only one listener is kept. A later call replaces the earlier one, and null turns the
	 * callbacks off.
	 */
	public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
		this.listener = listener;
	}

	public ArrayList<ForecastPlan> getSelectedPlans() {
		return selectedPlans;
	}

	private AbstractBaseActivity activity;
	/**
	 * Holds the wrapper used by the most recent getChildView call. It is reassigned on every call
	 * and carries no state between calls.
	 */
	ChildViewWrapper itemViewWrapper;
	private List<DrawnData> drawns;
	/**
	 * Maps a drawn sequence to the plans for that period. getChildrenCount, getChildId and both
	 * wrappers call get on it without a null check, so each sequence in drawns needs an entry.
	 */
	private SparseArray<List<ForecastPlan>> plansMap;
	private List<ForecastPlan> rawPlanList;
	/**
	 * Shared selection used by both kinds of checkbox. Membership is tested with contains and
	 * remove, so it relies on ForecastPlan equality.
	 */
	private ArrayList<ForecastPlan> selectedPlans;

	/**
	 * Does not touch plansMap or notify the view. Call refresh afterwards to keep groups and
	 * children in step.
	 */
	public void clearDrawns() {
		drawns.clear();
	}

	public void clearRawPlanList() {
		rawPlanList.clear();
	}

	/**
	 * Because the adapter keeps the caller's lists rather than copies, this also empties the lists
	 * the caller passed in.
	 */
	public void clear() {
		rawPlanList.clear();
		drawns.clear();
		plansMap.clear();
		selectedPlans.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Removes selected plans from every group. A group whose list becomes empty through this
	 * removal is dropped along with its drawn. A group that was already empty has changed false
	 * and stays. For example, if group 5 holds plans A and B and both are selected, its list
	 * empties, key 5 is queued, and the drawn with sequence 5 is removed.
	 */
	public void deleteSelected(){
		ArrayList<Integer> listIdsNeedRemove = new ArrayList<Integer>();
		
		for(int i = 0; i < plansMap.size(); i++){
			List<ForecastPlan> plans = plansMap.valueAt(i);
			
			boolean changed = plans.removeAll(selectedPlans);
			if(changed && plans.isEmpty()){
				int sequence = plansMap.keyAt(i);
				listIdsNeedRemove.add(sequence);
				
				for(int j = 0; j < drawns.size(); j++){
					DrawnData drawn = drawns.get(j);
					if(sequence == drawn.getSequence()){
						drawns.remove(j);
						// Stops after the first drawn with this sequence, so only one drawn is
						// removed per emptied group.
						break;
					}
				}
			}
		}
		
		// Keys are deleted only after the index loop, because deleting inside it would shift the
		// keyAt and valueAt indexes mid-scan.
		for(Integer sid : listIdsNeedRemove){
			plansMap.delete(sid);
		}
		
		// The raw list is purged as well so a later refresh does not bring the deleted plans back.
		rawPlanList.removeAll(selectedPlans);
		selectedPlans.clear();
		
		notifyDataSetChanged();
		
		if(listener != null){
			// selectedPlans was cleared just above, so this call always reports false.
			listener.onItemCheckedChanged(!selectedPlans.isEmpty());
		}
	}

	/**
	 * Rebuilding drops any selection, because the selected plans may no longer be in the lists.
	 */
	public void refresh() {
		rebuildPlansMap(drawns, rawPlanList);
		
		selectedPlans.clear();
		notifyDataSetChanged();
		
	}

	@Override
	public int getGroupCount() {
		return drawns.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For example, a group with two plans reports 3 children: the header plus two plan rows.
		if (groupPosition >= 0 && groupPosition < drawns.size()) {
			DrawnData drawn = drawns.get(groupPosition);

			// one extra child for the header row
			return plansMap.get(drawn.getSequence()).size() + 1;
		}

		return 0;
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
		// The drawn sequence serves as the group id, and -1 marks a position out of range.
		if (groupPosition >= 0 && groupPosition < drawns.size()) {
			return drawns.get(groupPosition).getSequence();
		}

		return -1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Header rows have no plan and get -1. Child n maps to plan n-1.
		if (childPosition == 0)
			return -1;

		if (groupPosition >= 0 && groupPosition < drawns.size()) {
			DrawnData drawn = drawns.get(groupPosition);

			List<ForecastPlan> plans = plansMap.get(drawn.getSequence());

			return plans.get(childPosition - 1).getId();
		}

		return -1;
	}

	@Override
	public boolean hasStableIds() {
		// Returning true depends on drawn sequences and plan ids not changing while the views are
		// shown.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Keeps header rows from being selected. Only plan rows respond to selection.
		return childPosition > 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		final GroupViewWrapper wrapper;
		// Sizing in initializeView runs only when a view is first inflated. Recycled views keep
		// their sizes and are only repopulated.
		if (view == null) {
			view = activity.inflateView(R.layout.lt_page_forecasthistory_item_group);
			wrapper = new GroupViewWrapper(view);
			wrapper.initializeView();
			
			view.setTag(wrapper);
		} else {
			wrapper = (GroupViewWrapper) view.getTag();
		}

		wrapper.populateViewData(groupPosition, isExpanded);

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		// A recycled view may currently hold either a header or a plan layout.
		// switchAndPopulateView replaces its content when the requested row is of the other kind.
		if (view == null) {
			itemViewWrapper = new ChildViewWrapper(childPosition);

			view = itemViewWrapper.getItemView();
			view.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ChildViewWrapper) view.getTag();
		}

		itemViewWrapper.switchAndPopulateView(groupPosition, childPosition);

		return view;
	}

	/**
	 * Holds the views of one group row, found once and reused whenever the row is recycled.
	 */
	private class GroupViewWrapper {
		private LinearLayout container;
		private TextView txtSequence;
		private TextView txtState;
		private ImageView indicator;
		private CheckBox groupCheckBox;

		private GroupViewWrapper(View itemView) {
			findViews(itemView);

		}

		private void findViews(View itemView) {
			container = (LinearLayout) itemView.findViewById(R.id.planHistory_itemGroup_container);
			txtSequence = (TextView) itemView.findViewById(R.id.plan_itemGroup_sequence);
			txtState = (TextView) itemView.findViewById(R.id.plan_itemGroup_state);
			indicator = (ImageView) itemView.findViewById(R.id.plan_itemGroup_indicator);
			groupCheckBox = (CheckBox) itemView.findViewById(R.id.plan_itemGroup_checkBox);
		}

		private void initializeView() {
			
			int bigGap = DynamicSize.getBigGap();
			
			container.setPadding(bigGap, 0, bigGap, 0);

			txtSequence.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

			txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

			int indicatorSize = ScreenAdapter.getInstance().ComputeWidth(36);
			
			MarginLayoutParams params = (MarginLayoutParams) indicator.getLayoutParams();
			// Using the same value for width and height keeps the expand indicator square.
			params.width = indicatorSize;
			params.height = indicatorSize;
			params.leftMargin = bigGap;

			LayoutUtils.formatCompoundButton(activity, groupCheckBox);
		}

		/**
		 * The state text shows finished when at least five numbers are drawn. Otherwise it shows
		 * the in-progress text if this is the current game's sequence, and the drawing text if
		 * not.
		 */
		private void populateViewData(int groupPosition, boolean isExpanded) {
			final DrawnData drawnData = drawns.get(groupPosition);
			if(drawnData == null){
				Log.w(getClass().getName() + "::populateViewData", "无法取得当前行数据。 行号：" + groupPosition);
				return;
			}

			int sequence = drawnData.getSequence();
			txtSequence.setText(activity.getString(R.string.page_forecastHistory_sequence, sequence));

			if(drawnData.getNumbers() != null && drawnData.getNumbers().size() >= 5){
				txtState.setText(activity.getString(R.string.page_forecastHistory_is_over));
			}else{
				if(drawnData.getSequence() == CurrentGame.getCurrent().getSequence()){
					txtState.setText(activity.getString(R.string.page_forecastHistory_in_perioding));
				}else{
					txtState.setText(activity.getString(R.string.page_forecastHistory_is_drawning));
				}
			}

			if (isExpanded) {
				indicator.setImageResource(R.drawable.arrow_down);
			} else {
				indicator.setImageResource(R.drawable.arrow_right);
			}

			// A group with no plans never enters the loop, so its checkbox shows as checked.
			boolean isAllSelected = true;
			for(int index = 0; index < plansMap.get(drawnData.getSequence()).size(); index++){
				final ForecastPlan plan = plansMap.get(drawnData.getSequence()).get(index);
				if(!selectedPlans.contains(plan)){
					isAllSelected = false;
					break;
				}
			}
			
			groupCheckBox.setChecked(isAllSelected);
			// The listener is set again on every bind because a recycled row may now stand for
			// another drawn. The closure captures this bind's drawnData.
			groupCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v;
					
					// Checking adds every plan of the group not already selected, and unchecking
					// removes each one. notifyDataSetChanged then redraws the child checkboxes to
					// match.
					if(checkBox.isChecked()){
						for(ForecastPlan plan : plansMap.get(drawnData.getSequence())){
							if(!selectedPlans.contains(plan)){
								selectedPlans.add(plan);
							}
						}
					}else{
						for(ForecastPlan plan : plansMap.get(drawnData.getSequence())){
							if(selectedPlans.contains(plan)){
								selectedPlans.remove(plan);
							}
						}
					}
					
					notifyDataSetChanged();
					
					if(listener != null){
						listener.onItemCheckedChanged(!selectedPlans.isEmpty());
					}
				}
			});
		}
	}

	private OnItemCheckedChangeListener listener;

	/**
	 * Owns one list row whose single child is either the header layout or the plan layout.
	 * wasHeader records which of the two is attached now.
	 */
	private class ChildViewWrapper {
		private ViewGroup itemView;
		private RelativeLayout container;
		private TextView txtCreatedDate;
		private TextView txtScore;
		private TextView txtAlgo;
		private TextView txtBallHits;
		private TextView txtHeaderDescription;
		private TextView txtHeaderNumbers;
		private TextView txtIsWinning;
		private ImageView imgDetail;
		private ResultBallPanel planBalls;
		private CheckBox checkBox;
		private boolean wasHeader;

		private ViewGroup getItemView() {
			return itemView;
		}

		private ChildViewWrapper(int childPosition) {
			// inverted on purpose so the first switchAndPopulateView call builds the matching sub view
			this.wasHeader = childPosition > 0;

			this.itemView = new LinearLayout(activity);
		}

		private void findViews(View itemView) {
			container = (RelativeLayout) itemView.findViewById(R.id.planHistory_item_container);

			txtCreatedDate = (TextView) itemView.findViewById(R.id.planHistory_item_createDate);
			txtScore = (TextView) itemView.findViewById(R.id.planHistory_item_score);

			planBalls = (ResultBallPanel) itemView.findViewById(R.id.planHistory_item_numbers);
			txtAlgo = (TextView) itemView.findViewById(R.id.planHistory_item_sourceType);

			txtBallHits = (TextView) itemView.findViewById(R.id.planHistory_item_ballHits);
			txtIsWinning = (TextView) itemView.findViewById(R.id.planHistory_item_isWinning);
			checkBox = (CheckBox) itemView.findViewById(R.id.planHistory_item_checkBox);
			imgDetail = (ImageView) itemView.findViewById(R.id.planHistory_item_detail);
			
		}

		/**
		 * At most one of the two rebuild branches runs per call. The first needs childPosition 0
		 * and leaves wasHeader true; the second needs childPosition above 0. For example, a
		 * wrapper made for child 3 starts with wasHeader true, so the second branch builds the
		 * content view and sets it false.
		 */
		private void switchAndPopulateView(int groupPosition, int childPosition) {
			View subView = null;

			if (childPosition == 0 && !this.wasHeader) {
				subView = initializeHeader();
				this.wasHeader = !this.wasHeader;

				itemView.removeAllViews();
				itemView.addView(subView);
			}

			if (wasHeader && childPosition > 0) {
				subView = initializeContent();
				this.wasHeader = !this.wasHeader;

				itemView.removeAllViews();
				itemView.addView(subView);
			}

			if (childPosition == 0) {
				populateHeader(groupPosition);
			} else {
				populateData(groupPosition, childPosition);
			}
		}

		/**
		 * The header is built in code. The description takes its natural width, and the numbers
		 * view fills the rest of the row through weight 1 with centred text.
		 */
		private View initializeHeader() {
			int bigGap = DynamicSize.getBigGap();
			
			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(activity.getResources().getColor(R.color.bg_content));
			layout.setPadding(bigGap, bigGap, bigGap, bigGap);
			
			View view = layout;
			
			txtHeaderDescription = new TextView(activity);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, bigGap, 0);
			txtHeaderDescription.setLayoutParams(params);
			txtHeaderDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtHeaderDescription.setTextColor(activity.getResources().getColor(R.color.text_normal));

			layout.addView(txtHeaderDescription);

			txtHeaderNumbers = new TextView(activity);

			LinearLayout.LayoutParams paramsNumbers = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsNumbers.weight = 1;
			txtHeaderNumbers.setLayoutParams(paramsNumbers);
			txtHeaderNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtHeaderNumbers.setTextColor(activity.getResources().getColor(R.color.number_red));
			txtHeaderNumbers.setGravity(Gravity.CENTER);

			layout.addView(txtHeaderNumbers);

			return view;
		}

		private View initializeContent() {
			View view = activity.inflateView(R.layout.lt_page_forecasthistory_item);
			findViews(view);
			
			int interval = DynamicSize.getBigGap();
			int innerSmallInterval = DynamicSize.getSmallGap();
			container.setPadding(interval, innerSmallInterval, interval, 0);
			
			// Casts the layout params of every direct child of the container to
			// MarginLayoutParams, so each child's params must support margins.
			for(int i = 0; i < container.getChildCount(); i++){
				View child = container.getChildAt(i);
				
				MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();
				params.bottomMargin = innerSmallInterval;
			}

			txtCreatedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

			txtAlgo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

			txtBallHits.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			txtIsWinning.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			
			MarginLayoutParams paramsIsWinning = (MarginLayoutParams)txtIsWinning.getLayoutParams();
			paramsIsWinning.leftMargin = innerSmallInterval;
			
			LayoutUtils.formatCompoundButton(activity, checkBox);
			LayoutUtils.formatDetailIndicator(imgDetail);
			
			MarginLayoutParams checkerParams = (MarginLayoutParams)imgDetail.getLayoutParams();
			checkerParams.setMargins(interval, interval, interval, interval);

			return view;
		}

		/**
		 * The same header view serves drawn and undrawn periods, so each branch sets both text
		 * views.
		 */
		private void populateHeader(int groupPosition) {
			DrawnData drawn = drawns.get(groupPosition);

			if (drawn.getNumbers() != null && drawn.getNumbers().size() >= 5) {
				txtHeaderDescription.setText(activity.getString(R.string.page_forecastHistory_drawndata));

				StringBuilder sbNumbers = new StringBuilder();
				// Joins the first five drawn numbers, each followed by two spaces. Deleting the
				// last char then leaves one trailing space, so 1,2,3,4,5 becomes "1  2  3  4  5 ".
				for (int i = 0; i < 5; i++) {
					sbNumbers.append(drawn.getNumbers().get(i));
					sbNumbers.append("  ");
				}
				sbNumbers.deleteCharAt(sbNumbers.length() - 1);
				txtHeaderNumbers.setText(sbNumbers);
			} else {
				int currentSeq = CurrentGame.getCurrent().getSequence();

				if (drawn.getSequence() == currentSeq) {
					setTimeLeft();
				} else {
					txtHeaderDescription.setText(activity.getString(R.string.page_forecastHistory_is_drawning));
				}

				// Cleared because the recycled header may still show the numbers of another group.
				txtHeaderNumbers.setText("");
			}
		}

		private void setTimeLeft() {
			// A sequence of zero or less is treated as current game data being unavailable, and no
			// countdown is shown.
			if (CurrentGame.getCurrent().getSequence() <= 0) {
				txtHeaderDescription.setText(R.string.get_data_failed);
				return;
			}

			long ticks = CurrentGame.getCurrent().getTicks();

			String minutes = LayoutUtils.convertMSToMinutesAndSeconds(ticks);

			// last two digits of the sequence are its number within the day
			String sequenceDesc = "";
			String sequenceString = String.valueOf(CurrentGame.getCurrent().getSequence());
			if (sequenceString.length() >= 2) {
				sequenceDesc = sequenceString.substring(sequenceString.length() - 2);
			}

			// The formatted remaining time is passed twice along with the sequence suffix. For
			// example, sequence 1234567 gives "67".
			LayoutUtils.setHighLightText(activity, txtHeaderDescription, R.string.timeLeft, minutes, sequenceDesc, minutes);
		}

		private void populateData(int groupPosition, int childPosition) {
			// Row 0 is the header, so child position 1 maps to plan index 0.
			final int planPosition = childPosition - 1;

			final DrawnData drawn = drawns.get(groupPosition);
			final ForecastPlan plan = plansMap.get(drawn.getSequence()).get(planPosition);

			if (plan != null) {
				txtCreatedDate.setText(activity.getString(R.string.page_forecasthistory_forecastdate, plan.getCreatedDate()));
				// The score is shown with one decimal place and a minimum width of three, so 8.46
				// becomes "8.5".
				txtScore.setText(activity.getString(R.string.lt_char_fen, String.format(Locale.CHINA, "%1$3.1f", plan.getScore())));

				txtAlgo.setText(plan.getAlgo().toDisplayText());

				planBalls.clearBalls();
				planBalls.setBallCountPerRow(LotteryUtils.getBallCountByGameplay(plan.getGameplay()));
				for (PlanNumber planNumber : plan.getNumbers()) {
					planBalls.addBall(planNumber.getNumber());
				}

				// A hit or award result is shown only once at least five numbers are drawn. Until
				// then the row shows the not-drawn text.
				if (drawn.getNumbers() != null && drawn.getNumbers().size() >= 5) {
					if (plan.isWinning()) {
						int money = LotteryUtils.getAwardByGameplay(plan.getGameplay());
						
						txtIsWinning.setText(activity.getString(R.string.page_forecastHistory_awardmoney, String.valueOf(money)));
					} else {
						txtIsWinning.setText(activity.getString(R.string.page_forecastHistory_ballhits, plan.getBallHits()));
					}

					// The drawn numbers are passed to the ball panel as the red balls of a
					// Chromosome through setHitBallsData.
					Chromosome chromo = new Chromosome();
					if (drawn.getNumbers() != null && !drawn.getNumbers().isEmpty()) {
						for (int number : drawn.getNumbers()) {
							chromo.addRedBall(number);
						}
					}

					planBalls.setHitBallsData(chromo);
				} else {
					txtIsWinning.setText(R.string.lottery_hasnotdrawn);
				}
				
				// The checkbox is always set explicitly because recycled rows may carry the
				// checked state of another plan.
				if(selectedPlans.contains(plan)){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}

				checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v;
						
						// notifyDataSetChanged also redraws the group checkbox, so its
						// all-selected state follows single-plan changes.
						if(checkBox.isChecked()){
							selectedPlans.add(plan);
						}else{
							selectedPlans.remove(plan);
						}
						
						notifyDataSetChanged();
						
						if(listener != null){
							listener.onItemCheckedChanged(!selectedPlans.isEmpty());
						}
					}
				});
				
				container.setOnClickListener(new View.OnClickListener() {
					
					// A new listener, and so a fresh timestamp, is made on every bind. The 800 ms
					// guard only covers repeated taps between two binds.
					private long lastClick = 0L;
					
					@Override
					public void onClick(View v) {
						// ignore repeated clicks within 800 ms
						if(System.currentTimeMillis() - lastClick < 800){
							return;
						}
						
						lastClick = System.currentTimeMillis();
						
						Bundle bundle = new Bundle();
						// Both objects go into the Bundle through putSerializable, which the
						// detail activity receives under these two keys.
						bundle.putSerializable("data_forecast_detail_drawn", drawn);
						bundle.putSerializable("data_forecast_detail", plan);
						ActivityUtils.changeActivity(activity, ContentForecastDetailActivity.class, bundle);
					}
				});
			} else {
				// With a null plan only a warning is logged, and the row keeps whatever a previous
				// bind put in it.
				Log.w("PelrimexAndroidCommon", "无法取得当前行数据。 groupPosition: " + groupPosition + ", childPosition: " + childPosition);
			}
		}
	}

	/**
	 * Called after each selection change and after deleteSelected. The argument is true when at
	 * least one plan remains selected.
	 */
	public interface OnItemCheckedChangeListener{
		public void onItemCheckedChanged(boolean hasCheckedAtLeastOne);
	}
}
