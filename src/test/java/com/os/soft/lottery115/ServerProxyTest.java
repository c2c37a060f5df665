package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.ServerProxy;

import org.junit.Test;

import java.net.ServerSocket;

/** The server's answers as ServerProxy hands them to the program. */
public class ServerProxyTest extends AppTestBase {

	/** Guangdong at the fixed 10:03: issue 07 is open and closes at 10:10. */
	@Test
	public void currentGameCountsDownToTheClose() throws Exception {
		startApp();
		CurrentGame game = ServerProxy.getCurrentGame();
		assertEquals(2026121607, game.getSequence());
		long ticks = game.getTicks();
		assertTrue(String.valueOf(ticks), ticks > 415 && ticks <= 420);
		Thread.sleep(1100);
		assertTrue(game.getTicks() < ticks);
	}

	/** Offline gives null; a closed port or an answer of another shape gives empty results. */
	@Test
	public void offlineAndUnreadableAnswersAreHandled() throws Exception {
		startApp();
		String url = AppContext.OnlineParams.getServerUrl();
		try {
			int closedPort;
			try (ServerSocket socket = new ServerSocket(0)) {
				closedPort = socket.getLocalPort();
			}
			AppContext.OnlineParams.setServerUrl("http://127.0.0.1:" + closedPort + "/");
			assertNull(ServerProxy.getCurrentGame());
			assertTrue(ServerProxy.getLatestOmissions(0, 30).isEmpty());
			assertTrue(ServerProxy.getWinningUserRate().isEmpty());

			// a path that answers every action with the forecast parameters: an array where an object is expected
			AppContext.OnlineParams.setServerUrl(url + "retriveForecastParams_ltServer.action?x=");
			assertNull(ServerProxy.getCurrentGame());
			// and with the current game: an object where arrays are expected
			AppContext.OnlineParams.setServerUrl(url + "getCurrentGame_ltServer.action?x=");
			assertTrue(ServerProxy.getLatest30DrawnOlderThanSeq(0).isEmpty());
			assertTrue(ServerProxy.getCombineOmissions(Gameplay.REN2, 3).isEmpty());
			assertTrue(ServerProxy.getMissingSequencesByMinSequenceAndCount(2026121601, 3).isEmpty());
		} finally {
			AppContext.OnlineParams.setServerUrl(url);
		}

		ConnectivityManager cm = (ConnectivityManager) AppContext.activeContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(ServerProxy.getCurrentGame());
		assertNull(ServerProxy.getLatestOmissions(0, 30));
		assertNull(ServerProxy.getCombineOmissions(Gameplay.REN2, 3));
		assertNull(ServerProxy.getWinningUserRate());
		assertTrue(ServerProxy.getMissingSequencesByMinSequenceAndCount(2026121601, 3).isEmpty());
	}
}
