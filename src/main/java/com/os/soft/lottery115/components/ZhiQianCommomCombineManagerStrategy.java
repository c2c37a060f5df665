/*
 * Routes panel actions for several gameplays to three choice strategies, all built in the
 * constructor with the same Context. Methods keyed by panel index send index 102 to the ZhiQian
 * strategy and 103 to the common strategy, and ignore any other index. The omission strategy
 * handles the parameterless plan build and the omission data load. initPanel builds the page views
 * and registers callbacks on each strategy, so plan totals and bar state flow from the panels back
 * to the host through mOnChangePanel.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.view.View;

import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ZhiQianCommomCombineManagerStrategy extends ManagerStrategy {
	/**
	 * All three strategy fields are assigned only in the constructor, and initPanel later attaches
	 * their views.
	 */
	private ZhiQianChoiceStrategy mComZhiQianChoiceStrategy;
	private CommonChoiceStrategy mCommonChoiceStrategy;

	private CombineOmissionChoiceStrategy mCombineOmissionChoiceStrategy;

	public ZhiQianCommomCombineManagerStrategy(Context context) {
		super(context);
		mComZhiQianChoiceStrategy = new ZhiQianChoiceStrategy(context);
		mCommonChoiceStrategy = new CommonChoiceStrategy(context);
		mCombineOmissionChoiceStrategy = new CombineOmissionChoiceStrategy(
				context);
	}

	// 102: 直前选号面板, 103: 普通选号面板
	@Override
	public Plan buildPlanFromSelection(int nowIndex, Enums.Gameplay gameplay,
			boolean isRandom) {
		// Stays null for any index other than 102 or 103, so callers receive null when no panel
		// matches.
		Plan plan = null;

		switch (nowIndex) {
		case 102:
			plan = mComZhiQianChoiceStrategy.checkBuildPlan(gameplay, isRandom);
			break;
		case 103:
			plan = mCommonChoiceStrategy.checkBuildPlan(gameplay, isRandom);
			break;
		}
		return plan;
	}

	@Override
	public void clearShowingScore(int nowIndex) {

		switch (nowIndex) {
		case 102:
			mComZhiQianChoiceStrategy.clearShowingScore();
			break;
		case 103:
			mCommonChoiceStrategy.clearShowingScore();
			break;
		}

	}

	@Override
	public void clearShowingBall(int nowIndex) {

		switch (nowIndex) {
		case 102:
			mComZhiQianChoiceStrategy.clearBall();
			break;
		case 103:
			mCommonChoiceStrategy.clearBall();
			break;
		}

	}

	@Override
	public void randomPanel(Enums.Gameplay gameplay, int nowIndex) {

		switch (nowIndex) {
		case 102:
			mComZhiQianChoiceStrategy.randomPanel(gameplay);
			break;
		case 103:
			mCommonChoiceStrategy.randomPanel(gameplay);
			break;
		}

	}
	@Override
	public void refreshCommonPnlOmissions(Enums.Gameplay gameplay,int nowIndex) {

		// Only the common panel at index 103 refreshes omissions; index 102 and any other index
		// are ignored.
		switch (nowIndex) {
		case 103:
			mCommonChoiceStrategy.refreshCommonPnlOmissions(gameplay);
			break;
		}
	}

	@Override
	public void setShowPanelBalls(int nowIndex, ArrayList<Integer>... toShowBalls) {

		// The varargs arrays are handed on unchanged to the strategy chosen by index.
		switch (nowIndex) {
		case 102:
			mComZhiQianChoiceStrategy.setShowPanelBalls(toShowBalls);
			break;
		case 103:
			mCommonChoiceStrategy.setShowPanelBalls(toShowBalls);
			break;
		}

	}

	@Override
	public List<View> initPanel(Enums.Gameplay gameplay,
			int layoutIdCommon, int layoutIdOmission,
			LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		// Pages are added in a fixed order, choice page first and omission page last, so for ZHI2
		// the list holds two views with the ZhiQian page at position 0.
		List<View> vpPanel = new ArrayList<View>();

		// ZHI2 and ZHI3 get the ZhiQian page, and ZHI1, ZU3 and ZU2 get the common page; any other
		// gameplay adds no choice page, so the returned list holds only the omission page.
		switch (gameplay) {
		case ZHI2:
		case ZHI3:
			vpPanel.add(initPanelZhiQian(gameplay, layoutIdCommon));
			mComZhiQianChoiceStrategy.setListenerZhiQian(gameplay);
			mComZhiQianChoiceStrategy
					.setOnChangePanelZhiQian(new ZhiQianChoiceStrategy.OnChangePanelZhiQian() {

						@Override
						public void changeTotalInfo(Enums.Gameplay gameplay,
								int planCount, int awardPlanCount) {

							// The totals are dropped if no host listener is set yet; otherwise the
							// multiple is read from the host at each change, so calculateValue
							// always uses the host's current value.
							if (mOnChangePanel != null) {
								int mutiple = mOnChangePanel.getMutipleValue();

								calculateValue(gameplay, planCount,
										awardPlanCount, mutiple);
							}

						}

						@Override
						public void changeOperationBar(boolean isOperationBar,
								boolean isVisibility) {
							if (mOnChangePanel != null) {
								mOnChangePanel
										.updateBar(isOperationBar, isVisibility);
							}

						}

						@Override
						public void jumpToScoreActivity() {
							// Only asks the host to set its score text listener; nothing is
							// started from here.
							if (mOnChangePanel != null) {
								mOnChangePanel.setSoreTextListener();
							}

						}
					});
			break;
		case ZHI1:
		case ZU3:
		case ZU2:
			vpPanel.add(initPanelCommon(gameplay, layoutIdCommon));
			mCommonChoiceStrategy.setPnlBallListener(gameplay);
			mCommonChoiceStrategy
					.setOnChangePanelCommon(new CommonChoiceStrategy.OnChangePanelCommon() {

						@Override
						public void changeTotalInfo(Enums.Gameplay gameplay,
								int planCount, int awardPlanCount) {
							if (mOnChangePanel != null) {
								int mutiple = mOnChangePanel.getMutipleValue();

								calculateValue(gameplay, planCount,
										awardPlanCount, mutiple);
							}

						}

						@Override
						public void changeOperationBar(boolean isOperationBar,
								boolean isVisibility) {
							if (mOnChangePanel != null) {
								mOnChangePanel
										.updateBar(isOperationBar, isVisibility);
							}

						}

						@Override
						public void jumpToScoreActivity() {
							if (mOnChangePanel != null) {
								mOnChangePanel.setSoreTextListener();
							}
						}

					});
			break;
		default:
			break;
		}
		// The omission page is added for every gameplay, including those that got no choice page.
		vpPanel.add(initPanelOmission(gameplay, layoutIdOmission,
				combineOmissions));
		// Only totals and bar updates are forwarded from the omission page; it has no score-jump
		// callback here.
		mCombineOmissionChoiceStrategy
				.setOnChangePanelOmission(new CombineOmissionChoiceStrategy.OnChangePanelOmission() {

					@Override
					public void changeTotalInfo(Enums.Gameplay gameplay,
							int planCount, int awardPlanCount) {

						if (mOnChangePanel != null) {
							int mutiple = mOnChangePanel.getMutipleValue();

							calculateValue(gameplay, planCount, awardPlanCount,
									mutiple);
						}

					}

					@Override
					public void changeOperationBar(boolean isOperationBar,
							boolean isVisibility) {
						if (mOnChangePanel != null) {
							mOnChangePanel.updateBar(isOperationBar,
									isVisibility);
						}

					}
				});

		return vpPanel;
	}

	private View initPanelZhiQian(Enums.Gameplay gameplay, int layoutId) {
		// The view comes from the inherited addAnimation for this layout id and is then bound to
		// the strategy for the gameplay.
		View view = addAnimation(layoutId);

		mComZhiQianChoiceStrategy.initView(view, gameplay);
		return view;
	}

	private View initPanelOmission(
			Enums.Gameplay gameplay,
			int layoutId,
			LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		View view = addAnimation(layoutId);

		mCombineOmissionChoiceStrategy.initViewOmission(view,
				gameplay, combineOmissions);
		return view;

	}

	private View initPanelCommon(Enums.Gameplay gameplay, int layoutId) {

		View view = addAnimation(layoutId);
		mCommonChoiceStrategy.initView(view, gameplay);
		return view;
	}

	/**
	 * Builds a list of plans from the omission page only, whatever panel index is current, unlike
	 * the indexed overload that returns a single plan.
	 */
	@Override
	public ArrayList<Plan> buildPlanFromSelection() {
		return mCombineOmissionChoiceStrategy.checkCreatePlan();
	}

	@Override
	public void initOmissionData(Enums.Gameplay gameplay) {
		mCombineOmissionChoiceStrategy.initOmissionData(gameplay);
	}

	@Override
	public List<View> initPanel(Enums.Gameplay gameplay, int layoutIdCommon,
			int layoutIdDantuo, int layoutIdOmission,
			LinkedHashMap<ArrayList<Integer>, Integer> combineOmissions) {
		return null;
	}

}
