/*
 * Runs the app through its splash screen against the local LotteryServer and moves the server
 * clock past draw times. It saves plans through the app's own bean methods, starts the app again,
 * and checks that settlement updates the tables and screens. The first test covers a forecast
 * plan, hand-bought plans, a two-step project and a basic follow-up, all on one drawn issue; the
 * second covers a follow-up that moves from a day's last issue to the next day's first. The server
 * is shared through AppTestBase, so each test restores its clock in finally.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentMyCommonLotteryActivity;
import com.os.soft.lottery115.activities.ContentMyLotteryActivity;
import com.os.soft.lottery115.activities.LT115SplashActivity;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.FollowupPlan;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Algo;
import com.os.soft.lottery115.context.Enums.Caizhong;
import com.os.soft.lottery115.context.Enums.FollowupPlanStatus;
import com.os.soft.lottery115.context.Enums.FollowupProjectStatus;
import com.os.soft.lottery115.context.Enums.FollowupType;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.context.Enums.ProjectPlanStatus;
import com.os.soft.lottery115.utils.ServerProxy;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.LotteryServer;

/** Once the open issue is drawn, the draw comes from the server and settles the saved plans. */
public class AwardSettlementTest extends AppTestBase {

	@Test
	public void newDrawSettlesForecastBoughtProjectAndFollowupPlans() throws Exception {
		// Reaching the forecast screen fixes the open issue's sequence before the clock moves.
		ContentForecastActivity forecast = startApp();
		int seq = CurrentGame.getCurrent().getSequence();
		Clock base = server.getClock();
		// With the server clock eight minutes later, the next call expects the server to return a
		// draw for the open issue.
		server.setClock(Clock.fixed(LocalDateTime.of(2026, 12, 16, 10, 11).atZone(LotteryServer.ZONE).toInstant(), LotteryServer.ZONE));
		try {
			// The numbers come straight from the server, so each plan can be built to win or lose
			// whatever the draw is.
			List<Integer> drawn = ServerProxy.getDrawnDataBySequences(Arrays.asList(seq)).get(0).getNumbers();
			List<Integer> missed = new ArrayList<Integer>();
			// missed collects the six numbers from 1 to 11 absent from the five drawn; the 胆拖 and
			// the losing project step use its first three.
			for (int n = 1; n <= 11; n++) {
				if (!drawn.contains(n)) {
					missed.add(n);
				}
			}
			// plans for the open issue, saved as the forecast, the buy page and the project screens save them
			Chromosome chromosome = new Chromosome();
			chromosome.setPeriod(seq);
			chromosome.addRedBall(drawn.get(0));
			chromosome.addRedBall(drawn.get(1));
			// Saves a REN2 forecast on the first two drawn numbers under the current forecast
			// params.
			ForecastPlan.insertFromChromosome(chromosome, Gameplay.REN2, Algo.Nature, ForecastParams.getCurrentForecastParams().getId());
			// bought by hand at multiple 2: REN2, and 前二组选 with the first two drawn numbers in another order
			List<BoughtPlan> bought = new ArrayList<BoughtPlan>();
			for (Gameplay gameplay : new Gameplay[] { Gameplay.REN2, Gameplay.ZU2 }) {
				BoughtPlan plan = new BoughtPlan();
				plan.setGameplay(gameplay);
				plan.setCreatedDate(StringUtils.formatNowDateTime());
				plan.setSequence(seq);
				plan.setCount(1);
				plan.setMultiple(2);
				// Both plans get the first two drawn numbers in reverse order; their rows below
				// show each of them as winning.
				plan.setNumbers(numbers(drawn.get(1), drawn.get(0)));
				bought.add(plan);
			}
			// and a 任选七 胆拖 whose second dan number is not drawn: 2 of its 6 bets hold all five drawn numbers
			BoughtPlan dantuo = new BoughtPlan();
			dantuo.setGameplay(Gameplay.REN7);
			dantuo.setDantuo(true);
			dantuo.setCreatedDate(StringUtils.formatNowDateTime());
			dantuo.setSequence(seq);
			// A count of 6 equals C(6,5): the two dan numbers plus any five of the six tuo numbers
			// make seven, and only the two bets that leave out missed[1] or missed[2] hold
			// drawn[0] to drawn[4].
			dantuo.setCount(6);
			dantuo.setMultiple(2);
			dantuo.setNumbers(numbers(drawn.get(1), drawn.get(2), drawn.get(3), drawn.get(4), missed.get(1), missed.get(2)));
			// The dan numbers carry a final true argument, which numbers() always passes as false.
			dantuo.getNumbers().add(new PlanNumber(-1, -1, drawn.get(0), 0, true));
			dantuo.getNumbers().add(new PlanNumber(-1, -1, missed.get(0), 0, true));
			bought.add(dantuo);
			BoughtPlan.insertBatch(bought);
			// Step 1 of a two-step project, with multiples 1 and 2 and invests 2 and 4 taken from
			// projectPlan.
			ProjectPlan step1 = projectPlan(1, ProjectPlanStatus.InProgressNotBuy);
			Project.generateProjectForecast(Arrays.asList(step1, projectPlan(2, ProjectPlanStatus.NotStarted)));
			step1.setSequence(seq);
			// Step 1 is bought on two undrawn numbers, so it must lose, and the project then
			// advances to step 2.
			step1.setNumbers(numbers(missed.get(0), missed.get(1)));
			ProjectPlan.updateProjectPlanForecastAsBought(step1);
			// The follow-up numbers are the first two drawn. Item 1 waits on the open issue's
			// draw, and item 2 is pre-buy on the same issue with multiple 3 and invest 12; the
			// check below expects item 2 on seq+1.
			basicFollowup(numbers(drawn.get(0), drawn.get(1)), followupItem(1, seq, FollowupPlanStatus.WaitDrawData),
					followupItem(2, seq, FollowupPlanStatus.InPreBuy));

			// the next start finds the issue drawn; a later one syncs the draws again and pays nothing twice
			startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
			// Only the second start's forecast screen is checked, so a settlement that paid twice
			// would show in its summary.
			forecast = startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
			// The open issue has advanced by exactly one.
			assertEquals(seq + 1, CurrentGame.getCurrent().getSequence());
			assertEquals("今日中奖1注，共6元", ((TextView) forecast.findViewById(R.id.forecast_txtDailySummary)).getText().toString());
			// project: step 1 NotWin (3), step 2 InProgressNotBuy (1) and current; follow-up: Win (2) at
			// step 2, item 1 Win (4) with its award, item 2 WaitDrawData (2) on the next issue
			assertEquals("2:1:1 7:1:2 12:1:1", rows("select gameplay||':'||iswinning||':'||awardcount from tbl_bought_plan order by gameplay"));
			assertEquals("1:3 2:1", rows("select step||':'||status from tbl_project_plan_forecast order by step"));
			assertEquals("2:1", rows("select step||':'||status from tbl_project_forecast"));
			// The award of 18 is the follow-up's 6 at multiple 3.
			assertEquals("2:2:18", rows("select step||':'||status||':'||award from tbl_project_followup"));
			assertEquals(seq + ":4:18 " + (seq + 1) + ":2:0",
					rows("select sequence||':'||status||':'||award from tbl_project_item_followup order by step"));
			// The fourth navigation item asks for the my-lottery screen, and startNext builds it
			// from that request.
			forecast.findViewById(R.id.naviPlate_item4).performClick();
			// The expected statistics below sum to 12 + 104 + 18 = 134.
			ContentMyLotteryActivity myLottery = startNext(forecast);
			// today: the bought REN2 plan 6 x 2, the 胆拖 26 x 2 x 2, the follow-up 6 x 3 (the statistics' given SQL prices no 组选 win)
			assertEquals("134", ((TextView) myLottery.findViewById(R.id.mylottery_txt_statistics)).getText().toString());
			// my bought plans show each win's award: 6 x 2, 26 x 2 x 2 and 65 x 2
			myLottery.findViewById(R.id.naviMenuFeature_naviHandler).performClick();
			((ViewGroup) myLottery.findViewById(R.id.naviMenuFeature_naviMenu)).getChildAt(0).performClick();
			ContentMyCommonLotteryActivity common = startNext(myLottery);
			// The list may appear only after loading, so waitFor returns once findViewById finds
			// it.
			ListView list = waitFor(() -> (ListView) common.findViewById(R.id.mycommonlottery_listView));
			Set<String> awards = new HashSet<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				awards.add(text(list.getAdapter().getView(i, null, list), R.id.mycommonlottery_item_awardInfo));
			}
			// Comparing as a set makes the check independent of list order.
			assertEquals(new HashSet<String>(Arrays.asList("中奖12元", "中奖104元", "中奖130元")), awards);
		} finally {
			// Restoring the shared clock lets later tests start from the base time.
			server.setClock(base);
		}
	}

	@Test
	public void shandongsLastIssueOfTheDayMovesTheFollowupToTomorrowsFirst() throws Exception {
		startApp();
		Clock base = server.getClock();
		// Shandong's last issue (78) of 2026-12-16 closed at 21:30; the open one is tomorrow's first
		server.setClock(Clock.fixed(LocalDateTime.of(2026, 12, 16, 21, 31).atZone(LotteryServer.ZONE).toInstant(), LotteryServer.ZONE));
		try {
			// The saved preference makes the next start open the Shandong game.
			DataUtils.savePreference("com.os.soft.lottery115.lastCaizhong", Caizhong.Shandong.toString());
			startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
			// The open issue is the next day's first, not a 79th issue of the closed day.
			assertEquals(26121701, CurrentGame.getCurrent().getSequence());
			// Item 1 waits on the closed day's issue 78, and item 2 starts with sequence 0.
			basicFollowup(numbers(1, 2), followupItem(1, 26121678, FollowupPlanStatus.WaitDrawData),
					followupItem(2, 0, FollowupPlanStatus.InPreBuy));

			startNext(Robolectric.buildActivity(LT115SplashActivity.class).setup().get());
			// The database in use follows the chosen province.
			assertEquals("Shandong", AppContext.currentDbName);
			// Settlement gives step 2 the next day's first issue and status 2.
			assertEquals("26121701:2", rows("select sequence||':'||status from tbl_project_item_followup where step=2"));
		} finally {
			server.setClock(base);
		}
	}

	/** A basic REN2 follow-up of one plan, saved as the buy page saves it. */
	static void basicFollowup(List<PlanNumber> numbers, ProjectItemFollowup... items) {
		// Builds one REN2 plan in a BASIC follow-up at step 1 in progress, and passes the items as
		// a new ArrayList copy of the varargs.
		FollowupPlan followupPlan = new FollowupPlan();
		followupPlan.setGameplay(Gameplay.REN2);
		followupPlan.setNumbers(numbers);
		ProjectFollowups followups = new ProjectFollowups();
		followups.setStep(1);
		followups.setStatus(FollowupProjectStatus.InProgress);
		followups.setType(FollowupType.BASIC);
		followups.setPlans(Arrays.asList(followupPlan));
		ProjectFollowups.generateProjectFollowups(followups, new ArrayList<ProjectItemFollowup>(Arrays.asList(items)));
	}

	static List<PlanNumber> numbers(int... balls) {
		List<PlanNumber> numbers = new ArrayList<PlanNumber>();
		for (int ball : balls) {
			// Every ball gets the same fixed fields, with the final argument false, unlike the two
			// numbers added to the 胆拖 plan.
			numbers.add(new PlanNumber(-1, -1, ball, 0, false));
		}
		return numbers;
	}

	private static ProjectPlan projectPlan(int step, ProjectPlanStatus status) {
		ProjectPlan plan = new ProjectPlan();
		plan.setGameplay(Gameplay.REN2);
		plan.setCount(1);
		// The step doubles as the multiple, and invest is 2 per multiple, so step 2 gives multiple
		// 2 and invest 4.
		plan.setMultiple(step);
		plan.setInvest(2 * step);
		plan.setStep(step);
		plan.setStatus(status);
		return plan;
	}

	static ProjectItemFollowup followupItem(int step, int sequence, FollowupPlanStatus status) {
		ProjectItemFollowup item = new ProjectItemFollowup();
		item.setStep(step);
		item.setSequence(sequence);
		item.setCount(1);
		item.setMultiple(3);
		// The multiple is fixed at 3 and invest is 6 per step, so step 1 gives 6 and step 2 gives
		// 12.
		item.setInvest(6 * step);
		item.setStatus(status);
		return item;
	}

	/** The single column of each row, joined by spaces. */
	private static String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		// Each query must select exactly one column, since only the first map value is read. Rows
		// are joined by single spaces, so an empty result gives "", and a null result from a SQL
		// error fails the test here.
		for (java.util.HashMap<String, String> row : NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, sql)) {
			sb.append(sb.length() == 0 ? "" : " ").append(row.values().iterator().next());
		}
		return sb.toString();
	}
}
