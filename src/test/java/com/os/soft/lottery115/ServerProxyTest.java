package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.Omissions;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.ServerProxy;
import com.pelrimex.common.utils.StringUtils;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's answers as ServerProxy hands them to the program (notes/jobs-data-server.md §B). */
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

	/** J1/J10: the newest 30 draws come with omissions that follow from the draws themselves. */
	@Test
	public void latestDrawsCarryOmissionsRecountedFromTheDraws() throws Exception {
		startApp();
		List<DrawnData> latest = ServerProxy.getLatestOmissions(0, 30);
		assertEquals(30, latest.size());
		assertEquals(2026121606, latest.get(0).getSequence());
		List<DrawnData> all = allDraws();
		for (DrawnData drawn : latest) {
			int at = indexOf(all, drawn.getSequence());
			assertEquals(all.get(at).getNumbers(), drawn.getNumbers());
			Omissions o = drawn.getOmissions();
			for (int n = 1; n <= 11; n++) {
				assertOmission(o.getOmission(n), all, at, n, 0, 5);
				assertOmission(o.getOmissionFirst1(n), all, at, n, 0, 1);
				assertOmission(o.getOmissionFirst2(n), all, at, n, 0, 2);
				assertOmission(o.getOmissionFirst3(n), all, at, n, 0, 3);
				assertOmission(o.getOmissionSecond(n), all, at, n, 1, 2);
				assertOmission(o.getOmissionThird(n), all, at, n, 2, 3);
			}
		}
		// a bound at the newest draw leaves nothing newer
		assertTrue(ServerProxy.getLatestOmissions(2026121606, 5).isEmpty());
	}

	/** J7/J8: the top combinations of a REN and a ZHI gameplay, with the draws since each last hit. */
	@Test
	public void combineOmissionsCountTheDrawsSinceEachLastHit() throws Exception {
		startApp();
		List<DrawnData> all = allDraws();
		for (Gameplay gameplay : new Gameplay[] { Gameplay.REN2, Gameplay.ZHI2 }) {
			LinkedHashMap<ArrayList<Integer>, Integer> top = ServerProxy.getCombineOmissions(gameplay, 3);
			assertEquals(3, top.size());
			int previous = Integer.MAX_VALUE;
			for (Map.Entry<ArrayList<Integer>, Integer> e : top.entrySet()) {
				assertEquals(2, e.getKey().size());
				int value = e.getValue();
				assertTrue(value <= previous);
				previous = value;
				int sinceHit = 0;
				for (int i = all.size() - 1; i >= 0 && !hits(gameplay, e.getKey(), all.get(i)); i--) {
					sinceHit++;
				}
				assertEquals(gameplay + " " + e.getKey(), sinceHit, value);
			}
		}
	}

	/** J14 to J1: a reported bought plan is settled on the server and moves the winning rate. */
	@Test
	public void reportedBoughtPlansChangeTheWinningRate() throws Exception {
		startApp();
		List<Integer> drawn = ServerProxy.getDrawnDataBySequences(Arrays.asList(2026121606)).get(0).getNumbers();
		List<String> before = ServerProxy.getWinningUserRate();

		// REN2 on the first two drawn balls, multiple 2: one winning bet of 6
		ServerProxy.reportBoughtPlans(Arrays.asList(boughtPlan(2026121606, 2, drawn.get(0), drawn.get(1))));
		List<String> won = ServerProxy.getWinningUserRate();
		assertEquals(Integer.parseInt(before.get(1)) + 12, Integer.parseInt(won.get(1)));
		assertTrue(Float.parseFloat(won.get(0)) >= Float.parseFloat(before.get(0)));

		int[] missed = new int[2];
		for (int n = 1, k = 0; k < 2; n++) {
			if (!drawn.contains(n))
				missed[k++] = n;
		}
		ServerProxy.reportBoughtPlans(Arrays.asList(boughtPlan(2026121606, 1, missed[0], missed[1])));
		List<String> lost = ServerProxy.getWinningUserRate();
		assertEquals(won.get(1), lost.get(1));
		assertTrue(Float.parseFloat(lost.get(0)) < Float.parseFloat(won.get(0)));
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

			// a path that answers every action with the draw list: an array where an object is expected
			AppContext.OnlineParams.setServerUrl(url + "getLatestDrawn_ltServer.action?sequence=0&x=");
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

	private static BoughtPlan boughtPlan(int sequence, int multiple, int... numbers) {
		BoughtPlan plan = new BoughtPlan();
		plan.setSequence(sequence);
		plan.setGameplay(Gameplay.REN2);
		plan.setSourceType(5);
		plan.setMultiple(multiple);
		plan.setCreatedDate(StringUtils.formatNowDateTime());
		List<PlanNumber> list = new ArrayList<PlanNumber>();
		for (int n : numbers) {
			list.add(new PlanNumber(-1, -1, n, 0, false));
		}
		plan.setNumbers(list);
		return plan;
	}

	/** Every draw the server holds, oldest first, paged as the draw list loads more (J9). */
	private static List<DrawnData> allDraws() {
		List<DrawnData> all = new ArrayList<DrawnData>();
		int bound = CurrentGame.getCurrent().getSequence();
		for (List<DrawnData> page; !(page = ServerProxy.getLatest30DrawnOlderThanSeq(bound)).isEmpty();) {
			all.addAll(page);
			bound = page.get(page.size() - 1).getSequence();
		}
		Collections.reverse(all);
		return all;
	}

	private static int indexOf(List<DrawnData> draws, int sequence) {
		for (int i = 0; i < draws.size(); i++) {
			if (draws.get(i).getSequence() == sequence)
				return i;
		}
		throw new AssertionError("no draw " + sequence);
	}

	/** The draws from index at back to the last one with n among positions from..to-1. */
	private static void assertOmission(int omission, List<DrawnData> draws, int at, int n, int from, int to) {
		for (int i = at; i >= 0; i--) {
			if (draws.get(i).getNumbers().subList(from, to).contains(n)) {
				assertEquals("number " + n + " in " + draws.get(at).getSequence(), at - i, omission);
				return;
			}
		}
	}

	private static boolean hits(Gameplay gameplay, List<Integer> combination, DrawnData drawn) {
		List<Integer> numbers = drawn.getNumbers();
		return gameplay == Gameplay.ZHI2 ? numbers.subList(0, 2).equals(combination) : numbers.containsAll(combination);
	}
}
