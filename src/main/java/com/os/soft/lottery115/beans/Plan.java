/*
 * Serializable betting-plan bean holding source type, bet count, gameplay, dan-tuo flag, score,
 * creation date and its PlanNumber list. Its protected fields and the protected populatePlan let
 * same-package or subclass code fill an instance from a string-keyed database row, while the
 * public setters cover the rest.
 */
package com.os.soft.lottery115.beans;

import com.os.soft.lottery115.context.Enums.Gameplay;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 方案
 * 
 */
public class Plan implements Serializable{
	private static final long serialVersionUID = 4762367898257820029L;
	
	protected static final String Key_Id = "id";
	public static final String Key_SourceType = "sourcetype";
	protected static final String Key_Count = "count";
	protected static final String Key_GamePlay = "gameplay";
	protected static final String Key_Createdate = "createddate";
	protected static final String Key_Score = "score";
	
	public static final int SourceTypeCode_Forecast = 1;
	public static final int SourceTypeCode_Random = 4;
	public static final int SourceTypeCode_Manual = 5;
	public static final int SourceTypeCode_ProjectForecast = 6;
	
	/**
	 * Stays -1 on a newly built plan; only copyId or populatePlan change it, and populatePlan
	 * writes 0 when the row has no id.
	 */
	protected long id = -1;
	
	protected int sourceType = 0; //参考SourceType开头的变量
	protected int count; // == 1 单式， > 1 复式
	protected Gameplay gameplay; //Gameplay.getCode

	protected boolean isDantuo = false; //是否胆拖 (false - 普通 true - 胆拖)
	protected String createdDate = null;
	protected float score = 0; //评分
	protected List<PlanNumber> numbers; //号码列表
	
	/**
	 * A new plan starts as a single bet (count 1), whereas populatePlan falls back to 0 when the
	 * row lacks a count.
	 */
	public Plan(){
		this.count = 1;
	}
	
	public int getSourceType(){
		return sourceType;
	}
	
	public void setSourceType(int sourceType){
		this.sourceType = sourceType;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * For example, a count of 3 gives 6.
	 */
	public int getOriginMoney(){
		//ori money = count * 2
		return getCount() * 2;
	}

	public Gameplay getGameplay() {
		return gameplay;
	}
	public void setGameplay(Gameplay gameplay) {
		this.gameplay = gameplay;
	}

	public boolean isDantuo(){
		return isDantuo;
	}
	
	public void setDantuo(boolean isDantuo){
		this.isDantuo = isDantuo;
	}
	
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}

	public long getId(){
		return id;
	}
	
	public List<PlanNumber> getNumbers() {
		return numbers;
	}
	public void setNumbers(List<PlanNumber> numbers) {
		this.numbers = numbers;
	}
	
	/**
	 * A null argument is ignored, leaving this plan's id unchanged.
	 */
	public void copyId(Plan plan){
		if(plan != null)
			this.id = plan.id;
	}

	/**
	 * Every absent key gets a default: 0 for id, score and count, Gameplay.NONE for gameplay, and
	 * null for the date. Present values must parse as numbers, or valueOf throws
	 * NumberFormatException.
	 */
	protected static void populatePlan(Plan plan, HashMap<String, String> hm){
		plan.id = hm.get(Key_Id) == null ? 0 : Integer.valueOf(hm.get(Key_Id));
		plan.score = hm.get(Key_Score) == null ? 0 : Float.valueOf(hm.get(Key_Score));
		plan.count = hm.get(Key_Count) == null ? 0 : Integer.valueOf(hm.get(Key_Count));
		plan.gameplay = hm.get(Key_GamePlay) == null ? Gameplay.NONE : Gameplay.parseCode(Integer.valueOf(hm.get(Key_GamePlay)));
		plan.createdDate = hm.get(Key_Createdate);
		// The dantuo column is read as an integer flag: "1" gives true, while "0" or a missing key
		// gives false.
		plan.isDantuo = hm.get("dantuo") != null && Integer.valueOf(hm.get("dantuo")) != 0;
	}
}
