/*
 * Opens the draw list from the manual choice screen's feature menu. The test checks the first page
 * of 30 draws and that the newest row shows the issue suffix, the five numbers and the large/small
 * and odd/even ratios. It then drags to the end to load the next 30 older draws without a gap, and
 * pulls down at the top to reload the newest 30. The drag helper feeds the list a synthetic touch
 * gesture and then runs the main looper, so the scroll and refresh callbacks it queues have run
 * before the checks.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentDrawListActivity;
import com.os.soft.lottery115.activities.ContentManualChoiceActivity;
import com.os.soft.lottery115.adapters.DrawInfoListAdapter;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.utils.LotteryUtils;

import org.junit.Test;

import java.util.List;

/** The draw list, opened from the manual choice screen's menu. */
public class DrawListTest extends AppTestBase {

	/**
	 * Sends a down event, ten moves 20 ms apart and an up event, all at x 300, so the list sees
	 * one continuous drag. For example, dragging from 1000 to 100 moves 90 px per step.
	 */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 300, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 300, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void latestDrawsWithRatiosThenLoadMoreAndPullToRefresh() throws Exception {
		final ContentManualChoiceActivity manual = ManualChoiceTest.openManualChoice();
		manual.findViewById(R.id.naviMenuFeature_naviHandler).performClick();
		ViewGroup menu = (ViewGroup) manual.findViewById(R.id.naviMenuFeature_naviMenu);
		// Checking the label of menu item 1 guards the index used for the click below.
		assertEquals("开奖信息", ((TextView) menu.getChildAt(1)).getText());
		menu.getChildAt(1).performClick();
		ContentDrawListActivity draws = startNext(manual);
		final ListView list = (ListView) draws.findViewById(R.id.drawinfo_listView);
		waitFor(() -> list.getAdapter() != null);
		// Idling lets the list lay out its rows, so getChildAt returns real row views.
		shadowOf(Looper.getMainLooper()).idle();
		// The list carries header views, such as the pull-to-refresh header, so its adapter is a
		// HeaderViewListAdapter that must be unwrapped to reach the draw adapter.
		final DrawInfoListAdapter adapter = (DrawInfoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(30, adapter.getCount());

		// the newest draw is the one before the open issue; its row shows the numbers and the ratios
		List<DrawnData> rows = adapter.getDrawns();
		DrawnData newest = rows.get(0);
		// The newest row must be the issue directly before the open one.
		assertEquals(LotteryUtils.getNextSequenceByCurrentQihao(newest.getSequence()), CurrentGame.getCurrent().getSequence());
		// substring(4) drops the first four digits of the sequence and keeps the part shown before
		// 期.
		StringBuilder expected = new StringBuilder(String.valueOf(newest.getSequence()).substring(4) + "期");
		int large = 0, odd = 0;
		for (int n : newest.getNumbers()) {
			expected.append(String.format(" %02d", n));
			// Numbers above 5 count as large and odd numbers as odd; each draw holds five numbers,
			// so 02 04 06 09 11 gives 3:2 for large and 2:3 for odd.
			large += n > 5 ? 1 : 0;
			odd += n % 2;
		}
		expected.append(" " + large + ":" + (5 - large) + " " + odd + ":" + (5 - odd));
		// The first row after the header views is the newest draw; its text views joined by spaces
		// must match the expected string.
		ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount());
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			shown.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
		assertEquals(expected.toString(), shown.toString());

		// scrolling to the end loads the next older 30
		drag(list, 1000, 100);
		waitFor(() -> adapter.getCount() == 60);
		// The next issue after the 31st entry must be the oldest draw of the first page, which
		// proves the older page follows on with no gap.
		int oldest = rows.get(29).getSequence();
		assertEquals(oldest, LotteryUtils.getNextSequenceByCurrentQihao(adapter.getDrawns().get(30).getSequence()));

		// pulling down at the top reloads the newest 30
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 200, 1000);
		// The refresh replaces the loaded rows, so the count drops from 60 back to 30.
		waitFor(() -> adapter.getCount() == 30);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(newest.getSequence(), adapter.getDrawns().get(0).getSequence());
		// After the refresh the header label returns to its idle text.
		assertEquals("点击刷新", ((TextView) list.findViewById(R.id.pull_to_refresh_text)).getText().toString());
	}
}
