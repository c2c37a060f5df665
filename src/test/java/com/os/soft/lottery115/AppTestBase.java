package com.os.soft.lottery115;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.beans.CurrentGame;

import com.os.soft.lottery115.context.AppContext;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.concurrent.Callable;

import server.LotteryServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once on a free loopback
 * port with a fixed clock, and found by the app through the ServerUrl online parameter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
	protected static LotteryServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new LotteryServer(Clock.fixed(LocalDateTime.of(2026, 12, 16, 10, 3)
					.atZone(LotteryServer.ZONE).toInstant(), LotteryServer.ZONE));
			server.start(0);
			System.setProperty("ServerUrl", server.getBaseUrl());
			AppContext.OnlineParams.setServerUrl(server.getBaseUrl());
		}
	}

	/** Runs the main looper (and real time, for worker threads) until the condition holds. */
	protected static <T> T waitFor(Callable<T> condition) throws Exception {
		long deadline = System.nanoTime() + 90_000_000_000L;
		while (System.nanoTime() < deadline) {
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
		return null;
	}

	/** Starts the program from its launcher as a new user would, up to the forecast screen. */
	protected static ContentForecastActivity startApp() throws Exception {
		LT115SplashActivity splash = Robolectric.buildActivity(LT115SplashActivity.class).setup().get();
		final View skip = splash.findViewById(R.id.splash_imgSkip);
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		skip.performClick();
		return startNext(splash);
	}

	/** Starts the activity that an activity asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A startNext(Activity from) throws Exception {
		final Activity source = from;
		Intent intent = waitFor(() -> shadowOf(source).getNextStartedActivity());
		Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
		ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The third-party page reports a sale through the buy page's JavaScript bridge, on its own
	 * thread as WebView calls it: the plans it was given, for the region (null: the one it was
	 * given), the follow-up issues, multiples and stop-on-win.
	 */
	protected static void pageSold(ContentThirdPartyBuyActivity page, String region, int issue, String multi, int cb)
			throws Exception {
		WebView web = (WebView) page.findViewById(R.id.webview_webview);
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("confirm_buy_external");
		Method showSource = bridge.getClass().getMethod("showSource", String.class, String.class, String.class,
				String.class, int.class, String.class, int.class);
		showSource.setAccessible(true);
		Object[] args = { "u1", (region == null ? url.getQueryParameter("n") : region) + "&" + CurrentGame.getCurrent().getSequence(),
				url.getQueryParameter("datalist").replace('|', '&'), url.getQueryParameter("playcode").replace('|', '#'),
				issue, multi == null ? url.getQueryParameter("multi") : multi, cb };
		final Exception[] failure = new Exception[1];
		Thread bridgeThread = new Thread(() -> {
			try {
				showSource.invoke(bridge, args);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		if (failure[0] != null) {
			throw failure[0];
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
