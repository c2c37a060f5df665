package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.tasks.ForecastStatusManager;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Back twice on a root screen saves the preferences, stops the forecast and ends the app. */
public class ExitTest extends AppTestBase {

	@Test
	public void backTwiceSavesPreferencesStopsForecastAndKillsProcess() throws Exception {
		ContentForecastActivity forecast = startApp();
		ForecastTest.chooseGameplay(forecast, R.id.gameplay_5);
		// while the region db is held the forecast cannot save its plans, so it is still running
		NewDataUtils.beginTransaction(forecast, AppContext.currentDbName);
		try {
			forecast.findViewById(R.id.forecast_btnForecast).performClick();
			waitFor(() -> ForecastStatusManager.getInstance().isRunning());
			forecast.onBackPressed(); // closes the plate the splash opened
			// one back right after the Forecast tap only warns
			forecast.onBackPressed();
			assertEquals(forecast.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
			assertFalse(forecast.isFinishing());
			forecast.onBackPressed();
			assertTrue(ForecastStatusManager.getInstance().isStopping());
		} finally {
			NewDataUtils.endTransaction(forecast, AppContext.currentDbName);
		}
		assertTrue(forecast.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("REN5", PreferenceManager.getDefaultSharedPreferences(forecast)
				.getString("com.os.soft.lottery115.last_forecast_gameplay", null));
		waitFor(() -> !ForecastStatusManager.getInstance().isRunning());

		// the next start (no first-run guide now) restores the gameplay saved on exit
		startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
		assertEquals(Enums.Gameplay.REN5, AppContext.getCurrentForecastGameplay());
	}
}
