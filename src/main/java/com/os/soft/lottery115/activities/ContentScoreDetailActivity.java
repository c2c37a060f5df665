/*
 * Shows the details of a single plan passed in the intent extras: its gameplay label, its numbers
 * as balls, and a score table. For ZHI2 and ZHI3, numbers are split by position into up to three
 * panels, and the second and third panels and their tags are revealed only when those positions
 * hold numbers. Any other gameplay puts every number into the first panel in plan order. The table
 * compares the plan's score basis with the historical basis, using one row per non-final field of
 * LotteryScoreBasis read through reflection, and ends with the plan's total score. The title's
 * right button opens a help text screen.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ResultBallPanel;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryScoreBasis;
import com.os.soft.lottery115.utils.ParseUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ContentScoreDetailActivity extends OSContentBaseActivity<Void> {
	public static final String Data_Key_Plan = "plan";
	private LinearLayout container;
	private LinearLayout numbersContainer;
	private ResultBallPanel firstBallsPanel;
	private ResultBallPanel secondBallsPanel;
	private ResultBallPanel thirdBallsPanel;
	private TextView txtGameplay;
	private TextView firstTag;
	private TextView secondTag;
	/**
	 * Per-position number lists, reused and cleared on each populateData call.
	 */
	ArrayList<Integer> firstBalls = new ArrayList<Integer>(11);
	ArrayList<Integer> secondBalls = new ArrayList<Integer>(11);
	ArrayList<Integer> thirdBalls = new ArrayList<Integer>(11);

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_plandetail);
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected boolean isTitleRightButtonShown() {
		return true;
	}

	@Override
	protected void initTitleRightButton(Button btnRight) {
		btnRight.setBackgroundResource(R.drawable.lt_btn_help_selector);
		btnRight.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Taps within 800 ms of the last accepted tap are ignored, so the help screen
				// opens only once per burst of taps.
				if (System.currentTimeMillis() - lastClick < 800)
					return;
				lastClick = System.currentTimeMillis();
				Bundle bundle = new Bundle();
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title,
						getString(R.string.pagename_score_help));
				bundle.putSerializable(
						ContentTextAreaActivity.Data_Key_Content,
						getString(R.string.text_score_help));
				ActivityUtils.changeActivity(
						ContentScoreDetailActivity.this,
						ContentTextAreaActivity.class, bundle);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		formatViews();
		populateData();
	}

	private void populateData() {
		Bundle bd = this.getIntent().getExtras();
		Plan pl = (Plan) bd.getSerializable(Data_Key_Plan);
		// Without a plan or its numbers, the method returns before touching any view, so nothing
		// is filled in.
		if (pl == null || pl.getNumbers() == null) {
			return;
		}
		txtGameplay.setText(pl.getGameplay().toDisplayText());
		// Panels and lists are cleared first so that balls from an earlier call do not pile up.
		firstBallsPanel.clearBalls();
		secondBallsPanel.clearBalls();
		thirdBallsPanel.clearBalls();
		if (firstBalls != null && firstBalls.size() > 0) {
			firstBalls.clear();
		}
		if (secondBalls != null && secondBalls.size() > 0) {
			secondBalls.clear();
		}
		if (thirdBalls != null && thirdBalls.size() > 0) {
			thirdBalls.clear();
		}
		for (PlanNumber num : pl.getNumbers()) {
			// Numbers at positions other than 1 to 3 go into none of these lists. They still
			// appear in the fallback branch and in the score basis.
			if (num.getPosition() == 1) {
				firstBalls.add(num.getNumber());
				// Sorting after each add keeps the list ascending. For example, position-1 numbers
				// 7 and then 3 give [3, 7].
				Collections.sort(firstBalls);
			} else if (num.getPosition() == 2) {
				secondBalls.add(num.getNumber());
				Collections.sort(secondBalls);
			} else if (num.getPosition() == 3) {
				thirdBalls.add(num.getNumber());
				Collections.sort(thirdBalls);
			}
		}
		if (pl.getGameplay() == Enums.Gameplay.ZHI2) {
			// Setting the per-row count to the list size puts each position's balls on a single
			// row.
			firstBallsPanel.setBallCountPerRow(firstBalls.size());
			for (int num : firstBalls) {
				firstBallsPanel.addBall(num);
			}
			secondBallsPanel.setBallCountPerRow(secondBalls.size());
			// Visibility is set inside the loop, so an empty position leaves its tag and panel as
			// the layout defines them.
			for (int num : secondBalls) {
				firstTag.setVisibility(View.VISIBLE);
				secondBallsPanel.setVisibility(View.VISIBLE);
				secondBallsPanel.addBall(num);
			}
		} else if (pl.getGameplay() == Enums.Gameplay.ZHI3) {
			firstBallsPanel.setBallCountPerRow(firstBalls.size());
			for (int num : firstBalls) {
				firstBallsPanel.addBall(num);
			}
			secondBallsPanel.setBallCountPerRow(secondBalls.size());
			for (int num : secondBalls) {
				firstTag.setVisibility(View.VISIBLE);
				secondBallsPanel.setVisibility(View.VISIBLE);
				secondBallsPanel.addBall(num);
			}
			thirdBallsPanel.setBallCountPerRow(thirdBalls.size());
			for (int num : thirdBalls) {
				secondTag.setVisibility(View.VISIBLE);
				thirdBallsPanel.setVisibility(View.VISIBLE);
				thirdBallsPanel.addBall(num);
			}
		} else {
			// Here the numbers are not sorted and keep the order they have in the plan.
			firstBallsPanel.setBallCountPerRow(pl.getNumbers().size());
			for (PlanNumber num : pl.getNumbers()) {
				firstBallsPanel.addBall(num.getNumber());
			}
		}

		// The first row holds the header captions for the index name, the plan score and the
		// historical score.
		TableLayout table = new TableLayout(this);
		LayoutUtils.formatTable(this, table);
		table.setStretchAllColumns(true);
		TableRow row = new TableRow(this);
		TextView txt = LayoutUtils.createTableCell(
				ContentScoreDetailActivity.this,
				getString(R.string.page_scoredetail_score_basis_index),
				R.color.text_caption, R.color.bg_caption);
		row.addView(txt);
		txt = LayoutUtils.createTableCell(ContentScoreDetailActivity.this,
				getString(R.string.page_scoredetail_score_basis_plan),
				R.color.text_caption, R.color.bg_caption);
		row.addView(txt);
		txt = LayoutUtils.createTableCell(ContentScoreDetailActivity.this,
				getString(R.string.page_scoredetail_score_basis_hist),
				R.color.text_caption, R.color.bg_caption);
		row.addView(txt);

		table.addView(row);

		LotteryScoreBasis histBasis = LotteryScoreBasis.getHistoricalBasis();
		// Collects every number, regardless of position, as the input for the plan's score basis.
		Integer[] planNumbers = new Integer[pl.getNumbers().size()];
		for (int i = 0; i < pl.getNumbers().size(); i++) {
			planNumbers[i] = pl.getNumbers().get(i).getNumber();
		}
		LotteryScoreBasis planBasis = LotteryScoreBasis
				.computeScoreBasis(planNumbers);
		// Fields are returned in no particular order, so that order, not any fixed list, decides
		// the row order. Final fields are skipped, and every other field is read as a float.
		Field[] fields = LotteryScoreBasis.class.getDeclaredFields();
		for (Field f : fields) {
			if ((f.getModifiers() & Modifier.FINAL) != 0) {
				continue;
			}
			String name = ParseUtil.parseFlagColumn(f.getName(),
					"page_scoredetail_score_basis_name");
			String planScore = "", histScore = "";
			// If a field cannot be read as a float, the error is logged and the row shows empty
			// score cells.
			try {
				// Formats with one decimal and a minimum width of 3. For example, 7.0 becomes
				// "7.0" and 85.64 becomes "85.6".
				planScore = String.format(Locale.CHINA, "%1$3.1f",
						f.getFloat(planBasis));
				histScore = String.format(Locale.CHINA, "%1$3.1f",
						f.getFloat(histBasis));
			} catch (IllegalArgumentException e) {
				Log.e(getClass().getSimpleName(), "获取方案评分详细失败。", e);
			} catch (IllegalAccessException e) {
				Log.e(getClass().getSimpleName(), "获取方案评分详细失败。", e);
			}
			row = new TableRow(this);
			txt = LayoutUtils.createTableCell(ContentScoreDetailActivity.this,
					name, R.color.text_caption, R.color.bg_caption);
			row.addView(txt);
			txt = LayoutUtils.createTableCell(ContentScoreDetailActivity.this,
					planScore, R.color.text_highlight, R.color.bg_content);
			row.addView(txt);
			txt = LayoutUtils.createTableCell(ContentScoreDetailActivity.this,
					histScore, R.color.text_normal, R.color.bg_content);
			row.addView(txt);
			table.addView(row);
		}
		// The total score cell is added directly to the table, not to a row. With MATCH_PARENT it
		// spans the whole table width.
		TextView txtScore = LayoutUtils.createTableCell(
				ContentScoreDetailActivity.this,
				getString(R.string.lt_char_fen,
						String.format(Locale.CHINA, "%1$3.1f",
								pl.getScore())), R.color.text_highlight,
				R.color.bg_content);
		txtScore
				.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		table.addView(txtScore);
		((MarginLayoutParams) txtScore.getLayoutParams()).rightMargin = DynamicSize.getDefaultBorderWidth();
		((MarginLayoutParams) txtScore.getLayoutParams()).bottomMargin = DynamicSize.getDefaultBorderWidth();
		// The table is appended to the container, so each call adds one more table.
		container.addView(table);
	}

	private void formatViews() {
		int gap = DynamicSize.getMediumGap();
		numbersContainer.setPadding(gap * 2, gap * 2, gap * 2, gap * 2);
		txtGameplay.setPadding(0, gap, 0, 0);
		txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
	}

	private void findViews() {
		container = (LinearLayout) this
				.findViewById(R.id.planDetail_container);
		numbersContainer = (LinearLayout) this
				.findViewById(R.id.planDetail_numbersContainer);
		firstBallsPanel = (ResultBallPanel) this
				.findViewById(R.id.planDetail_first_numbers);
		secondBallsPanel = (ResultBallPanel) this
				.findViewById(R.id.planDetail_second_numbers);
		thirdBallsPanel = (ResultBallPanel) this
				.findViewById(R.id.planDetail_third_numbers);
		txtGameplay = (TextView) this.findViewById(R.id.planDetail_gameplay);
		firstTag = (TextView) this.findViewById(R.id.planDetail_first_tag);
		secondTag = (TextView) this.findViewById(R.id.planDetail_second_tag);
	}
}
