/*
 * Produces nature-rule forecasts with the same evolve-and-pick scheme as the concluded task, but
 * under the Nature message code. The association is seeded from history on the first call and
 * advanced one generation per call with the configured mutation and crossover rates. Each step
 * returns the best chromosome, a "random" chromosome if the generation is empty, or null when
 * history is missing.
 */
package com.os.soft.lottery115.tasks;

import android.util.Log;

import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

public class ForecastNatureTask extends BaseForecastTask {

	/**
	 * Holds the evolving generation between calls and is never reset during the task's run.
	 */
	private Association natureAssociation = null;

	public ForecastNatureTask(int period, ForecastParams params, Enums.Gameplay gameplay,
			ForecastStatusManager.BaseUpdateListner updateResult) {
		super(BaseForecastTask.Msg_Update_Nature, period, params, gameplay,
				updateResult);
		setName("自然法则预测线程");
	}

	@Override
	protected Chromosome getNextResult(int associationSize) {
		Association historyData = LotteryUtils
				.getHistoryAssociation();

		/*
		 * 如果数据库中没有相关的数据时候，直接返回null
		 */
		if (null == historyData || historyData.size() == 0) {
			Log.e(getClass().getSimpleName(), "无法进行自然法则预测，历史数据为空！！");
			return null;
		}

		// 首次添加数据，直接从数据库读取，之后需要进行遗传规则从而迭代
		if (null == natureAssociation) {
			natureAssociation = historyData;
		}

		// ----交叉率和变异率设置-----------------------------------------
		
		natureAssociation = LotteryUtils.getNextAssociation(
				natureAssociation, BaseForecastTask.Msg_Update_Nature,
				associationSize, params.getMutaterate(),
				params.getCrossrate());

		// Falls back to a new "random" chromosome instead of null, so an empty generation still
		// yields a result.
		if(null == natureAssociation || natureAssociation.size() == 0){
			return new Chromosome("random");
		}
		return natureAssociation.getBestChromosome();
	}
}
