/*
 * Keeps one shared snapshot of the current period and its betting countdown, refreshed from the
 * server in the background. getCurrent returns the snapshot. Once the countdown reaches zero, it
 * starts at most one thread, which waits five seconds and then swaps in the server's fresh object.
 */
package com.os.soft.lottery115.beans;

import android.util.Log;

import com.pelrimex.common.context.AppContext;
import com.os.soft.lottery115.utils.ServerProxy;

/**
 * 封装有关当前进行中的游戏的相关信息。
 */
public class CurrentGame {
	/**
	 * 当前期号。
	 */
	private int sequence;
	
	/**
	 * 当前期距离结束的剩余时间（单位：秒）。
	 */
	private long timeLeft;
	
	/**
	 * 设置ticks属性时的时间戳（使用：System.currentTimeMillis()）。
	 */
	private long createTimeMillis;
	
	private static volatile CurrentGame instance = new CurrentGame();
	private static OnUpdateListener onUpdateListener;
	private static Object lockObj = new Object();
	
	public static CurrentGame getCurrent(){
		if(instance != null 
			&& instance.getTicks() == 0){
			updateFromServerAsync();
		}
		return instance;
	}
	
	public int getSequence(){
		return sequence;
	}
	
	public void setSequence(int sequence){
		this.sequence = sequence;
	}
	
	/**
	 * 获取截止下注的剩余时间（秒）。
	 * @return
	 */
	public long getTicks(){
		// Remaining seconds are the stored count minus the time elapsed since setTicks, clamped at
		// 0: 60 seconds set 15000 ms ago gives 45.
		long result = (timeLeft * 1000 - (System.currentTimeMillis() - createTimeMillis)) / 1000;
		if(result < 0) result = 0;
		return result;
	}
	
	public void setTicks(long ticks){
		this.timeLeft = ticks;
		createTimeMillis = System.currentTimeMillis();
	}
	
	private static volatile boolean isTaskRunning = false;
	private synchronized static void updateFromServerAsync(){
		// The flag keeps a second refresh thread from starting until the running one clears it.
		if(isTaskRunning) return;
		if(!AppContext.isNetworkOk()) return;
		
		if(onUpdateListener != null){
			// The listener gets the old period before the fetch begins.
			onUpdateListener.onUpdating(instance.getSequence());
		}
		Thread thread = new Thread(new LoadFromServerRunnable(), "更新进行期信息线程");
		isTaskRunning = true;
		thread.start();
	}
	
	public static void setOnUpdateListener(OnUpdateListener listener){
		onUpdateListener = listener;
	}
	
	public static void syncWithServer(){
		CurrentGame game = ServerProxy.getCurrentGame();
		synchronized (lockObj) {
			// A null reply keeps the old snapshot.
			if(game != null)
				instance = game;
		}
	}
	
	private static class LoadFromServerRunnable implements Runnable{
		@Override
		public void run() {
			try{ Thread.sleep(5000); } catch(InterruptedException ex){
				Log.e("LoadFromServerRunnable::run", "睡眠异常。", ex);
			}
			syncWithServer();
			isTaskRunning = false;
		}
	}

	public static interface OnUpdateListener{
		/**
		 * 表示正在执行期信息更新。
		 * @param oldsequence 当前正在使用的期号。
		 */
		void onUpdating(int oldsequence);
	}
}
