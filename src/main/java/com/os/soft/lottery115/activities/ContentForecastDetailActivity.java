/*
 * Shows the details of one forecast plan: its numbers as balls with hits marked against the draw,
 * play type, algorithm, sequence, score, creation time, bet and win status, and the values of its
 * parameter set. The plan and the draw arrive as intent extras that onCreate reads before the base
 * setup runs. doLoadData reloads the plan by id and loads its parameter set. onLoadDataCompleted
 * then finds the views, sizes them from DynamicSize and ScreenAdapter, fills them, and wires the
 * score panel to open ContentScoreDetailActivity with the plan. Missing draw data switches the
 * award fields to not-drawn or awaiting-draw text.
 */
package com.os.soft.lottery115.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ResultBallPanel;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ContentForecastDetailActivity extends OSContentBaseActivity<ForecastParams> {
	/**
	 * Intent extra key for the ForecastPlan to show; the next key carries the matching DrawnData.
	 */
	public static final String Data_Key_Forecast_Detail = "data_forecast_detail";
	public static final String Data_Key_Forecast_Detail_Drawn = "data_forecast_detail_drawn";
	private TextView tvForecastNumber;
	private ResultBallPanel numbersContainer;
	private TextView tvForecastPlay;
	private TextView tvForecaseRule;
	private LinearLayout forecastInfoTotal;
	private LinearLayout showforecastTotal;
	private TextView tvForecastissue;
	private TextView tvForecasttime;
	private TextView tvAwardnumber;
	private TextView tvAwardstatus;
	private TextView tvNumbergrade;
	private TextView tvParamsTitle;
	private TableLayout showParamsTotal;
	private TextView tvNoBetting;
	/**
	 * Stays null when the caller passes no draw; populateData then leaves no ball marked and shows
	 * not-drawn text.
	 */
	DrawnData drawn;
	private TextView tvFixrate;
	private TextView tvCrossrate;
	private TextView tvMutaterate;
	private TextView tvGeneration;
	private TextView tvAssociation;
	private RelativeLayout scoreContainer;
	private ImageView ivShow;
	private TableLayout showInfoTable;
	/**
	 * Set from the intent extra, then replaced in doLoadData by a copy reloaded by the same id.
	 */
	private ForecastPlan mForecastPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so both fields are already set for whatever the
		// base class runs from it.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(Data_Key_Forecast_Detail)) {
				Object data = bundle.get(Data_Key_Forecast_Detail);
				// Values of any other type are ignored and leave the field unset.
				if (data != null && data instanceof ForecastPlan) {
					this.mForecastPlan = (ForecastPlan) data;
				}
			}
			if (bundle.containsKey(Data_Key_Forecast_Detail_Drawn)) {
				Object data = bundle.get(Data_Key_Forecast_Detail_Drawn);
				if (data != null && data instanceof DrawnData) {
					this.drawn = (DrawnData) data;
				}
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected View getContentView() {
		return this.inflateView(R.layout.lt_page_forecastdetail);
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected ForecastParams doLoadData() {
		// Requires the extra to have been a ForecastPlan, since its id is read here; the reloaded
		// plan replaces the passed one for the rest of the screen.
		this.mForecastPlan = ForecastPlan.getForecastPlanById(this.mForecastPlan.getId());
		// The parameter set is found through the reloaded plan's params id and becomes the result
		// passed to onLoadDataCompleted.
		return ForecastParams.getForecastParamsById(this.mForecastPlan.getParamsId());
	}

	@Override
	protected void onLoadDataCompleted(ForecastParams result) {
		this.findViews();
		this.formatViews();
		this.populateData(result);
		this.setEventListeners();
	}

	private void populateData(ForecastParams result) {
		if (this.mForecastPlan != null && this.mForecastPlan.getNumbers() != null
				&& this.mForecastPlan.getNumbers().size() > 0) {
			// The per-row count equals the number count, so all predicted balls sit on a single
			// row.
			this.numbersContainer.setBallCountPerRow(this.mForecastPlan.getNumbers().size());
			this.doPopulateNumbers(this.mForecastPlan.getNumbers(), this.numbersContainer);
		}

		// 用开奖号码标记命中的球
		Chromosome chromo = new Chromosome();
		// Without drawn numbers the chromosome stays empty, so no ball is marked as a hit.
		if (this.drawn != null && this.drawn.getNumbers() != null && !this.drawn.getNumbers().isEmpty()) {
			for (int number : this.drawn.getNumbers()) {
				chromo.addRedBall(number);
			}
		}
		this.numbersContainer.setHitBallsData(chromo);
		// This colour is shared by the award amount and the drawn numbers, both wrapped through
		// setContent and rendered with Html.fromHtml.
		int myColor = this.getResources().getColor(R.color.number_red);
		if (this.mForecastPlan != null) {
			// Unbet plans show the no-betting text; bet plans show the plan-status string instead.
			if (!this.mForecastPlan.isBeted()) {
				this.tvNoBetting.setText(this.getResources().getString(R.string.page_forecastdetail_no_betting));
			} else {
				this.tvNoBetting.setText(this.getResources().getString(R.string.projectPlanStatus_2));
			}
			this.tvForecastPlay.setText(this.mForecastPlan.getGameplay().toDisplayText() + "");
			this.tvForecaseRule.setText(this.mForecastPlan.getAlgo().toDisplayText() + "");
			this.tvForecastissue
					.setText(String.format(
							this.getResources().getString(R.string.page_forecastdetail_forecastissue_value),
							this.mForecastPlan.getSequence()));
			// The score is formatted with two decimals and a minimum width of three, so 87.5
			// becomes "87.50" and 5.123 becomes "5.12"; the fixed locale keeps '.' as the decimal
			// point.
			this.tvNumbergrade.setText(this.getString(R.string.lt_char_fen,
					String.format(Locale.CHINA, "%1$3.2f", this.mForecastPlan.getScore())));
			this.tvForecasttime.setText(this.mForecastPlan.getCreatedDate() + "");
			if (this.mForecastPlan.isWinning()) {
				// 代表中奖
				int awardmoney = LotteryUtils.getAwardByGameplay(this.mForecastPlan.getGameplay());
				this.tvAwardstatus.setText(Html.fromHtml(String.format(
						this.getResources().getString(R.string.page_forecastHistory_awardmoney),
						this.setContent(myColor, String.valueOf(awardmoney)))));
			} else {
				this.tvAwardstatus.setText(this.getString(R.string.page_lotterydetail_isnot_winning));
			}

		}
		// With no parameter set, the parameter fields keep their layout defaults.
		if (result != null) {
			this.tvParamsTitle.setText(String
					.format(this.getResources().getString(R.string.page_forecastdetail_params), ForecastParams.getTypeName(result)));
			this.tvAssociation.setText(String.valueOf(result.getAssociation()));
			this.tvGeneration.setText(String.valueOf(result.getGeneration()));
			this.tvMutaterate.setText(String.valueOf(result.getMutaterate()));
			this.tvCrossrate.setText(String.valueOf(result.getCrossrate()));
			this.tvFixrate.setText(String.valueOf(result.getFixrate()));
		}
		// At least five drawn numbers are needed, and only the first five are displayed.
		if (this.drawn != null && this.drawn.getNumbers() != null && this.drawn.getNumbers().size() >= 5) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				// Each number is zero-padded to two digits and followed by two spaces, so 3, 11,
				// 5, 7, 9 becomes "03  11  05  07  09  "; deleteCharAt then drops one trailing
				// space.
				sb.append(String.format("%1$02d", this.drawn.getNumbers().get(i)));
				sb.append("  ");
			}
			sb.deleteCharAt(sb.length() - 1);
			this.tvAwardnumber.setText(Html.fromHtml(this.setContent(myColor, sb.toString())));
		} else {
			// This branch overwrites the award status set above, so a plan without five drawn
			// numbers always reads as not drawn.
			CurrentGame currentGame = CurrentGame.getCurrent();
			int nowGameSequence = currentGame.getSequence();
			this.tvAwardstatus.setText(R.string.lottery_hasnotdrawn);
			// A plan for the sequence now in play shows the awaiting-draw text; any other sequence
			// shows not drawn.
			if (this.mForecastPlan.getSequence() == nowGameSequence) {
				// 当期等待开奖场景
				this.tvAwardnumber.setText(R.string.page_lotterydetail_in_perioding);
			} else {
				this.tvAwardnumber.setText(R.string.lottery_hasnotdrawn);
			}
		}
	}

	private void setEventListeners() {
		// The tap opens the score detail screen, passing the current plan under "plan" and asking
		// it to show a back button.
		this.scoreContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isBackButtonShow", true);
				bundle.putSerializable("plan", ContentForecastDetailActivity.this.mForecastPlan);
				ActivityUtils.changeActivity(ContentForecastDetailActivity.this, ContentScoreDetailActivity.class,
						bundle);
			}
		});
	}

	private void findViews() {
		this.tvForecastNumber = (TextView) this.findViewById(R.id.forecastdetail_tv_forecast);
		this.numbersContainer = (ResultBallPanel) this.findViewById(R.id.forecastdetail_numbersContainer);
		this.tvForecastPlay = (TextView) this.findViewById(R.id.forecastdetail_tv_play);
		this.tvForecaseRule = (TextView) this.findViewById(R.id.forecastdetail_tv_rule);
		this.forecastInfoTotal = (LinearLayout) this.findViewById(R.id.forecastdetail_forecastinfo);
		this.showforecastTotal = (LinearLayout) this.findViewById(R.id.forecastdetail_showforecast);
		this.tvForecastissue = (TextView) this.findViewById(R.id.forecastdetail_tv_forecastissue);
		this.tvForecasttime = (TextView) this.findViewById(R.id.forecastdetail_tv_forecasttime);
		this.tvAwardnumber = (TextView) this.findViewById(R.id.forecastdetail_tv_awardnumber);
		this.tvAwardstatus = (TextView) this.findViewById(R.id.forecastdetail_tv_awardstatus);
		this.tvNumbergrade = (TextView) this.findViewById(R.id.forecastdetail_tv_numbergrade);
		this.tvParamsTitle = (TextView) this.findViewById(R.id.forecastdetail_tv_params);
		this.showParamsTotal = (TableLayout) this.findViewById(R.id.forecastdetail_showParams);
		this.tvNoBetting = (TextView) this.findViewById(R.id.forecastdetail_tv_no_betting);
		this.tvFixrate = (TextView) this.findViewById(R.id.forecastdetail_et_fixrate);
		this.tvCrossrate = (TextView) this.findViewById(R.id.forecastdetail_et_crossrate);
		this.tvMutaterate = (TextView) this.findViewById(R.id.forecastdetail_et_mutaterate);
		this.tvGeneration = (TextView) this.findViewById(R.id.forecastdetail_et_generation);
		this.tvAssociation = (TextView) this.findViewById(R.id.forecastdetail_et_association);
		this.scoreContainer = (RelativeLayout) this.findViewById(R.id.forecastdetail_scoreContainer);
		this.ivShow = (ImageView) this.findViewById(R.id.forecastdetail_iv_show);
		this.showInfoTable = (TableLayout) this.findViewById(R.id.forecastdetail_showInfoTable);
	}

	private void formatViews() {
		// Three gap sizes are used below: margin is the big gap, padding the small gap and magin
		// the medium gap.
		int margin = DynamicSize.getBigGap();
		int padding = DynamicSize.getSmallGap();
		int magin = DynamicSize.getMediumGap();

		int contentTexySize = DynamicSize.getContentFontSize();

		this.tvForecastPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTexySize);
		this.tvForecaseRule.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTexySize);
		this.tvForecastNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTexySize);
		((ViewGroup.MarginLayoutParams) this.tvForecastNumber.getLayoutParams()).leftMargin = margin;
		((ViewGroup.MarginLayoutParams) this.tvForecastNumber.getLayoutParams()).topMargin = margin;

		this.tvNoBetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getTitleFontSize());
		this.tvNoBetting.setTextColor(this.getResources().getColor(R.color.text_splash));
		((ViewGroup.MarginLayoutParams) this.tvNoBetting.getLayoutParams()).setMargins(padding, padding, padding,
				padding);
		this.tvParamsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTexySize);

		((ViewGroup.MarginLayoutParams) this.tvParamsTitle.getLayoutParams()).setMargins(0, padding, 0, 0);
		this.tvParamsTitle.setPadding(margin, padding, 0, padding);
		this.tvParamsTitle.setTextColor(this.getResources().getColor(R.color.text_caption));

		// Every text view under the info block gets the content font, horizontal padding of the
		// big gap and bottom padding of the medium gap.
		formatContent(this.forecastInfoTotal, margin, magin);
		((ViewGroup.MarginLayoutParams) this.showParamsTotal.getLayoutParams()).setMargins(margin, 0, margin, margin);
		((ViewGroup.MarginLayoutParams) this.tvForecaseRule.getLayoutParams()).leftMargin = margin;
		((ViewGroup.MarginLayoutParams) this.tvForecaseRule.getLayoutParams()).bottomMargin = padding;
		((ViewGroup.MarginLayoutParams) this.tvForecastPlay.getLayoutParams()).bottomMargin = padding;

		((ViewGroup.MarginLayoutParams) this.showforecastTotal.getLayoutParams()).setMargins(margin, margin, margin,
				margin);
		((ViewGroup.MarginLayoutParams) this.forecastInfoTotal.getLayoutParams()).setMargins(margin, 0, margin, 0);
		// Text views in the parameter table get the big gap horizontally and the small gap
		// vertically, applied recursively through its rows.
		formatContentParams(this.showParamsTotal, margin, padding);
		// The same computed size is used for height and width, so the icon stays square on every
		// screen.
		int myWidthHeight = ScreenAdapter.getInstance().ComputeHeight(25);
		this.ivShow.getLayoutParams().height = myWidthHeight;
		this.ivShow.getLayoutParams().width = myWidthHeight;
		
		((ViewGroup.MarginLayoutParams)this.ivShow.getLayoutParams()).rightMargin=margin;
		((ViewGroup.MarginLayoutParams)this.showInfoTable.getLayoutParams()).setMargins(0, magin, 0, 0);
	}

	/**
	 * Clearing first means repeated calls replace the balls instead of adding duplicates; a null
	 * target is skipped.
	 */
	private void doPopulateNumbers(List<PlanNumber> numbers, ResultBallPanel target) {
		if (target != null) {
			target.clearBalls();
			for (PlanNumber number : numbers) {
				target.addBall(number.getNumber());
			}
		}
	}

	/**
	 * Walks the view tree depth-first and formats only TextViews; any other ViewGroup, table rows
	 * included, is entered recursively, and other views are left alone.
	 */
	private void formatContentParams(ViewGroup viewGroup, int margin, int padding) {
		int detailFontSize = DynamicSize.getContentFontSize();
		if (viewGroup != null) {
			int totle = viewGroup.getChildCount();
			for (int i = 0; i < totle; i++) {
				View view = viewGroup.getChildAt(i);
				if (view instanceof TextView) {
					((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, detailFontSize);
					view.setPadding(margin, padding, margin, padding);
				} else if (view instanceof TableRow) {
					formatContentParams((TableRow) view, margin, padding);
				} else if (view instanceof ViewGroup) {
					formatContentParams((ViewGroup) view, margin, padding);

				}
			}
		}
	}

	/**
	 * Same walk as formatContentParams, but text views get zero top padding and the given padding
	 * only at the bottom.
	 */
	private void formatContent(ViewGroup viewGroup, int margin, int padding) {
		if (viewGroup != null) {
			int totle = viewGroup.getChildCount();
			for (int i = 0; i < totle; i++) {
				View view = viewGroup.getChildAt(i);
				if (view instanceof TextView) {
					((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
					view.setPadding(margin, 0, margin, padding);
				} else if (view instanceof TableRow) {
					formatContent((TableRow) view, margin, padding);
				} else if (view instanceof ViewGroup) {
					formatContent((ViewGroup) view, margin, padding);
				}
			}
		}
	}

	/**
	 * Wraps the text in an HTML font tag for Html.fromHtml, writing the colour int in its decimal
	 * form.
	 */
	private String setContent(int color, String content) {
		String htmltext = "<font color=" + color + ">" + content + "</font>";
		return htmltext;
	}
}
