/*
 * Checks the third-party buy flow from the forecast screen. Buying is refused with a toast when
 * the online CaiZhongCode parameter leaves out the current region. A plain buy or a follow-up buy
 * opens the web page with query parameters built from the choices. The sale the page reports back
 * via pageSold is recorded in the current database and reported to the server. A failed page load
 * shows an error page styled like the app.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.context.AppContext;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Buying through the third-party page records what the page reports back. */
public class ThirdPartyBuyTest extends AppTestBase {

	/** Forecasts and ticks the nature row; returns the forecast screen. */
	private static ContentForecastActivity forecastAndTick() throws Exception {
		final ContentForecastActivity forecast = startApp();
		forecast.findViewById(R.id.forecast_btnForecast).performClick();
		final Button buy = (Button) forecast.findViewById(R.id.forecast_done_btnBuy);
		// Buy is disabled until the forecast finishes, so ticking a row before this could act on
		// no plans.
		waitFor(() -> buy.isEnabled());
		((CheckBox) forecast.findViewById(R.id.forecast_done_cbnature)).setChecked(true);
		return forecast;
	}

	/** Forecasts, ticks the nature row and taps Buy at multiple 2; returns the buy page. */
	private ContentThirdPartyBuyActivity forecastAndBuy() throws Exception {
		ContentForecastActivity forecast = forecastAndTick();
		((EditText) forecast.findViewById(R.id.forecast_done_edtMultiple)).setText("2");
		forecast.findViewById(R.id.forecast_done_btnBuy).performClick();
		return startNext(forecast);
	}

	@Test
	public void aRegionNotOpenForBuyingGetsItsToastAndNoPage() throws Exception {
		ContentForecastActivity forecast = forecastAndTick();
		Button buy = (Button) forecast.findViewById(R.id.forecast_done_btnBuy);
		// the online parameter opens buying for Jiangxi, Shandong and Shanghai only
		AppContext.OnlineParams.setCaiZhongCode("2,3,4");
		try {
			buy.performClick();
			// Runs the posted work so that the toast exists before it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(forecast.getString(R.string.msg_thirdpartybuy_buy_Warning), ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(forecast).getNextStartedActivity());
		} finally {
			// Restored in finally, so a failing assertion cannot leave buying closed for later
			// tests.
			AppContext.OnlineParams.setCaiZhongCode("1,2,3,4");
		}
	}

	@Test
	public void plainBuyRecordsAndReportsThePlansTheBridgeReports() throws Exception {
		ContentThirdPartyBuyActivity page = forecastAndBuy();
		WebView webView = (WebView) page.findViewById(R.id.webview_webview);
		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("bozhong31", url.getQueryParameter("n"));
		assertEquals("2", url.getQueryParameter("multi"));
		assertEquals("166", url.getQueryParameter("tid"));

		// Counting first lets the wait below look for a new report rather than one left by an
		// earlier test on the same server.
		int reports = server.getReports("reportBoughtPlans").size();
		// A sale whose first argument does not match the page's n parameter ("bozhong31") writes
		// no row.
		pageSold(page, "107", 0, "2", 0); // another region's sale is ignored
		assertEquals(0, NewDataUtils.getSqlResult(page, AppContext.currentDbName,
				"select * from tbl_bought_plan").size());

		pageSold(page, "bozhong31", 0, "2", 0);
		assertEquals(page.getString(R.string.msg_thirdpartybuy_end_buy), ShadowToast.getTextOfLatestToast());
		List<HashMap<String, String>> rows = NewDataUtils.getSqlResult(page, AppContext.currentDbName,
				"select * from tbl_bought_plan");
		assertEquals(1, rows.size());
		assertEquals("2026121607", rows.get(0).get("sequence"));
		assertEquals("2", rows.get(0).get("multiple"));
		// The report reaches the server asynchronously, so it is polled; the new one sits at index
		// reports.
		waitFor(() -> server.getReports("reportBoughtPlans").size() > reports);
		assertTrue(server.getReports("reportBoughtPlans").get(reports).get("data").contains("2026121607"));
		// The sale also marks the forecast plan of algo 1 as bet.
		assertEquals("1", NewDataUtils.getSqlResult(page, AppContext.currentDbName,
				"select isBeted from tbl_forecast_plan where algo=1").get(0).get("isBeted"));

		// a failed load shows the error page, coloured like the app, with the reason
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url.toString());
		// The error page is loaded as data with a base URL, not as a URL, so it is read back
		// through the last loadDataWithBaseURL call.
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("background-color: #f2eee6;"));
		assertTrue(html.contains("net::ERR_NAME_NOT_RESOLVED"));
	}

	@Test
	public void followupBuyCreatesTheFollowupProjectWithItsIssues() throws Exception {
		final ContentForecastActivity forecast = startApp();
		forecast.findViewById(R.id.forecast_btnForecast).performClick();
		final Button followup = (Button) forecast.findViewById(R.id.forecast_done_btnFollowup);
		waitFor(() -> followup.isEnabled());
		((CheckBox) forecast.findViewById(R.id.forecast_done_cbnature)).setChecked(true);
		followup.performClick();
		ContentProjectFollowupsSetupActivity setup = startNext(forecast);
		// Choosing basic is what makes the saved project's type 2 below.
		setup.findViewById(R.id.project_followups_basic).performClick();
		((EditText) setup.findViewById(R.id.project_followups_PeriodsEdit)).setText("3");
		((EditText) setup.findViewById(R.id.project_followups_MutipleEdit)).setText("2");
		setup.findViewById(R.id.projectExecution_btnConfirm).performClick();
		ContentThirdPartyBuyActivity page = startNext(setup);
		WebView webView = (WebView) page.findViewById(R.id.webview_webview);
		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		// The page is told the number of periods (3) through the issue parameter.
		assertEquals("3", url.getQueryParameter("issue"));
		assertEquals("0", url.getQueryParameter("cb"));

		int reports = server.getReports("reportFollowupPlans").size();
		// Three periods at multiple 2 each, matching the setup typed above.
		pageSold(page, "bozhong31", 3, "2,2,2", 0);
		List<HashMap<String, String>> projects = NewDataUtils.getSqlResult(page, AppContext.currentDbName,
				"select * from tbl_project_followup");
		assertEquals(1, projects.size());
		assertEquals("2", projects.get(0).get("type")); // basic
		List<HashMap<String, String>> items = NewDataUtils.getSqlResult(page, AppContext.currentDbName,
				"select * from tbl_project_item_followup order by step");
		// Ordered by step, the items run one issue apart, so the third item's sequence is the
		// first's plus 2.
		assertEquals(3, items.size());
		assertEquals("2026121607", items.get(0).get("sequence"));
		assertEquals("2", items.get(0).get("status")); // waits for its draw
		assertEquals("2026121609", items.get(2).get("sequence"));
		assertEquals("1", items.get(2).get("status")); // not bought yet
		assertEquals(1, NewDataUtils.getSqlResult(page, AppContext.currentDbName,
				"select * from tbl_project_plan_followup").size());
		waitFor(() -> server.getReports("reportFollowupPlans").size() > reports);
	}
}
