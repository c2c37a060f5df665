/*
 * Runs three forecast tasks side by side on a background monitor thread and gathers their plans
 * for one activity. startForecast stores the period, params, gameplay and a weak activity
 * reference, then starts run(). run() builds the composite, conclude and nature tasks around one
 * shared UpdateResultListner, starts them and polls every 100 ms until all have died. The listener
 * keeps the latest plan per task and relays each update as a Message. A run that ends without a
 * stop request flags the plans as available and sends a completion message; pause, stop and resume
 * reach the live tasks through the locked forecastThreads list.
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
import java.util.ArrayList;
import java.util.List;

/**
 * 预测状态管理类
 */
public class ForecastStatusManager implements Runnable {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static ForecastStatusManager instance = null;

	/**
	 * Tasks of the current run that are still alive; guarded by its own lock because pause, stop
	 * and resume walk it from other threads while run() removes finished tasks.
	 */
	private final ArrayList<BaseForecastTask> forecastThreads = new ArrayList<BaseForecastTask>();

	public static final int MsgId_Forecast_Complete = 33441133;
	/**
	 * Set only inside run(), so a start request while it is true launches no second monitor
	 * thread.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Set by stopForecast and consumed at the end of run() to skip flagging data and sending the
	 * completion message.
	 */
	private boolean isStopping;
	private int period;
	private ForecastParams params;
	private WeakReference<AbstractBaseActivity> activity;
	private Enums.Gameplay gameplay;
	private boolean isHaveData=false;
	private ForecastPlan naturePlan;
	private ForecastPlan concludePlan;
	private ForecastPlan compositePlan;
	private long forecastFinishTime=0;
	/**
	 * Lifetime of finished results in milliseconds; 0 means they never expire.
	 */
	private long failureTime = 0;

	public List<ForecastPlan> getForecastPlans(){
		List<ForecastPlan> plans= new ArrayList<ForecastPlan>();
		if(compositePlan!=null)
			plans.add(compositePlan);
		if(concludePlan!=null)
			plans.add(concludePlan);
		if(naturePlan!=null)
			plans.add(naturePlan);
		// Plans come back only as a full set in composite, conclude, nature order; if any task has
		// produced no plan the result is null, not a shorter list.
		if(plans.size()!=3)
			plans=null;

		return plans;
	}

	public boolean getIsHaveData() {
		// Lazy expiry: with failureTime 60000 and a finish 90000 ms ago, 90000 > 60000, so the
		// plans are dropped and false is returned.
		if(System.currentTimeMillis()-forecastFinishTime>failureTime&&failureTime>0)
		{
			this.ClearForecastPlans();
			isHaveData = false;
		}
		return isHaveData;
	}


	public void ClearForecastPlans(){
		// Does nothing while data is flagged absent, so plans the listener stores during a run are
		// kept.
		if(isHaveData)
		{
			naturePlan=null;
			concludePlan=null;
			compositePlan=null;
			isHaveData=false;
		}
	}

	public void setFailureTime(long times)
	{
		failureTime = times;
	}

	private ForecastStatusManager() {

	}

	public static ForecastStatusManager getInstance() {
		if (instance == null)
			instance = new ForecastStatusManager();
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
		// Invalid params only raise a toast; no state changes and no thread starts.
		if (!ForecastParams.validateParams(params)) {
			AndroidUtils.Toast(R.string.msg_forecast_invalid_params);
		} else {

			this.period = period;
			this.params = params;
			this.gameplay = gameplay;
			activity = new WeakReference<AbstractBaseActivity>(ativity);

			// During an active run no thread starts and the tasks keep the inputs they were built
			// with, but the listener reads activity on each update, so the new activity gets the
			// remaining messages.
			if (!isRunning)
				new Thread(this, "火星115预测总线程").start();
		}
	}

	/**
	 * 暂停运行
	 */
	public void pauseForecast() {
		if (!isRunning)
			return;

		synchronized (forecastThreads) {
			for (BaseForecastTask thread : forecastThreads) {
				thread.pauseForecast();
			}
		}
	}

	/**
	 * 停止运行
	 */
	public void stopForecast() {
		if (!isRunning)
			return;

		// Must be set before the tasks stop so run() sees it once they die.
		isStopping = true;
		synchronized (forecastThreads) {
			for (BaseForecastTask thread : forecastThreads) {
				thread.stopForecast();
			}
		}
	}

