/*
 * Tests manual ball choice and top-omission combinations, both reached from the forecast screen's
 * navigation plate. The static helpers tap balls by computing the panel's grid positions, read the
 * four totals as one string, and pull plan numbers out of the buy intent. The first test covers
 * the first-visit guide, pricing, multiple clamping, buying and a shake pick. The second ticks the
 * server's longest-missing pairs, buys or follows them up, and then checks the offline case under
 * another gameplay.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentManualChoiceActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ManualChoicePanel;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.ServerProxy;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** Manual choice and top-omission combinations, reached from the navigation plate. */
public class ManualChoiceTest extends AppTestBase {

	/** Taps a ball where the panel's touch handler looks for it (6 balls a row). */
	static void tap(ManualChoicePanel panel, int num) {
		// The panel lays balls six to a row after an outer gap; for example, width 606 and gap 6
		// give a step of 100, so ball 8 sits in column 1 of row 1 and x = 6 + 100 + 50 = 156.
		int gap = DynamicSize.getAppGaps();
		int step = (panel.getWidth() - gap) / 6;
		float x = gap + ((num - 1) % 6) * step + step / 2f;
		// a row shown with omissions has their band under the balls
		int omissions = panel.isShowOmissions() ? Math.min(ScreenAdapter.getInstance().getDeviceWidth(), ScreenAdapter.getInstance().getDeviceHeight()) / 12 : 0;
		float y = gap + ((num - 1) / 6) * (step + omissions) + step / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart are read by the panel as one tap.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Joins the count, money, award and profit texts so one string comparison checks all four.
	 */
	static String totals(ContentManualChoiceActivity a) {
		return text(a, R.id.manual_txtNumbers) + text(a, R.id.manual_txtMoney) + text(a, R.id.manual_txtaward)
				+ text(a, R.id.manual_txtprofit);
	}

	static List<?> plans(Intent buy) {
		return (List<?>) buy.getSerializableExtra("plans");
	}

	/**
	 * Returns the plan's numbers in plan order, for comparison with expected lists.
	 */
	static List<Integer> numbers(Object plan) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (PlanNumber n : ((Plan) plan).getNumbers())
			numbers.add(n.getNumber());
		return numbers;
	}

	/** Opens manual choice from the navigation plate of the forecast screen, as a new user would. */
	static ContentManualChoiceActivity openManualChoice() throws Exception {
		ContentForecastActivity forecast = startApp();
		forecast.findViewById(R.id.naviPlate_item2).performClick();
		final ContentManualChoiceActivity manual = startNext(forecast);
		final ViewPager pager = (ViewPager) manual.findViewById(R.id.panel_viewpager);
		// The pager gets its adapter only once the screen has loaded, so callers can read pages
		// straight away.
		waitFor(() -> pager.getAdapter() != null);
		return manual;
	}

	@Test
	public void pickedBallsArePricedScoredAndHandedToTheBuyPage() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the screen opens so that its shake listener can
		// find a sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final ContentManualChoiceActivity manual = openManualChoice();
		ViewPager pager = (ViewPager) manual.findViewById(R.id.panel_viewpager);
		// The screen opens on the gameplay that the bought plan later reports as REN2, with three
		// pages in its pager.
		assertEquals("任选二", text(manual, R.id.titleFeature_txtTitle));
		assertEquals(3, pager.getAdapter().getCount());

		// the first visit lays four guide images over the screen; each tap shows the next
		ViewGroup decor = (ViewGroup) manual.getWindow().getDecorView();
		// On the first visit the guide image is the last child of the decor view.
		View guide = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(guide instanceof ImageView);
		for (int i = 0; i < 4; i++)
			guide.performClick();
		// After four taps the guide is removed and its preference is false, so it is not shown
		// again.
		assertNull(guide.getParent());
		assertFalse(DataUtils.getPreference("manual_choice_has_guide", true));

