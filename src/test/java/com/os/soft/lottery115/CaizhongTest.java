/*
 * Walks the region switch through the navigation plate twice. The first tap comes while a forecast
 * job is kept running by an open transaction on the region database, and it must be refused with a
 * toast and start nothing. After the job ends, a second tap opens the region screen, whose dialog
 * picks Shandong. The test then checks that the region screen finishes, that the current region
 * and its database file change, and that the open issue and the countdown follow the new region.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentCaizhongActivity;
import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.tasks.ForecastStatusManager;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching the region, refused while a forecast runs. */
public class CaizhongTest extends AppTestBase {

	@Test
	public void switchIsRefusedWhileForecastingThenSwitchesDbAndIssue() throws Exception {
		ContentForecastActivity forecast = startApp();
		// while the region db is held the forecast cannot save its plans, so it is still running
		NewDataUtils.beginTransaction(forecast, AppContext.currentDbName);
		try {
			// Waiting for isRunning before the navigation tap makes the refusal run against a live
			// job rather than racing its start.
			forecast.findViewById(R.id.forecast_btnForecast).performClick();
			waitFor(() -> ForecastStatusManager.getInstance().isRunning());
			forecast.findViewById(R.id.naviPlate_item5).performClick();
			assertEquals(forecast.getString(R.string.page_caizhong_switch_fail_forecasting), ShadowToast.getTextOfLatestToast());
		} finally {
			// Closing the transaction in finally lets the job save and finish even when an
			// assertion above fails, so no stuck job or held database is left behind.
			NewDataUtils.endTransaction(forecast, AppContext.currentDbName);
		}
		// The second tap is only accepted once the job has ended, so this waits for that before
		// going on.
		waitFor(() -> !ForecastStatusManager.getInstance().isRunning());
		// getNextStartedActivity takes from the queue of started activities, so null proves the
		// refused tap started no activity.
		assertNull(shadowOf(forecast).getNextStartedActivity());

		forecast.findViewById(R.id.naviPlate_item5).performClick();
		ContentCaizhongActivity caizhong = startNext(forecast);
		// The region dialog may appear after the screen starts, so this polls until a dialog
		// exists and returns it.
		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.caizhong_shandong).performClick();

		ContentForecastActivity shandong = startNext(caizhong);
		assertTrue(caizhong.isFinishing());
		assertEquals(Enums.Caizhong.Shandong, AppContext.getCurrentCaizhong());
		// Choosing the region creates its own database file, named after the region.
		assertTrue(shandong.getDatabasePath("Shandong").exists());
		// 10:03 in Shandong (first issue closes 08:40): the open issue is the 10th, yyMMddNN
		assertEquals(26121610, CurrentGame.getCurrent().getSequence());
		final TextView timeLeft = (TextView) shandong.findViewById(R.id.forecast_timeLeft);
		// The countdown label is filled in after the switch rather than at once, so the test polls
		// its text.
		waitFor(() -> timeLeft.getText().toString().contains("10"));
	}
}
