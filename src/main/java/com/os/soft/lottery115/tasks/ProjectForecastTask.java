/*
 * Produces candidate plans by sampling five red balls from a pool built from history occurrence
 * and omission statistics, random numbers from 1 to 11 and the latest draw. The pool is built on
 * the first getNextResult call and reused on later calls. Plan updates are held back so they reach
 * the listener no sooner than two seconds after startForecast.
 */
package com.os.soft.lottery115.tasks;

import android.util.Log;

import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.GenoModel;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预测记录操作计划
 */
public class ProjectForecastTask extends BaseForecastTask {
	public static final int Msg_Update_Project = 999;
	private List<Integer> numbers = null;
	private long timeMillis;

	public ProjectForecastTask(int period, ForecastParams params,
			Enums.Gameplay gameplay, ForecastStatusManager.BaseUpdateListner updateResult) {
		super(Msg_Update_Project, period, params, gameplay, updateResult);
		this.setName("预测计划线程");
		numbers = new ArrayList<Integer>();
		persistResult = false;
	}

	@Override
	protected Chromosome getNextResult(int associationSize) {
		Chromosome chrome;
		Association historyData = LotteryUtils.getHistoryAssociation();
		// Without history no Chromosome is built; null is returned after logging.
		if (historyData != null && historyData.size() != 0) {

			if (numbers.size() <= 0) {
				// 按出现次数从高到低取4个号码作为计划号码
				int count = 0;
				numbers.clear();
				GenoModel model = historyData.getModel();
				int maxOcc = model.getMaxOccurrence();
				// Scans occurrence counts downward from the maximum; if 3 and 8 share the top
				// count both join, then lower counts are scanned until four new numbers are in.
				while (count < 4) {
					for (int n = 1; n <= 11; n++) {
						if (maxOcc == model.getOccurrence(n)) {
							if (!redballContains(n)) {
								numbers.add(n);
								count++;
							}
							if (count >= 4) {
								break;
							}
						}
					}
					maxOcc--;
				}

				// 按遗漏值从高到低补充号码
				int maxOmit = model.getMaxOmitted();
				int index = 0;
				// index counts every number at the current omitted value, even ones already
				// pooled, so this phase adds at most four and fewer when they overlap.
				while (index < 4) {
					for (int j = 1; j <= 11; j++) {
						if (maxOmit == model.getOmitted(j)) {
							if (!redballContains(j)) {
								numbers.add(j);
							}
							index++;
							if (index >= 4) {
								break;
							}
						}
					}
					maxOmit--;
				}

				// 随机补充2个号码
				int addCnt = 0;
				// Draws from 1 to 11 until two numbers not yet pooled are added.
				while (addCnt < 2) {
					int tmpNumber = rand.nextInt(11) + 1;
					if (!redballContains(tmpNumber)) {
						numbers.add(tmpNumber);
						addCnt++;
					}
				}

				// 从最近一期号码中随机选取号码
				Chromosome latest = historyData.getLatestChromosome();
				for (int k = 0; k < 2; k++) {
					// Picks an index from 0 to 4 of the latest draw; repeats are skipped, so this
					// adds zero to two numbers.
					int number = latest.getRedBalls().get(rand.nextInt(5));
					if (!redballContains(number)) {
						numbers.add(number);
					}
				}
			}

			chrome = new Chromosome();
			// Pool entries are drawn at random until the Chromosome holds five red balls.
			while (chrome.getRedBalls().size() < 5) {
				int tmpRed = numbers.get(rand.nextInt(numbers.size()));
				chrome.addRedBall(tmpRed);
			}

		} else {
			Log.e(this.getClass().getSimpleName(), "无法进行综合预测，历史数据为空！！");
			chrome = null;
		}
		return chrome;
	}

	private boolean redballContains(int ballNumber) {
		boolean result = false;
		// Zero counts as contained, so it is never added to the pool.
		if (ballNumber == 0) {
			result = true;
		} else if (numbers.contains(ballNumber)) {
			result = true;
		}
		return result;
	}

	@Override
	public void startForecast() {
		super.startForecast();
		// Recorded right after the task starts; updateResult measures the delay from here.
		timeMillis = System.currentTimeMillis();
	}

	@Override
	protected synchronized void updateResult(Chromosome chrome, int target) {
		if (chrome.getPlan() != null) {
			long timePast = System.currentTimeMillis() - timeMillis;
			// A plan arriving 500 ms after start sleeps 1500 ms first; results without a plan pass
			// straight through.
			if (timePast < 2000) {
				try {
					Thread.sleep(2000 - timePast);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		super.updateResult(chrome, target);
	}

}
