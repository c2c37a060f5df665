package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.beans.AwardBean;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.BoughtStatistics;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.ForecastStatistics;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.ProjectStatisitcs;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Algo;
import com.os.soft.lottery115.context.Enums.FollowupPlanStatus;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.tasks.ForecastStatusManager;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ServerProxy;
import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The data rules under the forecast, parameter and settlement jobs. */
public class DataRulesTest extends AppTestBase {

	/** the three tasks evolve the 30 latest draws into plans of the gameplay's ball count. */
	@Test
	public void forecastTasksSavePlansOfTheGameplaysBallCount() throws Exception {
		ContentForecastActivity forecast = startApp();
		final int sequence = CurrentGame.getCurrent().getSequence();
		assertEquals(30, LotteryUtils.getHistoryAssociation().size());
		ForecastParams params = ForecastParams.getCurrentForecastParams();
		params.setGeneration(10); // the shortest run the checks allow (each generation runs System.gc())
		final ForecastStatusManager manager = ForecastStatusManager.getInstance();
		for (final Gameplay gameplay : new Gameplay[] { Gameplay.REN3, Gameplay.REN8 }) {
			manager.startForecast(sequence, params, gameplay, forecast);
			List<ForecastPlan> plans = waitFor(() -> {
				List<ForecastPlan> saved = plansOf(ForecastPlan.getBySequence(sequence), gameplay);
				return saved.size() == 3 && !manager.isRunning() ? saved : null;
			});
			Set<Algo> algos = new HashSet<Algo>();
			for (ForecastPlan plan : plans) {
				algos.add(plan.getAlgo());
				assertEquals(params.getId(), plan.getParamsId());
				assertTrue(plan.getScore() >= 44.36f && plan.getScore() <= 92.23f);
				Set<Integer> numbers = new HashSet<Integer>();
				for (PlanNumber number : plan.getNumbers()) {
					assertTrue(number.getNumber() >= 1 && number.getNumber() <= 11);
					numbers.add(number.getNumber());
				}
				assertEquals(plan.getAlgo() + " " + gameplay, LotteryUtils.getBallCountByGameplay(gameplay), numbers.size());
				assertEquals(numbers.size(), plan.getNumbers().size());
			}
			assertEquals(new HashSet<Algo>(Arrays.asList(Algo.Nature, Algo.Conclude, Algo.Composite)), algos);
		}
	}

	/** the four parameter types are made when missing, and a custom set stays current when changed. */
	@Test
	public void paramsAddMissingTypesAndKeepTheCustomSetCurrent() throws Exception {
		startApp();
		// after the start's cloud update has run, start from an empty table as a new install would
		waitFor(() -> paramsRows().size() >= 3);
		NewDataUtils.delete(AppContext.activeContext, AppContext.CommonDbName, "tbl_forecast_params", null);
		List<ForecastParams> all = ForecastParams.getForecastParams();
		assertEquals(4, paramsRows().size());
		ForecastParams current = ForecastParams.getCurrentForecastParams();
		assertEquals(1, current.getType());
		assertEquals(49, current.getAssociation());
		assertEquals(4, ForecastParams.getForecastParams().size());

		// the params screen leaves with "custom" chosen and edited, in the order its onPause runs
		ForecastParams custom = ofType(all, 0);
		custom.setAssociation(30);
		ForecastParams.updateCurrent(custom.getId());
		ForecastParams.insertOrUpdate(custom);
		assertEquals(30, ForecastParams.getCurrentForecastParams().getAssociation());
		assertEquals(4, paramsRows().size());

		// a plan made with it keeps its values; the preset is chosen, then custom again with a new value
		long usedId = custom.getId();
		insertPlan(CurrentGame.getCurrent().getSequence(), Gameplay.REN2, usedId, 1, 2);
		all = ForecastParams.getForecastParams();
		ForecastParams.updateCurrent(ofType(all, 1).getId());
		all = ForecastParams.getForecastParams();
		custom = ofType(all, 0);
		custom.setAssociation(40);
		ForecastParams.updateCurrent(custom.getId());
		ForecastParams.insertOrUpdate(custom);
		current = ForecastParams.getCurrentForecastParams();
		assertEquals(0, current.getType());
		assertEquals(40, current.getAssociation());
		assertNotEquals(usedId, current.getId());
		assertEquals(30, ForecastParams.getForecastParamsById(usedId).getAssociation());
		assertEquals(4, ForecastParams.getForecastParams().size());
	}

