/*
 * Opens the trend charts from the forecast screen's small chart and checks each tab's newest row
 * against OmissionBean's latest 30 draws. It then checks the quick pick below the chart: which
 * picks are refused and what Plan the buy and follow-up intents carry. The helpers idle the main
 * looper after each tap, because the chart and panel refresh through posted work.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.activities.ContentTrendChartsActivity;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.Omissions;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ManualChoicePanel;
import com.os.soft.lottery115.components.TableView.TableItem;
import com.os.soft.lottery115.components.TrendChart;
import com.os.soft.lottery115.context.Enums.Gameplay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Trend charts opened from the forecast screen's small chart, with the quick pick below. */
public class TrendChartsTest extends AppTestBase {

	/**
	 * Gives the text expected in the cell of number n, where n runs from 1 to 11.
	 */
	interface Cell {
		String of(int n);
	}

	/** The newest row as the user sees it: each of the 11 numbers a drawn ball or an omission. */
	static void assertNewestRow(TrendChart chart, Cell cell) {
		// Reads the chart's private row list by reflection; the last row is the newest, and the
		// cell at index n-1 belongs to number n.
		List<List<TableItem>> body = ReflectionHelpers.getField(chart, "bodyDataLists");
		List<TableItem> row = body.get(body.size() - 1);
		for (int n = 1; n <= 11; n++)
			assertEquals("number " + n, cell.of(n), row.get(n - 1).getData());
	}

	static String ball(int n) {
		// Pads to two digits, as balls are shown; for example 3 gives "03".
		return String.format("%02d", n);
	}

	/**
	 * Writes each number as number@position, separated by spaces; for example a pick of 3 and 4 in
	 * the third position gives "3@3 4@3".
	 */
	static String numbers(Plan plan) {
		StringBuilder sb = new StringBuilder();
		for (PlanNumber n : plan.getNumbers())
			sb.append(n.getNumber()).append('@').append(n.getPosition()).append(' ');
		return sb.toString().trim();
	}

	static ContentTrendChartsActivity openTrendCharts() throws Exception {
		ContentForecastActivity forecast = startApp();
		final TrendChart small = (TrendChart) forecast.findViewById(R.id.forecast_smallTrendChart);
		// Tapping before the small chart has rows would open the charts before there is data.
		waitFor(() -> small.getRowNum() > 0);
		small.performClick();
		final ContentTrendChartsActivity trend = startNext(forecast);
		waitFor(() -> trend.findViewById(R.id.trend_charts_manual_panel) != null);
		// Runs what the new screen posted during setup so the chart and panel are filled before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return trend;
	}

