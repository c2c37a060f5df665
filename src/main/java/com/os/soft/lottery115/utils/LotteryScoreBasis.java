/*
 * Holds six statistics of a pick, namely average, consecutive count, interval, odd count, span and
 * sum, as a basis for scoring. getHistoricalBasis copies them from the standard of the historical
 * winning association, while computeScoreBasis derives them from one pick's numbers through
 * LotteryUtils.
 */
package com.os.soft.lottery115.utils;

import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.ChromosomeStandard;

/**
 * 用于比较的选号统计数据基准
 *
 */
public class LotteryScoreBasis {
	/**
	 * Every field stays zero until one of the factory methods fills it.
	 */
	public float average = 0;
	public float continuous = 0;
	public float interval = 0;
	public float oddCount = 0;
	public float span = 0;
	public float sum = 0;

	/**
	 * 获取历史平均数据，用于作为打分基准。
	 */
	public static LotteryScoreBasis getHistoricalBasis() {
		//获取历史中奖选号
		Association historyData = LotteryUtils.getHistoryAssociation();
		ChromosomeStandard standard = historyData.getStandard();

		LotteryScoreBasis basis = new LotteryScoreBasis();
		basis.average = standard.getAverage();
		basis.continuous = standard.getContinuous();
		basis.interval = standard.getInterval();
		basis.oddCount = standard.getOddCount();
		basis.span = standard.getSpan();
		basis.sum = standard.getSum();
		
		return basis;
	}
	
	/**
	 * 统计一注选号的平均值、连号、间隔、奇数个数、跨度、和值六项统计信息
	 * @param balls 一注选号数据
	 * @return 包含平均值、连号、间隔、奇数个数、跨度、和值六项统计信息的实体对象
	 */
	public static LotteryScoreBasis computeScoreBasis(Integer[] balls) {
		LotteryScoreBasis basis = new LotteryScoreBasis();
		//获取历史中奖选号
		Association historyData = LotteryUtils.getHistoryAssociation();
		
		
		if(historyData == null||historyData.size() == 0) {
			//如果历史数据为空，则初始化原始标准数据
			ChromosomeStandard scoreComputeStandard = new ChromosomeStandard();
			scoreComputeStandard.initialOriginData();
		} else {
			historyData.getStandard();
		}
		
		
			// Each field is filled from balls by the matching LotteryUtils computation.
			basis.average = LotteryUtils.computeAvg(balls);
			basis.continuous = LotteryUtils
					.computeContinuous(balls);
			basis.interval = LotteryUtils.computeInterval(balls);
			basis.oddCount = LotteryUtils.computeOdd(balls);
			basis.span = LotteryUtils.computeSpan(balls);
			basis.sum = LotteryUtils.computeSum(balls);
		
		return basis;
	}
}