	/**
	 * 恢复运行
	 */
	public void resumeForecast() {
		if (!isRunning)
			return;

		synchronized (forecastThreads) {
			for (BaseForecastTask thread : forecastThreads) {
				thread.resumeForecast();
			}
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
		// Check and set share the instance lock so two monitor threads started close together
		// cannot both run the tasks.
		synchronized (this) {
			if (isRunning)
				return;

			isRunning = true;
		}
		try {
			UpdateResultListner updateResult = new UpdateResultListner();

			ForecastCompositeTask compositeTask = new ForecastCompositeTask(
					period, params, gameplay, updateResult);
			ForecastConcludeTask concludeTask = new ForecastConcludeTask(
					period, params, gameplay, updateResult);
			ForecastNatureTask natureTask = new ForecastNatureTask(period,
					params, gameplay, updateResult);

			// All three are registered before any starts, so a pause or stop issued right away
			// reaches each of them.
			synchronized (forecastThreads) {
				forecastThreads.add(compositeTask);
				forecastThreads.add(concludeTask);
				forecastThreads.add(natureTask);
			}

			compositeTask.startForecast();
			concludeTask.startForecast();
			natureTask.startForecast();

			// Each dead task is removed, destroyed and nulled; the null checks keep it from being
			// destroyed twice, and the loop ends when the list is empty.
			while (true) {
				if (compositeTask != null) {
					if (!compositeTask.isAlive()) {
						synchronized (forecastThreads) {
							forecastThreads.remove(compositeTask);
						}
						compositeTask.destroy();
						compositeTask = null;
					}
				}
				if (concludeTask != null) {
					if (!concludeTask.isAlive()) {
						synchronized (forecastThreads) {
							forecastThreads.remove(concludeTask);
						}
						concludeTask.destroy();
						concludeTask = null;
					}
				}
				if (natureTask != null) {
					if (!natureTask.isAlive()) {
						synchronized (forecastThreads) {
							forecastThreads.remove(natureTask);
						}
						natureTask.destroy();
						natureTask = null;
					}
				}
				if (forecastThreads.size() == 0) {
					break;
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "预测线程监测预测结果出现异常。", e);
		} finally {
			// Cleared even after an exception so a later startForecast can launch a new run.
			isRunning = false;
		}
		// A stopped run sets no data flag and resets isStopping for the next run; otherwise the
		// finish time opens the expiry window read by getIsHaveData.
		if (!isStopping) {
			isHaveData = true;
			forecastFinishTime = System.currentTimeMillis();
			completeForecast();
		} else {
			isStopping = false;
		}

	}

	/**
	 * Stores a non-null plan in the field matching the task's target id, and forwards the
	 * Chromosome even without a plan, as what=target, obj=chromosome, arg1=progress; nothing is
	 * sent once the activity is collected or finishing.
	 */
	public class UpdateResultListner implements BaseUpdateListner {
		@Override
		public void updateResult(Chromosome chrome, int target, int progress) {
			if (chrome != null) {
				if (null != chrome.getPlan()) {
					switch (target)
					{
					case BaseForecastTask.Msg_Update_Conclude:
						concludePlan =chrome.getPlan();
						break;
					case BaseForecastTask.Msg_Update_Composite:
						compositePlan =chrome.getPlan();
						break;
					case BaseForecastTask.Msg_Update_Nature:
						naturePlan = chrome.getPlan();
						break;
					}					
				}
				Message msg = Message.obtain();
				msg.what = target;
				msg.obj = chrome;
				msg.arg1 = progress;
				AbstractBaseActivity forecastActivity = activity.get();
				if (forecastActivity != null && !forecastActivity.isFinishing()) {
					forecastActivity.sendActivityMessage(msg);
				}				
			}
		}

	}

	public interface BaseUpdateListner {
		public void updateResult(Chromosome chrome, int target, int progress);
	}

	/**
	 * A null argument is ignored, keeping the previous reference.
	 */
	public void setActivity(AbstractBaseActivity forecastActivity) {
		if (forecastActivity != null) {
			this.activity = new WeakReference<AbstractBaseActivity>(
					forecastActivity);
		}
	}

	/**
	 * 预测完成，通知UI预测已完成。
	 */
	private void completeForecast() {
		AbstractBaseActivity forecastActivity = activity.get();
		if (forecastActivity != null && !forecastActivity.isFinishing()) {
			Message msg = Message.obtain();
			msg.what = MsgId_Forecast_Complete;
			// Null unless all three plans exist; arg1 100 marks full progress.
			msg.obj=getForecastPlans();
			msg.arg1 = 100;
			forecastActivity.sendActivityMessage(msg);
		}
	}

}
