/*
 * Drives the combination-omission panel, where up to three rows each show a number combination,
 * its omission value and a checkbox. Each shown combination becomes a single-count Plan held in
 * selectPlans. initViewOmission must run first, because it binds the views, clears old state and
 * fills the rows. Each filled row starts checked, because its plan is in selectPlans before its
 * listener sets the box. Clicks then add or remove plans and report the totals through the
 * registered OnChangePanelOmission.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CombineOmissionChoiceStrategy {
	private Context context;
	/**
	 * Shared by the row listeners and checkCreatePlan; initViewOmission replaces it with a new
	 * list on each call, so plans from an earlier fill are dropped.
	 */
	private ArrayList<Plan> selectPlans;// 已选方案
	private TextView firstCombine, secondCombine, thirdCombine, firstOmissions,
			secondOmissions, thirdOmissions;
	private CheckBox firstCb, secondCb, thirdCb;
	private Plan combinePlan;
	/**
	 * changeTotalInfo receives the number of ticked plans and that number times the per-plan award
	 * count; changeOperationBar receives whether any plan is ticked as isvisible, and ischange is
	 * always false from this class.
	 */
	public interface OnChangePanelOmission {
		public void changeTotalInfo(Gameplay gamePlay, int planCount,
				int awardCount);

		public void changeOperationBar(boolean ischange, boolean isvisible);
	}

	private OnChangePanelOmission mOnChangePanelOmission;

	public CombineOmissionChoiceStrategy(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 检测并生成方案列表
	 */
	public ArrayList<Plan> checkCreatePlan() {
		// Returns null, not an empty list, after a toast, so callers must check for null;
		// otherwise the live field is returned, so later clicks change the list the caller holds.
		if (selectPlans == null || selectPlans.isEmpty()) {
			AndroidUtils.Toast(R.string.msg_manual_combinel_selection_invalid);
			return null;
		} else
			return selectPlans;
	}

	protected void initViewOmission(View parent, Gameplay gameplay,
			LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		TextView manual_combine_omissions_txtnumber=(TextView)parent.findViewById(R.id.manual_combine_omissions_txtnumber);
		TextView manual_combine_omissions_txtOmissions=(TextView)parent.findViewById(R.id.manual_combine_omissions_txtOmissions);
		firstCb = (CheckBox) parent
				.findViewById(R.id.manual_combine_omissions_firstCb);
		secondCb = (CheckBox) parent
				.findViewById(R.id.manual_combine_omissions_secondCb);
		thirdCb = (CheckBox) parent
				.findViewById(R.id.manual_combine_omissions_thirdCb);
		firstCombine = (TextView) parent
				.findViewById(R.id.manual_combine_omissions_firstCombine);
		secondCombine = (TextView) parent
				.findViewById(R.id.manual_combine_omissions_secondCombine);
		thirdCombine = (TextView) parent
				.findViewById(R.id.manual_combine_omissions_thirdCombine);
		firstOmissions = (TextView) parent
				.findViewById(R.id.manual_combine_omissions_firstOmissions);
		secondOmissions = (TextView) parent
				.findViewById(R.id.manual_combine_omissions_secondOmissions);
		thirdOmissions = (TextView) parent
				.findViewById(R.id.manual_combine_omissions_thirdOmissions);

		int margin = DynamicSize.getAppGaps();
		int paddingSize = DynamicSize.getBigGap();
		manual_combine_omissions_txtnumber.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		manual_combine_omissions_txtOmissions.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		firstCombine.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		secondCombine.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		thirdCombine.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		firstOmissions.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		secondOmissions.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		thirdOmissions.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);

		((ViewGroup.MarginLayoutParams) manual_combine_omissions_txtOmissions.getLayoutParams()).rightMargin = margin;
		((ViewGroup.MarginLayoutParams) firstOmissions.getLayoutParams()).rightMargin = margin;
		((ViewGroup.MarginLayoutParams) secondOmissions.getLayoutParams()).rightMargin = margin;
		((ViewGroup.MarginLayoutParams) thirdOmissions.getLayoutParams()).rightMargin = margin;

		manual_combine_omissions_txtnumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		manual_combine_omissions_txtOmissions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		firstCombine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		secondCombine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		thirdCombine.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		firstOmissions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		secondOmissions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		thirdOmissions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());

		LayoutUtils.formatCompoundButton(context, firstCb);
		LayoutUtils.formatCompoundButton(context, secondCb);
		LayoutUtils.formatCompoundButton(context, thirdCb);
		((ViewGroup.MarginLayoutParams) firstCb.getLayoutParams())
				.setMargins(margin, 0, margin, 0);
		((ViewGroup.MarginLayoutParams) secondCb.getLayoutParams())
				.setMargins(margin, 0, margin, 0);
		((ViewGroup.MarginLayoutParams) thirdCb.getLayoutParams()).setMargins(
				margin, 0, margin, 0);

		// Listeners are removed before refilling so that rows without an entry this time keep
		// none; initOmissionData reads this through hasOnClickListeners to decide which boxes to
		// enable.
		firstCb.setOnClickListener(null);
		secondCb.setOnClickListener(null);
		thirdCb.setOnClickListener(null);
		firstCb.setChecked(false);
		secondCb.setChecked(false);
		thirdCb.setChecked(false);
		selectPlans = new ArrayList<Plan>();
		int counter = 0;
		if (combineOmissions != null && combineOmissions.size() > 0) {
			Iterator<Map.Entry<ArrayList<Integer>, Integer>> iter = combineOmissions
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<ArrayList<Integer>, Integer> entry = iter.next();
				// Rows are filled in LinkedHashMap insertion order: the first two entries go to
				// rows one and two, and every later entry goes to row three. With four entries,
				// the fourth overwrites the third's text and listener, while both plans stay in
				// selectPlans.
				if (counter == 0) {
					setShowOmissionPanel(entry, combinePlan, gameplay,
							firstCombine, firstOmissions, firstCb);
				} else if (counter == 1) {
					setShowOmissionPanel(entry, combinePlan, gameplay,
							secondCombine, secondOmissions, secondCb);
				} else {
					setShowOmissionPanel(entry, combinePlan, gameplay,
							thirdCombine, thirdOmissions, thirdCb);
				}
				counter++;
			}
		} else {
			// With no data, selectPlans stays empty and no row gets a listener, so
			// initOmissionData later disables all three boxes.
			AndroidUtils.Toast(R.string.page_manual_combine_msg_no_drawndata);
		}
	}

	/**
	 * 设定遗漏组合面板的数据
	 */
	private void setShowOmissionPanel(Map.Entry entry, Plan combinePlan,
			Gameplay gameplay, TextView combine, TextView omissions, CheckBox cb) {
		// The key must hold at least as many numbers as the gameplay's ball count, and only that
		// many are read. For a key [3, 7, 11] with a ball count of 3, the row shows "03 07 11" and
		// the plan gets numbers 3, 7 and 11 at positions 1, 2 and 3.
		if (entry != null) {
			combinePlan = new Plan();
			StringBuilder numberStr = new StringBuilder();
			combinePlan.setCount(1);
			ArrayList<PlanNumber> selNumbers = new ArrayList<PlanNumber>();
			ArrayList<Integer> temp = (ArrayList<Integer>) entry.getKey();
			for (int i = 0; i < LotteryUtils.getBallCountByGameplay(gameplay); i++) {
				int n = temp.get(i);
				numberStr.append(String.format("%1$02d", n));
				numberStr.append(" ");

				PlanNumber pNumber = new PlanNumber();
				pNumber.setNumber(n);
				pNumber.setPosition(i + 1);
				selNumbers.add(pNumber);
			}
			numberStr.deleteCharAt(numberStr.length() - 1);
			combine.setText(numberStr);
			omissions.setText((entry.getValue()).toString());
			combinePlan.setNumbers(selNumbers);
			combinePlan.setGameplay(gameplay);
			// Adding the plan before the listener is built is what makes the listener's
			// constructor check the box.
			selectPlans.add(combinePlan);
		}
		cb.setOnClickListener(new CheckBoxOnClickListener(gameplay, cb,
				combinePlan));
	}

	private class CheckBoxOnClickListener implements View.OnClickListener {

		private Plan combinePlan;
		private CheckBox cb;
		private Gameplay gameplay;

		public CheckBoxOnClickListener(Gameplay gameplay, CheckBox cb,
				Plan combinePlan) {
			this.gameplay = gameplay;
			this.cb = cb;
			this.combinePlan = combinePlan;
			// The checked state follows membership in selectPlans, which is tested through Plan's
			// equals.
			cb.setEnabled(true);
			if (selectPlans.contains(combinePlan)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

		}

		@Override
		public void onClick(View v) {
			// By the time onClick runs, the CheckBox has already toggled, so isChecked gives the
			// new state; the contains checks keep the list free of duplicates.
			cb = (CheckBox) v;
			if (cb.isChecked() && !selectPlans.contains(combinePlan)) {
				selectPlans.add(combinePlan);
			} else if (!cb.isChecked() && selectPlans.contains(combinePlan)) {
				selectPlans.remove(combinePlan);
			}

			if (selectPlans != null && selectPlans.size() > 0) {
				// The totals assume every ticked plan has the same award count: with two ticked
				// plans and an award count of 3, changeTotalInfo gets 2 plans and 6 awards.
				int awardCount = LotteryUtils
						.computeMaxPossibleAwardPlanCount(
								LotteryUtils.getBallCountByGameplay(gameplay),
								gameplay);
				if (mOnChangePanelOmission != null) {
					mOnChangePanelOmission.changeTotalInfo(gameplay,
							selectPlans.size(),
							(selectPlans.size() * awardCount));
					mOnChangePanelOmission.changeOperationBar(false, true);
				}
			} else {
				if (mOnChangePanelOmission != null) {
					mOnChangePanelOmission.changeTotalInfo(gameplay, 0, 0);
					mOnChangePanelOmission.changeOperationBar(false, false);
				}
			}

		}
	}

	/**
	 * Must follow initViewOmission, which assigns the checkbox fields. Only rows that received a
	 * listener there are enabled, and their checked states are kept. On an empty list the boxes
	 * are disabled and unchecked, and only the bar is updated, not the totals.
	 */
	public void initOmissionData(Gameplay gameplay) {
		if (selectPlans != null && selectPlans.size() > 0) {
			firstCb.setEnabled(firstCb.hasOnClickListeners());
			secondCb.setEnabled(secondCb.hasOnClickListeners());
			thirdCb.setEnabled(thirdCb.hasOnClickListeners());
			int awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(
					LotteryUtils.getBallCountByGameplay(gameplay), gameplay);
			if (mOnChangePanelOmission != null) {
				mOnChangePanelOmission.changeTotalInfo(gameplay,
						selectPlans.size(), (selectPlans.size() * awardCount));
				mOnChangePanelOmission.changeOperationBar(false, true);
			}
		} else {
			firstCb.setEnabled(false);
			secondCb.setEnabled(false);
			thirdCb.setEnabled(false);
			firstCb.setChecked(false);
			secondCb.setChecked(false);
			thirdCb.setChecked(false);

			if (mOnChangePanelOmission != null) {
				mOnChangePanelOmission.changeOperationBar(false, false);
			}
		}
	}

	protected void randomPanel(Gameplay gameplay) {

	}

	protected void clearBall() {
	}

	/** 注册事件监听 */
	public void setOnChangePanelOmission(
			OnChangePanelOmission onChangePanelOmission) {
		// Without a registered callback, clicks still update selectPlans but report nothing.
		this.mOnChangePanelOmission = onChangePanelOmission;
	}

}