		ManualChoicePanel balls = (ManualChoicePanel) manual.findViewById(R.id.manual_choice_common_balls);
		View bar = manual.findViewById(R.id.manual_operationBar);
		View buy = bar.findViewById(R.id.operationBar_btnRight);
		// One ball shows the operation bar, but Buy is refused with a toast and starts nothing.
		tap(balls, 1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		buy.performClick();
		assertEquals("请至少选择2个号码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(manual).getNextStartedActivity());

		tap(balls, 8);
		// Two balls make one bet: 2 元 stake, 6 元 award, 4 元 profit.
		assertEquals("共1注金额2元奖金6元盈利4元", totals(manual));
		// The score is filled in after the choice, so the test waits for the "digits.digit分" form.
		waitFor(() -> text(manual, R.id.manual_common_txt_score).matches("\\d+\\.\\d分"));
		String score = text(manual, R.id.manual_common_txt_score);

		((EditText) manual.findViewById(R.id.manual_edtMultiple)).setText("1000");
		assertEquals("倍数最大为999", ShadowToast.getTextOfLatestToast());
		assertEquals("999", text(manual, R.id.manual_edtMultiple));

		Thread.sleep(500); // the bar ignores a second tap within 500 ms
		buy.performClick();
		Intent bought = shadowOf(manual).getNextStartedActivity();
		assertEquals(ContentThirdPartyBuyActivity.class.getName(), bought.getComponent().getClassName());
		assertEquals("999", bought.getStringExtra("multiple"));
		Plan plan = (Plan) plans(bought).get(0);
		assertEquals(Gameplay.REN2, plan.getGameplay());
		assertEquals(Arrays.asList(1, 8), numbers(plan));
		assertEquals(1, plan.getCount());
		// Source type 5 marks a plan picked by hand, and its score matches the one shown.
		assertEquals(5, plan.getSourceType());
		assertEquals(score, plan.getScore() + "分");

		// a shake picks two balls at random and vibrates; the plan is then a random one
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30f, 0f, 0f }).build());
		// A shake leaves exactly two balls picked and vibrates for 100 ms.
		assertEquals(2, balls.getBallCount());
		assertEquals(100, shadowOf((Vibrator) manual.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The multiple stays 999, so one bet costs 999 × 2 = 1998, wins 999 × 6 = 5994 and profits
		// 3996.
		assertEquals("共1注金额1998元奖金5994元盈利3996元", totals(manual));
		Thread.sleep(500);
		buy.performClick();
		plan = (Plan) plans(shadowOf(manual).getNextStartedActivity()).get(0);
		assertEquals(Arrays.asList(balls.getBalls()), numbers(plan));
		// Source type 4 marks the shaken, random plan, whose numbers equal the balls now picked.
		assertEquals(4, plan.getSourceType());
	}

	@Test
	public void topOmissionCombinationsAreTickedAndBoughtOrFollowedUp() throws Exception {
		final ContentManualChoiceActivity manual = openManualChoice();
		manual.findViewById(R.id.manual_btn_omissions).performClick();
		// Idling the main looper runs the work posted by the omission button before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		// the rows show the server's three longest-missing pairs, each ticked
		LinkedHashMap<ArrayList<Integer>, Integer> server = ServerProxy.getCombineOmissions(Gameplay.REN2, 3);
		// The server map keeps its order, so key i belongs to row i.
		List<ArrayList<Integer>> combines = new ArrayList<ArrayList<Integer>>(server.keySet());
		int[][] rows = { { R.id.manual_combine_omissions_firstCombine, R.id.manual_combine_omissions_firstOmissions,
				R.id.manual_combine_omissions_firstCb }, { R.id.manual_combine_omissions_secondCombine,
				R.id.manual_combine_omissions_secondOmissions, R.id.manual_combine_omissions_secondCb }, {
				R.id.manual_combine_omissions_thirdCombine, R.id.manual_combine_omissions_thirdOmissions,
				R.id.manual_combine_omissions_thirdCb } };
		for (int i = 0; i < 3; i++) {
			List<Integer> key = combines.get(i);
			// Each pair is shown as two two-digit numbers, for example [3, 7] as "03 07".
			assertEquals(String.format("%02d %02d", key.get(0), key.get(1)), text(manual, rows[i][0]));
			assertEquals(String.valueOf(server.get(key)), text(manual, rows[i][1]));
			assertTrue(((CheckBox) manual.findViewById(rows[i][2])).isChecked());
		}
		// All three pairs start ticked: 3 bets × 2 元 = 6, award 18, profit 12.
		assertEquals("共3注金额6元奖金18元盈利12元", totals(manual));

		// Unticking the second row leaves pairs 0 and 2, which is why the plan at i is compared
		// with combines.get(i * 2).
		manual.findViewById(rows[1][2]).performClick();
		assertEquals("共2注金额4元奖金12元盈利8元", totals(manual));
		View bar = manual.findViewById(R.id.manual_operationBar_noClear);
		bar.findViewById(R.id.operationBar_btnRight).performClick();
		Intent bought = shadowOf(manual).getNextStartedActivity();
		assertEquals(ContentThirdPartyBuyActivity.class.getName(), bought.getComponent().getClassName());
		assertEquals("1", bought.getStringExtra("multiple"));
		assertEquals(2, plans(bought).size());
		for (int i = 0; i < 2; i++) {
			Plan plan = (Plan) plans(bought).get(i);
			assertEquals(combines.get(i * 2), numbers(plan));
			assertEquals(1, plan.getCount());
			// In each pair plan the second number carries position 2.
			assertEquals(2, plan.getNumbers().get(1).getPosition());
		}
		bar.findViewById(R.id.operationBar_btnLeft).performClick();
		Intent followup = shadowOf(manual).getNextStartedActivity();
		assertEquals(ContentProjectFollowupsSetupActivity.class.getName(), followup.getComponent().getClassName());
		// Follow-up hands on the same plans as Buy.
		assertEquals(plans(bought), plans(followup));

		// with nothing ticked there is nothing to buy: the bar goes away
		manual.findViewById(rows[0][2]).performClick();
		manual.findViewById(rows[2][2]).performClick();
		// With every row unticked, the bar is hidden and all totals are zero.
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("共0注金额0元奖金0元盈利0元", totals(manual));

		// offline, another gameplay finds no combinations: a toast, and the boxes are disabled
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		manual.findViewById(R.id.titleFeature_txtTitle).performClick();
		// Gameplay 13 is chosen from the title dialog, and the title becomes "前三组选".
		ShadowDialog.getLatestDialog().findViewById(R.id.gameplay_13).performClick();
		waitFor(() -> "暂无遗漏数据".equals(ShadowToast.getTextOfLatestToast()));
		// The test waits for the progress bar to hide so the empty rows are read after loading has
		// ended.
		waitFor(() -> manual.findViewById(R.id.contentBase_progressBar).getVisibility() == View.GONE);
		assertEquals("前三组选", text(manual, R.id.titleFeature_txtTitle));
		manual.findViewById(R.id.manual_btn_omissions).performClick();
		for (int[] row : rows) {
			// Each row shows "--" and has its box disabled.
			assertEquals("--", text(manual, row[0]));
			assertFalse(manual.findViewById(row[2]).isEnabled());
		}
	}
}
