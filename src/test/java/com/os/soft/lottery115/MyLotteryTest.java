/*
 * Tests my lottery's award totals and six-day chart, and the common-lottery list of bought plans.
 * boughtEarlierThenStart inserts three REN2 plans against the server's real draws, then starts the
 * app again from the splash screen so that they are settled. The chart test taps data points
 * through the chart's own coordinate mapping. The list test filters by winning and period, opens a
 * plan's detail with its follow-up, score and buy-again links, and finally deletes all plans.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.net.Uri;
import android.webkit.WebView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentLotteryDetailActivity;
import com.os.soft.lottery115.activities.ContentMyCommonLotteryActivity;
import com.os.soft.lottery115.activities.ContentMyLotteryActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentScoreDetailActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.utils.ServerProxy;
import com.pelrimex.common.utils.NewDataUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** My lottery's awards and chart, and my bought plans. */
public class MyLotteryTest extends AppTestBase {

	/**
	 * Given plans bought earlier (today a winning REN2 at multiple 2 and a losing one, daysAgo days
	 * ago a winning REN2), the next start settles them against the server's draws.
	 */
	protected static ContentForecastActivity boughtEarlierThenStart(int daysAgo) throws Exception {
		// The first start provides the context used for the database inserts below.
		ContentForecastActivity first = startApp();
		// The order of the returned draws is not assumed, so each draw is picked by its sequence.
		List<DrawnData> draws = ServerProxy.getDrawnDataBySequences(Arrays.asList(2026121606, 2026121605));
		List<Integer> today = draws.get(0).getSequence() == 2026121606 ? draws.get(0).getNumbers()
				: draws.get(1).getNumbers();
		List<Integer> earlier = draws.get(0).getSequence() == 2026121606 ? draws.get(1).getNumbers()
				: draws.get(0).getNumbers();
		int[] missed = new int[2];
		// Collects the two smallest numbers missing from today's draw; for example, a draw holding
		// 1, 3, 5, 7 and 9 gives 2 and 4.
		for (int n = 1, k = 0; k < 2; n++) {
			if (!today.contains(n)) {
				missed[k++] = n;
			}
		}
		// Today's winning plan uses two drawn numbers at multiple 2, the losing plan uses the two
		// missed numbers, and the earlier plan uses two numbers from the earlier draw.
		bought(first, 0, 2026121606, 2, today.get(0), today.get(1));
		bought(first, 0, 2026121606, 1, missed[0], missed[1]);
		bought(first, daysAgo, 2026121605, 1, earlier.get(0), earlier.get(1));
		// Starting again through the splash screen is what settles the inserted plans against the
		// draws.
		LT115SplashActivity splash = Robolectric.buildActivity(LT115SplashActivity.class).setup().get();
		return startNext(splash);
	}

	/**
	 * Inserts one plan row, then one number row per number linked to the plan by the returned row
	 * id; createddate is moved back daysAgo days.
	 */
	private static void bought(ContentForecastActivity ctx, int daysAgo, int sequence, int multiple, int... numbers) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		ContentValues plan = new ContentValues();
		plan.put("sourcetype", 5);
		plan.put("gameplay", 2);
		plan.put("createddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime()));
		plan.put("score", 60f);
		plan.put("count", 1);
		plan.put("dantuo", false);
		plan.put("sequence", sequence);
		plan.put("multiple", multiple);
		plan.put("paramsid", 0);
		long id = NewDataUtils.insert(ctx, AppContext.currentDbName, "tbl_bought_plan", null, plan);
		for (int n : numbers) {
			ContentValues number = new ContentValues();
			number.put("planid", id);
			number.put("number", n);
			number.put("position", 0);
			number.put("isdan", false);
			NewDataUtils.insert(ctx, AppContext.currentDbName, "tbl_bought_number", null, number);
		}
	}

	/** Opens my lottery from the navigation plate of the forecast screen. */
	protected static ContentMyLotteryActivity openMyLottery(ContentForecastActivity forecast) throws Exception {
		forecast.findViewById(R.id.naviPlate_item4).performClick();
		final ContentMyLotteryActivity my = startNext(forecast);
		// The top container is filled only once the data has loaded.
		waitFor(() -> ((ViewGroup) my.findViewById(R.id.mylottery_top_container)).getChildCount() > 0);
		return my;
	}

