/*
 * Builds a REN5 forecast history after issue 07 is drawn and opens one plan's detail. Each shown
 * field is checked against rows read straight from the region database: the balls, gameplay,
 * issue, score, award, the drawn numbers, and the generation and mutation rate of the params the
 * plan was made with. The test then opens the score detail and checks six named basis rows. The
 * sum basis must equal the sum of the plan's balls, and the last row must give the plan's total
 * score. Finally the title's right button must open the score help text.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastDetailActivity;
import com.os.soft.lottery115.activities.ContentForecastHistoryActivity;
import com.os.soft.lottery115.activities.ContentScoreDetailActivity;
import com.os.soft.lottery115.activities.ContentTextAreaActivity;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.components.ResultBallPanel;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** a forecast plan's detail from the history, then its score detail and the score help. */
public class ForecastDetailTest extends AppTestBase {

	@Test
	public void detailShowsPlanDrawAwardAndParamsThenScoreBasesAndHelp() throws Exception {
		ContentForecastHistoryActivity history = ForecastHistoryTest.historyAfterDraw(R.id.gameplay_5);
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.forecastHistory_expandable_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Child 0 of the group is the draw header row, so child 1 is the first plan, and its child
		// id is that plan's row id in tbl_forecast_plan.
		long id = adapter.getChildId(0, 1);
		// The row view is built straight from the adapter and its container is clicked, so the
		// click listener the adapter sets is what opens the detail.
		adapter.getChildView(0, 1, false, null, list).findViewById(R.id.planHistory_item_container).performClick();
		ContentForecastDetailActivity detail = startNext(history);
		final View score = detail.findViewById(R.id.forecastdetail_scoreContainer);
		// The detail loads in the background, and the score container gets its click listener only
		// once loading is done, so the test waits for both.
		waitFor(() -> score.isShown() && score.hasOnClickListeners());

		HashMap<String, String> plan = NewDataUtils.getSqlResult(detail, AppContext.currentDbName,
				"select * from tbl_forecast_plan where id = ?", String.valueOf(id)).get(0);
		// Ordering by id gives the numbers in the order they were saved, which is the order the
		// ball panel must show.
		List<HashMap<String, String>> numbers = NewDataUtils.getSqlResult(detail, AppContext.currentDbName,
				"select number from tbl_forecast_number where planid = ? order by id", String.valueOf(id));
		HashMap<String, String> drawn = NewDataUtils.getSqlResult(detail, AppContext.currentDbName,
				"select * from tbl_drawn_data where sequence = 2026121607").get(0);
		Integer[] balls = new Integer[numbers.size()];
		for (int i = 0; i < balls.length; i++) {
			balls[i] = Integer.valueOf(numbers.get(i).get("number"));
		}
		assertArrayEquals(balls, ((ResultBallPanel) detail.findViewById(R.id.forecastdetail_numbersContainer)).getBalls());
		assertEquals(Gameplay.REN5.toDisplayText(), text(detail, R.id.forecastdetail_tv_play));
		assertEquals(detail.getString(R.string.page_forecastdetail_forecastissue_value, 2026121607),
				text(detail, R.id.forecastdetail_tv_forecastissue));
		// Under Locale.CHINA, %1$3.2f rounds to two decimals, so a score of 67.456 shows as 67.46;
		// the width of 3 is only a minimum.
		String shownScore = detail.getString(R.string.lt_char_fen,
				String.format(Locale.CHINA, "%1$3.2f", Float.parseFloat(plan.get("score"))));
		assertEquals(shownScore, text(detail, R.id.forecastdetail_tv_numbergrade));
		assertEquals(detail.getString(R.string.page_forecastdetail_no_betting), text(detail, R.id.forecastdetail_tv_no_betting));
		// The expected award follows the plan's iswinning column: a winning REN5 plan shows 540,
		// and any other plan shows the not-winning text.
		String award = "1".equals(plan.get("iswinning")) ? detail.getString(R.string.page_forecastHistory_awardmoney, "540")
				: detail.getString(R.string.page_lotterydetail_isnot_winning);
		assertEquals(award, text(detail, R.id.forecastdetail_tv_awardstatus));
		// The award number view may hold extra spacing between balls, so its text is trimmed and
		// runs of whitespace are collapsed before comparing.
		assertEquals(String.format("%02d %02d %02d %02d %02d", Integer.valueOf(drawn.get("number1")),
				Integer.valueOf(drawn.get("number2")), Integer.valueOf(drawn.get("number3")),
				Integer.valueOf(drawn.get("number4")), Integer.valueOf(drawn.get("number5"))),
				text(detail, R.id.forecastdetail_tv_awardnumber).trim().replaceAll("\\s+", " "));
		// The params are looked up by the plan's paramsid, so the detail must show the values the
		// plan was made with, not necessarily the current set.
		ForecastParams params = ForecastParams.getForecastParamsById(Long.parseLong(plan.get("paramsid")));
		assertEquals(String.valueOf(params.getGeneration()), text(detail, R.id.forecastdetail_et_generation));
		assertEquals(String.valueOf(params.getMutaterate()), text(detail, R.id.forecastdetail_et_mutaterate));

		// the score detail: the six bases of the plan against the history, then the total score
		score.performClick();
		ContentScoreDetailActivity scoreDetail = startNext(detail);
		LinearLayout container = (LinearLayout) scoreDetail.findViewById(R.id.planDetail_container);
		// The score table is the container's last child. Its eight rows are read as row 0, then
		// rows 1 to 6 for the bases, then row 7 for the total.
		TableLayout table = (TableLayout) container.getChildAt(container.getChildCount() - 1);
		assertEquals(8, table.getChildCount());
		// The sum basis is the plain sum of the balls; for example, 1, 3, 5, 7 and 9 give 25,
		// which shows as 25.0 with %1$3.1f.
		int sum = 0;
		for (Integer ball : balls) {
			sum += ball;
		}
		boolean sumShown = false;
		for (int i = 1; i <= 6; i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			assertTrue(((TextView) row.getChildAt(0)).getText().length() > 0);
			// Only the row named as the sum basis is checked against a value; the other bases are
			// checked only for a non-empty name.
			if (scoreDetail.getString(R.string.page_scoredetail_score_basis_name_sum).equals(((TextView) row.getChildAt(0)).getText().toString())) {
				sumShown = true;
				assertEquals(String.format(Locale.CHINA, "%1$3.1f", (float) sum), ((TextView) row.getChildAt(1)).getText().toString());
			}
		}
		assertTrue(sumShown);
		// The total here uses one decimal, while the detail screen used two.
		assertEquals(scoreDetail.getString(R.string.lt_char_fen, String.format(Locale.CHINA, "%1$3.1f", Float.parseFloat(plan.get("score")))),
				((TextView) table.getChildAt(7)).getText().toString());

		// the title's right button opens the score help
		scoreDetail.findViewById(R.id.titleFeature_rightButton).performClick();
		ContentTextAreaActivity help = startNext(scoreDetail);
		assertEquals(help.getString(R.string.text_score_help), text(help, R.id.textarea_text));
	}
}
