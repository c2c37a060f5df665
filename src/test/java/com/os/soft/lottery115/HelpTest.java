/*
 * Walks through the help screen's links from the forecast screen. The links lead to the gameplay
 * instruction table, two text pages, the feedback entry, and donation through a web page whose URL
 * is taken from a system property. The test then uses my lottery's slide menu to reach the account
 * centre web page. The web pages are checked through the last URL recorded by the shadowed
 * WebView.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentCommonWebViewActivity;
import com.os.soft.lottery115.activities.ContentDonationActivity;
import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentHelpActivity;
import com.os.soft.lottery115.activities.ContentInstructionActivity;
import com.os.soft.lottery115.activities.ContentMyLotteryActivity;
import com.os.soft.lottery115.activities.ContentTextAreaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Help and its pages, donation, the account centre and the update check. */
public class HelpTest extends AppTestBase {

	@Test
	public void helpOpensInstructionTextsFeedbackDonationAndMenuOpensAccountCentre() throws Exception {
		ContentForecastActivity forecast = startApp();
		assertNull(ShadowDialog.getLatestDialog()); // the update check offers no update
		forecast.findViewById(R.id.naviPlate_item7).performClick();
		ContentHelpActivity help = startNext(forecast);
		// The help screen shows version 1.0.
		assertEquals("当前版本：1.0", text(help, R.id.help_version));

		help.findViewById(R.id.help_gameplay_instruction).performClick();
		ContentInstructionActivity instruction = startNext(help);
		assertEquals(help.getString(R.string.caizhong_guangdong), text(instruction, R.id.gameplayInstruction_caizhong));
		// The instruction table is the first child of its container and has 13 rows; the row at
		// index 4, read as ren5, holds 540元 in its third cell.
		TableLayout table = (TableLayout) ((ViewGroup) instruction.findViewById(R.id.gameplayInstruction_tableContainer)).getChildAt(0);
		assertEquals(13, table.getChildCount());
		TableRow ren5 = (TableRow) table.getChildAt(4);
		assertEquals("540元", ((TextView) ren5.getChildAt(2)).getText().toString());

		help.findViewById(R.id.help_forecast_instruction).performClick();
		ContentTextAreaActivity forecastText = startNext(help);
		assertEquals(help.getString(R.string.text_forecast_instruction), text(forecastText, R.id.textarea_text));
		help.findViewById(R.id.help_sellService).performClick();
		ContentTextAreaActivity sellText = startNext(help);
		assertEquals(help.getString(R.string.text_sellService), text(sellText, R.id.textarea_text));

		help.findViewById(R.id.help_feedback).performClick(); // the stand-in has no feedback screen
		// The feedback entry starts no activity.
		assertNull(shadowOf(help).getNextStartedActivity());

		// The donation screen reads its page URL from this system property; the finally block
		// clears it so it cannot leak into later tests in the same JVM.
		System.setProperty("donationAlipayUrl", "http://127.0.0.1/donation.html");
		try {
			help.findViewById(R.id.help_donation).performClick();
			ContentDonationActivity donation = startNext(help);
			donation.findViewById(R.id.donation_btnPay).performClick();
			ContentCommonWebViewActivity page = startNext(donation);
			assertEquals(help.getString(R.string.page_donation_alipay), text(page, R.id.titleFeature_txtTitle));
			assertEquals("http://127.0.0.1/donation.html", loadedUrl(page));
		} finally {
			System.clearProperty("donationAlipayUrl");
		}

		// naviPlate item 4 opens my lottery; the third entry of its slide menu opens the account
		// centre page.
		help.findViewById(R.id.naviPlate_item4).performClick();
		ContentMyLotteryActivity myLottery = startNext(help);
		myLottery.findViewById(R.id.naviMenuFeature_naviHandler).performClick();
		((ViewGroup) myLottery.findViewById(R.id.naviMenuFeature_naviMenu)).getChildAt(2).performClick();
		ContentCommonWebViewActivity account = startNext(myLottery);
		assertEquals(help.getString(R.string.pagename_account_center), text(account, R.id.titleFeature_txtTitle));
		assertEquals("http://m.cai88.com/user/login.html?tid=166", loadedUrl(account));
	}

	/**
	 * Reads the URL recorded by Robolectric's shadow of the page's WebView, not anything the page
	 * rendered.
	 */
	private static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview_webview)).getLastLoadedUrl();
	}
}