	/** Taps the chart where the value of day x (1 = five days ago, 6 = today) is drawn as y. */
	private static void tapChart(GraphicalView chartView, double x, double y) throws Exception {
		// The chart is read by reflection so that its toScreenPoint can turn data coordinates into
		// the pixel point to tap.
		Field field = GraphicalView.class.getDeclaredField("chart");
		field.setAccessible(true);
		double[] p = ((LineChart) field.get(chartView)).toScreenPoint(new double[] { x, y });
		long now = SystemClock.uptimeMillis();
		chartView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) p[0], (float) p[1], 0));
		chartView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) p[0], (float) p[1], 0));
		// Idling runs the touch handling that updates the popup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myLotteryShowsTodaysAndAllAwardsAndTheSixDayChart() throws Exception {
		ContentMyLotteryActivity my = openMyLottery(boughtEarlierThenStart(3));
		// Today's winning plan pays 6 元 at multiple 2, making 12; the plan from three days ago
		// adds 6 for a total of 18.
		assertEquals("12", ((TextView) my.findViewById(R.id.mylottery_txt_statistics)).getText().toString());
		assertEquals("18", ((TextView) my.findViewById(R.id.mylottery_txt_sumstatistics)).getText().toString());

		ViewGroup container = (ViewGroup) my.findViewById(R.id.mylottery_top_container);
		GraphicalView chartView = (GraphicalView) container.getChildAt(0);
		TextView popup = (TextView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chartView.getWidth() > 0);
		assertEquals("12元", popup.getText().toString()); // the best day is shown at first
		// With x = 6 − daysAgo, three days ago is x = 3, and its value is 6.
		tapChart(chartView, 3, 6); // three days ago
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("6元", popup.getText().toString());
		tapChart(chartView, 6, 12); // today
		assertEquals("12元", popup.getText().toString());
		// Yesterday, x = 5, has nothing bought, so it shows 0元.
		tapChart(chartView, 5, 0); // yesterday
		assertEquals("0元", popup.getText().toString());
	}

	/** The rows the list shows, after a layout. */
	private static List<View> rows(ListView list) {
		// Idling lets the list lay out its rows before its children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	@Test
	public void myBoughtPlansFilterOpenTheDetailAndDelete() throws Exception {
		// the earlier plan is bought on this week's Monday (today on a Monday)
		int sinceMonday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// On a Monday the earlier plan also counts as today's, adding one row and 6 元.
		int mondays = sinceMonday == 0 ? 1 : 0;
		ContentMyLotteryActivity my = openMyLottery(boughtEarlierThenStart(sinceMonday));
		my.findViewById(R.id.naviMenuFeature_naviHandler).performClick();
		((ViewGroup) my.findViewById(R.id.naviMenuFeature_naviMenu)).getChildAt(0).performClick(); // 普通投注
		final ContentMyCommonLotteryActivity common = startNext(my);
		final ListView list = waitFor(() -> (ListView) common.findViewById(R.id.mycommonlottery_listView));
		// The list opens on today's plans.
		assertEquals(2 + mondays, rows(list).size()); // today's
		assertEquals("今日中奖" + (12 + 6 * mondays) + "元", text(common, R.id.mycommonlottery_txt_statistics));
		assertEquals("累计中奖18元", text(common, R.id.mycommonlottery_txt_sumstatistics));

		common.findViewById(R.id.mycommonlottery_checkbox).performClick(); // winning only
		// The checkbox limits the list to winning plans.
		assertEquals(1 + mondays, rows(list).size());
		common.findViewById(R.id.mycommonlottery_checkbox).performClick();
		common.findViewById(R.id.mycommonlottery_radioWeek).performClick();
		assertEquals(3, rows(list).size());
		// This week holds all three plans and 18 元.
		assertEquals("本周中奖18元", text(common, R.id.mycommonlottery_txt_statistics));
		common.findViewById(R.id.mycommonlottery_radioAll).performClick();
		assertEquals(3, rows(list).size());
		// With the All period selected the period total is hidden.
		assertEquals(View.GONE, common.findViewById(R.id.mycommonlottery_txt_statistics).getVisibility());

		View winning = null;
		for (View row : rows(list)) {
			// The row is found by its award text because the order of the rows is not assumed.
			if (text(row, R.id.mycommonlottery_item_awardInfo).equals("中奖12元")) {
				winning = row;
			}
		}
		winning.findViewById(R.id.mycommonlottery_item_container).performClick();
		final ContentLotteryDetailActivity detail = startNext(common);
		waitFor(() -> detail.findViewById(R.id.lotteryDetail_awardMoney) != null);
		assertEquals("12元", text(detail, R.id.lotteryDetail_awardMoney));
		assertEquals("第2026121606期", text(detail, R.id.lotteryDetail_sequence));
		// The stake is 4 元: one bet at multiple 2.
		assertEquals("4元", text(detail, R.id.lotteryDetail_buyMoney));
		detail.findViewById(R.id.lotteryDetail_btn_followup).performClick();
		assertEquals(ContentProjectFollowupsSetupActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.lotteryDetail_score).performClick();
		assertEquals(ContentScoreDetailActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.lotteryDetail_btn_buy).performClick(); // buy again, at multiple 1
		ContentThirdPartyBuyActivity page = startNext(detail);
		Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.webview_webview)).getLastLoadedUrl());
		// The buy page URL carries multiple 1 and the detail's numbers joined by commas.
		assertEquals("1", url.getQueryParameter("multi"));
		assertEquals(text(detail, R.id.lotteryDetail_numbers).trim().replaceAll("\\s+", ","), url.getQueryParameter("datalist"));

		// A long press shows the filter buttons; Select all and then Delete empty both the list
		// and the table.
		rows(list).get(0).findViewById(R.id.mycommonlottery_item_container).performLongClick();
		assertEquals(View.VISIBLE, common.findViewById(R.id.mycommonlottery_filter_btn_container).getVisibility());
		common.findViewById(R.id.mycommonlottery_btn_all).performClick();
		common.findViewById(R.id.mycommonlottery_filter_btnDelete).performClick();
		assertEquals(0, rows(list).size());
		assertEquals(0, NewDataUtils.getSqlResult(common, AppContext.currentDbName, "select * from tbl_bought_plan").size());
	}
}
