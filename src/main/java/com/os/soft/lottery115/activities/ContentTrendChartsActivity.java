/*
 * Shows a trend chart of the latest 30 draws above a manual ball-picking panel, and turns the
 * user's picks into one Plan that goes to either a buy screen or a follow-up setup screen. After
 * the background load in doLoadData, onLoadDataCompleted finds views, formats them, fills data and
 * registers an omission listener, in that order, because each step uses views found by the earlier
 * ones. The top radio group yields a type from 1 to 4 that sets the gameplay field, redraws the
 * chart and rebuilds the panel. Type 4 also shows a position radio group that works with the
 * firstNumbers, secondNumbers and thirdNumbers lists. Each ball change goes through
 * BallPanelChooseListener into setIsChooseAndShow, which checks profitability, stores the picks
 * and renders them into numbers and selectedBalls. Meanwhile tick re-posts itself every second to
 * refresh the countdown.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.OmissionBean.OnUpdateListener;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ManualChoicePanel;
import com.os.soft.lottery115.components.ManualChoicePanel.ChooseChangeListner;
import com.os.soft.lottery115.components.SelectedBalls;
import com.os.soft.lottery115.components.TrendChart;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ServerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentTrendChartsActivity extends OSContentBaseActivity<List<DrawnData>> {
	/**
	 * Message code handled in processMessage. tick posts it with a 1000 ms delay, so each tick
	 * schedules the next one.
	 */
	private final static int MSG_WHAT_TICK = 1;

	private RadioGroup radioGroup;
	private RadioButton radioRenxuan;
	private RadioButton radioQianer;
	private RadioButton radioQiansan;
	private RadioButton radioPosition;
	private RadioGroup radioGroupPosition;
	private RadioButton firstPosition;
	private RadioButton secondPosition;
	private RadioButton thirdPosition;
	/**
	 * Assigned in ManualPanelViewWrapper.initView rather than findViews, because it lives in the
	 * inflated manual panel. It is replaced each time refreshManualPanel runs.
	 */
	private TextView numbers;

	private LinearLayout topContainer;
	private Spinner spinnerSequence;
	private TextView txtTimeLeft;

	private LinearLayout dynamicPanel;
	private TrendChart trendChart;
	private OnUpdateListener omissionUpdateListener;
	/**
	 * Current play mode, shared by the chart, the panel, plan building and input checks. It starts
	 * as REN2 and changes through populateTabletViewData and the gameplay spinner.
	 */
	private Enums.Gameplay gameplay;
	private ArrayAdapter<String> sequenceAdapter;
	private ArrayAdapter<String> gameplayAdapter;

	/**
	 * Written by doLoadData and reused by both radio listeners to redraw the chart without
	 * reloading.
	 */
	private List<DrawnData> drawns;
	/**
	 * Options for the sequence spinner, which formatViews sets to GONE.
	 */
	private String[] sequence;
	/**
	 * Spinner choices for type 1. populateViewDate reorders their display texts so the current one
	 * comes first.
	 */
	private Enums.Gameplay[] gameplayArray;
	/**
	 * Stored picks for position 1 in the ZHI modes. setIsChooseAndShow rebuilds this list from the
	 * panel when position 1 is shown, and the type-4 spinner clears it.
	 */
	private ArrayList<Integer> firstNumbers = new ArrayList<Integer>(11);
	/**
	 * Stored picks for position 2. setIsChooseAndShow keeps them apart from the other two position
	 * lists.
	 */
	private ArrayList<Integer> secondNumbers = new ArrayList<Integer>(11);
	/**
	 * Stored picks for position 3, used only by ZHI3.
	 */
	private ArrayList<Integer> thirdNumbers = new ArrayList<Integer>(11);
	
	/**
	 * Set by ManualPanelViewWrapper.initView, and replaced by a new panel on each refresh.
	 */
	private ManualChoicePanel panel;
	private SelectedBalls selectedBalls;
	
	/**
	 * Copies the base feature ids and appends 32, the same id that onCreate fetches and casts to
	 * NaviMenuFeature.
	 */
	@Override
	protected int[] assignFeatures() {
		int[] baseFeatureTypes = super.assignFeatures();
		
		int[] array = Arrays.copyOf(baseFeatureTypes, baseFeatureTypes.length + 1);
		array[baseFeatureTypes.length] = 32;
		
		return array;
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_trend_charts);
	}

	/**
	 * The gameplay array, the sequence options and the REN2 default are set here, before any view
	 * work. REN2 matches what type 1 selects in populateTabletViewData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gameplayArray = new Gameplay[] { Gameplay.REN2, Gameplay.REN3, Gameplay.REN4, Gameplay.REN5, Gameplay.REN6, Gameplay.REN7, Gameplay.REN8 };
		sequence = new String[] {"30期", "50期"};
		
		gameplay = Gameplay.REN2;
		
		// getFeature can return null, so the navigation setting is applied only when the feature
		// exists.
		NaviMenuFeature feature = (NaviMenuFeature) getFeature(32);
		if (feature != null) {
			feature.setFinishCurrentActivityAfterNavi(true);
		}
	}

	@Override
	protected void processMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_TICK:
			tick();
			break;
		}
	}

	/**
	 * Prefers locally held omissions and asks the server only when fewer than 30 draws are
	 * available, or none at all. For example, 25 cached draws trigger a server call for 30. The
	 * result is also kept in drawns for later chart redraws.
	 */
	@Override
	protected List<DrawnData> doLoadData() {
		drawns = OmissionBean.getLatestOmissions(30);
		if ((drawns == null) || (drawns.size() < 30)) {
			drawns = ServerProxy.getLatestOmissions(-1, 30);
		}

		return drawns;
	}

	@Override
	protected void onLoadDataCompleted(List<DrawnData> result) {
		findViews();
		formatViews();
		populateData(result);
		setEventListener();
	}
	
	/**
	 * trendChart stays null until the load completes, so a resume before then skips the redraw.
	 * Later resumes redraw from fresh OmissionBean data rather than from drawns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (trendChart != null) {
			trendChart.refreshTreadChart(gameplay, OmissionBean.getLatestOmissions(30));
		}
	}
	
	/**
	 * Removes the same listener instance that setEventListener stored, so OmissionBean stops
	 * calling back into this activity after it is gone.
	 */
	@Override
	protected void onDestroy() {
		OmissionBean.removeOnUpdateListener(omissionUpdateListener);
		super.onDestroy();
	}
	
	private void setEventListener() {
		// The listener is kept in a field so that onDestroy can remove exactly this instance.
		OmissionBean.setOnUpdateListener(omissionUpdateListener = new OnUpdateListener() {
			
			@Override
			public void onUpdated() {
				// Chart redraws are moved to the UI thread, because onUpdated may be invoked from
				// whatever thread performs the update.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (trendChart != null) {
							trendChart.refreshTreadChart(gameplay, OmissionBean.getLatestOmissions(30));
						}
					}
				});
			}
		});
	}
	
	/**
	 * Applies the sizes from DynamicSize, then builds the first manual panel. That call needs
	 * dynamicPanel, which findViews has already assigned.
	 */
	private void formatViews() {
		int bigGap = DynamicSize.getBigGap();
		int padding = DynamicSize.getMediumGap();
		int contentFontSize = DynamicSize.getContentFontSize();
		
		spinnerSequence.setPadding(bigGap, padding, bigGap, padding);
		// The sequence spinner is formatted but hidden, so the 30/50 choice is never shown.
		spinnerSequence.setVisibility(View.GONE);
		
		txtTimeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		
		((MarginLayoutParams) topContainer.getLayoutParams()).setMargins(bigGap, bigGap, bigGap * 2, bigGap);
		((MarginLayoutParams) radioGroup.getLayoutParams()).leftMargin = bigGap;
		
		LayoutUtils.formatTabRadoiButton(this, radioRenxuan);
		LayoutUtils.formatTabRadoiButton(this, radioQianer);
		LayoutUtils.formatTabRadoiButton(this, radioQiansan);
		LayoutUtils.formatTabRadoiButton(this, radioPosition);
		
		((MarginLayoutParams) radioRenxuan.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams) radioQianer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams) radioQiansan.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams) radioPosition.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(45);

		LayoutUtils.formatCompoundRadoiButton(this, firstPosition);
		LayoutUtils.formatCompoundRadoiButton(this, secondPosition);
		LayoutUtils.formatCompoundRadoiButton(this, thirdPosition);
		((MarginLayoutParams) radioGroupPosition.getLayoutParams()).bottomMargin = bigGap;
		((MarginLayoutParams) secondPosition.getLayoutParams()).leftMargin = bigGap;
		((MarginLayoutParams) thirdPosition.getLayoutParams()).leftMargin = bigGap;
		
		// Builds the panel for the starting gameplay (REN2 unless changed before loading
		// finished).
		refreshManualPanel(gameplay);
	}

	private void findViews() {
		topContainer = (LinearLayout) findViewById(R.id.trend_charts_top_container);
		spinnerSequence = (Spinner) findViewById(R.id.trend_charts_spinner_sequence);

		radioGroup = (RadioGroup) findViewById(R.id.trend_charts_radioGroup);
		radioRenxuan = (RadioButton) findViewById(R.id.trend_charts_renxuan);
		radioQianer = (RadioButton) findViewById(R.id.trend_charts_qianer);
		radioQiansan = (RadioButton) findViewById(R.id.trend_charts_qiansan);
		radioPosition = (RadioButton) findViewById(R.id.trend_charts_position);

		radioGroupPosition = (RadioGroup) findViewById(R.id.trend_charts_position_radioGroup);
		firstPosition = (RadioButton) findViewById(R.id.trend_charts_first);
		secondPosition = (RadioButton) findViewById(R.id.trend_charts_second);
		thirdPosition = (RadioButton) findViewById(R.id.trend_charts_third);

		txtTimeLeft = (TextView) findViewById(R.id.trend_charts_timeleft);
		dynamicPanel = (LinearLayout) findViewById(R.id.trend_charts_dynamicPanel);
		trendChart = (TrendChart) findViewById(R.id.treand_charts_tableView);
		selectedBalls = (SelectedBalls) findViewById(R.id.treand_charts_selectedBalls);
	}

	/**
	 * Starts the one-second tick loop, draws the chart for the currently checked type, fills the
	 * hidden sequence spinner, and only then attaches the type listener.
	 */
	private void populateData(List<DrawnData> result) {
		tick();
		populateTabletViewData(getType(radioGroup.getCheckedRadioButtonId()), result);

		// 设定期数选项
		sequenceAdapter = new ArrayAdapter<String>(ContentTrendChartsActivity.this, R.layout.lt_common_spinner_item, sequence) {

			// Reuses the default view but forces the dynamic content font size onto its text.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if ((view != null) && (view instanceof TextView)) {
					TextView textView = (TextView) view;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
				}
				return view;
			}

			// Recycles convertView when given one, and otherwise inflates the shared spinner item
			// with no parent, restyling its text each time.
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.lt_common_spinner_item, null);
				}
				TextView txtSequence = (TextView) convertView.findViewById(R.id.txt_spinner);
				int margin = DynamicSize.getBigGap();
				txtSequence.setBackgroundResource(R.drawable.lt_common_rectangle_btn_selector);
				txtSequence.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
				txtSequence.setPadding(margin, margin, margin, margin);

				txtSequence.setText(getItem(position));
				return convertView;
			}
		};
		spinnerSequence.setAdapter(sequenceAdapter);

		// 玩法类型 radioGroup 的选择监听事件
		radioGroup.setOnCheckedChangeListener(new OnGameplayCheckedChangeListener());
	}

	/**
	 * Maps a type to a gameplay. Types 1 to 3 hide the position group and fix REN2, ZU2 or ZU3.
	 * Type 4 shows the group and keeps an existing ZHI choice. For example, coming from ZU2 gives
	 * ZHI1, while a current ZHI3 stays ZHI3. The chart is then redrawn with the chosen gameplay.
	 */
	private void populateTabletViewData(int type, List<DrawnData> result) {

		switch (type) {
		case 1:
			radioGroupPosition.setVisibility(View.GONE);
			gameplay = Gameplay.REN2;
			break;
		case 2:
			radioGroupPosition.setVisibility(View.GONE);
			gameplay = Gameplay.ZU2;
			break;
		case 3:
			radioGroupPosition.setVisibility(View.GONE);
			gameplay = Gameplay.ZU3;
			break;
		case 4:
			radioGroupPosition.setVisibility(View.VISIBLE);
			if (!gameplay.equals(Gameplay.ZHI1) && !gameplay.equals(Gameplay.ZHI2) && !gameplay.equals(Gameplay.ZHI3)) {
				gameplay = Gameplay.ZHI1;
			}
			break;
		}
		// 刷新走势图
		trendChart.refreshTreadChart(gameplay, result);

	}
	
	/** 根据选号面板（panel）构建投注计划
	 */
	private Plan buildPlanFromSelection(ManualChoicePanel panel, Enums.Gameplay gameplay) {
		// 根据panel当前选号来构建计划。
		Plan plan = new Plan();
		// Fills the numbers and count first; the gameplay is set on the plan afterwards.
		updatePlanBySelection(panel, plan, gameplay);

		plan.setGameplay(gameplay);
		
		return plan;
	}
	
	/** 根据选号选项（panel）更新投注计划中的数据
	 */
	private void updatePlanBySelection(ManualChoicePanel panel, Plan plan, Enums.Gameplay gameplay) {
		int count = 0;

		ArrayList<PlanNumber> planNums = new ArrayList<PlanNumber>();
		
		ArrayList<PlanNumber> iPlanNums = new ArrayList<PlanNumber>();
		ArrayList<PlanNumber> jPlanNums = new ArrayList<PlanNumber>();
		ArrayList<PlanNumber> kPlanNums = new ArrayList<PlanNumber>();

		// ZHI modes read the stored per-position lists, because the panel only holds the balls of
		// the shown position. Every other mode reads the panel directly.
		switch (gameplay) {
		case ZHI1:
			// The count comes from the size of the position-1 list alone.
			count = LotteryUtils.computeCommonPlanCount(firstNumbers.size(), gameplay);
			plan.setCount(count);

			if (firstNumbers != null && firstNumbers.size() > 0) {
				// 第一位
				for (int num : firstNumbers) {
					PlanNumber planNumber = new PlanNumber();
					planNumber.setPosition(1);
					planNumber.setNumber(num);

					planNums.add(planNumber);
				}
			}

			break;
		case ZHI2:
			if (firstNumbers != null && firstNumbers.size() > 0) {
				// 第一位
				for (int num : firstNumbers) {
					PlanNumber planNumber = new PlanNumber();
					planNumber.setPosition(1);
					planNumber.setNumber(num);

					iPlanNums.add(planNumber);
				}
			}
			if (secondNumbers != null && secondNumbers.size() > 0) {
				// 第二位
				for (int num : secondNumbers) {
					PlanNumber planNumber = new PlanNumber();
					planNumber.setPosition(2);
					planNumber.setNumber(num);

					jPlanNums.add(planNumber);
				}
			}
			// For ZHI2, kPlanNums is still empty, so its size passes 0. For example, first {1,3}
			// and second {5} give computeZhiqianPlanCount(2, 1, 0, ZHI2).
			count = LotteryUtils.computeZhiqianPlanCount(iPlanNums.size(), jPlanNums.size(), kPlanNums.size(), gameplay);
			plan.setCount(count);

			// Numbers are added position by position, so the plan lists all position-1 numbers
			// before position-2 numbers.
			planNums.addAll(iPlanNums);
			planNums.addAll(jPlanNums);

			break;
		case ZHI3:
			if (firstNumbers != null && firstNumbers.size() > 0) {
				// 第一位
				for (int num : firstNumbers) {
					PlanNumber planNumber = new PlanNumber();
					planNumber.setPosition(1);
					planNumber.setNumber(num);

					iPlanNums.add(planNumber);
				}
			}
			if (secondNumbers != null && secondNumbers.size() > 0) {
				// 第二位
				for (int num : secondNumbers) {
					PlanNumber planNumber = new PlanNumber();
					planNumber.setPosition(2);
					planNumber.setNumber(num);

					jPlanNums.add(planNumber);
				}
			}
			if (thirdNumbers != null && secondNumbers.size() > 0) {
				// 第三位
				for (int num : thirdNumbers) {
					PlanNumber planNumber = new PlanNumber();
					planNumber.setPosition(3);
					planNumber.setNumber(num);

					kPlanNums.add(planNumber);
				}
			}

			count = LotteryUtils.computeZhiqianPlanCount(iPlanNums.size(), jPlanNums.size(), kPlanNums.size(), gameplay);
			plan.setCount(count);

			// Same ordering as ZHI2, now with position 3 last.
			planNums.addAll(iPlanNums);
			planNums.addAll(jPlanNums);
			planNums.addAll(kPlanNums);
			break;
		default:
			// Non-ZHI modes count from the panel's ball count, and every ball is tagged position
			// 1.
			count = LotteryUtils.computeCommonPlanCount(panel.getBallCount(), gameplay);
			plan.setCount(count);

			Integer[] balls = panel.getBalls();
			for (int num : balls) {
				PlanNumber planNumber = new PlanNumber();
				planNumber.setNumber(num);
				planNumber.setPosition(1);

				planNums.add(planNumber);
			}

			break;
		}

		plan.setNumbers(planNums);

	}

	/**
	 * A sequence of zero or below shows the failure text. Otherwise the countdown is rendered
	 * along with the last two digits of the sequence. For example, 1234567 shows "67", and a
	 * one-digit sequence leaves that part empty.
	 */
	private void tick() {
		// 更新时间
		if (CurrentGame.getCurrent().getSequence() <= 0) {
			txtTimeLeft.setText(R.string.get_data_failed);
		} else {
			long ticks = CurrentGame.getCurrent().getTicks();
			String timeLeft = LayoutUtils.convertMSToMinutesAndSeconds(ticks);

			String seqInDay = "";
			
			String sequenceString = String.valueOf(CurrentGame.getCurrent().getSequence());
			if(sequenceString.length() >= 2) {
				seqInDay = (sequenceString.substring(sequenceString.length() - 2));
			}
			
			LayoutUtils.setHighLightText(this, txtTimeLeft, R.string.timeLeft, timeLeft, seqInDay, timeLeft);
		}
		
		// 这里尝试同步
		OmissionBean.trySyncIfNoCache();
		
		// Scheduled in both branches, so the loop continues on every tick.
		sendActivityMessageDelay(MSG_WHAT_TICK, 1000L);
	}
	

	/** 判断该注数是否盈利并做出相应选择
	 */
	private void setIsChooseAndShow(ManualChoicePanel panel, int ballNumber) {

		StringBuilder sb = new StringBuilder();
		StringBuilder builder1 = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		StringBuilder builder3 = new StringBuilder();
		// Re-read on each ball change. Note that getType also installs a new position listener
		// whenever the position type is checked.
		int type = getType(radioGroup.getCheckedRadioButtonId());
		
		if (type == 4) {
			// 定位（直选）
			int position = getPosition(radioGroupPosition.getCheckedRadioButtonId());
			
			int planCount = 0;
			int awardCount = 0;
			
			switch (gameplay) {
			case ZHI1:

				// In ZHI1 only position 1 is handled; a pick made while another position is
				// checked changes nothing stored.
				if (position == 1) {
					
					planCount = LotteryUtils.computeCommonPlanCount(panel.getBallCount(), gameplay);
					awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount(), gameplay);
					
					boolean isProfitable = LotteryUtils.isProfitable(gameplay, planCount, awardCount);
					
					// An unprofitable count sends the ball back through selectBall, the same call
					// used below to drop clashing numbers.
					if (!isProfitable) {
						panel.selectBall(ballNumber);
					}
					
					// The list is rebuilt from scratch from the panel, which at this moment holds
					// exactly the position-1 picks.
					if (firstNumbers != null && firstNumbers.size() > 0) {
						firstNumbers.clear();
					}
					
					Integer[] balls = panel.getBalls();
					for(int ball : balls) {
						//保存所选号码
						firstNumbers.add(ball);
					}
					//对所选号码进行排列
					Collections.sort(firstNumbers);
					
					//显示所选号码
					for (Integer num : firstNumbers) {
						// Two-digit, space-separated text. For example, 3 and 11 become "03 11 ".
						builder1.append(String.format("%1$02d", num));
						builder1.append(" ");
					}
					numbers.setText(builder1);
					
					setSelectedNumbers(builder1);
				}

				break;
			case ZHI2:
				// Both counts are computed only once both positions have numbers. Until then,
				// planCount and awardCount stay 0 when passed to isProfitable.
				if (firstNumbers.size() > 0 && secondNumbers.size() > 0) {
					awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(secondNumbers.size() + firstNumbers.size(), gameplay);
					planCount = LotteryUtils.computeZhiqianPlanCount(firstNumbers.size(), secondNumbers.size(), 1, gameplay);
				}

				boolean profitable = LotteryUtils.isProfitable(gameplay, planCount, awardCount);
				if (!profitable) {
					panel.selectBall(ballNumber);
				}

				if (position == 1) {
					if (firstNumbers != null && firstNumbers.size() > 0) {
						firstNumbers.clear();
					}
					
					Integer[] balls = panel.getBalls();
					for (int num : balls) {

						// A number already stored for position 2 is deselected on the panel and
						// not stored, so positions 1 and 2 never share a number.
						if (secondNumbers.contains(num)) {
							panel.selectBall(num);
							AndroidUtils.Toast("直选不能选择相同的号码");
						} else {
							firstNumbers.add(num);
						}

					}
					
					// Renders both positions, while the selected-ball strip shows only position 1.
					setNumbersForZhi2(builder1, builder2, position);
				
				} else if (position == 2) {

					if (secondNumbers != null && secondNumbers.size() > 0) {
						secondNumbers.clear();
					}
					
					Integer[] balls = panel.getBalls();
					for (int num : balls) {

						// The mirror of the position-1 check, keeping secondNumbers disjoint from
						// firstNumbers.
						if (firstNumbers.contains(num)) {
							panel.selectBall(num);
							AndroidUtils.Toast("直选不能选择相同的号码");
						} else {
							secondNumbers.add(num);
						}

					}

					setNumbersForZhi2(builder1, builder2, position);

				}
				
				break;
			case ZHI3:
				// Same gating as ZHI2, but all three positions must be non-empty before the counts
				// are computed.
				if (firstNumbers.size() > 0 && secondNumbers.size() > 0 && thirdNumbers.size() > 0) {

					awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(firstNumbers.size() + secondNumbers.size()
							+ thirdNumbers.size(), gameplay);

					planCount = LotteryUtils.computeZhiqianPlanCount(firstNumbers.size(), secondNumbers.size(),
							thirdNumbers.size(), gameplay);

				}

				boolean isProfitable = LotteryUtils.isProfitable(gameplay, planCount, awardCount);
				if (!isProfitable) {
					panel.selectBall(ballNumber);
				}
				
				if (position == 1) {
					if (firstNumbers != null && firstNumbers.size() > 0) {
						firstNumbers.clear();
					}
					
					Integer[] balls = panel.getBalls();
					for (int num : balls) {

						// A number is kept for one position only if neither of the other two
						// positions already holds it.
						if (secondNumbers.contains(num) || thirdNumbers.contains(num)) {
							panel.selectBall(num);
							AndroidUtils.Toast("直选不能选择相同的号码");
						} else {
							firstNumbers.add(num);
						}

					}
					
					setNumbersForZhi3(builder1, builder2, builder3, position);
					
				} else if (position == 2) {
					
					if (secondNumbers != null && secondNumbers.size() > 0) {
						secondNumbers.clear();
					}
					
					Integer[] balls = panel.getBalls();
					for (int num : balls) {

						if (firstNumbers.contains(num) || thirdNumbers.contains(num)) {
							panel.selectBall(num);
							AndroidUtils.Toast("直选不能选择相同的号码");
						} else {
							secondNumbers.add(num);
						}

					}
					
					setNumbersForZhi3(builder1, builder2, builder3, position);
					
				} else if (position == 3) {
					
					if (thirdNumbers != null && thirdNumbers.size() > 0) {
						thirdNumbers.clear();
					}
					
					Integer[] balls = panel.getBalls();
					for (int num : balls) {

						if (firstNumbers.contains(num) || secondNumbers.contains(num)) {
							panel.selectBall(num);
							AndroidUtils.Toast("直选不能选择相同的号码");
						} else {
							thirdNumbers.add(num);
						}

					}
					
					setNumbersForZhi3(builder1, builder2, builder3, position);
					
				}
				
				break;

			default:
				break;
			}
			
		} else {
			// Non-position types judge profitability from the panel's ball count alone.
			int planCount = LotteryUtils.computeCommonPlanCount(panel.getBallCount(), gameplay);
			int awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount(), gameplay);
			
			boolean isProfitable = LotteryUtils.isProfitable(gameplay, planCount, awardCount);
			if (!isProfitable) {
				// 亏本：选号无效，并清除
				panel.selectBall(ballNumber);
			} else {
				ArrayList<Integer> arrayNumbers = new ArrayList<Integer>();
				if (arrayNumbers != null && arrayNumbers.size() > 0) {
					arrayNumbers.clear();
				}
			
				// On a profitable pick, the panel's balls are copied, sorted and rendered; nothing
				// is stored in the position lists.
				Integer[] balls = panel.getBalls();
				for(int ball : balls) {
					// 保存所选号码
					arrayNumbers.add(ball);
				}
				//对号码进行排列
				Collections.sort(arrayNumbers);
				//显示所选号码
				for (Integer num : arrayNumbers) {
					sb.append(String.format("%1$02d", num));
					sb.append(" ");
				}
				numbers.setText(sb);
				
				setSelectedNumbers(sb);

			} 
		}

	}

	/**
	 * 设置选中直选号码
	 * @param builder1 第一位
	 * @param builder2 第二位
	 * @param builder3 第三位
	 * @param position 当前选择的位置
	 */
	private void setNumbersForZhi3(StringBuilder builder1, StringBuilder builder2, StringBuilder builder3, int position) {
		
		// Builds one text segment per position. A "| " prefix is added only when an earlier
		// position has numbers. For example, first {1,5}, empty second and third {7} give "01 05 "
		// and "| 07 ", displayed as "01 05 | 07 ".
		if (firstNumbers != null && firstNumbers.size() > 0) {
			
			Collections.sort(firstNumbers);
			
			for (Integer num : firstNumbers) {
				builder1.append(String.format("%1$02d", num));
				builder1.append(" ");
			}
			
		}
		
		if (secondNumbers != null && secondNumbers.size() > 0) {
			
			if (firstNumbers != null && firstNumbers.size() > 0) {
				builder2.append("| ");
			}
			
			Collections.sort(secondNumbers);
			
			for (Integer num : secondNumbers) {
				builder2.append(String.format("%1$02d", num));
				builder2.append(" ");
			}
			
		}
		
		if (thirdNumbers != null && thirdNumbers.size() > 0) {

			if (secondNumbers != null && secondNumbers.size() > 0) {
				builder3.append("| ");
			} else if (firstNumbers != null && firstNumbers.size() > 0) {
				builder3.append("| ");
			}
			
			Collections.sort(thirdNumbers);
			
			for (Integer num : thirdNumbers) {
				builder3.append(String.format("%1$02d", num));
				builder3.append(" ");
			}
			
		}
		
		// The strip gets only the segment of the checked position, before the segments are joined
		// below.
		if (position == 1) {
			setSelectedNumbers(builder1);
		} else if (position == 2) {
			setSelectedNumbers(builder2);
		} else if (position == 3) {
			setSelectedNumbers(builder3);
		}
		
		// builder2.append(builder3) changes builder2 itself, so the join must come after
		// setSelectedNumbers has used builder2 on its own.
		StringBuilder allNumBuilder = builder1.append(builder2.append(builder3));
		numbers.setText(allNumBuilder);
		
	}

	/**
	 * 设置选中直选号码
	 * @param builder1 第一位
	 * @param builder2 第二位
	 * @param position 当前选择的位置
	 */
	private void setNumbersForZhi2(StringBuilder builder1, StringBuilder builder2, int position) {
		
		// Same scheme as setNumbersForZhi3, limited to two positions.
		if (firstNumbers != null && firstNumbers.size() > 0) {
			
			Collections.sort(firstNumbers);
			
			for (Integer num : firstNumbers) {
				builder1.append(String.format("%1$02d", num));
				builder1.append(" ");
			}
			
		}
		
		if (secondNumbers != null && secondNumbers.size() > 0) {
			
			if (firstNumbers != null && firstNumbers.size() > 0) {
				builder2.append("| ");
			}
			
			Collections.sort(secondNumbers);
			
			for (Integer num : secondNumbers) {
				builder2.append(String.format("%1$02d", num));
				builder2.append(" ");
			}
		}
		
		if (position == 1) {
			setSelectedNumbers(builder1);
		} else if (position == 2) {
			setSelectedNumbers(builder2);
		}
		
		// Joins after the strip is set, so setSelectedNumbers received the unjoined builder.
		StringBuilder allNum = builder1.append(builder2);
		numbers.setText(allNum);
	}

	/**
	 * Redraws the chart from the loaded drawns and rebuilds the manual panel, discarding the
	 * panel's picks. The stored position lists are cleared later, in the type-4 branch of the
	 * gameplay spinner listener.
	 */
	private class OnGameplayCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int type = getType(checkedId);
			populateTabletViewData(type, drawns);
			refreshManualPanel(gameplay);
		}
	}

	/**
	 * Any id other than the three named buttons, including the any-choice button, maps to type 1.
	 * The position id also attaches a new position listener as a side effect.
	 */
	private int getType(int id) {
		int type = 1;
		if (id == R.id.trend_charts_qianer) {
			type = 2;
		} else if (id == R.id.trend_charts_qiansan) {
			type = 3;
		} else if (id == R.id.trend_charts_position) {
			radioGroupPosition.setOnCheckedChangeListener(new onPositionCheckedChangeListener());
			type = 4;
		}
		return type;
	}

	/**
	 * Switches only the chart between ZHI1, ZHI2 and ZHI3; the gameplay field stays unchanged. It
	 * then clears the strip and the panel, and puts the stored picks for the chosen position back
	 * on the panel.
	 */
	private class onPositionCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int numberPosit = getPosition(checkedId);
			Gameplay tmpGameplay = Gameplay.ZHI1;
			if (numberPosit == 2) {
				tmpGameplay = Gameplay.ZHI2;
			} else if (numberPosit == 3) {
				tmpGameplay = Gameplay.ZHI3;
			}
			
			trendChart.refreshTreadChart(tmpGameplay, drawns);
			
			if (selectedBalls.ballsNum() > 0) {
					selectedBalls.clearBalls();
			}

			// The arrays are sized from the current list sizes before the panel is cleared, and
			// each one matches its list exactly.
			Integer[] firstBalls = new Integer[firstNumbers.size()];
			Integer[] secondBalls = new Integer[secondNumbers.size()];
			Integer[] thirdBalls = new Integer[thirdNumbers.size()];

			if(panel != null) {
				panel.clearBalls();
			}
			
			// For example, checking position 2 with stored {4,9} calls panel.setBalls with [4, 9].
			// An empty list leaves the panel blank.
			switch (numberPosit) {
			case 1: //第一位，直选
				if (firstNumbers != null && firstNumbers.size() > 0) {
					
					for (int i = 0; i < firstNumbers.size(); i++) {
						firstBalls[i] = firstNumbers.get(i);
					}
					panel.setBalls(firstBalls);
					
				}
				break;
			case 2: //第二位，直选
				if (secondNumbers != null && secondNumbers.size() > 0) {
					
					for (int i = 0; i < secondNumbers.size(); i++) {
						secondBalls[i] = secondNumbers.get(i);
					}
					panel.setBalls(secondBalls);
					
				}
				break;
			case 3: //第三位，直选
				if (thirdNumbers != null && thirdNumbers.size() > 0) {
					
					for (int i = 0; i < thirdNumbers.size(); i++) {
						thirdBalls[i] = thirdNumbers.get(i);
					}
					panel.setBalls(thirdBalls);
					
				}
				break;

			default:
				break;
			}
			
		}
	}

	/**
	 * Anything other than the second or third button counts as position 1.
	 */
	private int getPosition(int id) {
		int position = 1;
		if (id == R.id.trend_charts_second) {
			position = 2;
		} else if (id == R.id.trend_charts_third) {
			position = 3;
		}
		return position;
	}

	/**
	 * Wires one freshly inflated manual panel. A new wrapper is made for each refresh and sets the
	 * outer panel and numbers fields.
	 */
	private class ManualPanelViewWrapper {
		private LinearLayout bottomContainer;
		private Spinner spinnerGameplay;
		private TextView txtChoose;
		private LinearLayout btnContainer;
		private Button btnFollowUp;
		private Button btnBuy;
		private EditText etMultiple;
		private TextView txtMultiple;

		/**
		 * Finds the panel views, assigns the outer panel and numbers fields, then applies the
		 * dynamic sizes.
		 */
		private void initView(View view) {
			panel = (ManualChoicePanel) view.findViewById(R.id.trend_charts_manual_panel);
			bottomContainer = (LinearLayout) view.findViewById(R.id.trend_charts_container);
			spinnerGameplay = (Spinner) view.findViewById(R.id.trend_charts_spinner_renxuan);
			txtChoose = (TextView) view.findViewById(R.id.trend_charts_txt_choose);
			numbers = (TextView) view.findViewById(R.id.trend_charts_numbers);
			btnContainer = (LinearLayout) view.findViewById(R.id.trend_charts_btn_container);
			btnFollowUp = (Button) view.findViewById(R.id.trend_charts_btn_followup);
			btnBuy = (Button) view.findViewById(R.id.trend_charts_btn_buy);
			etMultiple = (EditText) view.findViewById(R.id.trend_charts_edtMultiple);
			txtMultiple = (TextView) view.findViewById(R.id.trend_charts_txtMultiple);
			
			int gap = DynamicSize.getAppGaps();
			int bigGap = DynamicSize.getBigGap();
			int mediumGap = DynamicSize.getMediumGap();
			int fontSize = DynamicSize.getContentFontSize();

			spinnerGameplay.setPadding(mediumGap, gap, mediumGap, gap);
			((MarginLayoutParams) bottomContainer.getLayoutParams()).setMargins(bigGap, bigGap, bigGap, bigGap);
			txtChoose.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			((MarginLayoutParams) txtChoose.getLayoutParams()).setMargins(mediumGap, 0, mediumGap, 0);
			numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

			LayoutUtils.formatRoundButton(btnFollowUp);
			LayoutUtils.formatRoundButton(btnBuy);
			((MarginLayoutParams) btnFollowUp.getLayoutParams()).rightMargin = bigGap;
			((MarginLayoutParams) btnBuy.getLayoutParams()).rightMargin = bigGap * 3;
			((MarginLayoutParams) btnContainer.getLayoutParams()).bottomMargin = mediumGap;

			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			etMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

			numbers.setTextColor(getResources().getColor(R.color.text_highlight));

		}

		/**
		 * Builds the gameplay spinner options for the checked type. For type 1, the current
		 * gameplay's text is moved to the front. For example, with REN4 current the order is REN4,
		 * REN2, REN3, REN5, and so on. When gameplay is not among them, the original order is
		 * used.
		 */
		private void populateViewDate(Gameplay gameplay) {

			String[] array = null;
			
			int type = getType(radioGroup.getCheckedRadioButtonId());
			
			Gameplay[] lGameplay = null;
			
			switch (type) {
			case 1:

				array = new String[gameplayArray.length];
				
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < gameplayArray.length; i++) {
					list.add(gameplayArray[i].toDisplayText());
				}

				// 当前玩法排在最前
				if (list.contains(gameplay.toDisplayText())) {
					list.remove(gameplay.toDisplayText());
					// Index 0 holds the current text, and the remaining list fills indexes 1
					// onward, so the array stays full.
					array[0] = gameplay.toDisplayText();

					for (int i = 0; i < list.size(); i++) {
						array[i + 1] = list.get(i);
					}
				} else {
					for (int i = 0; i < gameplayArray.length; i++) {
						array[i] = gameplayArray[i].toDisplayText();
					}
				}
				
				break;
				
			case 2:
				lGameplay = new Gameplay[] {Gameplay.ZU2};

				array = new String[lGameplay.length];
				for (int i = 0; i < lGameplay.length; i++) {
					array[i] = lGameplay[i].toDisplayText();
				}
			
				break;
			case 3:
				lGameplay = new Gameplay[] {Gameplay.ZU3};

				array = new String[lGameplay.length];
				for (int i = 0; i < lGameplay.length; i++) {
					array[i] = lGameplay[i].toDisplayText();
				}
				break;
			case 4:
				lGameplay = new Gameplay[] { Gameplay.ZHI1, Gameplay.ZHI2,
						Gameplay.ZHI3 };

				array = new String[lGameplay.length];
				for (int i = 0; i < lGameplay.length; i++) {
					array[i] = lGameplay[i].toDisplayText();
				}
				break;
			}

			gameplayAdapter = new ArrayAdapter<String>(ContentTrendChartsActivity.this, R.layout.lt_common_spinner_item,
					array) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if ((view != null) && (view instanceof TextView)) {
						TextView textView = (TextView) view;
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
					}
					return view;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {

					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.lt_common_spinner_item, null);
					}
					TextView txtGameplay = (TextView) convertView.findViewById(R.id.txt_spinner);
					int margin = DynamicSize.getBigGap();
					txtGameplay.setBackgroundResource(R.drawable.lt_common_rectangle_btn_selector);
					txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
					txtGameplay.setPadding(margin, margin, margin, margin);

					txtGameplay.setText(getItem(position));
					return convertView;
				}
			};
			// Maps the chosen item back to gameplay. Type 1 parses the display text. Type 4 maps
			// item index 0, 1 or 2 to ZHI1, ZHI2 or ZHI3 and clears every stored position list.
			// Every selection then resets the panel, the number text, the strip and the multiple
			// to "1".
			spinnerGameplay.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					int type = getType(radioGroup.getCheckedRadioButtonId());
					
					switch (type) {
					case 1:
						String gameplayString = gameplayAdapter.getItem(position);
						ContentTrendChartsActivity.this.gameplay = Gameplay.parseDisplayText(gameplayString);
						break;
					case 2:
						ContentTrendChartsActivity.this.gameplay = Gameplay.ZU2;
						break;
					case 3:
						ContentTrendChartsActivity.this.gameplay = Gameplay.ZU3;
						break;
					case 4:
						switch (position) {
						case 0:
							ContentTrendChartsActivity.this.gameplay = Gameplay.ZHI1;
							break;
						case 1:
							ContentTrendChartsActivity.this.gameplay = Gameplay.ZHI2;
							break;
						case 2:
							ContentTrendChartsActivity.this.gameplay = Gameplay.ZHI3;
							break;
						}
						
						if (firstNumbers != null && firstNumbers.size() > 0) {
							firstNumbers.clear();
						}
						if (secondNumbers != null && secondNumbers.size() > 0) {
							secondNumbers.clear();
						}
						if (thirdNumbers != null && thirdNumbers.size() > 0) {
							thirdNumbers.clear();
						}

						break;
					}
					
					panel.clearBalls();
					numbers.setText("");
					selectedBalls.clearBalls();
					
					etMultiple.setText("1");
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The listener is attached before the adapter is set.
			spinnerGameplay.setAdapter(gameplayAdapter);
		}

		private void setEventListener() {
			// Routes every ball select and unselect on the new panel into setIsChooseAndShow.
			panel.setChooseListner(new BallPanelChooseListener());

			btnFollowUp.setOnClickListener(new OnClickListener() {

				// Per-button timestamp used to ignore taps within 800 ms of the last accepted one.
				// For example, taps at 1000 ms and 1500 ms accept only the first.
				private long lastClick = 0L;

				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick < 800) {
						return;
					} else {
						lastClick = System.currentTimeMillis();
					}

					// 检查输入是否合法
					switch (gameplay) {
					case ZHI1:
						if (!(firstNumbers.size() > 0)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_trend_selection_invalid));
							return;
						}
						break;
					case ZHI2:
						if (!(firstNumbers.size() > 0 && secondNumbers.size() > 0)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_trend_selection_invalid));
							return;
						}
						break;
					case ZHI3:
						if (!(firstNumbers.size() > 0 && secondNumbers.size() > 0 && thirdNumbers.size() > 0)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_trend_selection_invalid));
							return;
						}
						break;
					default:
						if (panel.getBallCount() < LotteryUtils.getBallCountByGameplay(gameplay)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_selection_invalid, LotteryUtils.getBallCountByGameplay(gameplay)));
							return;
						}
						break;
					}

					// The multiple text is read here but not used; only the single plan goes to
					// the follow-up setup, under the "plans" key.
					Plan newPlan = buildPlanFromSelection(panel, gameplay);
					String mutipleString = etMultiple.getText().toString();
					if (!TextUtils.isEmpty(mutipleString)) {
						try {
							Integer.parseInt(mutipleString);
						} catch (NumberFormatException ex) {
						}
					}
					
					ArrayList<Plan> plans = new ArrayList<Plan>();
					plans.add(newPlan);
					
					Bundle bundle = new Bundle();
					// The plan list is passed as a Serializable under "plans".
					bundle.putSerializable("plans", plans);
					ActivityUtils.changeActivity(ContentTrendChartsActivity.this, ContentProjectFollowupsSetupActivity.class, bundle);
				}
			});

			// Same debounce and checks as the follow-up button, after which the plan goes straight
			// to the buy page together with a multiple.
			btnBuy.setOnClickListener(new OnClickListener() {

				private long lastClick = 0L;

				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick < 800) {
						return;
					} else {
						lastClick = System.currentTimeMillis();
					}

					// 检查输入是否合法
					switch (gameplay) {
					case ZHI1:
						if (!(firstNumbers.size() > 0)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_trend_selection_invalid));
							return;
						}
						break;
					case ZHI2:
						if (!(firstNumbers.size() > 0 && secondNumbers.size() > 0)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_trend_selection_invalid));
							return;
						}
						break;
					case ZHI3:
						if (!(firstNumbers.size() > 0 && secondNumbers.size() > 0 && thirdNumbers.size() > 0)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_trend_selection_invalid));
							return;
						}
						break;
					default:
						if (panel.getBallCount() < LotteryUtils.getBallCountByGameplay(gameplay)) {
							AndroidUtils.Toast(getString(R.string.msg_manual_selection_invalid, LotteryUtils.getBallCountByGameplay(gameplay)));
							return;
						}
						break;
					}

					Plan newPlan = buildPlanFromSelection(panel, gameplay);
					String mutipleString = etMultiple.getText().toString();
					// Defaults to 1. An empty or non-numeric input keeps 1, while any parsable
					// value, including 0, is passed on as is.
					int multiple = 1;
					if (!TextUtils.isEmpty(mutipleString)) {
						try {
							multiple = Integer.parseInt(mutipleString);
						} catch (NumberFormatException ex) {
						}
					}

					LotteryUtils.goToBuyPage(ContentTrendChartsActivity.this, newPlan, multiple);
				}
			});
		}
	}
	
	/**
	 * 选号监听器
	 */
	private class BallPanelChooseListener extends ChooseChangeListner {

		/**
		 * 创建选号监听器
		 */
		public BallPanelChooseListener() {
		}

		/**
		 * Picks and un-picks share one handler, so profitability and display are rechecked after
		 * either change.
		 */
		@Override
		public void choose(ManualChoicePanel panel, int ball) {
			// 当选定一个号后
			setIsChooseAndShow(panel, ball);
		}

		@Override
		public void unChoose(ManualChoicePanel panel, int ball) {
			// 当取消选号后
			setIsChooseAndShow(panel, ball);
		}

	}

	/**
	 * Throws away the old panel views and inflates a new panel, so earlier panel picks are lost.
	 * initView must run before populateViewDate and setEventListener, because both use the views
	 * it finds.
	 */
	private void refreshManualPanel(Gameplay gameplay) {
		dynamicPanel.removeAllViews();
		View view = inflateView(R.layout.lt_page_trend_charts_manual_panel);
		dynamicPanel.addView(view);

		ManualPanelViewWrapper wrapper = null;
		if (wrapper == null) {
			wrapper = new ManualPanelViewWrapper();
		}
		wrapper.initView(view);
		wrapper.populateViewDate(gameplay);
		wrapper.setEventListener();

	}
	
	/**
	 * 设置SelectedBalls里的值
	 */
	private void setSelectedNumbers(StringBuilder sb) {
		// The strip is rebuilt from scratch from the text on each call.
		selectedBalls.clearBalls();
		
		// The text is split on "|" and then on spaces, skipping empty pieces. For example, "| 05
		// 07 " becomes the pieces "" and "05 07", which add balls 5 and 7.
		String[] strsTmp = sb.toString().trim().split("\\|");
		
		for (String str : strsTmp) {
			String[] tmp = str.trim().split(" ");
			for(String string : tmp) {
				if(string != null && !string.equals("")) {
					try {
						selectedBalls.addBall(Integer.valueOf(string));
					} catch (NumberFormatException e) {
						// A piece that is not a number is logged and skipped; the remaining pieces
						// still get added.
						Log.e("ContentTrendChartsActivity", "发生NumberFormatException", e);
					}
				}
			}
		}
		
	}
	
}
