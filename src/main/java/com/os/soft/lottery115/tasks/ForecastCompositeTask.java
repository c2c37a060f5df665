/*
 * Produces composite-rule forecasts from a pool of candidate numbers built once from history. The
 * pool holds the most frequent and most omitted numbers in the history model, two random numbers
 * and up to two numbers from the latest draw. Each step first waits briefly until the composite
 * step count falls behind the slower of the concluded and nature tasks. It then draws five red
 * balls from the pool.
 */
package com.os.soft.lottery115.tasks;

import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.GenoModel;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;

public class ForecastCompositeTask extends BaseForecastTask {

	/**
	 * Candidate pool, filled on the first call to getNextResult and reused by every later call of
	 * this task.
	 */
	private List<Integer> numbers = null;
	
	public ForecastCompositeTask(int period, ForecastParams params, Enums.Gameplay gameplay,
			ForecastStatusManager.BaseUpdateListner updateResult) {
		super(BaseForecastTask.Msg_Update_Composite, period, params, gameplay, updateResult);
		setName("综合法则预测线程");
		numbers = new ArrayList<Integer>();
	}

	@Override
	protected Chromosome getNextResult(int associationSize) {
		Association historyData = LotteryUtils
				.getHistoryAssociation();
		/*
		 * 如果数据库中没有相关的数据时候，直接返回null
		 */
		if (null == historyData || historyData.size() == 0) {
			Log.e(getClass().getSimpleName(), "无法进行综合预测，历史数据为空！！");
			return null;
		}

		/*
		 * 等待综合法则的预测次数落后于另外两个法则中较少的一个
		 */
		int maxCount = (Integer) AlgorithmicUtils.getMin(new Integer[] {
				forecastCountConclude, forecastCountNature });
		// Sleeps in 20 ms steps, re-reading the other counters, and gives up after more than 100
		// sleeps (about 2 seconds). Example: with concluded at 7, nature at 5 and composite at 5,
		// it waits until nature reaches 6.
		int count = 0;
		while (forecastCountComposite >= maxCount) {
			try {
				Thread.sleep(20);
				count++;
				/*
				 * 等待超时，跳出
				 */
				if (count > 100) {
					break;
				}
			} catch (InterruptedException e) {
				Log.e(getClass().getSimpleName(), "无法进行综合预测", e);
			}
			maxCount = (Integer) AlgorithmicUtils.getMin(new Integer[] {
					forecastCountConclude, forecastCountNature });
		}

		// 取出历史
		if (numbers.size() <= 0) {
			numbers.clear();
			GenoModel model = historyData.getModel();

			// 高频的4个数字
			int max = model.getMaxOccurrence();
			// Starts at the highest occurrence count and steps down one at a time, taking numbers
			// 1 to 11 with exactly that count until four new ones are collected.
			int index = 0;
			while (index < 4) {
				for (int i = 1; i <= 11; i++) {
					if (max == model.getOccurrence(i)) {
						if (!redballContains(i)) {
							numbers.add(i);
							index++;
						}
						if (index >= 4) {
							break;
						}
					}
				}
				max--;
			}

			// 高遗漏的4个数字
			max = model.getMaxOmitted();
			index = 0;
			while (index < 4) {
				for (int i = 1; i <= 11; i++) {
					if (max == model.getOmitted(i)) {
						if (!redballContains(i)) {
							numbers.add(i);
						}
						index++;
						if (index >= 4) {
							break;
						}
					}
				}
				max--;
			}

			// 随机产生2个数
			index = 0;
			while (index < 2) {
				int d = rand.nextInt(11) + 1;
				// 无序列表不重复添加
				if (!redballContains(d)) {
					numbers.add(d);
					index++;
				}
			}

			// 从最新一期号码中随机选取
			Chromosome c = historyData.getLatestChromosome();
			for (int i = 0; i < 2; i++) {
				// Picks one of the latest draw's first five red balls by index; numbers already in
				// the pool are skipped, so this adds zero to two numbers.
				int d = (Integer) c.getRedBalls().get(rand.nextInt(5));
				if (!redballContains(d))
					numbers.add(d);
			}
		}

		// 开始生成值
		Chromosome chrome = new Chromosome();
		while (chrome.getRedBalls().size() < 5) {
			// Draws pool entries at random until the chromosome holds five red balls.
			int d = numbers.get(rand.nextInt(numbers.size()));
			chrome.addRedBall(d);
		}
		return chrome;
	}
	
	private boolean redballContains(int ballNumber) {
		// Zero counts as already present, so it is never added to the pool.
		if (ballNumber == 0) {
			return true;
		}

		return numbers.contains(ballNumber);
	}
}
