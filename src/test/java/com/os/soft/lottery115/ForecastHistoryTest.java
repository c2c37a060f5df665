/*
 * Builds a history by forecasting the chosen gameplays at issue 07, then shifting the shared
 * server clock ten minutes forward so that 07 is drawn and the app is restarted from the splash.
 * The main test checks the drawn group, each plan's award or hit count worked out by SQL, and the
 * award total. It then covers the date and gameplay filters, buying, following up and deleting a
 * ticked plan, and the two clear actions after their confirm dialogs. The count helper reads
 * tbl_forecast_plan directly, so the delete and clear checks do not rely on the list view.
 * historyAfterDraw and waitForList are package-visible so other tests can build the same history.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentForecastHistoryActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/** Forecast history grouped by issue, with its filters, awards, buy, follow-up, delete and clear. */
public class ForecastHistoryTest extends AppTestBase {

	/**
	 * The where fragment is appended as given, so "1 = 1" counts every plan row.
	 */
	private static int count(String where) {
		return NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName,
				"select id from tbl_forecast_plan where " + where).size();
	}

	/**
	 * Waits for exactly one group holding plans + 1 children, the extra child being the draw
	 * header at index 0.
	 */
	static void waitForList(final ContentForecastHistoryActivity history, final int plans) throws Exception {
		final ExpandableListView list = (ExpandableListView) history.findViewById(R.id.forecastHistory_expandable_list_view);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1
				&& list.getExpandableListAdapter().getChildrenCount(0) == plans + 1);
	}

	/**
	 * Waits 850 ms, taps the button, then taps the first button in the latest notify dialog's
	 * operation container, which is the one used as confirm.
	 */
	private static void confirm(int buttonId, View root) throws Exception {
		Thread.sleep(850);
		root.findViewById(buttonId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.osdialog_notify_operationContainer)).getChildAt(0).performClick();
	}

	/** Forecasts the gameplays at issue 07, then ten minutes on (07 drawn, 08 on sale) opens the history. */
	static ContentForecastHistoryActivity historyAfterDraw(int... gameplayButtons) throws Exception {
		// Each gameplay's forecast is awaited before the next one is chosen, so each gameplay ends
		// up with its own set of plans.
		ContentForecastActivity forecast = startApp();
		for (int button : gameplayButtons) {
			ForecastTest.chooseGameplay(forecast, button);
			ForecastTest.forecastAndWait(forecast);
		}
		// The original clock is kept and restored in finally, so a failing step cannot leave the
		// shifted time in place for later code.
		Clock clock = server.getClock();
		server.setClock(Clock.offset(clock, Duration.ofMinutes(10)));
		try {
			// Restarting from the splash makes the app work out the open issue at the shifted
			// time.
			forecast = startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
			forecast.findViewById(R.id.forecast_btnForecastHistory).performClick();
			ContentForecastHistoryActivity history = startNext(forecast);
			// Three plans are expected per forecast gameplay.
			waitForList(history, 3 * gameplayButtons.length);
			return history;
		} finally {
			server.setClock(clock);
		}
	}

	@Test
	public void historyShowsDrawnIssueWithAwardsAndActsOnTickedPlans() throws Exception {
		ContentForecastHistoryActivity history = historyAfterDraw(R.id.gameplay_2, R.id.gameplay_3);
		View root = history.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.forecastHistory_expandable_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		// the group of issue 07 shows its draw, and each plan its award or its hits
		View group = adapter.getGroupView(0, true, null, list);
		assertEquals(history.getString(R.string.page_forecastHistory_sequence, 2026121607),
				((TextView) group.findViewById(R.id.plan_itemGroup_sequence)).getText().toString());
		assertEquals(history.getString(R.string.page_forecastHistory_is_over),
				((TextView) group.findViewById(R.id.plan_itemGroup_state)).getText().toString());
		HashMap<String, String> drawn = NewDataUtils.getSqlResult(history, AppContext.currentDbName,
				"select * from tbl_drawn_data where sequence = 2026121607").get(0);
		// Child 0 of the group is the draw header; its second child holds the drawn numbers.
		ViewGroup header = (ViewGroup) ((ViewGroup) adapter.getChildView(0, 0, false, null, list)).getChildAt(0);
		assertEquals(drawn.get("number1") + " " + drawn.get("number2") + " " + drawn.get("number3") + " "
				+ drawn.get("number4") + " " + drawn.get("number5"),
				((TextView) header.getChildAt(1)).getText().toString().trim().replaceAll("\\s+", " "));
		int awards = 0;
		for (int i = 1; i <= 6; i++) {
			View row = adapter.getChildView(0, i, false, null, list);
			String id = String.valueOf(adapter.getChildId(0, i));
			String gameplay = NewDataUtils.getSqlResult(history, AppContext.currentDbName,
					"select gameplay from tbl_forecast_plan where id = ?", id).get(0).get("gameplay");
			// hits counts the plan's numbers that are among the five drawn numbers of issue 07.
			int hits = NewDataUtils.getSqlResult(history, AppContext.currentDbName,
					"select n.number from tbl_forecast_number n, tbl_drawn_data d where n.planid = ? and d.sequence = 2026121607"
							+ " and n.number in (d.number1, d.number2, d.number3, d.number4, d.number5)", id).size();
			// The gameplay column stores the ball count, so a plan wins only when hits equals it.
			// A winning REN2 plan pays 6 and a winning REN3 plan pays 19; for example, a REN3 plan
			// with 3 hits shows 19, while one with 2 hits shows a hit count of 2.
			int prize = "2".equals(gameplay) ? 6 : 19;
			String state = ((TextView) row.findViewById(R.id.planHistory_item_isWinning)).getText().toString();
			if (hits == Integer.parseInt(gameplay)) {
				awards += prize;
				assertEquals(history.getString(R.string.page_forecastHistory_awardmoney, String.valueOf(prize)), state);
			} else {
				assertEquals(history.getString(R.string.page_forecastHistory_ballhits, hits), state);
			}
		}
		// The total must be the sum of the prizes of the winning plans counted above.
		assertEquals(history.getString(R.string.page_forecastHistory_statistics_total, String.valueOf(awards)),
				((TextView) history.findViewById(R.id.forecastHistory_txt_statistics_total)).getText().toString());

		// date filter "all dates", then gameplay filter: only the three REN3 plans
		Spinner dates = (Spinner) history.findViewById(R.id.forecastHistory_time_spinner);
		assertEquals(2, dates.getCount());
		// The date spinner holds two entries, and index 1 selects all dates.
		dates.setSelection(1);
		// the spinner notifies again after the next layout pass, and that notice resets the gameplay
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitForList(history, 6);
		// With all dates chosen, the statistics line is hidden.
		assertEquals(View.GONE, history.findViewById(R.id.forecastHistory_txt_statistics).getVisibility());
		Spinner gameplays = (Spinner) history.findViewById(R.id.forecastHistory_gameplay_spinner);
		// Position 0 is NONE, meaning all gameplays, so position 2 selects REN3.
		assertEquals(Gameplay.NONE, gameplays.getItemAtPosition(0));
		gameplays.setSelection(2);
		assertEquals(Gameplay.REN3, gameplays.getSelectedItem());
		waitForList(history, 3);
		assertEquals(Gameplay.REN3.toDisplayText(),
				((TextView) history.findViewById(R.id.forecastHistory_txt_dateAndgameplay)).getText().toString());

		// tick one plan: buy at multiple 1, follow it up, then delete it
		View row = adapter.getChildView(0, 1, false, null, list);
		long id = adapter.getChildId(0, 1);
		// Ticking a plan brings up the operation bar, whose three buttons act on the ticked plans.
		row.findViewById(R.id.planHistory_item_checkBox).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.forecastHistory_operationBar).getVisibility());
		// The right button starts the third-party buy with multiple "1" and the one ticked plan;
		// the center button opens the follow-up setup.
		root.findViewById(R.id.operationBar_btnRight).performClick();
		Intent buy = shadowOf(history).getNextStartedActivity();
		assertEquals(ContentThirdPartyBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("multiple"));
		assertEquals(1, ((ArrayList<?>) buy.getSerializableExtra("plans")).size());
		root.findViewById(R.id.operationBar_btnCenter).performClick();
		Intent followup = shadowOf(history).getNextStartedActivity();
		assertEquals(ContentProjectFollowupsSetupActivity.class.getName(), followup.getComponent().getClassName());
		// The left button deletes the ticked plan right away, leaving two REN3 plans.
		root.findViewById(R.id.operationBar_btnLeft).performClick();
		assertEquals(0, count("id = " + id));
		assertEquals(2, count("gameplay = 3"));

		// clear the REN3 plans of all dates, then clear all, each after the confirm dialog
		confirm(R.id.forecastHistory_btn_clear, root);
		assertEquals(history.getString(R.string.msg_forecasthistory_clear_alldate_confirm, Gameplay.REN3.toDisplayText()),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.osdialog_notify_message)).getText().toString());
		assertEquals(0, count("gameplay = 3"));
		assertEquals(3, count("gameplay = 2"));
		waitForList(history, 3);
		confirm(R.id.forecastHistory_btn_clearAll, root);
		// Clear all removes every plan row, and the list then shows its empty placeholder.
		assertEquals(0, count("1 = 1"));
		final View empty = history.findViewById(R.id.forecastHistory_empty_placeholder);
		waitFor(() -> empty.isShown());
	}
}
