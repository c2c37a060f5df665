/*
 * Runs the launcher under Robolectric against the shared test server and checks what it leaves
 * behind. On a first start the guide is shown, skipping it opens the forecast screen with the
 * server's open issue, and the forecast parameters and the default database exist. On a second
 * start against a server with no reported plans, no guide appears and the splash falls back to its
 * fixed texts.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.context.AppContext;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.LotteryServer;

/** The launcher initializes against the server and opens the forecast screen. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideThenOpensForecastWithServersIssue() throws Exception {
		final LT115SplashActivity splash = Robolectric.buildActivity(LT115SplashActivity.class).setup().get();
		final View skip = splash.findViewById(R.id.splash_imgSkip);
		// Polls rather than reads once, so the guide check below runs only after the splash has
		// made the skip button visible.
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_guidePages).getVisibility());
		skip.performClick();

		ContentForecastActivity forecast = startNext(splash);
		// The splash finishes itself on handing over, and the forecast intent carries
		// fromSplash=true.
		assertTrue(splash.isFinishing());
		assertTrue(forecast.getIntent().getBooleanExtra("fromSplash", false));
		// the server's clock is 2026-12-16 10:03: Guangdong's open issue is the 7th of the day
		assertEquals(2026121607, CurrentGame.getCurrent().getSequence());
		final TextView timeLeft = (TextView) forecast.findViewById(R.id.forecast_timeLeft);
		// The countdown text is filled in later than the activity's setup; "07" ties it to the
		// issue sequence asserted above.
		waitFor(() -> timeLeft.getText().toString().contains("07"));
		// Rows with isoverridden=0 in the common database show that the first start stored the
		// forecast parameters.
		assertFalse(NewDataUtils.getSqlResult(forecast, AppContext.CommonDbName,
				"select * from tbl_forecast_params where isoverridden=0").isEmpty());
		assertTrue(forecast.getDatabasePath(AppContext.DefaultDbName).exists());
	}

	@Test
	public void secondStartShowsNoGuideAndKeepsTheLinesWhenTheRateIsZero() throws Exception {
		// startApp has already run the app once, so the splash below is a second start and keeps
		// the guide hidden.
		startApp();
		// a server that has no reported plans gives a winning rate of 0
		LotteryServer fresh = new LotteryServer(server.getClock());
		fresh.start(0);
		// The analytics agent reads each online parameter from the system property of that name.
		System.setProperty("ServerUrl", fresh.getBaseUrl());
		try {
			LT115SplashActivity splash = Robolectric.buildActivity(LT115SplashActivity.class).setup().get();
			ContentForecastActivity forecast = startNext(splash);
			assertEquals(View.GONE, splash.findViewById(R.id.splash_imgSkip).getVisibility());
			assertTrue(forecast.getIntent().getBooleanExtra("fromSplash", false));
			assertEquals("科学预测，助您中奖", text(splash, R.id.splash_txtWinningPercent));
			assertEquals("遗传算法，智能选号", text(splash, R.id.splash_txtSumAward));
		} finally {
			// Both the property and the URL the app already applied are reset, so later tests talk
			// to the shared server and not to the stopped one.
			System.setProperty("ServerUrl", server.getBaseUrl());
			AppContext.OnlineParams.setServerUrl(server.getBaseUrl());
			fresh.stop();
		}
	}
}
