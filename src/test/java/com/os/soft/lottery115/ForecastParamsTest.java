/*
 * Exercises the forecast-params screen end to end, starting from the forecast screen with gameplay
 * 5 chosen. It opens the screen for a result, switches from the preset set to the custom set and
 * checks each field's validation toast as focus leaves it. It then leaves the screen and reads the
 * saved current row back from the Common database. Finally it returns a cancelled result to the
 * forecast screen and forecasts again, so the new plans can be matched to the saved row's id.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentForecastParamsActivity;
import com.os.soft.lottery115.context.AppContext;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The custom parameter set, checked field by field, saved on leaving and used by the next forecast. */
public class ForecastParamsTest extends AppTestBase {

	/**
	 * Set inside the test before enter is first called; enter reads views from it and would fail
	 * while it is still null.
	 */
	private ContentForecastParamsActivity params;

	/** Types into a field and moves the focus on, as a user leaving the field. */
	private String enter(int id, String text) {
		// The target field gets focus first so that moving focus away afterwards counts as leaving
		// it.
		EditText field = (EditText) params.findViewById(id);
		field.requestFocus();
		field.setText(text);
		// Focus moves to the fix-rate field, or to the association field when fix rate is the one
		// being typed into, because focus must land on a different view for the field's leave
		// check to run.
		params.findViewById(id == R.id.forecastParams_etFixRate ? R.id.forecastParams_etAssociation
				: R.id.forecastParams_etFixRate).requestFocus();
		// The latest toast is returned even when it was raised by an earlier call, so callers only
		// compare it when this entry is expected to raise one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void customParamsAreCheckedSavedOnLeaveAndUsedByTheForecast() throws Exception {
		ContentForecastActivity forecast = startApp();
		ForecastTest.chooseGameplay(forecast, R.id.gameplay_5);
		forecast.findViewById(R.id.forecast_btnForecastParams).performClick();
		// Robolectric records the started activity instead of launching it; the request code 1
		// identifies the params request, and the recorded intent is used to build the screen by
		// hand.
		IntentForResult request = shadowOf(forecast).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		ActivityController<ContentForecastParamsActivity> controller = Robolectric
				.buildActivity(ContentForecastParamsActivity.class, request.intent).setup();
		params = controller.get();
		final RadioButton preset = (RadioButton) params.findViewById(R.id.forecastParams_radioDefault);
		// The preset radio is checked only after the screen has loaded, and while it is checked
		// the association field stays disabled.
		waitFor(() -> preset.isChecked());
		assertFalse(params.findViewById(R.id.forecastParams_etAssociation).isEnabled());

		((RadioButton) params.findViewById(R.id.forecastParams_radioCustom)).setChecked(true);
		assertTrue(params.findViewById(R.id.forecastParams_etAssociation).isEnabled());
		// An empty field, a lone dot and the out-of-range values below (association 5, generation
		// 201, cross rate 1.5, fix rate 0.0005) each raise their own message.
		assertEquals(params.getString(R.string.msg_forecastparams_validation), enter(R.id.forecastParams_etAssociation, ""));
		assertEquals(params.getString(R.string.msg_forecastparams_validation_notnumeric), enter(R.id.forecastParams_etAssociation, "."));
		assertEquals(params.getString(R.string.msg_forecastparams_validation_association), enter(R.id.forecastParams_etAssociation, "5"));
		assertEquals(params.getString(R.string.msg_forecastparams_validation_generation), enter(R.id.forecastParams_etGeneration, "201"));
		assertEquals(params.getString(R.string.msg_forecastparams_validation_crossrate), enter(R.id.forecastParams_etCrossRate, "1.5"));
		assertEquals(params.getString(R.string.msg_forecastparams_validation_fixrate), enter(R.id.forecastParams_etFixRate, "0.0005"));
		// more than three digits or four decimals are cut
		enter(R.id.forecastParams_etAssociation, "1234");
		assertEquals("123", ((EditText) params.findViewById(R.id.forecastParams_etAssociation)).getText().toString());
		// The mutate rate 0.012345 has six decimals, so it raises the dot message and is cut to
		// four decimals, 0.0123.
		assertEquals(params.getString(R.string.msg_forecastparams_validation_dot), enter(R.id.forecastParams_etMutateRate, "0.012345"));
		assertEquals("0.0123", ((EditText) params.findViewById(R.id.forecastParams_etMutateRate)).getText().toString());
		// Valid values for the remaining fields, so that the saved row holds only accepted input.
		enter(R.id.forecastParams_etGeneration, "20");
		enter(R.id.forecastParams_etCrossRate, "0.5");
		enter(R.id.forecastParams_etFixRate, "0.02");

		// leaving the screen saves the custom set as the current one in the Common database
		params.onBackPressed();
		// The row is read only after the full pause, stop and destroy sequence, so whichever of
		// those steps writes it has already run.
		controller.pause().stop().destroy();
		HashMap<String, String> current = NewDataUtils.getSqlResult(params, AppContext.CommonDbName,
				"select * from tbl_forecast_params where iscurrent = 1").get(0);
		// In this flow the custom set is stored with type "0".
		assertEquals("0", current.get("type"));
		assertEquals("123", current.get("association"));
		assertEquals("20", current.get("generation"));
		// Rates are parsed from their stored text and compared with a tolerance, because float
		// values such as 0.0123 are not exact.
		assertEquals(0.0123f, Float.parseFloat(current.get("mutaterate")), 1e-6f);
		assertEquals(0.5f, Float.parseFloat(current.get("crossrate")), 1e-6f);
		assertEquals(0.02f, Float.parseFloat(current.get("fixrate")), 1e-6f);
		// Exactly one row is flagged current, so saving the custom set cleared the flag on the
		// previous set.
		assertEquals(1, NewDataUtils.getSqlResult(params, AppContext.CommonDbName,
				"select id from tbl_forecast_params where iscurrent = 1").size());

		// back on the forecast screen the next forecast runs with the custom set
		shadowOf(forecast).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		ForecastTest.forecastAndWait(forecast);
		// The three plans of this forecast all point at the saved set's id.
		assertEquals(3, NewDataUtils.getSqlResult(forecast, AppContext.currentDbName,
				"select id from tbl_forecast_plan where paramsid = ?", current.get("id")).size());
	}
}
