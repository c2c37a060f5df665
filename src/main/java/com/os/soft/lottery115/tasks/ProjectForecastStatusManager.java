/*
 * Drives a single project-plan forecast task on a background monitor thread and keeps its latest
 * plan. startForecast validates and stores the inputs with a weak activity reference and starts
 * run(), which builds the task with a private listener, starts it and polls every 100 ms until it
 * dies. The listener stores each update's plan and relays the update to the activity. A run that
 * ends without a stop request marks the plan as available for getIsHaveData; no completion message
 * is sent.
 */
package com.os.soft.lottery115.tasks;

import android.os.Message;
import android.util.Log;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.context.Enums;

import java.lang.ref.WeakReference;

/**
 * 预测状态管理类
 */
public class ProjectForecastStatusManager implements Runnable {
	private static ProjectForecastStatusManager instance = null;

	private volatile boolean isRunning = false;
	private boolean isStopping;
	private int period;
	private ForecastParams params;
	private WeakReference<AbstractBaseActivity> activity;
	private Enums.Gameplay gameplay;
	private boolean isHaveData = false;
	private ForecastPlan forecastPlan;
	/**
	 * Exists only while run() is active; the control methods null-check it because it is created
	 * inside run() and cleared once the task dies.
	 */
	private ProjectForecastTask forecastTask;
	private long forecastFinishTime = 0;
	private long failureTime = 0;

	private ProjectForecastStatusManager() {

	}

	public static ProjectForecastStatusManager getInstance() {
		if (instance == null)
			instance = new ProjectForecastStatusManager();
		return instance;
	}

	/**
	 * 开始预测
	 * 
	 * @param period
	 *            时期
	 * @param params
	 *            参数
	 * @param gameplay
	 *            玩法
	 * @param ativity
	 *            需要更新数据的Activity对象
	 */
	public void startForecast(int period, ForecastParams params,
			Enums.Gameplay gameplay, AbstractBaseActivity ativity) {
		if (!ForecastParams.validateParams(params)) {
			AndroidUtils.Toast(R.string.msg_forecast_invalid_params);
		} else {

			this.period = period;
			this.params = params;
			this.gameplay = gameplay;
			activity = new WeakReference<AbstractBaseActivity>(ativity);

			// During an active run no thread starts; the running task keeps its inputs and only
			// the activity receiving updates changes.
			if (!isRunning)
				new Thread(this, "火星115预测计划状态管理线程").start();
		}
	}

	/**
	 * 暂停运行
	 */
	public void pauseForecast() {
		if (!isRunning)
			return;

		if (null != forecastTask) {
			forecastTask.pauseForecast();
		}
	}

	/**
	 * 停止运行
	 */
	public void stopForecast() {
		if (!isRunning)
			return;

		isStopping = true;
		if (null != forecastTask) {
			forecastTask.stopForecast();
		}
	}

	/**
	 * 恢复运行
	 */
	public void resumeForecast() {
		if (!isRunning)
			return;

		if (null != forecastTask) {
			forecastTask.resumeForecast();
		}
	}

	public synchronized boolean isRunning() {
		return isRunning;
	}

	public boolean isStopping() {
		return isStopping;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (isRunning)
				return;

			// Check and set share the instance lock so only one monitor thread drives a task at a
			// time.
			isRunning = true;
		}
		try {
			UpdateResultListner updateResult = new UpdateResultListner();

			forecastTask = new ProjectForecastTask(period, params, gameplay,
					updateResult);
			forecastTask.startForecast();

			// With a single task the loop exits as soon as it is found dead, after destroying it.
			while (true) {
				if (forecastTask != null) {
					if (!forecastTask.isAlive()) {
						forecastTask.destroy();
						forecastTask = null;
						break;
					}
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "预测线程监测预测结果出现异常。", e);
		} finally {
			// Cleared even after an exception so the next start can launch a run.
			isRunning = false;
		}
		// A stop request leaves the data flag unset and resets isStopping; otherwise the finish
		// time opens the expiry window.
		if (!isStopping) {
			isHaveData = true;
			forecastFinishTime = System.currentTimeMillis();
		} else {
			isStopping = false;
		}
	}

	public ForecastPlan getForecastPlan() {
		ForecastPlan plan = null;
		if (forecastPlan != null)
			plan = forecastPlan;

		return plan;
	}

	public boolean getIsHaveData() {
		// With failureTime above 0, results older than that many milliseconds are cleared; 0 keeps
		// them indefinitely.
		if (System.currentTimeMillis() - forecastFinishTime > failureTime
				&& failureTime > 0) {
			ClearForecastPlan();
			isHaveData = false;
		}
		return isHaveData;
	}

	public void ClearForecastPlan() {
		// Does nothing while data is flagged absent, so a plan stored during a run survives.
		if (isHaveData) {
			forecastPlan = null;
			isHaveData = false;
		}
	}

	public void setFailureTime(long times) {
		failureTime = times;
	}

	private class UpdateResultListner implements ForecastStatusManager.BaseUpdateListner {
		@Override
		public void updateResult(Chromosome chrome, int target, int progress) {
			if (chrome != null) {
				// Overwritten on every update, with null when the Chromosome carries no plan.
				forecastPlan = chrome.getPlan();
				Message msg = Message.obtain();
				msg.what = target;
				msg.obj = chrome;
				msg.arg1 = progress;
				AbstractBaseActivity forecastActivity = activity.get();
				// Dropped when the activity was collected or is finishing.
				if (forecastActivity != null && !forecastActivity.isFinishing()) {
					forecastActivity.sendActivityMessage(msg);
				}
			}
		}

	}

	public void setActivity(AbstractBaseActivity forecastActivity) {
		// Null is ignored so the previous weak reference stays.
		if (forecastActivity != null) {
			this.activity = new WeakReference<AbstractBaseActivity>(
					forecastActivity);
		}
	}
}
