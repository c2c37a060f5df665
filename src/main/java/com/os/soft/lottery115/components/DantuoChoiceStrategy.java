/*
 * Drives the two-zone (dan and tuo) manual number picker. initView binds the two ManualChoicePanel
 * views, and every later method dereferences them, so initView must run first. setPnlBallListener
 * gives each panel a listener that also holds the other panel. A choice in one zone can then check
 * limits against the other, remove duplicates from it, and report bet totals through the optional
 * OnChangePanelDantuo callback. checkBuildPlan validates the selection and, when it is valid,
 * turns both panels into a Plan. randomPanel and setShowPanelBalls fill the panels from random or
 * given numbers.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 胆拖选号页面的布局和选号策略
 */
class DantuoChoiceStrategy {

	/**
	 * Dan-zone panel; it stays null until initView runs, as does the tuo panel below.
	 */
	private ManualChoicePanel pnlDanBalls;

	private ManualChoicePanel pnlTuoBalls;

	/**
	 * Optional receiver of total and operation-bar updates. Every use is null-checked, so the
	 * listeners work without it, and they read this field on each event, so it can be set at any
	 * time.
	 */
	private OnChangePanelDantuo mOnChangePanelDantuo;

	Context context;

	public DantuoChoiceStrategy(Context context) {
		this.context = context;
	}

	// 初始化选号界面
	protected void initView(View view, Enums.Gameplay gameplay) {
		TextView txtDanInstruction = (TextView) view.findViewById(R.id.manual_dantuo_txt_dan);
		TextView txtTuoInstruction = (TextView) view.findViewById(R.id.manual_dantuo_txt_tuo);
		pnlDanBalls = (ManualChoicePanel) view.findViewById(R.id.manual_choice_dan_balls);
		pnlTuoBalls = (ManualChoicePanel) view.findViewById(R.id.manual_choice_tuo_balls);

		pnlDanBalls.setShowOmissions(false);
		pnlTuoBalls.setShowOmissions(false);

		int bigGap = DynamicSize.getBigGap();
		int contentFontSize = DynamicSize.getContentFontSize();

		// 设置尺寸
		txtDanInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		txtTuoInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		((ViewGroup.MarginLayoutParams) txtDanInstruction.getLayoutParams()).leftMargin = bigGap;
		((ViewGroup.MarginLayoutParams) txtTuoInstruction.getLayoutParams()).leftMargin = bigGap;

		// 设置介绍说明
		int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
		// ballCount - 1 is the dan limit shown to the user. When it is exactly 1 (ballCount 2), a
		// separate single-ball message replaces the formatted one; ballCount 5, for example,
		// formats the instruction with 4.
		if (ballCount - 1 == 1) {
			txtDanInstruction.setText(context.getString(R.string.page_manual_dan_onlyone));
		} else {
			txtDanInstruction.setText(context.getString(R.string.page_manual_dan_instruction, ballCount - 1));
		}
		txtTuoInstruction.setText(context.getString(R.string.page_manual_tuo_instruction));
	}

	/**
	 * 检查胆拖选号
	 * 
	 * @param gameplay
	 * @param isRandom
	 * @return 选号有效时构造的方案，否则为null
	 */
	public Plan checkBuildPlan(Enums.Gameplay gameplay, boolean isRandom) {
		Plan plan = null;

		// 获取选择号码个数
		int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);

		// 没有进行选号或者只有胆码没有拖码
		if (pnlDanBalls.getBallCount() > 0 || pnlTuoBalls.getBallCount() > 0) {
			// Checks run in order, and the first one that fails shows a toast and leaves plan
			// null: nothing chosen, tuo without dan, dan without tuo, then too few balls overall.
			if (pnlDanBalls.getBallCount() <= 0 && pnlTuoBalls.getBallCount() > 0) {
				AndroidUtils.Toast(R.string.msg_manual_dan_selection_invalid);
			} else if (pnlDanBalls.getBallCount() > 0 && pnlTuoBalls.getBallCount() <= 0) {
				AndroidUtils.Toast(R.string.msg_manual_tuo_selection_invalid);
			} else if ((pnlDanBalls.getBallCount() + pnlTuoBalls.getBallCount()) < (ballCount + 1)) {
				AndroidUtils.Toast(context.getString(R.string.msg_manual_selection_invalid, ballCount + 1));
			} else {
				plan = buildPlanFromSelection(gameplay, isRandom);
			}
		} else {
			AndroidUtils.Toast(R.string.msg_manual_panel_selection_invalid);
		}

