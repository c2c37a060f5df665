/*
 * Drives a forecast for a chosen gameplay from the forecast screen and checks both the display and
 * the database. chooseGameplay and forecastAndWait are shared with the other forecast tests: the
 * first waits for the screen to load and then picks a gameplay through the title dialog, and the
 * second taps Forecast and waits for the results. The test checks that the ball count per plan
 * matches the gameplay, the score text format, and the three saved plans with their numbers and
 * current params id.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.components.ResultBallPanel;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Forecast numbers for a chosen gameplay from the forecast screen. */
public class ForecastTest extends AppTestBase {

	/** Waits until the forecast screen has loaded, taps the title and picks a gameplay. */
	static void chooseGameplay(ContentForecastActivity forecast, int buttonId) throws Exception {
		// The Forecast button is both shown and has its click listener only once the screen has
		// finished loading, so the dialog is not opened too early.
		final View btnForecast = forecast.findViewById(R.id.forecast_btnForecast);
		waitFor(() -> btnForecast.isShown() && btnForecast.hasOnClickListeners());
		// Tapping the title opens the gameplay dialog, and buttonId must be one of that dialog's
		// buttons.
		forecast.findViewById(R.id.titleFeature_txtTitle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
	}

	/** Taps Forecast and waits until the three plans have come back. */
	static void forecastAndWait(ContentForecastActivity forecast) throws Exception {
		final Button btnForecast = (Button) forecast.findViewById(R.id.forecast_btnForecast);
		Thread.sleep(850); // a second tap within 800 ms is ignored
		btnForecast.performClick();
		// The Forecast button is disabled while the forecast runs.
		assertFalse(btnForecast.isEnabled());
		final Button btnBuy = (Button) forecast.findViewById(R.id.forecast_done_btnBuy);
		// Buy being enabled marks the arrival of the results, and by then Forecast must be enabled
		// again.
		waitFor(() -> btnBuy.isEnabled());
		assertTrue(btnForecast.isEnabled());
	}

	@Test
	public void forecastGivesThreeSavedPlansOfTheGameplaysBallCount() throws Exception {
		ContentForecastActivity forecast = startApp();
		chooseGameplay(forecast, R.id.gameplay_3);
		assertEquals(Gameplay.REN3, AppContext.getCurrentForecastGameplay());
		assertEquals(Gameplay.REN3.toDisplayText(), ((TextView) forecast.findViewById(R.id.titleFeature_txtTitle)).getText().toString());

		forecastAndWait(forecast);
		int[] balls = { R.id.forecast_done_nature_balls, R.id.forecast_done_conclude_balls, R.id.forecast_done_composite_balls };
		int[] scores = { R.id.forecast_done_nature_score, R.id.forecast_done_conclude_score, R.id.forecast_done_composite_score };
		for (int i = 0; i < 3; i++) {
			// REN3 gives three balls in each of the three panels.
			assertEquals(3, ((ResultBallPanel) forecast.findViewById(balls[i])).getBalls().length);
			String score = ((TextView) forecast.findViewById(scores[i])).getText().toString();
			// A score is an optional leading space, digits, a dot, one decimal and then non-digit
			// text, and it must not start with 0.
			assertTrue(score, score.matches("\\s?\\d+\\.\\d\\D*"));
			assertFalse(score, score.startsWith("0"));
		}

		// The join counts the numbers of each plan; the newest three gameplay-3 plans for the
		// issue under test are taken.
		List<HashMap<String, String>> rows = NewDataUtils.getSqlResult(forecast, AppContext.currentDbName,
				"select p.algo, p.paramsid, count(n.id) as n from tbl_forecast_plan p join tbl_forecast_number n on n.planid = p.id"
						+ " where p.sequence = 2026121607 and p.gameplay = 3 group by p.id order by p.id desc limit 3");
		assertEquals(3, rows.size());
		// Every plan must carry the id of the params set that is current now.
		long paramsId = ForecastParams.getCurrentForecastParams().getId();
		Set<String> algos = new HashSet<String>();
		for (HashMap<String, String> row : rows) {
			algos.add(row.get("algo"));
			assertEquals("3", row.get("n"));
			assertEquals(String.valueOf(paramsId), row.get("paramsid"));
		}
		// Algorithms 1, 2 and 3 each appear once among the three plans.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3")), algos);
		// the countdown of issue 07 and the small trend chart stay on the screen
		assertTrue(((TextView) forecast.findViewById(R.id.forecast_timeLeft)).getText().toString().contains("07"));
		assertEquals(View.VISIBLE, forecast.findViewById(R.id.forecast_smallTrendChart).getVisibility());
	}
}
