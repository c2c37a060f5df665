/*
 * Drives the main forecast screen: it shows a per-second countdown to the current draw, a small
 * omission trend chart, award totals, and a panel of forecast results for three algorithms
 * (Nature, Conclude, Composite). The loader first fetches ForecastParams and the statistics list.
 * onLoadDataCompleted then binds views, sizes them, fills them and attaches listeners, in that
 * order. Forecasts run in ForecastStatusManager, which posts ball updates and a completion message
 * back through processMessage; lockObj guards the result panel between that path and populateData.
 * A "followup" extra switches the screen into a mode that confirms plans for a followup setup
 * instead of offering buy and followup buttons.
 */
package com.os.soft.lottery115.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.ForecastStatistics;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.OmissionBean.OnUpdateListener;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ResultBallPanel;
import com.os.soft.lottery115.components.SmallTrendChart;
import com.os.soft.lottery115.components.SmallTrendChart.Mode;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.context.Enums.Algo;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.features.NaviPlateFeature;
import com.os.soft.lottery115.tasks.BaseForecastTask;
import com.os.soft.lottery115.tasks.ForecastStatusManager;
import com.os.soft.lottery115.utils.InitUtils;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ContentForecastActivity extends
		OSContentBaseActivity<List<ForecastStatistics>> {
	/**
	 * Intent extra key; when true, formatViews opens the navigation plate at once without
	 * animation.
	 */
	public static final String Params_From_Splash = "fromSplash";
	/**
	 * Message id that tick posts to itself one second ahead, so processMessage calls tick again
	 * and the countdown keeps refreshing.
	 */
	private static final int MSG_WHAT_TICK = 1;
	/**
	 * Request code passed when opening the params screen; onActivityResult matches it to reload
	 * forecastParams.
	 */
	private static final int RequestCode_ForecastParamsAdjust = 1;
	private TextView txtTimeLeft;
	private TextView txtInstruction;
	private Button btnInstruction;

	private Button btnForecast;
	private Button btnForecastHistory;
	private Button btnForecastParams;
	private TextView txtForecast;
	private TextView txtForecastHistory;
	private TextView txtForecastParams;

	private ImageView imgSum;

	private TextView txtSumLabel;
	private TextView txtSumAward;
	private TextView txtDailySummary;

	private LinearLayout containerSum;
	private LinearLayout dynamicPanel;

	/**
	 * Loaded in doLoadData and reloaded after the params screen returns; handed to
	 * ForecastStatusManager when a forecast starts.
	 */
	private ForecastParams forecastParams;
	private Enums.Gameplay gameplay;

	private SmallTrendChart smallTrendChart;
	/**
	 * Kept so onDestroy can unregister the exact listener instance added in setEventListener.
	 */
	private OnUpdateListener omissionUpdateListener;

	/**
	 * Created lazily by switchToForecastResultPanel and reused; null until the result panel has
	 * been shown once, which processMessage and onResume check for.
	 */
	private ForecastResultPanelWrapper resultPanelWrapper;

	/**
	 * Held while the running state is read in populateData and while processMessage writes into
	 * resultPanelWrapper, so the two paths never touch the panel at the same moment.
	 */
	private Object lockObj = new Object();

	private LinearLayout contenterDrag;

	private ImageView imageDrag;

	/**
	 * Set from the "followup" extra in onCreate; true means this screen was opened to pick plans
	 * for a followup, which hides navigation features and the buy buttons.
	 */
	private boolean isFollowups = false;

	/**
	 * Time of the last unhandled back press, used by onBackPressed for the two-press exit.
	 */
	private long lastBackClick;

	@Override
	protected int[] assignFeatures() {
		// In followup mode no features are appended and the base set is returned as a copy;
		// otherwise two slots are added to the end of the base array.
		int[] baseFeatureTypes = super.assignFeatures();
		int length=0;
		if(isFollowups){
			length=0;
		}else{
			length=2;
		}
		int[] appendFeatures = Arrays.copyOf(baseFeatureTypes,
				baseFeatureTypes.length + length);

		if (!isFollowups) {
			// feature type ids: 2 is the navigation plate
			appendFeatures[baseFeatureTypes.length] = 2;
			appendFeatures[baseFeatureTypes.length + 1] = 31;
		}
		return appendFeatures;
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		// The title back button appears only in followup mode, where back closes this screen
		// instead of going through the exit confirmation.
		return isFollowups;
	}

	@Override
	public void onBackPressed() {
		// Followup mode simply closes with a slide-right transition. Otherwise an open navigation
		// plate is closed first, and only then does the exit check run.
		if(isFollowups){
			this.finish();
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);			
		}else{
			NaviPlateFeature naviPlateFeature = (NaviPlateFeature) getFeature(2);
			if (naviPlateFeature != null && naviPlateFeature.isShown()) {
				naviPlateFeature.hide();
			} else {
				// Two back presses within 2000 ms exit the app. The first press records the time
				// and shows the confirmation toast.
				if (System.currentTimeMillis() - lastBackClick < 2000) {
					InitUtils.exitApp(this);
				} else {
					lastBackClick = System.currentTimeMillis();
					AndroidUtils.Toast(R.string.exit_confirm);
				}
			}
			
		}
	}

	@Override
	protected void onResume() {
		// Registers this activity with ForecastStatusManager so completion messages reach it again
		// after it returns to the foreground.
		super.onResume();
		ForecastStatusManager.getInstance().setActivity(this);
		// When no forecast is running, the button animation and disabled state left by an earlier
		// run are cleared, and buying is enabled on any existing result panel.
		if (!ForecastStatusManager.getInstance().isRunning()) {
			if (this.btnForecast != null) {
				this.btnForecast.clearAnimation();
				this.btnForecast.setEnabled(true);
			}
			if (resultPanelWrapper != null) {
				resultPanelWrapper.enableBuy();
			}
		}

		// Null until onLoadDataCompleted has bound the views, so the first resume before loading
		// finishes skips the refresh.
		if(smallTrendChart!=null)
			smallTrendChart.refreshTreadChart();

	}

	@Override
	protected void onDestroy() {
		// Unregisters the omission listener so OmissionBean no longer calls back into a destroyed
		// activity.
		OmissionBean.removeOnUpdateListener(omissionUpdateListener);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode_ForecastParamsAdjust) {
			// Reloads the shared current params after the params screen, whatever result code it
			// returned, so the next forecast uses the edited values.
			forecastParams = ForecastParams.getCurrentForecastParams();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isFollowups is read from the extras before super.onCreate, so the overrides
		// assignFeatures and isTitleBackButtonShown already see it if the base setup calls them.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getBoolean("followup")) {
				isFollowups = true;
			}
		}
		super.onCreate(savedInstanceState);
		// The gameplay last chosen for forecasts is restored and shown as the title.
		gameplay = AppContext.getCurrentForecastGameplay();
		titleView.setText(gameplay.toDisplayText());
		// When hosted inside a parent activity, the update agent is given the parent as its
		// context instead of this child activity.
		if (getParent() != null) {
			UmengUpdateAgent.update(this.getParent());
		} else {
			UmengUpdateAgent.update(this);
		}
	}

	@Override
	protected boolean isGameplaySwitcherEnabled() {
		return true;
	}

	@Override
	protected boolean isGameplaySwitcherRenxuanOnly() {
		return false;
	}

	@Override
	protected void onGameplayChanged(Gameplay gameplay) {
		super.onGameplayChanged(gameplay);
		// Stores the new gameplay both locally and in AppContext so the next forecast and a later
		// onCreate use it.
		this.gameplay = gameplay;
		AppContext.setCurrentForecastGameplay(gameplay);
		// txtInstruction is null before loading completes, so the instruction text is refreshed
		// only once views exist; populateData sets it on first fill.
		if (txtInstruction != null) {
			int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
			int awardMoney = LotteryUtils.getAwardByGameplay(gameplay);
			LayoutUtils.setHighLightText(this, txtInstruction,
					R.string.page_forecast_award_instruction,
					String.valueOf(awardMoney), String.valueOf(ballCount),
					String.valueOf(awardMoney));
		}
		if (smallTrendChart != null) {
			smallTrendChart.switchGamePlay(gameplay);
		}
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_forecast);
	}

	@Override
	protected List<ForecastStatistics> doLoadData() {
		// Runs on the loader path before any view is bound; forecastParams is also refreshed here
		// so it matches the stored params.
		this.forecastParams = ForecastParams.getCurrentForecastParams();
		List<ForecastStatistics> statistics = ForecastStatistics
				.getStatistics();

		return statistics;
	}

	@Override
	protected void onLoadDataCompleted(List<ForecastStatistics> result) {
		// The order matters: views must be found before formatViews and populateData use them, and
		// listeners are attached last so no click can arrive against half-filled views.
		this.findViews();
		this.formatViews();
		this.populateData(result);
		this.setEventListener();
	}

	private void findViews() {
		txtTimeLeft = (TextView) this.findViewById(R.id.forecast_timeLeft);
		smallTrendChart = (SmallTrendChart) this
				.findViewById(R.id.forecast_smallTrendChart);
		btnInstruction = (Button) this.findViewById(R.id.forecast_btn_instruction);
		txtInstruction = (TextView) this.findViewById(R.id.forecast_balls_instruction);
		btnForecast = (Button) this.findViewById(R.id.forecast_btnForecast);
		btnForecastHistory = (Button) this
				.findViewById(R.id.forecast_btnForecastHistory);
		btnForecastParams = (Button) this
				.findViewById(R.id.forecast_btnForecastParams);
		txtForecast = (TextView) this.findViewById(R.id.forecast_txtForecast);
		txtForecastHistory = (TextView) this
				.findViewById(R.id.forecast_txtForecastHistory);
		txtForecastParams = (TextView) this
				.findViewById(R.id.forecast_txtForecastParams);
		imgSum = (ImageView) this.findViewById(R.id.forecast_imgSum);
		txtSumLabel = (TextView) this.findViewById(R.id.forecast_txtSumLabel);
		txtSumAward = (TextView) this.findViewById(R.id.forecast_txtSumAward);
		txtDailySummary = (TextView) this
				.findViewById(R.id.forecast_txtDailySummary);

		containerSum = (LinearLayout) this
				.findViewById(R.id.forecast_containerSum);
		dynamicPanel = (LinearLayout) this
				.findViewById(R.id.forecast_dynamicPanel);

		contenterDrag = (LinearLayout) this
				.findViewById(R.id.forecast_contenterDrag);

		imageDrag = (ImageView) this.findViewById(R.id.forecast_imageDrag);
	}

	private void formatViews() {
		// enlargeGap is four big gaps and is used for the spacing around the award summary.
		int smallGap = DynamicSize.getSmallGap();
		int bigGap = DynamicSize.getBigGap();
		int enlargeGap = DynamicSize.getBigGap()*4;

		int contentFontSize = DynamicSize.getContentFontSize();
		int btnFontSize = DynamicSize.getHighlightButtonFontSize();
		txtTimeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);

		// Buttons are square at a size scaled from 78 by ScreenAdapter, and the forecast button
		// gets half that size as margin on each side.
		int buttonSize = ScreenAdapter.getInstance().ComputeWidth(78);

		/**
		 * buttons
		 */
		btnForecast.getLayoutParams().height = buttonSize;
		btnForecast.getLayoutParams().width = buttonSize;
		btnForecastHistory.getLayoutParams().height = buttonSize;
		btnForecastHistory.getLayoutParams().width = buttonSize;
		btnForecastParams.getLayoutParams().height = buttonSize;
		btnForecastParams.getLayoutParams().width = buttonSize;

		txtForecast.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
		txtForecastHistory.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
		txtForecastParams.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnFontSize);
		txtInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());

		((MarginLayoutParams) this.btnForecast.getLayoutParams()).leftMargin = (buttonSize / 2);
		((MarginLayoutParams) this.btnForecast.getLayoutParams()).rightMargin = (buttonSize / 2);

		LayoutUtils.formatHelpButton(btnInstruction);

		((ViewGroup.MarginLayoutParams) btnInstruction.getLayoutParams())
				.setMargins(bigGap, 0, bigGap, smallGap);
		((ViewGroup.MarginLayoutParams) txtInstruction.getLayoutParams())
				.setMargins(0, 0, bigGap, smallGap);
		((ViewGroup.MarginLayoutParams) dynamicPanel.getLayoutParams())
				.setMargins(bigGap, smallGap, bigGap, smallGap);

		((ViewGroup.MarginLayoutParams) this.containerSum.getLayoutParams()).bottomMargin = enlargeGap;

		// The award icon is square, sized from 48 through ScreenAdapter.
		int imgSize = ScreenAdapter.getInstance().ComputeWidth(48);
		this.imgSum.getLayoutParams().height = imgSize;
		this.imgSum.getLayoutParams().width = imgSize;

		this.txtSumLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getTitleFontSize());
		this.txtSumAward.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenAdapter.getInstance().ComputeWidth(36));

		((ViewGroup.MarginLayoutParams) this.txtSumAward.getLayoutParams()).leftMargin = enlargeGap;

		this.txtDailySummary.setPadding(0, 0, 0, enlargeGap);
		this.txtDailySummary.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());

		// The drag handle height is one twentieth of the device width, for example 36 px on a 720
		// px wide screen.
		this.imageDrag.getLayoutParams().height = ScreenAdapter.getInstance()
				.getDeviceWidth() / 20;

		// Opening from the splash screen shows the navigation plate immediately, without its slide
		// animation.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getBoolean(Params_From_Splash, false)) {
			NaviPlateFeature naviPlateFeature = (NaviPlateFeature) getFeature(2);
			naviPlateFeature.showWithoutAnimation();
		}
	}

	private void populateData(List<ForecastStatistics> statisticList) {
		// Starts the per-second countdown loop before anything else is filled in.
		this.tick();
		// The trend chart is filled with the latest 10 omission records for the current gameplay.
		smallTrendChart.refreshTreadChart(gameplay,
				OmissionBean.getLatestOmissions(10));
		int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
		int awardMoney = LotteryUtils.getAwardByGameplay(gameplay);
		LayoutUtils.setHighLightText(this, txtInstruction,
				R.string.page_forecast_award_instruction,
				String.valueOf(awardMoney), String.valueOf(ballCount),
				String.valueOf(awardMoney));

		// sumAward totals every statistic; the daily sums count only entries whose date falls on
		// today's year, month and day.
		long sumAward = 0;

		int sumCountDaily = 0;
		int sumAwardDaily = 0;

		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		if (statisticList != null && !statisticList.isEmpty()) {
			for (ForecastStatistics statistic : statisticList) {
				// The total is added before the date is parsed, so an entry with an unparseable
				// date still counts toward sumAward but never toward the daily figures.
				sumAward += statistic.getSumaward();
				try {
					// Dates must be in yyyy-MM-dd form; for example "2000-01-05" matches only when
					// the device date is that same day.
					date.setTime(dateFormater.parse(statistic.getDate()));
					if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
							&& now.get(Calendar.MONTH) == date
									.get(Calendar.MONTH)
							&& now.get(Calendar.DAY_OF_MONTH) == date
									.get(Calendar.DAY_OF_MONTH)) {
						sumCountDaily += statistic.getAwardcount();
						sumAwardDaily += statistic.getSumaward();
					}
				} catch (ParseException e) {
					Log.w(ContentForecastActivity.this.getClass()
							.getSimpleName(), "预测统计日期解析失败。", e);
				}
			}
		}
		this.txtSumAward.setText(getString(R.string.lt_char_yuan,
				Long.valueOf(sumAward)));
		this.txtDailySummary.setText(getString(
				R.string.page_forecast_dailysummary,
				Integer.valueOf(sumCountDaily), Integer.valueOf(sumAwardDaily)));

		// Re-registers with the manager, then restores the panel to the state the forecast is in:
		// still running shows the animated disabled button and an empty result panel, while
		// finished with stored plans rebuilds the results.
		ForecastStatusManager.getInstance().setActivity(this);
		synchronized (lockObj) {
			if (ForecastStatusManager.getInstance().isRunning()) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.forecasting);
				this.btnForecast.startAnimation(animation);
				this.btnForecast.setEnabled(false);

				switchToForecastResultPanel();
			} else if (ForecastStatusManager.getInstance().getIsHaveData()) {
				switchToForecastResultPanel();
				setStatusByForecastPlans();
			}
		}

	}

	/**
	 * Replays plans the manager finished while this activity could not receive them: each plan is
	 * added to the panel and its numbers drawn. The stored plans are then cleared so they are not
	 * added a second time.
	 */
	private void setStatusByForecastPlans() {
		List<ForecastPlan> forecastPlans = ForecastStatusManager.getInstance()
				.getForecastPlans();
		for (ForecastPlan forecastPlan : forecastPlans) {
			resultPanelWrapper.addPlan(forecastPlan);
			List<Integer> ints = new ArrayList<Integer>();

			for (PlanNumber number : forecastPlan.getNumbers()) {
				ints.add(number.getNumber());
			}
			resultPanelWrapper.populateNumbers(forecastPlan.getAlgo(), ints);
		}
		ForecastStatusManager.getInstance().ClearForecastPlans();
		// After the replay the forecast counts as finished, so the button is re-enabled and buying
		// and scores are shown.
		this.btnForecast.clearAnimation();
		this.btnForecast.setEnabled(true);
		resultPanelWrapper.enableBuy();
		resultPanelWrapper.populateScores();
	}

	private void tick() {
		// A sequence of 0 or less means no current draw data, so an error text replaces the
		// countdown, but the loop still reschedules itself.
		if (CurrentGame.getCurrent().getSequence() <= 0) {
			txtTimeLeft.setText(R.string.get_data_failed);
		} else {
			// 每秒钟更新
			long ticks = CurrentGame.getCurrent().getTicks();
			// The displayed draw number is the last two characters of the sequence; for 1234567
			// the value shown is "67". Sequences with fewer than two digits show an empty string.
			String lefTime = LayoutUtils.convertMSToMinutesAndSeconds(ticks);
			String day = "";
			String sequenceString = String.valueOf(CurrentGame.getCurrent()
					.getSequence());
			if (sequenceString.length() >= 2) {
				day = sequenceString.substring(sequenceString.length() - 2);

			}
			LayoutUtils.setHighLightText(this, this.txtTimeLeft,
					R.string.timeLeft, lefTime, day, lefTime);
		}
		// Each tick also asks OmissionBean to sync if it has no cached data, so the chart can
		// recover once data becomes available.
		OmissionBean.trySyncIfNoCache();
		// Posts MSG_WHAT_TICK with a 1000 ms delay; processMessage calls tick again, which keeps
		// the loop going.
		sendActivityMessageDelay(MSG_WHAT_TICK, 1000);
	}

	private void setEventListener() {

		// Clicks within 800 ms of the last accepted one are ignored. A chart showing one row
		// expands to half height, and any other mode opens the full trend chart screen.
		smallTrendChart.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();

				if(smallTrendChart.currentMode()!=null && 
						smallTrendChart.currentMode().equals(Mode.SHOWONE)){//当前页面只显示一个点击后跳到半页
					smallTrendChart.switchToMode(Mode.SHOWHALF);
				}else{
					ActivityUtils.changeActivity(ContentForecastActivity.this,
							ContentTrendChartsActivity.class);
				}
			}
		});

		// The listener may be called off the UI thread, so the chart refresh is posted to the UI
		// thread, and the null check covers a call that arrives before views are bound.
		OmissionBean.setOnUpdateListener(omissionUpdateListener = new OnUpdateListener() {
			@Override
			public void onUpdated() {
				ContentForecastActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (smallTrendChart != null)
							smallTrendChart.refreshTreadChart();
					}
				});

			}
		});

		// Opens the history screen with the current gameplay, passing the followup flag on so that
		// screen stays in followup mode.
		btnForecastHistory.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				Bundle bundle = new Bundle();
				bundle.putSerializable("params_gameplay", gameplay); 
				if (isFollowups) {
					bundle.putBoolean("followup", true);
				}
				ActivityUtils.changeActivity(ContentForecastActivity.this,
						ContentForecastHistoryActivity.class, bundle);
			}
		});
		btnForecast.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// A sequence of 0 or less or an empty history association means there is nothing
				// to forecast from. The button stays enabled.
				if (CurrentGame.getCurrent().getSequence() <= 0) {
					AndroidUtils.Toast(R.string.msg_forecast_no_drawndata);
					return;
				}
				// The forecast needs drawn history; a null or empty association cancels the start
				// before anything is handed to the manager.
				Association association = LotteryUtils
						.getHistoryAssociation();
				if (association == null || association.size() == 0) {
					AndroidUtils.Toast(R.string.msg_forecast_no_drawndata);
					return;
				}

				// The manager runs the forecast with the current sequence, params and gameplay,
				// and reports back through processMessage. The button is animated and disabled
				// until the completion message or a later resume re-enables it.
				ForecastStatusManager.getInstance().startForecast(
						CurrentGame.getCurrent().getSequence(),
						forecastParams, gameplay, ContentForecastActivity.this);

				Animation animation = AnimationUtils.loadAnimation(
						ContentForecastActivity.this, R.anim.forecasting);
				btnForecast.startAnimation(animation);
				btnForecast.setEnabled(false);

				// Swaps in a fresh result panel, which clears any plans shown from the previous
				// run.
				switchToForecastResultPanel();
			}
		});
		btnForecastParams.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// Opened with RequestCode_ForecastParamsAdjust so onActivityResult reloads the
				// params when it returns.
				ActivityUtils.changeActivity(ContentForecastActivity.this,
						ContentForecastParamsActivity.class,
						new int[] { RequestCode_ForecastParamsAdjust });
			}
		});

		btnInstruction.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// This button uses a shorter 500 ms debounce than the others, which use 800 ms.
				if (System.currentTimeMillis() - lastClick < 500) {
					return;
				}
				lastClick = System.currentTimeMillis();
				Bundle bundle = new Bundle();
				bundle.putString("forecast",
						ContentForecastActivity.this
								.getString(R.string.pagename_forecast));
				ActivityUtils.changeActivity(ContentForecastActivity.this,
						ContentInstructionActivity.class, bundle);

			}
		});

		// Drag handler for the panel under the trend chart. Moves shift the panel's top between
		// minTop and maxTop, and on release it animates to the nearest chart mode: one row, half,
		// or all ten rows.
		contenterDrag.setOnTouchListener(new OnTouchListener() {
			// Moves smaller than this scaled distance are ignored, which also filters out jitter
			// on a simple tap.
			int minMove = ScreenAdapter.getInstance().ComputeWidth(20);// 最小移动像素
			int minTop = 0;
			int maxTop = 0;
			int middleTop = 0;
			boolean isDownward = false;
			int mLastY = 0;
			int downTop = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					mLastY = y;
					downTop = contenterDrag.getTop();
					break;
				case MotionEvent.ACTION_UP: // 抬起
					int lastTop = contenterDrag.getTop();
					// Nothing happens when the panel did not move. Otherwise the direction is
					// decided by comparing the release top with the top at press time.
					if (lastTop != downTop) {
						isDownward = lastTop > downTop;
						// Upper half of the range. For example, with minTop 100 and a row height
						// of 30, maxTop is 400 and middleTop is 250; a release at 180 moving down
						// animates +70 to the middle, and moving up animates -50 (100 - 180 + 30)
						// to one row.
						if (lastTop >= minTop && lastTop < middleTop) {
							int toY = 0;
							if (isDownward) {
								toY = middleTop - lastTop;
								moveView(toY, Mode.SHOWHALF);
							} else {
								toY = minTop - lastTop
										+ smallTrendChart.getRowHeight();
								moveView(toY, Mode.SHOWONE);// 划到最顶上
							}

						} else if (lastTop > middleTop && lastTop <= maxTop) {
							int toY = 0;
							if (isDownward) {
								toY = maxTop - lastTop;
								moveView(toY, Mode.SHOWALL);
							} else {
								toY = middleTop - lastTop;
								moveView(toY, Mode.SHOWHALF);
							}
						}
						mLastY = (int) event.getRawY();
					}
					break;

				case MotionEvent.ACTION_MOVE: // 移动
					int newY = (int) event.getRawY();
					int dy = newY - mLastY;
					// Small moves do not update mLastY, so the distance keeps building from the
					// last applied position until it passes minMove.
					if (Math.abs(dy) < minMove)
						break;

					// The bounds are recomputed on each applied move, because the chart's top and
					// row height can change after a mode switch; ACTION_UP reuses the last values
					// computed here.
					refreshParmas();

					layout(dy);
					mLastY = y;
					break;
				}
				return true;
			}

			// Changes only the top edge, clamped to [minTop, maxTop], and keeps left, right and
			// bottom. The layout is set directly, so the next layout pass can reset it.
			private void layout(int dy) {
				int left = contenterDrag.getLeft();
				int bottom = contenterDrag.getBottom();
				int right = contenterDrag.getRight();
				int top = contenterDrag.getTop();
				top += dy;
				if (top < minTop) {
					top = minTop;
				} else if (top > maxTop) {
					top = maxTop;
				}
				contenterDrag.layout(left, top, right, bottom);
			}

			private void refreshParmas() {
				minTop = smallTrendChart.getTop();
				// The maximum drop is ten chart rows below the chart top, and the middle is the
				// integer average of the two bounds.
				maxTop = minTop + smallTrendChart.getRowHeight() * 10;
				middleTop = (minTop + maxTop) / 2;
			}

			// Slides the panel by toY pixels over 500 ms. When that ends, the panel's animation is
			// replaced by a zero translation, the chart switches to the target mode, and it fades
			// in over 500 ms.
			private void moveView(int toY, final Mode mode) {
				// 动画集合
				AnimationSet animationSet = new AnimationSet(true);

				animationSet
						.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								TranslateAnimation trAnim = new TranslateAnimation(
										0, 0, 0, 0);
								contenterDrag.setAnimation(trAnim);

								AnimationSet animSet = new AnimationSet(true);
								AlphaAnimation alphaAnimation = new AlphaAnimation(
										0, 1);
								alphaAnimation.setDuration(500);
								alphaAnimation.setFillAfter(true);
								animSet.addAnimation(alphaAnimation);

								smallTrendChart.switchToMode(mode);
								smallTrendChart.startAnimation(animSet);
							}
						});
				// 平移的动画
				TranslateAnimation translateAnimation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.ABSOLUTE, toY);
				translateAnimation.setInterpolator(new AccelerateInterpolator());
				translateAnimation.setDuration(500);
				animationSet.addAnimation(translateAnimation);

				contenterDrag.startAnimation(animationSet);
			}
		});
	}

	/**
	 * Eases in by raising progress to a power. With mFactor fixed at 2.0 the pow branch runs using
	 * mDoubleFactor 4, so an input of 0.5 gives 0.0625.
	 */
	public class AccelerateInterpolator implements Interpolator {
		private final float mFactor;
		private final double mDoubleFactor;

		public AccelerateInterpolator() {
			mFactor = 2.0f;
			mDoubleFactor = 4;
		}

		public float getInterpolation(float input) {
			if (mFactor == 1.0f) {
				return input * input;
			} else {
				return (float) Math.pow(input, mDoubleFactor);
			}
		}
	}

	/**
	 * Opens the manual choice screen for one forecast plan. A null plan, from an algorithm that
	 * produced none, makes clicks do nothing, and the debounce time is recorded only when a plan
	 * exists.
	 */
	private class ContenterClickListener implements OnClickListener {
		private Plan plan;
		private long lastClick = 0;

		private ContenterClickListener(Plan plan) {
			super();
			this.plan = plan;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastClick < 800) {
				return;
			}
			if (plan != null) {
				lastClick = System.currentTimeMillis();
				Bundle bundle = new Bundle();
				bundle.putSerializable("plan", plan);
				if (isFollowups) {
					bundle.putBoolean("followup", true);
				}
				// The manual choice screen is always asked to show its back button, and the
				// followup flag is passed on when set.
				bundle.putBoolean("isBackButtonShow", true);
				ActivityUtils.changeActivity(ContentForecastActivity.this,
						ContentManualChoiceActivity.class, bundle);
			}

		}
	}

	/**
	 * The current panel child, if any, gets a slide-out animation, but it is removed right away.
	 * The new result panel then slides in from the right.
	 */
	private void switchToForecastResultPanel() {
		if (dynamicPanel.getChildCount() > 0) {
			View view = dynamicPanel.getChildAt(0);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left);
			view.startAnimation(animation);
		}
		this.dynamicPanel.removeAllViews();

		View view = this.inflateView(R.layout.lt_page_forecast_panel_done);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right);
		view.startAnimation(animation);
		this.dynamicPanel.addView(view);
		// The wrapper is reused across switches, and initView rebinds it to the newly inflated
		// views and empties its plan list.
		if (resultPanelWrapper == null) {
			resultPanelWrapper = new ForecastResultPanelWrapper();
		}
		resultPanelWrapper.initView(view);
	}

	/**
	 * Binds the three algorithm rows of the result panel and holds the plans received for the
	 * current run. Buttons start disabled in initView and are enabled in enableBuy once results
	 * are complete.
	 */
	private class ForecastResultPanelWrapper {
		/**
		 * Plans in arrival order for the current run; several plans of the same algorithm may be
		 * stored.
		 */
		private List<ForecastPlan> plans = new ArrayList<ForecastPlan>(3);
		private CheckBox cbNature;
		private CheckBox cbConclude;
		private CheckBox cbComposite;

		private TextView txtNature;
		private TextView txtConclude;
		private TextView txtComposite;

		private ResultBallPanel natureBalls;
		private ResultBallPanel concludeBalls;
		private ResultBallPanel compositeBalls;

		private TextView txtNatureScore;
		private TextView txtConcludeScore;
		private TextView txtCompositeScore;

		private ImageView imgNature;
		private ImageView imgConclude;
		private ImageView imgComposite;

		private Button btnFollowup;
		private Button btnBuy;
		private Button btnConfirm;

		private EditText edtMultiple;
		private TextView txtMultiple;

		private RelativeLayout natureContainer;
		private RelativeLayout concludeContainer;
		private RelativeLayout compositeContainer;

		private void initView(View view) {
			cbNature = (CheckBox) view.findViewById(R.id.forecast_done_cbnature);
			cbConclude = (CheckBox) view
					.findViewById(R.id.forecast_done_cbconclude);
			cbComposite = (CheckBox) view
					.findViewById(R.id.forecast_done_cbcomposite);

			txtNature = (TextView) view.findViewById(R.id.forecast_done_nature);
			txtConclude = (TextView) view
					.findViewById(R.id.forecast_done_conclude);
			txtComposite = (TextView) view
					.findViewById(R.id.forecast_done_composite);

			natureBalls = (ResultBallPanel) view
					.findViewById(R.id.forecast_done_nature_balls);
			concludeBalls = (ResultBallPanel) view
					.findViewById(R.id.forecast_done_conclude_balls);
			compositeBalls = (ResultBallPanel) view
					.findViewById(R.id.forecast_done_composite_balls);

			txtNatureScore = (TextView) view
					.findViewById(R.id.forecast_done_nature_score);
			txtConcludeScore = (TextView) view
					.findViewById(R.id.forecast_done_conclude_score);
			txtCompositeScore = (TextView) view
					.findViewById(R.id.forecast_done_composite_score);

			imgNature = (ImageView) view
					.findViewById(R.id.img_forecast_done_nature);
			imgConclude = (ImageView) view
					.findViewById(R.id.img_forecast_done_conclude);
			imgComposite = (ImageView) view
					.findViewById(R.id.img_forecast_done_composite);

			btnFollowup = (Button) view
					.findViewById(R.id.forecast_done_btnFollowup);
			btnBuy = (Button) view.findViewById(R.id.forecast_done_btnBuy);
			btnConfirm = (Button) view.findViewById(R.id.forecast_done_btnConfirm);

			edtMultiple = (EditText) view
					.findViewById(R.id.forecast_done_edtMultiple);
			txtMultiple = (TextView) view
					.findViewById(R.id.forecast_done_txtMultiple);

			natureContainer = (RelativeLayout) view
					.findViewById(R.id.forecast_done_natureContainer);
			concludeContainer = (RelativeLayout) view
					.findViewById(R.id.forecast_done_concludeContainer);
			compositeContainer = (RelativeLayout) view
					.findViewById(R.id.forecast_done_compositeContainer);

			LayoutUtils.formatCompoundButton(ContentForecastActivity.this,
					cbNature);
			LayoutUtils.formatCompoundButton(ContentForecastActivity.this,
					cbConclude);
			LayoutUtils.formatCompoundButton(ContentForecastActivity.this,
					cbComposite);

			txtNature.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());
			txtNatureScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());

			txtConclude.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());
			txtConcludeScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());

			txtComposite.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());
			txtCompositeScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());

			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());
			edtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					DynamicSize.getContentFontSize());

			// Scores start at "0" until populateScores writes each plan's score.
			this.txtNatureScore.setText(getString(R.string.lt_char_fen, "0"));
			this.txtConcludeScore.setText(getString(R.string.lt_char_fen, "0"));
			this.txtCompositeScore
					.setText(getString(R.string.lt_char_fen, "0"));

			LayoutUtils.formatRoundButton(btnFollowup);
			LayoutUtils.formatRoundButton(btnBuy);
			LayoutUtils.formatRoundButton(btnConfirm);

			int bigGap = DynamicSize.getBigGap();

			LayoutUtils.formatDetailIndicator(this.imgNature);
			((MarginLayoutParams) imgNature.getLayoutParams()).leftMargin = bigGap;
			LayoutUtils.formatDetailIndicator(this.imgConclude);
			((MarginLayoutParams) imgConclude.getLayoutParams()).leftMargin = bigGap;
			LayoutUtils.formatDetailIndicator(this.imgComposite);
			((MarginLayoutParams) imgComposite.getLayoutParams()).leftMargin = bigGap;

			// Each ball panel fits one row with as many balls as the gameplay picks.
			natureBalls
					.setBallCountPerRow(LotteryUtils.getBallCountByGameplay(gameplay));
			concludeBalls
					.setBallCountPerRow(LotteryUtils.getBallCountByGameplay(gameplay));
			compositeBalls
					.setBallCountPerRow(LotteryUtils.getBallCountByGameplay(gameplay));

			((MarginLayoutParams) btnBuy.getLayoutParams()).leftMargin = bigGap;
			((MarginLayoutParams) btnBuy.getLayoutParams()).rightMargin = bigGap;

			// Followup mode shows only the confirm button and pre-fills the multiple from the
			// followup setup's shared value; normal mode shows buy and followup instead.
			if (isFollowups) {
				btnBuy.setVisibility(View.GONE);
				btnFollowup.setVisibility(View.GONE);
				btnConfirm.setVisibility(View.VISIBLE);
				edtMultiple.setText(String.valueOf(ContentProjectFollowupsSetupActivity.mutiple));
			} else {
				btnBuy.setVisibility(View.VISIBLE);
				btnFollowup.setVisibility(View.VISIBLE);
				btnConfirm.setVisibility(View.GONE);
			}
			// All actions stay disabled until enableBuy runs after a forecast completes, and the
			// plan list is emptied so a new panel starts with no plans.
			btnBuy.setEnabled(false);
			btnFollowup.setEnabled(false);
			btnConfirm.setEnabled(false);
			this.plans.clear();

			btnBuy.setOnClickListener(new OnClickListener() {
				private long lastClick = 0;

				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick < 800) {
						return;
					}
					lastClick = System.currentTimeMillis();
					ArrayList<ForecastPlan> plans = getSelectedPlans();
					if (plans.isEmpty()) {
						AndroidUtils.Toast(R.string.page_forecast_noplantobuy);
						return;
					}
					// The multiple defaults to 1, and empty or non-numeric text keeps that
					// default.
					int multiple = 1;
					String mutipleString = edtMultiple.getText().toString();
					if (!TextUtils.isEmpty(mutipleString)) {
						try {
							multiple = Integer.parseInt(mutipleString);
						} catch (NumberFormatException ex) {
						}
					}

					LotteryUtils.goToBuyPage(ContentForecastActivity.this,
							plans, multiple);
				}
			});

			btnFollowup.setOnClickListener(new OnClickListener() {
				private long lastClick = 0;

				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick < 800) {
						return;
					}
					lastClick = System.currentTimeMillis();
					ArrayList<ForecastPlan> plans = getSelectedPlans();
					if (plans.isEmpty()) {
						AndroidUtils.Toast(R.string.page_forecast_noplantobuy);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("plans", plans);
						// The setup screen receives the checked plans and a flag it reads under
						// FOLLOWUPS_HIDDEN_BTN.
						bundle.putBoolean("FOLLOWUPS_HIDDEN_BTN", true);
						ActivityUtils.changeActivity(
								ContentForecastActivity.this,
								ContentProjectFollowupsSetupActivity.class,
								bundle);
					}
				}
			});
			
			btnConfirm.setOnClickListener(new OnClickListener() {
				private long lastClick = 0;

				@Override
				public void onClick(View v) {
					if (System.currentTimeMillis() - lastClick < 800) {
						return;
					}
					lastClick = System.currentTimeMillis();
					ArrayList<ForecastPlan> plans = getSelectedPlans();
					if (plans.isEmpty()) {
						AndroidUtils.Toast(R.string.page_forecast_noplantobuy);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("plans", plans);
						// Unless the followup setup is in basic mode, exactly one plan may be
						// confirmed; more than one shows a message and returns without changes.
						if(!ContentProjectFollowupsSetupActivity.isBasic && plans.size()>1){
							AndroidUtils.Toast(R.string.msg_project_followups_plans_isone);
							return;
						}
						try {
							// The multiple is written back to the setup's shared static value; if
							// the text does not parse, the previous value stays and a warning is
							// logged.
							ContentProjectFollowupsSetupActivity.mutiple = Integer
									.parseInt(edtMultiple.getText().toString());
						} catch (Exception e) {
							Log.w("ContentForecastActivity : mutiple", e);
						}
						bundle.putBoolean("followup", true);
						LotteryUtils.tryAddPlanToFollowup(
								ContentForecastActivity.this,bundle);
					}
				}
			});
		}

		/**
		 * Enables all three action buttons and makes each algorithm row clickable. If several
		 * plans share an algorithm, the one added last wins the row.
		 */
		public void enableBuy() {
			btnBuy.setEnabled(true);
			btnFollowup.setEnabled(true);
			btnConfirm.setEnabled(true);

			ForecastPlan naturePlan = null;
			ForecastPlan concludePlan = null;
			ForecastPlan compositePlan = null;

			for (ForecastPlan forecastPlan : plans) {
				switch (forecastPlan.getAlgo()) {
				case Nature:
					naturePlan = forecastPlan;
					break;
				case Conclude:
					concludePlan = forecastPlan;
					break;
				case Composite:
					compositePlan = forecastPlan;
					break;
				default:
					break;
				}
			}

			natureContainer
					.setBackgroundResource(R.drawable.lt_common_list_item_selector);
			natureContainer
					.setOnClickListener(new ContenterClickListener(naturePlan));

			concludeContainer
					.setBackgroundResource(R.drawable.lt_common_list_item_selector);
			concludeContainer
					.setOnClickListener(new ContenterClickListener(concludePlan));

			compositeContainer
					.setBackgroundResource(R.drawable.lt_common_list_item_selector);
			compositeContainer
					.setOnClickListener(new ContenterClickListener(compositePlan));
		}

		private void addPlan(ForecastPlan plan) {
			plans.add(plan);
		}

		/**
		 * Routes numbers to the ball panel for the given algorithm; an algorithm other than the
		 * three known ones is ignored.
		 */
		private void populateNumbers(Algo algo, List<Integer> numbers) {
			switch (algo) {
			case Nature:
				doPopulateNumbers(numbers, natureBalls);
				break;

			case Conclude:
				doPopulateNumbers(numbers, concludeBalls);
				break;

			case Composite:
				doPopulateNumbers(numbers, compositeBalls);
				break;

			default:
				break;
			}

		}

		private void doPopulateNumbers(List<Integer> numbers,
				ResultBallPanel target) {
			// Existing balls are cleared first, so each call replaces the row; progress updates
			// from processMessage therefore show only the latest candidate.
			if (target != null) {
				target.clearBalls();
				for (int number : numbers) {
					target.addBall(number);
				}
			}
		}

		/**
		 * Scores use one decimal with at least three characters of width, for example 87.46 is
		 * shown as "87.5" and 7.0 as "7.0". Rows without a plan keep "0".
		 */
		private void populateScores() {
			for (ForecastPlan plan : plans) {
				switch (plan.getAlgo()) {
				case Nature:
					this.txtNatureScore.setText(getString(
							R.string.lt_char_fen,
							String.format(Locale.CHINA, "%1$3.1f",
									plan.getScore())));
					break;

				case Conclude:
					this.txtConcludeScore.setText(getString(
							R.string.lt_char_fen,
							String.format(Locale.CHINA, "%1$3.1f",
									plan.getScore())));
					break;

				case Composite:
					this.txtCompositeScore.setText(getString(
							R.string.lt_char_fen,
							String.format(Locale.CHINA, "%1$3.1f",
									plan.getScore())));
					break;

				default:
					break;
				}
			}
		}

		/**
		 * Returns a new list of the stored plans whose algorithm checkbox is ticked, in stored
		 * order; it is empty when nothing is ticked or no plans exist.
		 */
		private ArrayList<ForecastPlan> getSelectedPlans() {
			ArrayList<ForecastPlan> plans = new ArrayList<ForecastPlan>(3);
			for (ForecastPlan plan : this.plans) {
				switch (plan.getAlgo()) {
				case Nature:
					if (cbNature.isChecked()) {
						plans.add(plan);
					}
					break;
				case Conclude:
					if (cbConclude.isChecked()) {
						plans.add(plan);
					}
					break;
				case Composite:
					if (cbComposite.isChecked()) {
						plans.add(plan);
					}
					break;

				default:
					break;
				}
			}
			return plans;
		}
	}

	@Override
	protected void processMessage(Message msg) {
		switch (msg.what) {
		// Progress updates carry a Chromosome whose red balls are redrawn as the current candidate
		// for that algorithm. They are dropped if no result panel exists yet.
		case BaseForecastTask.Msg_Update_Nature:
			synchronized (lockObj) {
				if (resultPanelWrapper != null) {
					Chromosome chrom = (Chromosome) msg.obj;
					resultPanelWrapper.populateNumbers(Algo.Nature,
							chrom.getRedBalls());
				}
			}
			break;
		case BaseForecastTask.Msg_Update_Conclude:
			synchronized (lockObj) {
				if (resultPanelWrapper != null) {
					Chromosome chrom = (Chromosome) msg.obj;
					resultPanelWrapper.populateNumbers(Algo.Conclude,
							chrom.getRedBalls());
				}
			}
			break;

		case BaseForecastTask.Msg_Update_Composite:
			synchronized (lockObj) {
				if (resultPanelWrapper != null) {
					Chromosome chrom = (Chromosome) msg.obj;
					resultPanelWrapper.populateNumbers(Algo.Composite,
							chrom.getRedBalls());
				}
			}
			break;

		// finished forecast plans
		case ForecastStatusManager.MsgId_Forecast_Complete:
			// Completion is ignored while the manager is stopping. Otherwise each plan is added
			// and drawn, and the button and buying are restored.
			if (!ForecastStatusManager.getInstance().isStopping()) {
				synchronized (lockObj) {
					if (resultPanelWrapper != null) {
						List<ForecastPlan> forecastPlans = (List<ForecastPlan>) msg.obj;
						if (forecastPlans != null) {
							for (ForecastPlan forecastPlan : forecastPlans) {
								resultPanelWrapper.addPlan(forecastPlan);
								List<Integer> ints = new ArrayList<Integer>();
								for (PlanNumber number : forecastPlan
										.getNumbers()) {
									ints.add(number.getNumber());
								}
								resultPanelWrapper.populateNumbers(
										forecastPlan.getAlgo(), ints);
							}
							// Only a full set of three plans clears the manager's stored copy.
							// With fewer, they remain stored and setStatusByForecastPlans can
							// replay them on a later load.
							if(forecastPlans.size()==3){
								ForecastStatusManager.getInstance().ClearForecastPlans();
							}
						}
						btnForecast.clearAnimation();
						btnForecast.setEnabled(true);
						resultPanelWrapper.enableBuy();
						resultPanelWrapper.populateScores();
					}
				}
			}
			break;

		// Keeps the countdown loop started by populateData running.
		case MSG_WHAT_TICK:
			this.tick();
			break;

		default:
			break;
		}
	}
}
