/*
 * Builds follow-up betting schedules for lottery gameplays. Fixed per-gameplay configs (award,
 * follow-up counts, winning rate) are created once at class load. For each step, the smallest
 * multiple is searched whose accumulated investment still gives a profit ratio above a threshold,
 * and each step's invest is carried into the next as its cost. computeMultiGameplayProjectItemList
 * takes a tail slice of an ordered config list, splits a 50-step budget across it with REN2 placed
 * last, and chains every step into one list. computePlanCount separately derives award and cost
 * counts for a chosen plan through LotteryUtils.
 */
package com.os.soft.lottery115.utils;

import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.ProjectConfig;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.context.Enums.ProjectPlanStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectUtils {

	/**
	 * Upper bound of the multiple search in generateProjectItem and createProjectItem;
	 * getProjectItemList also ends a schedule once a step reaches it.
	 */
	private static final int Max_Mutiple = 999;
	/**
	 * Total step budget split in generateConfigMap; REN2's aggressive follow-ups are taken out
	 * first, leaving 44 for the other gameplays.
	 */
	private static final int Max_Followups = 50;

	/**
	 * These run before the static block below reads them; REN2 is kept out of both lists and is
	 * always added separately by getConfigMap.
	 */
	private static ProjectConfig ren2Config = getConfigByGameplay(Gameplay.REN2);
	private static ProjectConfig ren8Config = getConfigByGameplay(Gameplay.REN8);
	private static ProjectConfig zhi1Config = getConfigByGameplay(Gameplay.ZHI1);
	private static ProjectConfig ren3Config = getConfigByGameplay(Gameplay.REN3);
	private static ProjectConfig ren7Config = getConfigByGameplay(Gameplay.REN7);
	private static ProjectConfig zu2Config = getConfigByGameplay(Gameplay.ZU2);
	private static ProjectConfig ren4Config = getConfigByGameplay(Gameplay.REN4);
	private static ProjectConfig ren6Config = getConfigByGameplay(Gameplay.REN6);
	private static ProjectConfig zhi2Config = getConfigByGameplay(Gameplay.ZHI2);
	private static ProjectConfig zu3Config = getConfigByGameplay(Gameplay.ZU3);
	private static ProjectConfig ren5Config = getConfigByGameplay(Gameplay.REN5);
	private static ProjectConfig zhi3Config = getConfigByGameplay(Gameplay.ZHI3);

	/**
	 * Order matters: getConfigMap takes entries from the tail, so ren8, then zhi1, then ren3 and
	 * so on are picked first as gameplayCount grows.
	 */
	private static ArrayList<ProjectConfig> configDict = new ArrayList<ProjectConfig>();

	private static ArrayList<ProjectConfig> configDictRenXuanOnly;

	static {
		configDict.add(zhi3Config);
		configDict.add(ren5Config);
		configDict.add(zu3Config);
		configDict.add(zhi2Config);
		configDict.add(ren6Config);
		configDict.add(ren4Config);
		configDict.add(zu2Config);
		configDict.add(ren7Config);
		configDict.add(ren3Config);
		configDict.add(zhi1Config);
		configDict.add(ren8Config);

		configDictRenXuanOnly = new ArrayList<ProjectConfig>();
		configDictRenXuanOnly.add(ren5Config);
		configDictRenXuanOnly.add(ren6Config);
		configDictRenXuanOnly.add(ren4Config);
		configDictRenXuanOnly.add(ren7Config);
		configDictRenXuanOnly.add(ren3Config);
		configDictRenXuanOnly.add(ren8Config);
	}

	public static ProjectConfig getRen2Config() {
		return ren2Config;
	}

	public static List<ProjectPlan> computeProjectItemList(ProjectConfig config,
			float profitPercent) {
		ArrayList<ProjectPlan> list = new ArrayList<ProjectPlan>();

		ProjectPlan item = null;
		// Each step's invest becomes the next step's cost, so invest is cumulative; after the
		// aggressive follow-ups the threshold is only ever lowered to the protective percent,
		// never raised.
		for (int n = 1; n <= config.getTotalFollowups(); n++) {
			if (n > config.getAggresiveFollowups()) {
				if (profitPercent > config.getProtectiveProfitPercent()) {
					profitPercent = config.getProtectiveProfitPercent();
				}
			}

			// With REN2 (award 6) and threshold 0.05: step 1 from cost 0 gives multiple 1, invest
			// 2; step 2 gives multiple 1, invest 4; step 3 breaks even at multiple 1 (ratio 0), so
			// it takes multiple 2, invest 8.
			int i = (item == null) ? 0 : item.getInvest();
			item = generateProjectItem(config.getGameplay(), config.getAward(), i, profitPercent);

			list.add(item);
		}

		return list;
	}

	public static ArrayList<ProjectPlan> getProjectItemList(ProjectConfig config,
			float profitPercent, int count) {
		ArrayList<ProjectPlan> list = new ArrayList<ProjectPlan>();

		ProjectPlan item = null;
		for (int n = 1; n <= config.getTotalFollowups(); n++) {
			if (n > config.getAggresiveFollowups()) {
				if (profitPercent > config.getProtectiveProfitPercent()) {
					profitPercent = config.getProtectiveProfitPercent();
				}
			}

			int i = (item == null) ? 0 : item.getInvest();

			// This runs after the protective cap, so a zero protective percent still becomes a
			// 0.05 threshold.
			if (profitPercent == 0) {
				profitPercent = 0.05f;
			}

			item = createProjectItem(config, i, profitPercent, count);

			// A multiple of 999 means the search reached its bound, so the schedule is cut here
			// and may hold fewer than totalFollowups steps.
			if (item.getMultiple() >= Max_Mutiple) {
				break;
			} else {
				// createProjectItem always sets count 1, so the real count and the 1-based step
				// are set here, only on items that are kept.
				item.setCount(count);
				item.setStep(n);
				list.add(item);
			}
		}

		return list;
	}

	// Returns { winning coverage, plan list }
	public static Object[] computeMultiGameplayProjectItemList(int gameplayCount,
			boolean renxuanOnly) {
		// gameplayCount must be from 1 to the list size plus one (12 for the full list, 7 for
		// REN-only); outside that range getConfigMap returns null.
		LinkedHashMap<ProjectConfig, Integer> configMap = getConfigMap(gameplayCount, renxuanOnly);
		// Sum of steps times winning rate, not capped at 1; for gameplayCount 1 it is 12 × 2/11 ≈
		// 2.18.
		float winningCoverage = computeWinningCoverage(configMap);

		List<ProjectPlan> list = computeMutiGameplayProjectItemList(configMap);
		return new Object[] { winningCoverage, list };
	}

	private static float computeWinningCoverage(Map<ProjectConfig, Integer> configMap) {
		float coverage = 0;

		for (Map.Entry<ProjectConfig, Integer> entry : configMap.entrySet()) {
			float winningRate = entry.getKey().getWinningRate();
			coverage += entry.getValue() * winningRate;
		}

		return coverage;
	}

	private static LinkedHashMap<ProjectConfig, Integer> getConfigMap(int gameplayCount,
			boolean renxuanOnly) {
		ArrayList<ProjectConfig> configList;
		if (renxuanOnly) {
			configList = configDictRenXuanOnly;
		} else {
			configList = configDict;
		}

		LinkedHashMap<ProjectConfig, Integer> configMap = null;
		if (gameplayCount >= 1 && gameplayCount <= configList.size() + 1) {
			List<ProjectConfig> subList = new ArrayList<ProjectConfig>(gameplayCount);
			if (gameplayCount > 1) {
				// Takes the last gameplayCount-1 entries; for example, 3 on the full list picks
				// indices 9 and 10, which are zhi1 and then ren8.
				for (int i = configList.size() - (gameplayCount - 1); i < configList.size(); i++) {
					subList.add(configList.get(i));
				}

				configMap = generateConfigMap(ren2Config, subList);
			} else {
				configMap = new LinkedHashMap<ProjectConfig, Integer>(1);
				// On its own, REN2 gets twice its aggressive follow-ups, i.e. 12 steps.
				configMap.put(ren2Config, ren2Config.getAggresiveFollowups() * 2);
			}
		}

		return configMap;
	}

	private static LinkedHashMap<ProjectConfig, Integer> generateConfigMap(
			ProjectConfig ren2Config, List<ProjectConfig> configList) {
		LinkedHashMap<ProjectConfig, Integer> configMap = new LinkedHashMap<ProjectConfig, Integer>();

		int left = Max_Followups - ren2Config.getAggresiveFollowups();
		if (configList != null && !configList.isEmpty()) {
			int avg = left / configList.size();

			for (ProjectConfig config : configList) {
				// Each config ends up with min(aggressive / size + 1, avg); for zhi1 and ren8
				// (size 2, avg 22) that gives 11/2+1 = 6 and 9/2+1 = 5.
				int aggre = config.getAggresiveFollowups() / configList.size();
				if (avg > aggre) {
					if (aggre + 1 <= avg) {
						aggre = aggre + 1;
					} else {
						aggre = avg;
					}
				} else {
					aggre = avg;
				}

				configMap.put(config, aggre);
				left -= aggre;
			}
		}

		// REN2 is inserted last, so its steps close the chained schedule; in the example above the
		// map becomes zhi1 6, ren8 5, ren2 6.
		configMap.put(ren2Config, ren2Config.getAggresiveFollowups());

		return configMap;
	}

	/**
	 * Walks the map in insertion order and gives each gameplay as many steps as its value. Invest
	 * is chained across gameplay boundaries, and every step uses a fixed 0.05 threshold.
	 */
	public static List<ProjectPlan> computeMutiGameplayProjectItemList(
			LinkedHashMap<ProjectConfig, Integer> configMap) {
		List<ProjectPlan> list = new ArrayList<ProjectPlan>();

		ProjectPlan item = null;
		int i = 0;
		for (Map.Entry<ProjectConfig, Integer> entry : configMap.entrySet()) {
			for (int n = 1; n <= entry.getValue(); n++) {
				i = (item == null) ? 0 : item.getInvest();

				float profitPercent = 0.05f;
				item = generateProjectItem(entry.getKey().getGameplay(), entry.getKey().getAward(), i,
						profitPercent);

				list.add(item);
				// Step is the 1-based position in the whole list; only the first step is marked in
				// progress, and every later one is not started.
				item.setStep(list.size());
				item.setStatus((item.getStep() > 1) ? ProjectPlanStatus.NotStarted
						: ProjectPlanStatus.InProgressNotBuy);
			}
		}

		return list;
	}

	/**
	 * Values are fixed per gameplay, with totalFollowups roughly twice aggressiveFollowups. A
	 * gameplay outside these cases leaves every value at zero.
	 */
	public static ProjectConfig getConfigByGameplay(Gameplay gameplay) {
		int award = 0;
		int totalFollowups = 0;
		int aggresiveFollowups = 0;
		float winningRate = 0;

		switch (gameplay) {
		case REN2:
			award = 6;
			aggresiveFollowups = 6;
			totalFollowups = 12;
			winningRate = 2f / 11f;
			break;
		case REN3:
			award = 19;
			aggresiveFollowups = 18;
			totalFollowups = 35;
			winningRate = 2f / 33f;
			break;
		case REN4:
			award = 78;
			aggresiveFollowups = 66;
			totalFollowups = 140;
			winningRate = 2f / 132f;
			break;
		case REN5:
			award = 540;
			aggresiveFollowups = 462;
			totalFollowups = 1000;
			winningRate = 2f / 924f;
			break;
		case REN6:
			award = 90;
			aggresiveFollowups = 77;
			totalFollowups = 160;
			winningRate = 2f / 154f;
			break;
		case REN7:
			award = 26;
			aggresiveFollowups = 22;
			totalFollowups = 50;
			winningRate = 2f / 44f;
			break;
		case REN8:
			award = 9;
			aggresiveFollowups = 9;
			totalFollowups = 18;
			winningRate = 2f / 16.5f;
			break;
		case ZU2:
			award = 65;
			aggresiveFollowups = 55;
			totalFollowups = 120;
			winningRate = 2f / 110f;
			break;
		case ZU3:
			award = 195;
			aggresiveFollowups = 165;
			totalFollowups = 350;
			winningRate = 2f / 330f;
			break;
		case ZHI1:
			award = 9;
			aggresiveFollowups = 11;
			totalFollowups = 25;
			winningRate = 2f / 22f;
			break;
		case ZHI2:
			award = 130;
			aggresiveFollowups = 110;
			totalFollowups = 240;
			winningRate = 2f / 220f;
			break;
		case ZHI3:
			award = 1170;
			aggresiveFollowups = 990;
			totalFollowups = 2100;
			winningRate = 2f / 1980f;
			break;
		}

		ProjectConfig config = new ProjectConfig();
		config.setGameplay(gameplay);
		config.setAward(award);
		config.setTotalFollowups(totalFollowups);
		config.setAggresiveFollowups(aggresiveFollowups);
		config.setWinningRate(winningRate);

		return config;
	}

	/**
	 * Searches multiples upward from 1. Each unit costs 2, so newCost = cost + 2·multiple, and the
	 * ratio must be strictly above the threshold. If no multiple qualifies, the loop exits at 1000
	 * and multiple drops back to 999, while newCost and profit already hold the values for 999.
	 */
	private static ProjectPlan generateProjectItem(Gameplay gameplay, int award, int cost,
			float threshhold) {
		int profit = 0;
		int multiple = 1;
		int newCost = 0;
		float profitPercent = 0;

		for (multiple = 1; multiple <= Max_Mutiple; multiple++) {
			newCost = cost + multiple * 2;
			profit = multiple * award - newCost;
			profitPercent = (float) profit / newCost;

			if (profitPercent > threshhold) {
				break;
			}
		}

		if (multiple > Max_Mutiple) {
			multiple--;
		}

		ProjectPlan item = new ProjectPlan();
		item.setGameplay(gameplay);
		item.setAward(multiple * award);
		item.setInvest(newCost);
		item.setMultiple(multiple);
		item.setProfit(profit);
		item.setProfitPercent(profitPercent);
		item.setCount(1);

		return item;
	}

	/**
	 * Same search as generateProjectItem, but the added cost is scaled by count; for example,
	 * count 3 at multiple 2 adds 12 to the cost.
	 */
	private static ProjectPlan createProjectItem(ProjectConfig config, int cost, float threshhold,
			int count) {
		int profit = 0;
		int multiple = 1;
		int newCost = 0;
		float profitPercent = 0;

		for (multiple = 1; multiple <= Max_Mutiple; multiple++) {
			newCost = cost + count * multiple * 2;
			profit = config.getAward() * multiple - newCost;
			profitPercent = (float) profit / newCost;

			if (profitPercent > threshhold) {
				break;
			}
		}

		if (multiple > Max_Mutiple) {
			multiple--;
		}

		ProjectPlan item = new ProjectPlan();
		item.setGameplay(config.getGameplay());
		item.setAward(config.getAward() * multiple);
		item.setInvest(newCost);
		item.setMultiple(multiple);
		item.setProfit(profit);
		item.setProfitPercent(profitPercent);
		item.setCount(1);
		return item;
	}

	/**
	 * Returns a two-element list: the maximum award plan count first, then cost.
	 */
	public static ArrayList<Integer> computePlanCount(Plan plan) {
		int awardPlanCount;
		int cost;

		int firstPlanCount = 0, secondPlanCount = 0, thirdPlanCount = 0;
		for (PlanNumber planNumber : plan.getNumbers()) {
			switch (planNumber.getPosition()) {
			case 1:
				// Dan numbers are counted below at any position, so a position-1 dan is skipped
				// here so that it is counted once.
				if (!planNumber.isDan()) {
					firstPlanCount++;
				}
				break;
			case 2:
				secondPlanCount++;
				break;
			case 3:
				thirdPlanCount++;
				break;
			}

			if (planNumber.isDan()) {
				firstPlanCount++;
			}
		}

		if (plan.isDantuo()) {
			// firstPlanCount (non-dan position-1 numbers plus all dan numbers) and the count of
			// the remaining numbers are passed as the two groups.
			awardPlanCount = LotteryUtils.computeMaxPossibleDantuoAwardPlanCount(firstPlanCount,
					plan.getNumbers().size() - firstPlanCount, plan.getGameplay());
			cost = LotteryUtils.computeDantuoPlanCount(firstPlanCount, plan.getNumbers().size()
					- firstPlanCount, plan.getGameplay());

		} else {
			awardPlanCount = LotteryUtils.computeMaxPossibleAwardPlanCount(plan.getNumbers().size(),
					plan.getGameplay());
			// Only ZHI2 and ZHI3 use the per-position counts; every other gameplay uses just the
			// total number count.
			switch (plan.getGameplay()) {
			case ZHI2:
			case ZHI3:
				cost = LotteryUtils.computeZhiqianPlanCount(firstPlanCount, secondPlanCount,
						thirdPlanCount, plan.getGameplay());
				break;
			default:
				cost = LotteryUtils.computeCommonPlanCount(plan.getNumbers().size(),
						plan.getGameplay());
				break;
			}
		}

		ArrayList<Integer> integers = new ArrayList<Integer>();
		integers.add(awardPlanCount);
		integers.add(cost);
		return integers;
	}

	public static final String Data_Key_Max_Followups = "maxFollowups";
}