	static void choose(ContentTrendChartsActivity trend, int id) {
		trend.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ManualChoicePanel panel(ContentTrendChartsActivity trend) {
		return (ManualChoicePanel) trend.findViewById(R.id.trend_charts_manual_panel);
	}

	@Test
	public void tabsShowThirtyDrawsWithOmissionsAndADirectPickIsBought() throws Exception {
		ContentTrendChartsActivity trend = openTrendCharts();
		TrendChart chart = (TrendChart) trend.findViewById(R.id.treand_charts_tableView);
		assertEquals(30, chart.getRowNum());
		// The 30th entry is the newest draw, the one the chart's last row shows.
		DrawnData last = OmissionBean.getLatestOmissions(30).get(29);
		final List<Integer> d = last.getNumbers();
		final Omissions o = last.getOmissions();
		List<TableItem> indicators = ReflectionHelpers.getField(chart, "indicatorDataList");
		// The label is the sequence from its seventh digit on, plus 期; "2026121607" gives "1607期".
		assertEquals(String.valueOf(last.getSequence()).substring(6) + "期", indicators.get(29).getData());
		// On the base tab, a drawn number shows as its ball and any other number shows its
		// omission count.
		assertNewestRow(chart, n -> d.contains(n) ? ball(n) : String.valueOf(o.getOmission(n)));
		choose(trend, R.id.trend_charts_qianer);
		// The front-two tab checks only the first two drawn numbers and uses the front-two
		// omissions.
		assertNewestRow(chart, n -> d.subList(0, 2).contains(n) ? ball(n) : String.valueOf(o.getOmissionFirst2(n)));
		choose(trend, R.id.trend_charts_qiansan);
		assertNewestRow(chart, n -> d.subList(0, 3).contains(n) ? ball(n) : String.valueOf(o.getOmissionFirst3(n)));
		choose(trend, R.id.trend_charts_position);
		// The position tab shows one position at a time; choosing third compares with the third
		// drawn number only.
		choose(trend, R.id.trend_charts_third);
		assertNewestRow(chart, n -> d.get(2) == n ? ball(n) : String.valueOf(o.getOmissionThird(n)));

		// 前三直选, one position at a time
		Spinner gameplays = (Spinner) trend.findViewById(R.id.trend_charts_spinner_renxuan);
		assertEquals("前一直选", gameplays.getSelectedItem());
		// Index 2 is the front-three direct pick, as the comment above names it.
		gameplays.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		choose(trend, R.id.trend_charts_first);
		ManualChoiceTest.tap(panel(trend), 1);
		choose(trend, R.id.trend_charts_second);
		ManualChoiceTest.tap(panel(trend), 1);
		assertEquals("直选不能选择相同的号码", ShadowToast.getTextOfLatestToast());
		// Number 1 was rejected in the second position because the first position already holds
		// it, so the panel has no ball there.
		assertEquals(0, panel(trend).getBallCount());
		ManualChoiceTest.tap(panel(trend), 2);
		trend.findViewById(R.id.trend_charts_btn_buy).performClick();
		assertEquals("每一位至少选择1个号码", ShadowToast.getTextOfLatestToast());
		// The third position is still empty, so buy only toasts and starts nothing.
		assertEquals(null, shadowOf(trend).getNextStartedActivity());

		choose(trend, R.id.trend_charts_third);
		ManualChoiceTest.tap(panel(trend), 3);
		ManualChoiceTest.tap(panel(trend), 4);
		assertEquals("01 | 02 | 03 04", ((TextView) trend.findViewById(R.id.trend_charts_numbers)).getText().toString().trim());
		((EditText) trend.findViewById(R.id.trend_charts_edtMultiple)).setText("3");
		Thread.sleep(800); // the button ignores a second tap within 800 ms
		trend.findViewById(R.id.trend_charts_btn_buy).performClick();
		Intent bought = shadowOf(trend).getNextStartedActivity();
		assertEquals(ContentThirdPartyBuyActivity.class.getName(), bought.getComponent().getClassName());
		assertEquals("3", bought.getStringExtra("multiple"));
		Plan plan = (Plan) ((List<?>) bought.getSerializableExtra("plans")).get(0);
		assertEquals(Gameplay.ZHI3, plan.getGameplay());
		assertEquals("1@1 2@2 3@3 4@3", numbers(plan));
		// The count is the product of the balls per position, 1 × 1 × 2 = 2.
		assertEquals(2, plan.getCount());

		trend.findViewById(R.id.trend_charts_btn_followup).performClick();
		Intent followup = shadowOf(trend).getNextStartedActivity();
		assertEquals(ContentProjectFollowupsSetupActivity.class.getName(), followup.getComponent().getClassName());
		Plan followed = (Plan) ((List<?>) followup.getSerializableExtra("plans")).get(0);
		// The follow-up intent carries the same numbers and count as the buy intent.
		assertEquals("1@1 2@2 3@3 4@3", numbers(followed));
		assertEquals(2, followed.getCount());
	}

	@Test
	public void oneAndTwoPositionPicksHandOnTheirBetCount() throws Exception {
		ContentTrendChartsActivity trend = openTrendCharts();
		choose(trend, R.id.trend_charts_position);
		ManualChoiceTest.tap(panel(trend), 2);
		ManualChoiceTest.tap(panel(trend), 5);
		trend.findViewById(R.id.trend_charts_btn_buy).performClick();
		Plan plan = (Plan) ((List<?>) shadowOf(trend).getNextStartedActivity().getSerializableExtra("plans")).get(0);
		assertEquals(Gameplay.ZHI1, plan.getGameplay());
		// Two balls in the only position give a count of 2.
		assertEquals(2, plan.getCount());

		Spinner gameplays = (Spinner) trend.findViewById(R.id.trend_charts_spinner_renxuan);
		// Index 1 is the front-two direct pick; {2, 5} in the first position times {7} in the
		// second gives 2 × 1 = 2 bets.
		gameplays.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ManualChoiceTest.tap(panel(trend), 2);
		ManualChoiceTest.tap(panel(trend), 5);
		choose(trend, R.id.trend_charts_second);
		ManualChoiceTest.tap(panel(trend), 7);
		// Waits out the buy button's 800 ms guard against a second tap; without it this tap would
		// be ignored.
		Thread.sleep(800);
		trend.findViewById(R.id.trend_charts_btn_buy).performClick();
		plan = (Plan) ((List<?>) shadowOf(trend).getNextStartedActivity().getSerializableExtra("plans")).get(0);
		assertEquals(Gameplay.ZHI2, plan.getGameplay());
		assertEquals("2@1 5@1 7@2", numbers(plan));
		assertEquals(2, plan.getCount());
	}
}