	/** a new draw adds the settled forecast, bought and follow-up plans, once, to the statistics of their day. */
	@Test
	public void newDrawAddsSettledPlansToTheStatistics() throws Exception {
		startApp();
		int seq = 2026121606, earlier = 2026121605;
		List<DrawnData> draws = ServerProxy.getDrawnDataBySequences(Arrays.asList(seq));
		List<DrawnData> earlierDraws = ServerProxy.getDrawnDataBySequences(Arrays.asList(earlier));
		List<Integer> d = new ArrayList<Integer>(draws.get(0).getNumbers());
		List<Integer> missed = new ArrayList<Integer>();
		for (int n = 1; n <= 11; n++) {
			if (!earlierDraws.get(0).getNumbers().contains(n))
				missed.add(n);
		}
		int notDrawn = 1;
		while (d.contains(notDrawn))
			notDrawn++;

		ForecastPlan won = insertPlan(seq, Gameplay.REN3, 7, d.get(2), d.get(0), d.get(1));
		insertPlan(seq, Gameplay.REN5, 7, d.get(0), d.get(1), d.get(2), d.get(3), notDrawn);
		insertPlan(earlier, Gameplay.REN3, 7, missed.get(0), missed.get(1), missed.get(2));
		// bought: REN2 with two drawn numbers of three, multiple 3
		BoughtPlan bought = new BoughtPlan();
		bought.setSequence(seq);
		bought.setGameplay(Gameplay.REN2);
		bought.setSourceType(5);
		bought.setCount(3);
		bought.setMultiple(3);
		bought.setCreatedDate(StringUtils.formatNowDateTime());
		bought.setNumbers(new ArrayList<PlanNumber>(Arrays.asList(new PlanNumber(-1, -1, d.get(4), 0, false),
				new PlanNumber(-1, -1, notDrawn, 0, false), new PlanNumber(-1, -1, d.get(3), 0, false))));
		BoughtPlan.insertBatch(Arrays.asList(bought));
		// two follow-ups on the issue at multiple 3, one of them winning
		AwardSettlementTest.basicFollowup(AwardSettlementTest.numbers(d.get(0), d.get(1)), AwardSettlementTest.followupItem(1, seq, FollowupPlanStatus.WaitDrawData));
		AwardSettlementTest.basicFollowup(AwardSettlementTest.numbers(notDrawn, d.get(1)), AwardSettlementTest.followupItem(1, seq, FollowupPlanStatus.WaitDrawData));

		AwardBean.processNewDrawn(draws);
		// the same draw again changes nothing; the earlier draw adds to today's REN3 figures
		AwardBean.processNewDrawn(new ArrayList<DrawnData>(draws));
		AwardBean.processNewDrawn(earlierDraws);
		String today = won.getCreatedDate().substring(0, 10);
		ForecastStatistics ren3 = ForecastStatistics.getStatisticsByGameplay(Gameplay.REN3, today, false, false).get(0);
		assertEquals(2, ren3.getCount());
		assertEquals(1, ren3.getAwardcount());
		assertEquals(19, ren3.getSumaward());
		assertEquals(0.5f, ren3.getHitratio(), 0.001f);
		assertEquals(1.5f, ren3.getBallhits(), 0.001f);
		ForecastStatistics ren5 = ForecastStatistics.getStatisticsByGameplay(Gameplay.REN5, today, false, false).get(0);
		assertEquals(1, ren5.getCount());
		assertEquals(0, ren5.getAwardcount());
		List<BoughtStatistics> boughtStatistics = BoughtStatistics.getBoughtStatistics();
		assertEquals(1, boughtStatistics.size());
		assertEquals(today, boughtStatistics.get(0).getDate());
		assertEquals(1, boughtStatistics.get(0).getCount());
		assertEquals(1, boughtStatistics.get(0).getAwardcount());
		assertEquals(6 * 3, boughtStatistics.get(0).getSumaward());
		// the day's follow-up figures count both projects and the one win once
		ProjectStatisitcs followups = ProjectStatisitcs.getProjectStatistics(2).get(0);
		assertEquals(2, followups.getCount());
		assertEquals(1, followups.getAwardCount());
		assertEquals(6 * 3, followups.getSumAward());
	}

	/** A plan saved as the forecast tasks save it, from a chromosome of the given balls. */
	private static ForecastPlan insertPlan(int sequence, Gameplay gameplay, long paramsId, int... balls) {
		Chromosome chromosome = new Chromosome();
		chromosome.setPeriod(sequence);
		for (int ball : balls) {
			chromosome.addRedBall(ball);
		}
		return ForecastPlan.insertFromChromosome(chromosome, gameplay, Algo.Conclude, paramsId);
	}

	private static List<ForecastPlan> plansOf(List<ForecastPlan> plans, Gameplay gameplay) {
		List<ForecastPlan> result = new ArrayList<ForecastPlan>();
		for (ForecastPlan plan : plans) {
			if (plan.getGameplay() == gameplay)
				result.add(plan);
		}
		return result;
	}

	private static ForecastParams ofType(List<ForecastParams> params, int type) {
		for (ForecastParams p : params) {
			if (p.getType() == type)
				return p;
		}
		throw new AssertionError("no params of type " + type);
	}

	private static List<?> paramsRows() {
		return NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.CommonDbName,
				"select * from tbl_forecast_params where isoverridden = 0");
	}
}
