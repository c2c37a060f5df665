package com.os.soft.lottery115;

import static com.os.soft.lottery115.AppTestBase.text;
import static com.os.soft.lottery115.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.LotteryServer;

/**
 * The README's start command: Robolectric hosts the app. It starts the stand-in server on
 * 127.0.0.1, points the ServerUrl online parameter at it, launches the launcher, taps skip on the
 * first-run guide as a new user would and stays until the forecast screen is up. It prints what
 * the two screens show and saves a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		LotteryServer server = new LotteryServer();
		server.start(0);
		System.setProperty("ServerUrl", server.getBaseUrl());
		System.out.println("stand-in server: " + server.getBaseUrl());

		final LT115SplashActivity splash = Robolectric.buildActivity(LT115SplashActivity.class).setup().get();
		final View skip = splash.findViewById(R.id.splash_imgSkip);
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		System.out.println("[splash] " + text(splash, R.id.splash_txtVersion) + " | "
				+ text(splash, R.id.splash_txtWinningPercent) + " | " + text(splash, R.id.splash_txtSumAward)
				+ " | guide shown");
		screenshot(splash, "target/screen-splash.png");
		skip.performClick();

		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		ContentForecastActivity forecast = Robolectric.buildActivity(ContentForecastActivity.class, next).setup().get();
		final TextView timeLeft = (TextView) forecast.findViewById(R.id.forecast_timeLeft);
		waitFor(() -> timeLeft.getText().length() > 0);
		System.out.println("[forecast] title: " + text(forecast, R.id.titleFeature_txtTitle) + " | region: "
				+ text(forecast, R.id.titleFeature_txtCaizhong) + " | " + timeLeft.getText());
		screenshot(forecast, "target/screen-forecast.png");
		server.stop();
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