		return plan;
	}

	/**
	 * 根据选号构造方案
	 * 
	 * @param gameplay
	 * @param isRandom
	 * @return
	 */
	private Plan buildPlanFromSelection(Enums.Gameplay gameplay, boolean isRandom) {
		Plan plan = new Plan();
		updatePlanBySelection(pnlDanBalls, pnlTuoBalls, plan, gameplay);
		// Source type is 4 when isRandom is true, otherwise 5.
		plan.setSourceType(isRandom ? 4 : 5);
		plan.setGameplay(gameplay);
		plan.setDantuo(true);
		return plan;
	}

	/**
	 * 清空已有选号
	 */
	public void clearBall() {
		pnlDanBalls.clearBalls();
		pnlTuoBalls.clearBalls();
	}

	/**
	 * 设置事件
	 */
	public void setPnlBallListener(Enums.Gameplay gameplay) {
		// Each listener gets the opposite panel, so limit, duplicate and total checks in one zone
		// can read and change the other. The dan flag decides which side's count goes first to the
		// LotteryUtils totals.
		pnlDanBalls.setChooseListner(new DantuoBallPanelChooseListener(gameplay, true, pnlTuoBalls));
		pnlTuoBalls.setChooseListner(new DantuoBallPanelChooseListener(gameplay, false, pnlDanBalls));
	}

	/**
	 * 随机选号
	 */
	protected void randomPanel(Enums.Gameplay gameplay) {
		Random random = new Random();
		int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
		// nextInt(11) + 1 yields 1..11, and exactly one dan ball is chosen.
		int danPanelBall = random.nextInt(11) + 1;
		pnlDanBalls.setBalls(new Integer[] { danPanelBall }, true);

		List<Integer> tuoPanelBalls = new ArrayList<Integer>();
		int tuoPanelBall = random.nextInt(11) + 1;
		// Tuo balls are drawn only for ballCount 1..8; otherwise the tuo panel is left as it was.
		// The loop redraws until it has ballCount distinct numbers that differ from the dan ball,
		// and the ten remaining candidates can supply up to 8.
		if (ballCount > 0 && ballCount <= 8) {
			while (tuoPanelBalls.size() < ballCount) {
				if (!tuoPanelBalls.contains(tuoPanelBall) && danPanelBall != tuoPanelBall) {
					tuoPanelBalls.add(tuoPanelBall);
				}
				tuoPanelBall = random.nextInt(11) + 1;
			}
			pnlTuoBalls.setBalls(tuoPanelBalls.toArray(new Integer[0]), true);
		}
	}

	/**
	 * 设置需要初始化显示在选区上的号码
	 * 
	 * @param yArrayList
	 */
	@SuppressWarnings("unchecked")
	public void setShowPanelBalls(ArrayList<Integer>... yArrayList) {
		// Index 0 holds dan numbers and index 1 tuo numbers, so a non-null call needs at least two
		// lists. A null or empty list leaves its panel untouched.
		if (yArrayList != null) {
			ArrayList<Integer> pnlBallsNumberDan = yArrayList[0];
			ArrayList<Integer> pnlBallsNumberTuo = yArrayList[1];
			if (pnlBallsNumberDan != null && pnlBallsNumberDan.size() > 0) {
				pnlDanBalls.setBalls(pnlBallsNumberDan.toArray(new Integer[pnlBallsNumberDan.size()]));
			}
			if (pnlBallsNumberTuo != null && pnlBallsNumberTuo.size() > 0) {
				pnlTuoBalls.setBalls(pnlBallsNumberTuo.toArray(new Integer[pnlBallsNumberTuo.size()]));
			}
		}
	}

	/**
	 * 根据选号构建方案
	 * 
	 * @param pnlDanBalls
	 * @param pnlTuoBalls
	 * @param plan
	 * @param gameplay
	 */
	public void updatePlanBySelection(ManualChoicePanel pnlDanBalls, ManualChoicePanel pnlTuoBalls, Plan plan,
			Enums.Gameplay gameplay) {
		ArrayList<PlanNumber> planNumbers = new ArrayList<PlanNumber>();
		// The bet count comes only from the two panel sizes, dan first; the numbers themselves
		// only feed the PlanNumber list.
		int count = LotteryUtils.computeDantuoPlanCount(pnlDanBalls.getBallCount(), pnlTuoBalls.getBallCount(),
				gameplay);
		plan.setCount(count);

		// Dan numbers are added first, with position 1 and the dan flag, then tuo numbers with
		// position 2, so the list order follows the two panels.
		Integer[] danBalls = pnlDanBalls.getBalls();
		for (int danBall : danBalls) {
			PlanNumber planNumber = new PlanNumber();
			planNumber.setPosition(1);
			planNumber.setNumber(danBall);
			planNumber.setDan(true);
			planNumbers.add(planNumber);
		}

		Integer[] tuoBalls = pnlTuoBalls.getBalls();
		for (int tuoBall : tuoBalls) {
			PlanNumber planNumber = new PlanNumber();
			planNumber.setPosition(2);
			planNumber.setNumber(tuoBall);
			planNumber.setDan(false);
			planNumbers.add(planNumber);
		}

		plan.setNumbers(planNumbers);
	}

	/**
	 * 胆拖选区的点击事件
	 */
	private final class DantuoBallPanelChooseListener extends ManualChoicePanel.ChooseChangeListner {

		private boolean isDan; // 判断当前是否在胆区的标识符

		private ManualChoicePanel oppositePanel;// 对面选区控件

		private Enums.Gameplay gameplay; // 玩法枚举

		public DantuoBallPanelChooseListener(Enums.Gameplay gameplay, boolean isDan, ManualChoicePanel oppositePanel) {
			this.gameplay = gameplay;
			this.isDan = isDan;
			this.oppositePanel = oppositePanel;
		}

		@Override
		public void choose(ManualChoicePanel panel, int ballNumber) {
			int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
			int totalCount = 0;
			int possibleTatalWin = 0;
			if (isDan) { // 胆码选号
				// 胆码个数达到上限的时候不能再选
				if (panel.getBallCount() >= ballCount) {
					// When the dan panel already holds ballCount or more, the message reports
					// ballCount - 1 as the limit. selectBall is then called on the same number
					// before returning, so no totals are sent.
					AndroidUtils.Toast(context.getString(R.string.page_manual_dan_max, ballCount - 1));
					panel.selectBall(ballNumber);
					return;
				}
			} else if (oppositePanel.getBallCount() >= ballCount) { // 拖码选号
				// For a tuo choice, the same limit is tested on the dan panel, and selectBall is
				// called on that panel.
				AndroidUtils.Toast(context.getString(R.string.page_manual_dan_max, ballCount - 1));
				oppositePanel.selectBall(ballNumber);
				return;
			}

			// 判断胆码区和拖码区中不能出现重复号
			Integer[] nums = panel.getBalls();
			// Any number now in both zones is passed to selectBall on the opposite panel, so the
			// zone just clicked keeps it. The inner break stops after the first match for each
			// number.
			Integer[] nums2 = oppositePanel.getBalls();
			for (Integer num : nums) {
				int panelBall = num;
				for (Integer num2 : nums2) {
					int oppositeBall = num2;
					if (panelBall == oppositeBall) {
						oppositePanel.selectBall(oppositeBall);
						break;
					}
				}
			}

			// 判断盈利条件
			if (isDan) {
				// Totals stay 0 unless both zones hold balls. LotteryUtils takes the dan count
				// first, hence the swapped arguments in the tuo branch.
				if (panel.getBallCount() > 0 && oppositePanel.getBallCount() > 0) {
					totalCount = LotteryUtils.computeDantuoPlanCount(panel.getBallCount(), oppositePanel.getBallCount(),
							gameplay);
					possibleTatalWin = LotteryUtils.computeMaxPossibleDantuoAwardPlanCount(panel.getBallCount(),
							oppositePanel.getBallCount(), gameplay);
				}
			} else {
				if (panel.getBallCount() > 0 && oppositePanel.getBallCount() > 0) {
					totalCount = LotteryUtils.computeDantuoPlanCount(oppositePanel.getBallCount(), panel.getBallCount(),
							gameplay);
					possibleTatalWin = LotteryUtils.computeMaxPossibleDantuoAwardPlanCount(
							oppositePanel.getBallCount(), panel.getBallCount(), gameplay);
				}
			}
			// A combination that isProfitable rejects is backed out by calling selectBall on the
			// chosen number. Otherwise the callback gets the new totals, and the operation bar is
			// updated with both flags true.
			if (!LotteryUtils.isProfitable(gameplay, totalCount, possibleTatalWin)) {
				panel.selectBall(ballNumber);
			} else {
				if (mOnChangePanelDantuo != null) {
					mOnChangePanelDantuo.changeTotalInfo(gameplay, totalCount, possibleTatalWin);
					mOnChangePanelDantuo.changeOperationBar(true, true);
				}
			}
		}

		@Override
		public void unChoose(ManualChoicePanel panel, int ballNumber) {
			int totalCount = 0;
			int possibleTatalWin = 0;
			if (isDan) {
				if (panel.getBallCount() > 0 && oppositePanel.getBallCount() > 0) {
					totalCount = LotteryUtils.computeDantuoPlanCount(panel.getBallCount(), oppositePanel.getBallCount(),
							gameplay);
					possibleTatalWin = LotteryUtils.computeMaxPossibleDantuoAwardPlanCount(panel.getBallCount(),
							oppositePanel.getBallCount(), gameplay);
				}
			} else {
				if (panel.getBallCount() > 0 && oppositePanel.getBallCount() > 0) {
					totalCount = LotteryUtils.computeDantuoPlanCount(oppositePanel.getBallCount(), panel.getBallCount(),
							gameplay);
					possibleTatalWin = LotteryUtils.computeMaxPossibleDantuoAwardPlanCount(
							oppositePanel.getBallCount(), panel.getBallCount(), gameplay);
				}
			}
			// Unlike choose, removal never rejects anything. The totals, which are zero when
			// either zone is empty, are always reported when a callback is set.
			if (mOnChangePanelDantuo != null) {
				mOnChangePanelDantuo.changeTotalInfo(gameplay, totalCount, possibleTatalWin);
			}

			// 如果彩球都去除干净，则执行修改底部按钮
			if (mOnChangePanelDantuo != null && panel.getBallCount() <= 0 && oppositePanel.getBallCount() <= 0) {
				// Both flags are passed as false only once the last ball of both zones is gone.
				mOnChangePanelDantuo.changeOperationBar(false, false);
			}
		}
	}

	/**
	 * 选区变化时通知外部更新操作栏和统计信息
	 */
	public interface OnChangePanelDantuo {
		public void changeOperationBar(boolean changeNum, boolean enable); // 修改操作栏

		public void changeTotalInfo(Enums.Gameplay gameplay, int totalBetCount, int possibleTatalWin); // 改变总注数和盈利
	}

	public void setOnChangePanelDantuo(OnChangePanelDantuo onChangePanelDantuo) {
		this.mOnChangePanelDantuo = onChangePanelDantuo;
	}
}
