/*
 * Brings the app up at launch and saves or restores user choices around its lifetime. initialize
 * sets up the local database and syncs the current draw sequence. It then loads omission data,
 * starts a cloud update of forecast parameters, and back-fills draw results for sequences that
 * local plans still lack. exitApp writes the chosen lottery type and both gameplays to preferences
 * when SysConfig allows it, and restoreCaizhong and restoreGameplay read the same keys back,
 * falling back to Guangdong and REN2. Values are written with toString and read with valueOf, so
 * both sides must agree on the enum text.
 */
package com.os.soft.lottery115.utils;

import android.content.Context;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.NewDataUtils;
import com.os.soft.lottery115.beans.AwardBean;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.beans.SysConfig;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Caizhong;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.tasks.ForecastStatusManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化使用的工具方法
 */
public class InitUtils {
	
	/**
	 * Preference keys shared by exitApp, which writes them, and the restore methods, which read
	 * them; renaming one loses previously saved choices.
	 */
	private static final String Data_Key_Caizhong="com.os.soft.lottery115.lastCaizhong";
	
	private static final String Data_Key_Forecast_Gameplay="com.os.soft.lottery115.last_forecast_gameplay";
	
	private static final String Data_Key_ManualChoice_Gameplay="com.os.soft.lottery115.last_manualChoice_gameplay";
	
	/**
	 * 初始化程序
	 */
	public static void initialize(Context context){
		
		//初始化数据连接服务，全局作用域
		NewDataUtils.initializeDb(context, AppContext.currentDbName, "tbl_forecast_plan");
		//同步当前期号数据
		CurrentGame.syncWithServer();
		
		//初始化遗漏信息
		OmissionBean.initialize();
		//更新预测参数
		ForecastParams.updateCloudForecastParamsAsync();

		//尝试补齐兑奖期数组，用于后面解析开奖号码
		tryGetMissingDrawnData();
	}
	
	
	
	/**
	 * Collects draw sequences whose results are missing from four kinds of local plan, fetches
	 * those draws from the server and hands them to AwardBean.processNewDrawn. It runs after
	 * CurrentGame.syncWithServer in initialize because it reads the current sequence.
	 */
	private static void tryGetMissingDrawnData() {
		
		//获取缺少兑奖期号
		List<Integer> misssingSequencesFromForecast=ForecastPlan.getMissingSquences();
		List<Integer> missingSequencesFromBought=BoughtPlan.getMissingSequences();
		List<Integer> missingSequenceFromForecastProject=ProjectPlan.getMissingSequences();
		List<Integer> missingSequenceFromFollowupProject=ProjectItemFollowup.getMissingSequences();
		
		//合并去重列表
		List<Integer> missingSequences=new ArrayList<Integer>(misssingSequencesFromForecast);
		// The merge keeps first-seen order and drops duplicates, e.g. forecast [101, 102] plus
		// bought [102, 103] gives [101, 102, 103].
		for(int sequence:missingSequencesFromBought){
			if(!missingSequences.contains(sequence)){
				missingSequences.add(sequence);
			}
		}
		for(int sequence:missingSequenceFromForecastProject){
			if(!missingSequences.contains(sequence)){
				missingSequences.add(sequence);
			}
		}
		for(int sequence:missingSequenceFromFollowupProject){
			if(!missingSequences.contains(sequence)){
				missingSequences.add(sequence);
			}
		}
		
		if(!missingSequences.isEmpty()){
			//若当前期号已经在列表中，剔除当前期号
			int currentSequence=CurrentGame.getCurrent().getSequence();
			if(missingSequences.contains(currentSequence)){
				// The Integer cast selects List.remove(Object); a plain int would call remove(int)
				// and delete by index instead.
				missingSequences.remove((Integer)currentSequence);
			}
			
			// Checked again because dropping the current sequence can empty a one-element list,
			// and then no server request is made.
			if(!missingSequences.isEmpty()){
				//获取缺少期号的兑奖信息，补齐进入本地数据库。
				List<DrawnData> drawnsGot=ServerProxy.getDrawnDataBySequences(missingSequences);
				// A null or empty reply leaves local draw data unchanged.
				if(drawnsGot!=null && !drawnsGot.isEmpty()){
					AwardBean.processNewDrawn(drawnsGot);
				}
			}
		}
	}



	/**
	 * Activity退出程序
	 * @param activity 退出程序的Activity对象
	 */
	public static void exitApp(AbstractBaseActivity activity) {
		//如果恢复彩种，则应保存
		if(SysConfig.getInstance().shouldRestoreCaizhong()){
			// Stored as the enum's string form; restoreCaizhong turns it back with valueOf.
			DataUtils.savePreference(Data_Key_Caizhong, AppContext.getCurrentCaizhong().toString());
		}
		//如果恢复玩法，则应保存
		if(SysConfig.getInstance().shouldRestoreGameplay()){
			DataUtils.savePreference(Data_Key_Forecast_Gameplay, AppContext.getCurrentForecastGameplay().toString());
			DataUtils.savePreference(Data_Key_ManualChoice_Gameplay, AppContext.getCurrentManualChoiceGameplay().toString());
		}
		//如果此时程序正在预测，则应停止预测任务
		if(ForecastStatusManager.getInstance().isRunning()){
			ForecastStatusManager.getInstance().stopForecast();
		}
		// Lets the Umeng analytics SDK record the session end before the process is ended on the
		// next step.
		MobclickAgent.onKillProcess(activity);
		//结束进程
		activity.exitApp();
	}



	public static void restoreCaizhong() {
		if(SysConfig.getInstance().shouldRestoreCaizhong()){
			// Guangdong is the fallback when nothing was saved; valueOf throws
			// IllegalArgumentException if the stored text is not a constant name.
			String string_caizhong=DataUtils.getPreference(Data_Key_Caizhong, Caizhong.Guangdong.toString());
			Caizhong caizhong=Caizhong.valueOf(string_caizhong);
			
			AppContext.setCurrentCaizhong(caizhong);
		}else{
			AppContext.setCurrentCaizhong(Caizhong.Guangdong);
		}
	}
	
	public static void restoreGameplay(){
		if(SysConfig.getInstance().shouldRestoreGameplay()){
			// Both gameplays default to REN2 when no value was saved.
			String string_manualChoice_gameplay=DataUtils.getPreference(Data_Key_ManualChoice_Gameplay, Gameplay.REN2.toString());
			Gameplay manualChoice_gameplay=Gameplay.valueOf(string_manualChoice_gameplay);
			
			String string_forecast_gameplay=DataUtils.getPreference(Data_Key_Forecast_Gameplay, Gameplay.REN2.toString());
			Gameplay forecast_gameplay=Gameplay.valueOf(string_forecast_gameplay);
			
			AppContext.setCurrentForecastGameplay(forecast_gameplay);
			AppContext.setCurrentManualChoiceGameplay(manualChoice_gameplay);
		}else{
			AppContext.setCurrentForecastGameplay(Gameplay.REN2);
			AppContext.setCurrentManualChoiceGameplay(Gameplay.REN2);
		}
	}
}
