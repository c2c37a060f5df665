/*
 * Routes panel operations to three choice strategies by layout type: 87 goes to the common
 * strategy and 88 to the dantuo one. Plan lists and omission data go to the combination-omission
 * strategy. initPanel builds the three panels and registers one callback on each strategy. Each
 * callback forwards to the inherited mOnChangePanel, so totals from any panel are combined with
 * the current multiple through calculateValue. Layout types other than 87 and 88 are ignored.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.view.View;

import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.context.Enums.Gameplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CommomDanTuoCombineManagerStrategy extends ManagerStrategy {

	private DantuoChoiceStrategy mCDantuoChoiceStrategy;// 胆拖
	private CommonChoiceStrategy mCommonChoiceStrategy;// 普通
	private CombineOmissionChoiceStrategy mCombineOmissionChoiceStrategy;// 组合与遗漏

	public CommomDanTuoCombineManagerStrategy(Context context) {
		super(context);
		mCDantuoChoiceStrategy = new DantuoChoiceStrategy(context);
		mCommonChoiceStrategy = new CommonChoiceStrategy(context);
		mCombineOmissionChoiceStrategy = new CombineOmissionChoiceStrategy(
				context);
	}

	@Override
	public Plan buildPlanFromSelection(int ballLayoutType, Gameplay gameplay,
			boolean zoomFlag) {
		// Any other layout type leaves p null, so callers must handle a null plan.
		Plan p = null;
		switch (ballLayoutType) {
		case 87:// 普通
			p = mCommonChoiceStrategy.checkBuildPlan(gameplay, zoomFlag);
			break;
		case 88:// 胆拖
			p = mCDantuoChoiceStrategy.checkBuildPlan(gameplay, zoomFlag);
			break;
		}
		return p;
	}
	@Override
	public ArrayList<Plan> buildPlanFromSelection() {
		ArrayList<Plan> p = null;
		// Null when nothing is ticked on the omission panel; otherwise that strategy's live
		// selection list.
		p=mCombineOmissionChoiceStrategy.checkCreatePlan();
		return p;
	}

	@Override
	public void clearShowingScore(int layoutType) {
		// Only the 87 layout has scores to clear; every other type does nothing.
		switch (layoutType) {
		case 87:// 普通
			mCommonChoiceStrategy.clearShowingScore();
			break;
		}
	}

	@Override
	public void clearShowingBall(int layoutType) {
		switch (layoutType) {
		case 87:// 普通
			mCommonChoiceStrategy.clearBall();
			break;
		case 88:// 胆拖
			mCDantuoChoiceStrategy.clearBall();
			break;
		}
	}
	@Override
	public void randomPanel(Gameplay gameplay, int layoutType) {
		switch (layoutType) {
		case 87:// 普通
			mCommonChoiceStrategy.randomPanel(gameplay);
			break;
		case 88:// 胆拖
			mCDantuoChoiceStrategy.randomPanel(gameplay);
			break;
		}
	}
	@Override
	public void setShowPanelBalls(int layoutType, ArrayList<Integer>... ballnums) {
		switch (layoutType) {
		case 87:// 普通
			mCommonChoiceStrategy.setShowPanelBalls(ballnums);
			break;
		case 88:// 胆拖
			mCDantuoChoiceStrategy.setShowPanelBalls(ballnums);
			break;
		}
	}
	@Override
	public List<View> initPanel(Gameplay gameplay, int panelIdCommon,
			int panelIdDantuo, int panelIdOmissions,
			LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		// Panels are added in a fixed order, common, dantuo and then omission, so their indexes in
		// the returned list are 0, 1 and 2.
		List<View> vpPanel = new ArrayList<View>();
		vpPanel.add(initPanelCommon(gameplay, panelIdCommon));// 普通
		vpPanel.add(initPanelDantuo(gameplay, panelIdDantuo));// 胆拖
		vpPanel.add(initPanelOmission(gameplay, panelIdOmissions,
				combineOmissions));// 遗漏
		mCommonChoiceStrategy.setPnlBallListener(gameplay);
		mCDantuoChoiceStrategy.setPnlBallListener(gameplay);

		/** 注册事件监听 */
		mCommonChoiceStrategy
				.setOnChangePanelCommon(new CommonChoiceStrategy.OnChangePanelCommon() {
					@Override
					public void changeTotalInfo(Gameplay gamePlay,
							int planCount, int awardCount) {
						// The multiple is read at the time of each event, so a changed multiple
						// takes effect on the next selection change; with no mOnChangePanel set,
						// the event is dropped.
						if (mOnChangePanel != null) {
							int mutipValue = mOnChangePanel.getMutipleValue();
							calculateValue(gamePlay, planCount, awardCount,
									mutipValue);
						}
					}

					@Override
					public void changeOperationBar(boolean ischange,
							boolean isvisible) {
						if (mOnChangePanel != null) {
							mOnChangePanel.updateBar(ischange, isvisible);
						}
					}

					@Override
					public void jumpToScoreActivity() {
						if (mOnChangePanel != null) {
							mOnChangePanel.setSoreTextListener();
						}
					}
				});
		mCDantuoChoiceStrategy
				.setOnChangePanelDantuo(new DantuoChoiceStrategy.OnChangePanelDantuo() {
					@Override
					public void changeTotalInfo(Gameplay gamePlay,
							int planCount, int awardCount) {
						if (mOnChangePanel != null) {
							int mutipValue = mOnChangePanel.getMutipleValue();
							calculateValue(gamePlay, planCount, awardCount,
									mutipValue);
						}
					}

					@Override
					public void changeOperationBar(boolean ischange,
							boolean isvisible) {
						if(mOnChangePanel != null) {
							mOnChangePanel.updateBar(ischange, isvisible);
						}
					}
				});

		// Registered after initPanelOmission has already filled that panel; the fill itself
		// reports nothing, so totals first reach mOnChangePanel on initOmissionData or a checkbox
		// click.
		mCombineOmissionChoiceStrategy
				.setOnChangePanelOmission(new CombineOmissionChoiceStrategy.OnChangePanelOmission() {

					@Override
					public void changeTotalInfo(Gameplay gamePlay,
							int planCount, int awardCount) {
						if (mOnChangePanel != null) {
							int mutipValue = mOnChangePanel.getMutipleValue();
							calculateValue(gamePlay, planCount, awardCount,
									mutipValue);
						}
					}
					@Override
					public void changeOperationBar(boolean ischange,
						boolean isvisible) {
						if (mOnChangePanel != null) {
							mOnChangePanel.updateBar(ischange, isvisible);
						}
					}
				});

		return vpPanel;
	}

	private View initPanelOmission(Gameplay gameplay, int resource,
			LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		// addAnimation returns the view that the strategy then binds and fills.
		View view = addAnimation(resource);
		mCombineOmissionChoiceStrategy.initViewOmission(view, gameplay,
				combineOmissions);
		return view;
	}

	private View initPanelDantuo(Gameplay gameplay, int resource) {
		View view = addAnimation(resource);
		mCDantuoChoiceStrategy.initView(view, gameplay);
		return view;
	}

	private View initPanelCommon(Gameplay gameplay, int resource) {
		View view = addAnimation(resource);
		mCommonChoiceStrategy.initView(view, gameplay);
		return view;
	}

	@Override
	public void initOmissionData(Gameplay gameplay) {
		// Must be called after initPanel, which binds the omission checkboxes that this call
		// enables or disables.
		mCombineOmissionChoiceStrategy.initOmissionData(gameplay);
	}

	@Override
	public List<View> initPanel(Gameplay gameplay, int panelIdNormal,
			int panelOmissions, LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		return null;
	}

	@Override
	public void refreshCommonPnlOmissions(Gameplay gameplay, int layoutId) {
		// layoutId is not used; the common strategy is refreshed whatever its value.
		mCommonChoiceStrategy.refreshCommonPnlOmissions(gameplay);
	}
}
