/*
 * Base for managers that build number-choice panels for a gameplay, turn the current selection
 * into Plan objects and report totals. Subclasses supply panel creation, omission refresh, random
 * fill and plan building. The shared calculateValue turns a plan count into cost, award and profit
 * and pushes them to the OnChangePanel listener set through setOnChangePanel. addAnimation
 * inflates panel item views that slide in.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ManagerStrategy {
	/**
	 * Identifiers for the different panel kinds; each constant has a distinct value.
	 */
	public static final int zhiqianCombinePanel = 101;// 直前复式
	public static final int zhiqianCommonPanel = 102;

	public static final int combineCombinePanel = 104;
	public static final int combineCommonPanel = 103;
	public static final int dantuoRandomPanel = 88;
	public static final int commonRandomPanel = 87;
	public static final int combineRandomPanel = 89;

	/**
	 * Optional; calculateValue skips the totals update when it is null.
	 */
	protected OnChangePanel mOnChangePanel;
	protected Context context;

	public ManagerStrategy(Context context) {
		this.context = context;
	}

	public void setOnChangePanel(OnChangePanel onChangePanel) {
		this.mOnChangePanel = onChangePanel;
	}

	/**
	 * Implemented by the screen holding the panels, so a strategy can push selection state and
	 * totals back to it.
	 */
	public interface OnChangePanel {
		public void updateBar(boolean addBall, boolean delBall);

		public void updateTotalInfo(int planCount, int cost, int award,
				int profit);

		public int getMutipleValue();

		public void setSoreTextListener();
	}

	public abstract List<View> initPanel(Enums.Gameplay gameplay, int height,
			int defPos, int defbgResource,
			LinkedHashMap<ArrayList<Integer>, Integer> dynOmissions);

	public abstract List<View> initPanel(Enums.Gameplay gameplay, int panelType,
			int defPos,
			LinkedHashMap<ArrayList<Integer>, Integer> dynOmissions);

	public abstract void initOmissionData(Enums.Gameplay gameplay);

	public abstract void refreshCommonPnlOmissions(Enums.Gameplay gameplay,
			int panelType);

	/**
	 * Each plan costs 2 per multiple, so planCount 5 with mutiple 3 gives cost 30. The award is
	 * the gameplay's bonus times mutiple times rs. Profit is award minus cost and is negative when
	 * the award does not cover the stake.
	 */
	protected void calculateValue(Enums.Gameplay gameplay, int planCount, int rs,
			int mutiple) {
		int cost = planCount * 2 * mutiple;
		int _tempBonus = LotteryUtils.getAwardByGameplay(gameplay);
		int award = _tempBonus * mutiple * rs;
		int profit = award - cost;
		if (mOnChangePanel != null)
			mOnChangePanel.updateTotalInfo(planCount, cost, award, profit);
	}

	/** 添加动画 */
	protected View addAnimation(int layoutId) {
		// Inflated without a parent, so the caller must add the returned view to a layout; the
		// slide-in animation starts at once.
		View item = View.inflate(context, layoutId, null);
		Animation alpha = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		item.startAnimation(alpha);
		return item;
	}

	public abstract void setShowPanelBalls(int gp,
			ArrayList<Integer>... pointlists);

	public abstract void clearShowingBall(int pos);

	public abstract void clearShowingScore(int pos);

	public abstract void randomPanel(Enums.Gameplay gameplay, int gp);

	public abstract Plan buildPlanFromSelection(int times, Enums.Gameplay gameplay,
			boolean stopAdd);

	public abstract ArrayList<Plan> buildPlanFromSelection();
}
