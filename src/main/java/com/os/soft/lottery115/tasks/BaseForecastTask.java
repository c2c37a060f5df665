/*
 * Runs one lottery forecast on its own thread. run repeatedly asks the subclass for a candidate
 * Chromosome, trims or pads its red balls to the count the gameplay needs, and reports each step
 * with a progress percentage to the update listener. After params.getGeneration() steps, the last
 * result gets the period and is turned into a ForecastPlan, which is stored in the database unless
 * persistResult is false, and the loop ends. Pause and stop are volatile flags polled by the loop.
 * Static per-type counters are shared across tasks so ForecastCompositeTask can pace itself
 * against the other two.
 */
package com.os.soft.lottery115.tasks;

import android.util.Log;

import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.context.Enums;

import java.util.Random;

@SuppressWarnings("deprecation")
public abstract class BaseForecastTask extends Thread {

	/**
	 * Three consecutive codes that serve both as the forecast type given to the constructor and as
	 * the type passed to the listener with each result.
	 */
	public final static int Msg_Update_Conclude = 2992888;
	public final static int Msg_Update_Nature = Msg_Update_Conclude + 1;
	public final static int Msg_Update_Composite = Msg_Update_Nature + 1;

	protected static Random rand = new Random();

	/**
	 * Static, so each counts steps for every task of its type; a constructor zeroes only the
	 * counter of its own type.
	 */
	protected static int forecastCountNature = 0;
	protected static int forecastCountConclude = 0;
	protected static int forecastCountComposite = 0;

	/**
	 * Static lock, so plan creation and persistence from tasks of all three types never overlap.
	 */
	private static final Object objLock = new Object();

	private ForecastPlan plan;

	private boolean isRunning = false;
	/**
	 * volatile so values set from another thread through pauseForecast or stopForecast are seen by
	 * the running loop.
	 */
	private volatile boolean isStoped = false;
	private volatile boolean isPaused = false;

	private int forecastType = -1;
	private Enums.Gameplay gameplay;

	private int period;

	protected ForecastParams params;

	protected ForecastStatusManager.BaseUpdateListner updateResult;

	/** 是否将预测结果存储到数据库，默认都存储到数据库 */
	protected boolean persistResult = true;

	public BaseForecastTask(int forecastType, int period, ForecastParams params,
			Enums.Gameplay gameplay, ForecastStatusManager.BaseUpdateListner updateResult) {
		this.forecastType = forecastType;
		this.period = period;
		this.params = params;
		this.gameplay = gameplay;

		this.updateResult = updateResult;

		switch (forecastType) {
		case Msg_Update_Conclude:
			forecastCountConclude = 0;
			break;
		case Msg_Update_Nature:
			forecastCountNature = 0;
			break;
		case Msg_Update_Composite:
			forecastCountComposite = 0;
			break;
		}
	}

	public ForecastPlan getPlan() {
		return plan;
	}

	public void resumeForecast() {
		this.isPaused = false;
	}

	public void startForecast() {
		// isRunning becomes true only once run begins, so this guards against starting a task that
		// is already inside run.
		if (!this.isRunning) {
			super.start();
		}
	}

	public void pauseForecast() {
		this.isPaused = true;
	}

	public void stopForecast() {
		this.isStoped = true;
	}

	protected abstract Chromosome getNextResult(int associationSize);

