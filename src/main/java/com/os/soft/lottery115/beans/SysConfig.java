/*
 * Holds two boolean settings in one shared instance, created on first use, which reads both from
 * stored preferences once, with true as the default. Each setter updates the field and saves the
 * preference only when the value actually changes, so setting the current value again writes
 * nothing.
 */
package com.os.soft.lottery115.beans;

import com.pelrimex.common.utils.DataUtils;

public class SysConfig{
	private static final String Data_Key_RestoreCaizhong = "com.os.soft.lottery115.settings.restoreCaizhong";
	private static final String Data_Key_RestoreGameplay = "com.os.soft.lottery115.settings.restoreGameplay";
	
	private static SysConfig instance;
	
	private boolean restoreCaizhong;
	private boolean restoreGameplay;
	
	private SysConfig(){
		restoreCaizhong = true;
		restoreGameplay = true;
		
		restoreCaizhong = DataUtils.getPreference(Data_Key_RestoreCaizhong, true);
		restoreGameplay = DataUtils.getPreference(Data_Key_RestoreGameplay, true);
	}
	
	/**
	 * Synchronized so that concurrent first calls still construct only one instance.
	 */
	public static synchronized SysConfig getInstance(){
		if(instance == null){
			instance = new SysConfig();
		}
		
		return instance;
	}
	
	public boolean shouldRestoreCaizhong(){
		return this.restoreCaizhong;
	}
	
	public boolean shouldRestoreGameplay(){
		return this.restoreGameplay;
	}
	
	public void setRestoreCaizhong(boolean latestdata){
		if(restoreCaizhong != latestdata){
			restoreCaizhong = latestdata;
			DataUtils.savePreference(Data_Key_RestoreCaizhong, Boolean.valueOf(latestdata));
		}
	}
	
	public void setRestoreGameplay(boolean latestdata){
		if(restoreGameplay != latestdata){
			restoreGameplay = latestdata;
			DataUtils.savePreference(Data_Key_RestoreGameplay, Boolean.valueOf(latestdata));
		}
	}
}
