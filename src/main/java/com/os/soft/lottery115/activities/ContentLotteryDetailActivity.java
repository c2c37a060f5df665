/*
 * Shows the detail page for one lottery plan, which is either a bought plan or a project plan,
 * chosen by the integer "type" extra. doLoadData reads the plan from the intent extras and looks
 * up the draw for its sequence. onLoadDataCompleted then finds the views, sizes them, fills them
 * from the plan and wires the listeners, in that order. Plan numbers are shown as two-digit HTML
 * text, and each number that matches the draw is wrapped in a red font tag; how a match is judged
 * depends on the gameplay. The drawn, boughtPlan and projectPlan fields are set while loading and
 * read by the populate methods.
 */
package com.os.soft.lottery115.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ParseUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ContentLotteryDetailActivity extends
		OSContentBaseActivity<Object[]> {
	/**
	 * Values of the "type" extra; doLoadData treats any value other than Type_BoughtPlan as a
	 * project plan.
	 */
	public static final int Type_BoughtPlan = 1;
	public static final int Type_ProjectPlan = 2;
	/**
	 * Set in doLoadData from the intent; decides which populate method runs and which plan is
	 * read.
	 */
	private int type;
	/**
	 * Draw for the plan's sequence. It may be null or hold no numbers, and every highlighting and
	 * draw-display step checks for that before reading it.
	 */
	private DrawnData drawn;
	private BoughtPlan boughtPlan;
	private ProjectPlan projectPlan;

	private LinearLayout topContainer;
	private TextView txtPlanNumbers;
	private TextView planNumbers;
	private TextView txtGameplay;
	private TextView txtIsMulitple;
	private TextView txtCount;
	private TextView txtMulitple;
	private TableLayout planDetailTable;
	private TextView txtSequence;
	private TextView txtCreatedDate;
	private TextView txtSourceType;
	private TextView txtScore;
	private TextView txtBugMoney;
	private TextView txtAwardMoney;
	private TextView txtDrawns;
	private Button btnFollowUp;
	private Button btnBuy;
	/**
	 * Row holding the score cell; it is shown for bought plans and hidden for project plans.
	 */
	private TableRow rowScore;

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
		return inflateView(R.layout.lt_page_lotterydetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Object[] doLoadData() {
		// Bundle.getInt returns 0 when "type" is absent, so a missing type falls through to the
		// project-plan branch.
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getInt("type");
		if (type == Type_BoughtPlan) {
			boughtPlan = (BoughtPlan) bundle.getSerializable("boughtPlan");
			// The draw is looked up by the plan's sequence so that plan numbers can later be
			// highlighted against it.
			drawn = DrawnData.getDrawnDataBySequence(boughtPlan.getSequence());
		} else {
			projectPlan = (ProjectPlan) bundle.getSerializable("projectPlan");
			drawn = DrawnData.getDrawnDataBySequence(projectPlan.getSequence());
		}
		// Index 0 holds the bought plan and index 1 the project plan; only the one matching type
		// is set here, and onLoadDataCompleted casts by these same indices.
		return new Object[] { boughtPlan, projectPlan };
	}

	@Override
	protected void onLoadDataCompleted(Object[] result) {
		// Views must be found before formatting and populating, because both steps use the fields
		// that findViews assigns.
		this.findViews();
		this.formatViews();
		if (type == Type_BoughtPlan) {
			this.populateData((BoughtPlan) result[0]);
		} else {
			this.populateProjectPlanData((ProjectPlan) result[1]);
		}

		// The bought plan is passed even for project plans; in that case populateProjectPlanData
		// has hidden the buttons and the score row that these listeners serve.
		setEventListener((BoughtPlan) result[0]);
	}

	/**
	 * Wires the buy, follow-up and score clicks, and each listener acts on the plan it captures
	 * from this call.
	 */
	private void setEventListener(final BoughtPlan plan) {
		btnBuy.setOnClickListener(new View.OnClickListener() {
			// Time of the last accepted click, kept separately by each listener; starting at 0
			// lets the first click through.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// ignore repeated clicks within 800 ms
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					LotteryUtils.goToBuyPage(ContentLotteryDetailActivity.this,
							plan, 1);
				}
			}
		});

		btnFollowUp.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Uses the same 800 ms gap as the buy button: a second tap 500 ms after the first
				// is dropped, and one 900 ms after it is accepted.
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
					// The follow-up setup page reads a list under "plans", so the single plan is
					// wrapped in a one-element list.
					ArrayList<Plan> plans = new ArrayList<Plan>();
					plans.add(plan);
					Bundle b = new Bundle();
					b.putSerializable("plans", plans);
					ActivityUtils.changeActivity(
							ContentLotteryDetailActivity.this,
							ContentProjectFollowupsSetupActivity.class, b,
							new int[] { 1 });
				}
			}
		});

		txtScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Score clicks are not throttled; each tap opens the score detail page with the
				// plan under "plan".
				Bundle b = new Bundle();
				b.putSerializable("plan", plan);
				ActivityUtils.changeActivity(
						ContentLotteryDetailActivity.this,
						ContentScoreDetailActivity.class, b,
						new int[] {});
			}
		});
	}

	/**
	 * Fills every view for a bought plan. ZHI2 and ZHI3 group numbers by position into
	 * bar-separated segments and match each against the drawn number at that position. ZU2 and ZU3
	 * match against the first two or three drawn numbers in any order. Dan-tuo plans split dan and
	 * other numbers under two prefixes. All remaining gameplays match against any drawn number.
	 */
	private void populateData(BoughtPlan plan) {
		btnBuy.setVisibility(View.VISIBLE);
		btnFollowUp.setVisibility(View.VISIBLE);
		rowScore.setVisibility(View.VISIBLE);
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		StringBuilder sb3 = new StringBuilder();
		// Trace: position-1 numbers 1 and 3, position-2 number 5, and a draw starting 03, 05 give
		// "01  03  | 05  ", with 03 and 05 wrapped in red font tags.
		if (plan.getGameplay() == Enums.Gameplay.ZHI2) {
			sb2.append("| ");
			for (PlanNumber number : plan.getNumbers()) {
				if (number.getPosition() == 1) {
					// Positional highlighting needs exactly five drawn numbers; with any other
					// count, nothing in this segment is red.
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers().size() == 5
							&& drawn.getNumbers().get(0)
							.equals(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb.append(numberText);
					} else {
						sb.append(String.format("%1$02d", number.getNumber()));
					}
					sb.append("  ");
				} else if (number.getPosition() == 2) {
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers().size() == 5
							&& drawn.getNumbers().get(1)
							.equals(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb2.append(numberText);
					} else {
						sb2.append(String.format("%1$02d", number.getNumber()));
					}
					sb2.append("  ");
				}
			}
			// Position-1 text comes first, followed by the bar-prefixed position-2 segment.
			sb.append(sb2);
			planNumbers.setText(Html.fromHtml(sb.toString()));
		} else if (plan.getGameplay() == Enums.Gameplay.ZHI3) {
			sb2.append("| ");
			sb3.append("| ");
			for (PlanNumber number : plan.getNumbers()) {
				if (number.getPosition() == 1) {
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers().size() == 5
							&& drawn.getNumbers().get(0)
							.equals(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb.append(numberText);
					} else {
						sb.append(String.format("%1$02d", number.getNumber()));
					}
					sb.append("  ");
				} else if (number.getPosition() == 2) {
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers().size() == 5
							&& drawn.getNumbers().get(1)
							.equals(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb2.append(numberText);
					} else {
						sb2.append(String.format("%1$02d", number.getNumber()));
					}
					sb2.append("  ");
				} else if (number.getPosition() == 3) {
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers().size() == 5
							&& drawn.getNumbers().get(2)
							.equals(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb3.append(numberText);
					} else {
						sb3.append(String.format("%1$02d", number.getNumber()));
					}
					sb3.append("  ");
				}
			}
			// Segments join in position order, position 1 then 2 then 3, and each later segment
			// starts with a bar.
			sb.append(sb2.append(sb3));
			planNumbers.setText(Html.fromHtml(sb.toString()));
		} else if (plan.getGameplay() == Enums.Gameplay.ZU2) {
			for (PlanNumber number : plan.getNumbers()) {
				if (drawn != null && drawn.getNumbers() != null
						&& drawn.getNumbers().size() == 5
						&& drawn.getNumbers().subList(0, 2)
						.contains(number.getNumber())) {
					String numberText = "<font color=\"red\">"
							+ String.format("%1$02d", number.getNumber())
							+ "</font>";
					sb.append(numberText);
				} else {
					sb.append(String.format("%1$02d", number.getNumber()));
				}
				sb.append("  ");
			}
			// Removes one of the two trailing spaces. This requires at least one number, since on
			// an empty builder deleteCharAt(-1) throws.
			sb.deleteCharAt(sb.length() - 1);
			planNumbers.setText(Html.fromHtml(sb.toString()));
		} else if (plan.getGameplay() == Enums.Gameplay.ZU3) {
			for (PlanNumber number : plan.getNumbers()) {
				if (drawn != null && drawn.getNumbers() != null
						&& drawn.getNumbers().size() == 5
						&& drawn.getNumbers().subList(0, 3)
						.contains(number.getNumber())) {
					String numberText = "<font color=\"red\">"
							+ String.format("%1$02d", number.getNumber())
							+ "</font>";
					sb.append(numberText);
				} else {
					sb.append(String.format("%1$02d", number.getNumber()));
				}
				sb.append("  ");
			}
			sb.deleteCharAt(sb.length() - 1);
			planNumbers.setText(Html.fromHtml(sb.toString()));
		} else if (plan.isDantuo()) {
			sb.append("胆：");
			sb2.append("拖：");
			for (PlanNumber number : plan.getNumbers()) {
				if(number.isDan()){
					// Dan numbers match against any drawn number, without the size check that the
					// positional branches use.
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers()
							.contains(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb.append(numberText);
					} else {
						sb.append(String.format("%1$02d", number.getNumber()));
					}
					sb.append("  ");
				}else{
					if (drawn != null && drawn.getNumbers() != null
							&& drawn.getNumbers()
							.contains(number.getNumber())) {
						String numberText = "<font color=\"red\">"
								+ String.format("%1$02d", number.getNumber())
								+ "</font>";
						sb2.append(numberText);
					} else {
						sb2.append(String.format("%1$02d", number.getNumber()));
					}
					sb2.append("  ");
				}
			}
			// The dan segment comes first, then the other numbers.
			sb.append(sb2);
			planNumbers.setText(Html.fromHtml(sb.toString()));
		}else {
			// A number counts as a hit if it appears anywhere in the draw.
			for (PlanNumber number : plan.getNumbers()) {
				if (drawn != null && drawn.getNumbers() != null
						&& drawn.getNumbers().contains(number.getNumber())) {
					String numberText = "<font color=\"red\">"
							+ String.format("%1$02d", number.getNumber())
							+ "</font>";
					sb.append(numberText);
				} else {
					sb.append(String.format("%1$02d", number.getNumber()));
				}
				sb.append("  ");
			}
			sb.deleteCharAt(sb.length() - 1);
			planNumbers.setText(Html.fromHtml(sb.toString()));
		}

		txtGameplay.setText(plan.getGameplay().toDisplayText());
		txtCount.setText(getString(R.string.lt_char_zhu, plan.getCount()));
		txtMulitple.setText(getString(R.string.lt_char_bei, plan.getMultiple()));
		// Dan-tuo takes priority. Otherwise more than one bet shows the is-multiple text, and one
		// or zero bets show the not-multiple text.
		if (plan.isDantuo()) {
			txtIsMulitple
					.setText(getString(R.string.page_lotterydetail_is_dantuo));
		} else if (plan.getCount() > 1) {
			txtIsMulitple
					.setText(getString(R.string.page_lotterydetail_is_mulitple));
		} else {
			txtIsMulitple
					.setText(getString(R.string.page_lotterydetail_isnot_mulitple));
		}

		txtSequence.setText(getString(R.string.page_lotterydetail_sequence,
				plan.getSequence()));
		// The created date is formatted with the app's date-time pattern resource.
		String s = StringUtils.formatSpecificDateTime(plan.getCreatedDate(),
				getString(R.string.format_date_time));
		txtCreatedDate.setText(s);

		txtSourceType.setText(ParseUtil.parseFlagColumn(plan.getSourceType(),
				"sourcetype"));

		// Locale.CHINA fixes the decimal mark, and %1$3.1f keeps one decimal, so 12.34 shows as
		// 12.3.
		txtScore.setText(getString(R.string.lt_char_fen,
				String.format(Locale.CHINA, "%1$3.1f", plan.getScore())));

		// Cost is two per bet times the multiple: 5 bets at multiple 3 give 5*2*3 = 30.
		int bugMoney = plan.getCount() * 2 * plan.getMultiple();
		txtBugMoney.setText(getString(R.string.lt_char_yuan, bugMoney));

		// This check needs at least five drawn numbers, and only the first five are shown.
		if (drawn != null && drawn.getNumbers() != null
				&& drawn.getNumbers().size() >= 5) {
			StringBuilder sb4 = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				sb4.append(String.format("%1$02d", drawn.getNumbers().get(i)));
				sb4.append("  ");
			}
			// Each number is followed by two spaces and one is removed, so a draw of 1,2,3,4,5
			// shows as "01  02  03  04  05 ".
			sb4.deleteCharAt(sb4.length() - 1);
			txtDrawns.setText(sb4);
			if (plan.isWinning()) {
				// Award is the per-bet award for the gameplay times the multiple times the winning
				// bet count: a per-bet award of 9 with multiple 2 and 3 winning bets gives 54.
				int awardMoney = LotteryUtils.getAwardByGameplay(plan
						.getGameplay()) * plan.getMultiple() * plan.getAwardCount();
				txtAwardMoney.setText(getString(R.string.lt_char_yuan,
						awardMoney));
			} else {
				txtAwardMoney
						.setText(getString(R.string.page_lotterydetail_isnot_winning));
			}
		} else {
			// Without usable draw numbers, a plan in the current sequence shows the in-period text
			// and any other plan shows the not-drawn text, in both views.
			int currentSeq = CurrentGame.getCurrent().getSequence();
			if (plan.getSequence() == currentSeq) {
				txtDrawns
						.setText(getString(R.string.page_lotterydetail_in_perioding));
				txtAwardMoney
				.setText(R.string.page_lotterydetail_in_perioding);
			} else {
				txtDrawns.setText(getString(R.string.lottery_hasnotdrawn));
				txtAwardMoney
				.setText(R.string.lottery_hasnotdrawn);
			}
			// Sets the draw text back to the normal colour for these status messages.
			txtDrawns.setTextColor(getResources().getColor(R.color.text_normal));
		}
	}

	/**
	 * Fills the views for a project plan and hides buy, follow-up and score. Numbers are red when
	 * they appear anywhere in the draw, and the gameplay shown is inferred from how many numbers
	 * the plan has.
	 */
	private void populateProjectPlanData(ProjectPlan projectPlan) {
		btnBuy.setVisibility(View.GONE);
		btnFollowUp.setVisibility(View.GONE);
		rowScore.setVisibility(View.GONE);
		StringBuilder sb = new StringBuilder();
		for (PlanNumber number : projectPlan.getNumbers()) {
			if (drawn != null && drawn.getNumbers() != null
					&& drawn.getNumbers().contains(number.getNumber())) {
				String numberText = "<font color=\"red\">"
						+ String.format("%1$02d", number.getNumber())
						+ "</font>";
				sb.append(numberText);
			} else {
				sb.append(String.format("%1$02d", number.getNumber()));
			}
			sb.append("  ");
		}
		// As with bought plans, at least one number is required before this deletion.
		sb.deleteCharAt(sb.length() - 1);
		planNumbers.setText(Html.fromHtml(sb.toString()));

		// The count of numbers picks the gameplay label: 2 numbers shows the REN2 text, and so on
		// up to 8 for REN8; any other count leaves it blank.
		switch (projectPlan.getNumbers().size()) {
		case 2:
			txtGameplay.setText(Enums.Gameplay.REN2.toDisplayText());
			break;
		case 3:
			txtGameplay.setText(Enums.Gameplay.REN3.toDisplayText());
			break;
		case 4:
			txtGameplay.setText(Enums.Gameplay.REN4.toDisplayText());
			break;
		case 5:
			txtGameplay.setText(Enums.Gameplay.REN5.toDisplayText());
			break;
		case 6:
			txtGameplay.setText(Enums.Gameplay.REN6.toDisplayText());
			break;
		case 7:
			txtGameplay.setText(Enums.Gameplay.REN7.toDisplayText());
			break;
		case 8:
			txtGameplay.setText(Enums.Gameplay.REN8.toDisplayText());
			break;
		default:
			txtGameplay.setText("");
			break;
		}
		txtCount.setText(getString(R.string.lt_char_zhu, projectPlan.getCount()));
		txtMulitple
				.setText(getString(R.string.lt_char_bei, projectPlan.getMultiple()));

		// Project plans always show the not-multiple text, whatever their bet count.
		txtIsMulitple
				.setText(getString(R.string.page_lotterydetail_isnot_mulitple));

		txtSequence.setText(getString(R.string.page_lotterydetail_sequence,
				projectPlan.getSequence()));
		// Uses the plan's bought date in the created-date view.
		String s = StringUtils.formatSpecificDateTime(
				projectPlan.getBoughtDate(), getString(R.string.format_date_time));
		txtCreatedDate.setText(s);

		// The source text is a format resource filled with the plan's step.
		txtSourceType
				.setText(getString(
						R.string.page_lotterydetail_sourceType_forecastproject,
						projectPlan.getStep()));

		int bugMoney = projectPlan.getCount() * 2 * projectPlan.getMultiple();
		txtBugMoney.setText(getString(R.string.lt_char_yuan, bugMoney));

		if (drawn != null && drawn.getNumbers() != null
				&& drawn.getNumbers().size() >= 5) {
			StringBuilder sb2 = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				sb2.append(String.format("%1$02d", drawn.getNumbers().get(i)));
				sb2.append("  ");
			}
			sb2.deleteCharAt(sb2.length() - 1);
			txtDrawns.setText(sb2);
			if (projectPlan.isWinning()) {
				// The award is read from the plan as stored, not computed from the gameplay as it
				// is for bought plans.
				txtAwardMoney.setText(getString(R.string.lt_char_yuan,
						projectPlan.getAward()));
			} else {
				txtAwardMoney
						.setText(getString(R.string.page_lotterydetail_isnot_winning));
			}
		} else {
			int currentSeq = CurrentGame.getCurrent().getSequence();
			if (projectPlan.getSequence() == currentSeq) {
				txtDrawns
						.setText(getString(R.string.page_lotterydetail_in_perioding));
				txtAwardMoney
				.setText(R.string.page_lotterydetail_in_perioding);
			} else {
				txtDrawns.setText(getString(R.string.lottery_hasnotdrawn));
				txtAwardMoney
				.setText(R.string.lottery_hasnotdrawn);
			}
			
			txtDrawns.setTextColor(getResources().getColor(R.color.text_normal));
		}
	}

	/**
	 * Sizes and spaces the views using one gap from DynamicSize as the unit. With a gap of 10 px
	 * the top container gets left padding 20, other padding 10 and a bottom margin of 20.
	 */
	private void formatViews() {
		int margin = DynamicSize.getBigGap();

		((ViewGroup.MarginLayoutParams) topContainer.getLayoutParams()).bottomMargin = 2 * margin;
		topContainer.setPadding(2 * margin, margin, margin, margin);

		// Only TextViews sitting directly in a TableRow of the table are styled; other children
		// keep their layout values.
		for (int i = 0; i < planDetailTable.getChildCount(); i++) {
			View row = planDetailTable.getChildAt(i);
			if (row instanceof TableRow) {
				TableRow tr = (TableRow) row;
				for (int j = 0; j < tr.getChildCount(); j++) {
					View cell = tr.getChildAt(j);
					if (cell instanceof TextView) {
						TextView txt = (TextView) cell;
						txt.setPadding(2 * margin, margin, margin, margin);
						txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DynamicSize.getContentFontSize());
					}
				}
			}
		}
		txtPlanNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());
		planNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());
		txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());
		txtIsMulitple.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());
		txtMulitple.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getSubTitleFontSize());

		((ViewGroup.MarginLayoutParams) txtGameplay.getLayoutParams())
				.setMargins(4 * margin, margin, 2 * margin, 0);
		((ViewGroup.MarginLayoutParams) txtIsMulitple.getLayoutParams())
				.setMargins(2 * margin, margin, 2 * margin, 0);
		((ViewGroup.MarginLayoutParams) txtCount.getLayoutParams()).setMargins(
				2 * margin, margin, 2 * margin, 0);
		((ViewGroup.MarginLayoutParams) txtMulitple.getLayoutParams())
				.setMargins(2 * margin, margin, 2 * margin, 0);

		// Arrow edge length in pixels, scaled to the screen by ScreenAdapter.
		int arrawSize = ScreenAdapter.getInstance().ComputeWidth(26);
		Drawable right = txtScore.getResources().getDrawable(
				R.drawable.indicator_arrow);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
		// the arrow has no size.
		right.setBounds(0, 0, arrawSize, arrawSize);
		txtScore.setCompoundDrawables(null, null, right, null);
		((ViewGroup.MarginLayoutParams) txtScore.getLayoutParams()).rightMargin = 2 * margin;

		// The two buttons get mirrored margins: follow-up has the double gap on its right, and buy
		// has it on its left.
		LayoutUtils.formatRoundButton(btnFollowUp);
		LayoutUtils.formatRoundButton(btnBuy);
		((ViewGroup.MarginLayoutParams) btnFollowUp.getLayoutParams())
				.setMargins(margin, margin, 2 * margin, 2 * margin);
		((ViewGroup.MarginLayoutParams) btnBuy.getLayoutParams()).setMargins(2
				* margin, margin, margin, 2 * margin);
	}

	/**
	 * Binds every view field from the lotterydetail layout; each cast must match the view type
	 * that the layout declares.
	 */
	private void findViews() {
		topContainer = (LinearLayout) findViewById(R.id.lotteryDetail_top_container);
		txtPlanNumbers = (TextView) findViewById(R.id.lotteryDetail_txt_numbers);
		planNumbers = (TextView) findViewById(R.id.lotteryDetail_numbers);
		txtGameplay = (TextView) findViewById(R.id.lotteryDetail_gameplay);
		txtIsMulitple = (TextView) findViewById(R.id.lotteryDetail_isMultiple);
		txtCount = (TextView) findViewById(R.id.lotteryDetail_count);
		txtMulitple = (TextView) findViewById(R.id.lotteryDetail_multiple);
		planDetailTable = (TableLayout) findViewById(R.id.lotteryDetail_planDetailTable);
		txtSequence = (TextView) findViewById(R.id.lotteryDetail_sequence);
		txtCreatedDate = (TextView) findViewById(R.id.lotteryDetail_createdDate);
		txtSourceType = (TextView) findViewById(R.id.lotteryDetail_sourceType);
		txtScore = (TextView) findViewById(R.id.lotteryDetail_score);
		txtBugMoney = (TextView) findViewById(R.id.lotteryDetail_buyMoney);
		txtAwardMoney = (TextView) findViewById(R.id.lotteryDetail_awardMoney);
		txtDrawns = (TextView) findViewById(R.id.lotteryDetail_drawnData);
		btnFollowUp = (Button) findViewById(R.id.lotteryDetail_btn_followup);
		btnBuy = (Button) findViewById(R.id.lotteryDetail_btn_buy);
		rowScore = (TableRow) findViewById(R.id.lotteryDetail_tablerow_score);
	}
}
