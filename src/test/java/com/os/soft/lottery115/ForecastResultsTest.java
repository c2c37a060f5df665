/*
 * Checks what happens to ticked forecast results after a forecast. Buy and Follow-up each start
 * their target screen with the ticked plans serialized under "plans". The test then enters
 * follow-up mode through the navigation plate, the project screen and the follow-up setup. In that
 * mode Buy is hidden, and Confirm sends the ticked plan back and finishes the forecast screen.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentProjectActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.context.Enums.Algo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Buy, follow up or (in follow-up mode) confirm the ticked forecast results. */
public class ForecastResultsTest extends AppTestBase {

	/**
	 * Each tap first sleeps 850 ms, 50 ms past the 800 ms guard, so consecutive taps in the test
	 * are never dropped; the view is looked up under the parent so views in the decor view can be
	 * reached.
	 */
	private static void tap(View parent, int id) throws InterruptedException {
		// the buttons ignore a second tap within 800 ms
		Thread.sleep(850);
		parent.findViewById(id).performClick();
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<ForecastPlan> plans(Intent intent) {
		// The extra is read back as a Serializable and cast; the test treats it as the plan list
		// that the forecast screen put in.
		return (ArrayList<ForecastPlan>) intent.getSerializableExtra("plans");
	}

	@Test
	public void tickedPlansGoToBuyFollowupAndBackToTheFollowupSetup() throws Exception {
		ContentForecastActivity forecast = startApp();
		ForecastTest.forecastAndWait(forecast);
		View root = forecast.getWindow().getDecorView();

		// With nothing ticked, Buy only raises a toast and starts no activity.
		tap(root, R.id.forecast_done_btnBuy);
		assertEquals(forecast.getString(R.string.page_forecast_noplantobuy), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forecast).getNextStartedActivity());

		tap(root, R.id.forecast_done_cbnature);
		tap(root, R.id.forecast_done_cbcomposite);
		((EditText) forecast.findViewById(R.id.forecast_done_edtMultiple)).setText("3");
		tap(root, R.id.forecast_done_btnBuy);
		Intent buy = shadowOf(forecast).getNextStartedActivity();
		assertEquals(ContentThirdPartyBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("3", buy.getStringExtra("multiple"));
		assertEquals(2, plans(buy).size());
		// The plans arrive as Composite then Nature, which is not the order the boxes were ticked
		// in.
		assertEquals(Algo.Composite, plans(buy).get(0).getAlgo());
		assertEquals(Algo.Nature, plans(buy).get(1).getAlgo());

		tap(root, R.id.forecast_done_btnFollowup);
		Intent followup = shadowOf(forecast).getNextStartedActivity();
		assertEquals(ContentProjectFollowupsSetupActivity.class.getName(), followup.getComponent().getClassName());
		assertEquals(2, plans(followup).size());
		// This flag is set on the follow-up intent from the forecast results.
		assertTrue(followup.getBooleanExtra("FOLLOWUPS_HIDDEN_BTN", false));
		// Building the setup screen from the same intent shows one list row per handed plan, two
		// here.
		ContentProjectFollowupsSetupActivity shown = Robolectric.buildActivity(ContentProjectFollowupsSetupActivity.class, followup).setup().get();
		assertEquals(2, ((ListView) shown.findViewById(R.id.project_followups_listView)).getAdapter().getCount());

		// follow-up mode: NaviPlate -> Project -> follow-ups -> forecast, then Confirm hands one plan back
		forecast.getWindow().getDecorView().findViewWithTag(ContentProjectActivity.class.getName()).performClick();
		// startNext builds the activity that the previous screen started.
		ContentProjectActivity project = startNext(forecast);
		final View followups = project.findViewById(R.id.project_followupsContainer);
		// The follow-ups container is shown only after the project screen has loaded.
		waitFor(() -> followups.isShown());
		followups.performClick();
		ContentProjectFollowupsSetupActivity setup = startNext(project);
		setup.findViewById(R.id.project_followups_forecast_button).performClick();
		ContentForecastActivity followupForecast = startNext(setup);
		View followupRoot = followupForecast.getWindow().getDecorView();
		ForecastTest.forecastAndWait(followupForecast);
		// In follow-up mode the Buy button is gone.
		assertEquals(View.GONE, followupRoot.findViewById(R.id.forecast_done_btnBuy).getVisibility());
		tap(followupRoot, R.id.forecast_done_cbconclude);
		tap(followupRoot, R.id.forecast_done_btnConfirm);
		// Confirm starts the follow-up setup again with "followup" set to true and only the ticked
		// Conclude plan.
		Intent back = shadowOf(followupForecast).getNextStartedActivity();
		assertEquals(ContentProjectFollowupsSetupActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("followup", false));
		assertEquals(Algo.Conclude, plans(back).get(0).getAlgo());
		assertEquals(1, plans(back).size());
		// The follow-up forecast screen finishes itself after handing the plan back.
		assertTrue(followupForecast.isFinishing());
	}
}