	@Override
	public final void run() {
		this.isRunning = true;

		int geneCount = 0;
		try {
			while (!isStoped) {
				// A paused task polls every 10 ms; stopping while paused returns at once without
				// building a plan.
				while (isPaused) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						Log.e(getClass().getSimpleName(), "预测线程运行中暂停出现异常。", e);
					}

					if (isStoped) {
						this.isRunning = false;
						return;
					}
				}

				Chromosome result = getNextResult(params.getAssociation());

				/*
				 * 有可能玩法要求的生号长度不到5位，需要进行随机或者淘汰相应号码来达到目的
				 */
				adjustResultByGameplay(result);

				/*
				 * 当繁殖代数达到上限的时候，保存数据
				 */
				geneCount++;
				// Only the final generation builds a plan; earlier generations are reported
				// without one.
				if (geneCount >= params.getGeneration()) {
					/*
					 * 多线程互斥
					 */
					synchronized (objLock) {

						/*
						 * 将期号加入到plan则和数据库中
						 */
						result.setPeriod(period);

						Enums.Algo algo = null;

						// Maps the forecast type to its algorithm, with NONE for any value other
						// than the three codes.
						switch (forecastType) {
						case Msg_Update_Conclude:
							algo = Enums.Algo.Conclude;
							break;
						case Msg_Update_Nature:
							algo = Enums.Algo.Nature;
							break;
						case Msg_Update_Composite:
							algo = Enums.Algo.Composite;
							break;
						default:
							algo = Enums.Algo.NONE;
							break;
						}

						if (persistResult) {
							plan = ForecastPlan.insertFromChromosome(result,
									gameplay, algo, params.getId());
						} else {
							plan = ForecastPlan.convertChromosomeToPlan(result,
									gameplay, algo, params.getId());
						}

						result.setPlan(plan);
					}
				}

				// The final result is reported before the loop breaks, so the listener receives it
				// with its plan and a progress of 100.
				updateResult(result, forecastType);

				if (geneCount >= params.getGeneration()) {
					/*
					 * 预测完毕
					 */
					break;
				}
			}
		} catch (Exception e) {
			// Any exception ends the forecast; it is logged and the running flag is cleared below.
			Log.e(getClass().getSimpleName(), "预测时出现错误！", e);
		}
		this.isRunning = false;
	}

	/**
	 * 根据玩法调整预测结果，以便达到玩法需求的要求
	 * 
	 * @param result
	 */
	private void adjustResultByGameplay(Chromosome result) {
		// For a five-number result, REN2 removes 3 to leave 2, REN4 removes 1 to leave 4 and REN8
		// adds 3 to reach 8; gameplays not listed keep the result as it is.
		switch (gameplay) {
		case REN2:
		case ZU2:
			// 随机淘汰号码
			removeNumberRandomly(result, 3);
			break;
		case REN3:
		case ZU3:
			removeNumberRandomly(result, 2);
			break;
		case REN4:
			removeNumberRandomly(result, 1);
			break;
		case ZHI3:
			removeNumberRandomly(result, 2);
			break;
		case ZHI1:
			removeNumberRandomly(result, 4);
			break;
		case ZHI2:
			removeNumberRandomly(result, 3);
			break;

		case REN6:
			// 随机加入号码
			addRandomNumber(result, 1);
			break;
		case REN7:
			addRandomNumber(result, 2);
			break;
		case REN8:
			addRandomNumber(result, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 随机删除count个号码
	 * 
	 * @param result
	 *            预测生成的单注结果
	 * @param count
	 *            需要删除的数量
	 */
	private void removeNumberRandomly(Chromosome result, int count) {
		for (int i = 0; i < count; i++) {
			Random random = new Random();
			// The index is drawn against the current size, which shrinks by one after each
			// removal.
			int deleteIndex = random.nextInt(result.getRedBalls().size());
			result.getRedBalls().remove(deleteIndex);
		}
	}

	/**
	 * 随机增加count个号码（不能重复）
	 * 
	 * @param result
	 * @param count
	 */
	private void addRandomNumber(Chromosome result, int count) {
		for (int i = 0; i < count; i++) {
			Random random = new Random();
			/*
			 * nextInt(11)的范围是0到10，+1后号码范围为1到11
			 */
			int randomNumber = random.nextInt(11) + 1;
			/*
			 * 产生的号码不能重复
			 */
			while (result.containsRedball(randomNumber)) {
				// Keeps redrawing until it finds a number from 1 to 11 that the result does not
				// hold yet.
				randomNumber = random.nextInt(11) + 1;
			}
			result.addRedBall(randomNumber);
		}
	}

	/**
	 * Progress is the type's shared count over the generation limit, as a truncated percentage:
	 * with 200 generations and a count of 50, 50/200*100 gives 25. A result carrying a plan always
	 * reports 100. A null result is neither counted nor sent.
	 */
	protected synchronized void updateResult(Chromosome chrome, int target) {
		if (null != chrome) {
			int progress = 0;
			switch (target) {
			case Msg_Update_Nature:
				forecastCountNature++;
				progress = (int) ((float) forecastCountNature / params
						.getGeneration() * 100);
				break;
			case Msg_Update_Conclude:
				forecastCountConclude++;
				progress = (int) ((float) forecastCountConclude / params
						.getGeneration() * 100);
				break;
			case Msg_Update_Composite:
				forecastCountComposite++;
				progress = (int) ((float) forecastCountComposite / params
						.getGeneration() * 100);
			}

			if (chrome.getPlan() != null) {
				progress = 100;
			}

			updateResult.updateResult(chrome, forecastType, progress);
		}
	}

	/**
	 * Clears only the running flag; the loop keeps going until stopForecast is called.
	 */
	public void destroy() {
		this.isRunning = false;
	}

	public boolean isRunning() {
		return this.isRunning;
	}
}
