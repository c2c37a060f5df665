/*
 * Checks that the two restore switches on the settings screen are written to the default shared
 * preferences as soon as they are tapped. The exit then saves only what is switched on, and the
 * next start follows it. The test turns the gameplay switch back on at the end, because the
 * preference outlives the test.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentSysConfigActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.components.SwitchButton;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The restore switches are saved, and the exit and the next start follow them. */
public class SysConfigTest extends AppTestBase {

	@Test
	public void restoreGameplayOffIsSavedAndFollowedByExitAndNextStart() throws Exception {
		ContentForecastActivity forecast = startApp();
		// Picks a gameplay other than the one the app falls back to, so the effect of not
		// restoring it shows on the next start.
		ForecastTest.chooseGameplay(forecast, R.id.gameplay_5);
		forecast.findViewById(R.id.naviPlate_item6).performClick();
		ContentSysConfigActivity config = startNext(forecast);
		SwitchButton restoreCaizhong = (SwitchButton) config.findViewById(R.id.sysconfig_switchrestoreCaizhong);
		SwitchButton restoreGameplay = (SwitchButton) config.findViewById(R.id.sysconfig_switchrestoreGameplay);
		assertTrue(restoreCaizhong.isChecked());
		assertTrue(restoreGameplay.isChecked());
		restoreGameplay.performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(config);
		// The default of true means that false here can only come from the tap having written the
		// preference.
		assertFalse(prefs.getBoolean("com.os.soft.lottery115.settings.restoreGameplay", true));

		config.onBackPressed();
		config.onBackPressed();
		assertTrue(config.isFinishing());
		// With region restore on, the exit saves the current region; with gameplay restore off, it
		// saves no gameplay.
		assertEquals("Guangdong", prefs.getString("com.os.soft.lottery115.lastCaizhong", null));
		assertNull(prefs.getString("com.os.soft.lottery115.last_forecast_gameplay", null));

		forecast = startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
		// With no saved gameplay, the next start falls back to REN2.
		assertEquals(Enums.Gameplay.REN2, AppContext.getCurrentForecastGameplay());

		// the switch shows the saved state; switched back on for the tests that follow
		forecast.findViewById(R.id.naviPlate_item6).performClick();
		config = startNext(forecast);
		restoreGameplay = (SwitchButton) config.findViewById(R.id.sysconfig_switchrestoreGameplay);
		assertFalse(restoreGameplay.isChecked());
		restoreGameplay.performClick();
		// The default is false here, so true proves that the switch wrote the preference again.
		assertTrue(prefs.getBoolean("com.os.soft.lottery115.settings.restoreGameplay", false));
	}
}
