/*
 * Stores and loads bought lottery plans in a local database table, with each plan's bet numbers
 * kept in a separate number table that is linked by plan id. All static methods run SQL through
 * NewDataUtils using the shared AppContext.activeContext and AppContext.currentDbName. The read
 * queries return flat joined rows, one per bet number, and buildBoughtPlansFromSqlResult folds
 * them back into one BoughtPlan per id with its number list. insertBatch writes the plan row first
 * and then its numbers, because the numbers need the new row id. The other methods flag plans,
 * update award data, delete by id lists, or pass plans to ServerProxy.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;
import android.util.Log;

import com.pelrimex.common.utils.NewDataUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.utils.ServerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoughtPlan extends Plan {

	/**
	 * The INNER JOIN yields one row per bet number, so a plan with three numbers comes back as
	 * three rows, and a plan with no number rows is not returned at all. This query has no
	 * drawnseq column, so plans loaded through it always get hasDrawn false.
	 */
	private static final String Sql_SelectBoughtPlanBySequence = "SELECT [plan].*, " +
    		" number.number, number.isdan, number.position" +
    		" FROM  tbl_bought_plan [plan]  INNER JOIN tbl_bought_number number ON [plan].id = number.planid " +
    		" WHERE [plan].sequence = ?";
    
    /**
     * Both bounds are compared as text against a prefix of createddate, so min and max must use
     * the same text format as that prefix. The LEFT JOIN leaves drawnseq null when no drawn-data
     * row matches the plan's sequence.
     */
    private static final String Sql_SelectBoughtPlansByTime = "SELECT [plan].*," +
    		" number.number, number.isdan, " +
    		" number.position,[drawndata].sequence AS drawnseq " +
    		" FROM  tbl_bought_plan [plan] INNER JOIN tbl_bought_number number ON [plan].id = number.planid " +
    		" LEFT JOIN tbl_drawn_data [drawndata] ON drawnseq = [plan].sequence " +
    		" WHERE substr([plan].createddate, 0, 11) >= ? AND substr([plan].createddate, 0, 11) <= ? "
    		+ " ORDER BY [plan].createddate DESC";
    /**
     * Same as the time-range query, but it keeps only rows whose iswinning column is 1.
     */
    private static final String Sql_SelectBoughtPlansByTimeFilter = "SELECT [plan].*,"
    		+ " number.number, number.isdan, number.position, [drawndata].sequence AS drawnseq "
    		+ " FROM  tbl_bought_plan [plan] INNER JOIN tbl_bought_number number ON [plan].id = number.planid "
    		+ " LEFT JOIN tbl_drawn_data [drawndata] ON drawnseq = [plan].sequence "
    		+ " WHERE substr([plan].createddate, 0, 11) >= ? AND substr([plan].createddate, 0, 11) <= ?"
    				+ " AND [plan].iswinning = 1 "
    				+ " ORDER BY [plan].createddate DESC";
    
    /**
     * All plans, newest createddate first, with drawnseq used to tell whether each plan's sequence
     * has been drawn.
     */
    private static final String Sql_SelectBoughtPlans = "SELECT [plan].*, number.number, number.isdan, number.position, [drawndata].sequence AS drawnseq " +
    		" FROM tbl_bought_plan [plan] INNER JOIN tbl_bought_number number ON [plan].id = number.planid " +
    		" LEFT JOIN tbl_drawn_data [drawndata] ON drawnseq = [plan].sequence " +
    		" ORDER BY [plan].createddate DESC";
    /**
     * Same as the unfiltered list, but it keeps only plans whose iswinning column is 1.
     */
    private static final String Sql_SelectBoughtPlansFilter = "SELECT [plan].*, number.number, number.isdan, number.position, [drawndata].sequence AS drawnseq " +
    		" FROM  tbl_bought_plan [plan] INNER JOIN tbl_bought_number number ON [plan].id = number.planid " +
    		" LEFT JOIN tbl_drawn_data [drawndata] ON drawnseq = [plan].sequence " +
    		" WHERE [plan].iswinning = 1 "
    				+ " ORDER BY [plan].createddate DESC";
    
    /**
     * GROUP BY gives each bought sequence once, and only sequences that have no row in
     * tbl_drawn_data are returned.
     */
    private static final String Sql_SelectMissingSequence = "SELECT sequence FROM tbl_bought_plan [plan] "
    		+ "WHERE NOT EXISTS (SELECT 1 FROM tbl_drawn_data WHERE sequence = [plan].sequence) GROUP BY sequence";
	
	private static final long serialVersionUID = 1L;
	private static final String Table_Name = "tbl_bought_plan";

	private int sequence;				// 期号
	private long paramsId;				// 投注的预测参数id
	private String userId;				// 方案上传时所属用户id
	/**
	 * Filled from the ballhits column; updateBoughtPlanAwardInfo writes it from an int hit count.
	 */
	private float ballHits;
	private boolean isWinning;			// 是否已中奖
	private boolean isDeleted;
	/**
	 * Set to 1 in the table by markAllAsGathered, for whole sequences at a time.
	 */
	private boolean isGathered;			// 是否已经统计数据
	/**
	 * When loading, this is 1 if the column is null, not 0.
	 */
	private int multiple;				// 投注倍数
	private int awardCount;				// 奖金
	/**
	 * Not a table column: it is derived on load from whether the drawn-data join matched.
	 */
	private boolean hasDrawn;			// 是否已开奖
	private ForecastParams forecastParams;	// 用于获取预测结果的对象，不保存跟预测进行关联
	
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public long getParamsId() {
		return paramsId;
	}
	public void setParamsId(long paramsId) {
		this.paramsId = paramsId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public float getBallHits() {
		return ballHits;
	}
	public void setBallHits(float ballHits) {
		this.ballHits = ballHits;
	}
	public boolean isWinning() {
		return isWinning;
	}
	public void setWinning(boolean isWinning) {
		this.isWinning = isWinning;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public boolean isGathered() {
		return isGathered;
	}
	public void setGathered(boolean isGathered) {
		this.isGathered = isGathered;
	}
	public int getMultiple() {
		return multiple;
	}
	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}
	public int getAwardCount() {
		return awardCount;
	}
	public void setAwardCount(int awardCount) {
		this.awardCount = awardCount;
	}
	public boolean isHasDrawn() {
		return hasDrawn;
	}
	public void setHasDrawn(boolean hasDrawn) {
		this.hasDrawn = hasDrawn;
	}
	
	public ForecastParams getForecastParams() {
		return forecastParams;
	}
	public void setForecastParams(ForecastParams forecastParams) {
		this.forecastParams = forecastParams;
	}
	// 删除删除标识为1的方案
	public static void cleanLogicalDeleted(List<Integer> sequences) {
		NewDataUtils.delete(
				AppContext.activeContext, 
				AppContext.currentDbName, 
				Table_Name,
				"isdeleted = 1");
	}
	/**
	 * Precondition: sequences must be non-empty. An empty list leaves the buffer empty, and
	 * deleteCharAt(-1) then throws StringIndexOutOfBoundsException.
	 */
	public static void markAllAsGathered(List<Integer> sequences) {
		StringBuffer sb = new StringBuffer();
		for (int sequence : sequences) {
			sb.append(sequence);
			sb.append(",");
		}
		// Drops the trailing comma, so the sequences [20, 21] give "20,21" and the clause
		// "sequence IN (20,21)".
		sb.deleteCharAt(sb.length() - 1);
		// 更新
		ContentValues content = new ContentValues(1);
		content.put("isgathered", 1);
		NewDataUtils.update(
				AppContext.activeContext, 
				AppContext.currentDbName, 
				Table_Name, 
				content, 
				String.format("sequence IN (%1$s)", sb));
		
	}
	/**
	 * Returns an empty list, never null, when the query yields null or no rows.
	 */
	public static List<Integer> getMissingSequences() {
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, 
				AppContext.currentDbName, 
				Sql_SelectMissingSequence);
		
		if (result == null || result.isEmpty()) {
			return new ArrayList<>();
		} else {
			return buildSequenceFromSqlResult(result);
		}
	}
	/**
	 * Despite the plural name, this matches one sequence and returns every plan bought for it.
	 */
	public static List<BoughtPlan> getBoughtPlanBySequences(int sequence) {
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, 
				AppContext.currentDbName, 
				Sql_SelectBoughtPlanBySequence, 
				String.valueOf(sequence));
		
		if (result == null || result.isEmpty()) {
			return new ArrayList<>();
		} else {
			return buildBoughtPlansFromSqlResult(result);
		}
	}
 	/**
 	 * showWinningOnly picks the query with the iswinning filter; both queries return plans newest
 	 * first.
 	 */
 	public static List<BoughtPlan> getBoughtPlansByTime(String min, String max, boolean showWinningOnly) {
		ArrayList<HashMap<String, String>> result = null;
		if (showWinningOnly) {
			result = NewDataUtils.getSqlResult(
					AppContext.activeContext, 
					AppContext.currentDbName, 
					Sql_SelectBoughtPlansByTimeFilter, 
					min, 
					max);
		} else {
			result = NewDataUtils.getSqlResult(
					AppContext.activeContext, 
					AppContext.currentDbName, 
					Sql_SelectBoughtPlansByTime, 
					min, 
					max);
		}
		if (result == null || result.isEmpty()) {
			return new ArrayList<>();
		} else {
	    	return buildBoughtPlansFromSqlResult(result);
		}
    }
	public static List<BoughtPlan> getBoughtPlans(boolean showWinningOnly) {
		ArrayList<HashMap<String, String>> result = null;
		if (showWinningOnly) {
			result = NewDataUtils.getSqlResult(
					AppContext.activeContext, 
					AppContext.currentDbName, 
					Sql_SelectBoughtPlansFilter);
		} else {
			result = NewDataUtils.getSqlResult(
					AppContext.activeContext, 
					AppContext.currentDbName, 
					Sql_SelectBoughtPlans);
		}
		if (result == null || result.isEmpty()) {
			return new ArrayList<>();
		} else {
    		return buildBoughtPlansFromSqlResult(result);
		}
	}
    /**
     * Only the listed columns are written. The winning, deleted, gathered and ballhits columns are
     * left to whatever the table supplies on insert.
     */
    public static void insertBatch(List<BoughtPlan> plans) 
    {
    	BoughtPlan plan = null;
    	// A null or empty list only logs a warning and inserts nothing.
    	if (plans == null || plans.size() == 0 ) {
    		Log.w("BoughtPlan", "无法插入，传入plans为空。");
    		return;
    	}
    	for(int i = 0; i < plans.size(); i++) {
    		plan = plans.get(i);
    		ContentValues values = new ContentValues();

    		values.put("sourcetype", plan.getSourceType());
    		values.put("gameplay", plan.getGameplay().getCode());
    		values.put("createddate", plan.getCreatedDate());
    		values.put("score", plan.getScore());
    		values.put("count", plan.getCount());
    		values.put("dantuo", plan.isDantuo());
    		
    		values.put("sequence", plan.getSequence());
    		values.put("multiple", plan.getMultiple());
    		
    		values.put("userid", plan.getUserId());
    		values.put("paramsid", plan.getParamsId());
    		values.put("awardcount", plan.getAwardCount());
    		// The returned row id is the key that the number rows must reference.
    		long planId = NewDataUtils.insert(
    				AppContext.activeContext, 
    				AppContext.currentDbName, 
    				Table_Name, 
    				null, 
    				values);
    		// Each number must carry the new planId before it is inserted, or the planid join in
    		// the read queries will not find it.
    		for (PlanNumber number : plan.getNumbers()) {
    			number.setPlanId(planId);
    		}
    		// 插入投注的数据列表
    		PlanNumber.insertNumbers(0, plan.getNumbers());
    	}
    }
    
    /**
     * Integer.valueOf throws NumberFormatException if a sequence value is null or not numeric.
     */
    private static ArrayList<Integer> buildSequenceFromSqlResult(ArrayList<HashMap<String, String>> result) {
    	ArrayList<Integer> sequences = new ArrayList<>();
		for (HashMap<String, String> map : result) {
			sequences.add(Integer.valueOf(map.get("sequence")));
		}
		return sequences;
	}
    /**
     * Rows are grouped by their id string. The LinkedHashMap keeps first-seen order, so the SQL
     * ORDER BY holds. For example, the rows (id 5, number 3), (id 5, number 7) and (id 4, number
     * 1) give plan 5 with numbers [3, 7], then plan 4 with [1].
     */
    private static List<BoughtPlan> buildBoughtPlansFromSqlResult(ArrayList<HashMap<String, String>> result) 
    {
    	BoughtPlan plan = null;
		PlanNumber number = null;
		Map<String, BoughtPlan> map = new LinkedHashMap<>();
		for (HashMap<String, String> item : result) {
			// Plan-level columns are read only from the first row seen for an id; later rows with
			// that id add only a number.
			if (!map.containsKey(item.get("id"))) {
				plan = new BoughtPlan();
    			// 设置公共属性
				populatePlan(plan, item);
				plan.setSequence(item.get("sequence") == null ? 0 : Integer.valueOf(item.get("sequence")));
				plan.setUserId(item.get("userid"));
				plan.sourceType = item.get("sourcetype") == null ? 0 : Integer.valueOf(item.get("sourcetype"));
				plan.setParamsId(item.get("paramsid") == null ? 0 : Long.valueOf(item.get("paramsid")));
				plan.setWinning(item.get("iswinning") == null ? false : Integer.valueOf(item.get("iswinning")) != 0);
				plan.setDeleted(item.get("isdeleted") == null ? false : Integer.valueOf(item.get("isdeleted")) != 0);
				plan.setGathered(item.get("isgathered") == null ? false : Integer.valueOf(item.get("isgathered")) != 0);
				plan.setBallHits(item.get("ballhits") == null ? 0f : Float.valueOf(item.get("ballhits")));
				plan.setAwardCount(item.get("awardcount") == null ? 0 : Integer.valueOf(item.get("awardcount")));
				// Missing values default to 0 or false, except multiple, which defaults to 1.
				plan.setMultiple(item.get("multiple") == null ? 1 : Integer.valueOf(item.get("multiple")));
				// A non-null drawnseq means a drawn-data row matched this plan's sequence.
				plan.setHasDrawn(item.get("drawnseq") == null ? false : true);
				plan.setNumbers(new ArrayList<PlanNumber>());
				
				map.put(item.get("id"), plan);
			}
        	// 设置投注数字
        	number = new PlanNumber();
        	number.setNumber(item.get("number") == null ? 0 : Integer.valueOf(item.get("number")));
        	number.setDan(item.get("isdan") == null ? false : Integer.valueOf(item.get("isdan")) != 0);
        	number.setPosition(item.get("position") == null ? 0 : Integer.valueOf(item.get("position")));
        	// The plan is looked up by id rather than taken from the plan variable, so a row
        	// attaches to the right plan even if rows for different ids are interleaved.
        	map.get(item.get("id")).getNumbers().add(number);
		}
		// Copies the grouped plans into a new list in first-seen order.
		return new ArrayList<>(map.values());
    }
    
	/**
	 * Updates only the row whose id matches, writing the hit count, the winning flag and the award
	 * count together.
	 */
	public static void updateBoughtPlanAwardInfo(boolean isWinning,
			int ballhits, int awardcount, long id) {
		ContentValues content = new ContentValues(3);
		content.put("ballHits", ballhits);
		content.put("isWinning", isWinning);
		content.put("awardcount", awardcount);
		NewDataUtils.update(
				AppContext.activeContext, 
				AppContext.currentDbName, 
				Table_Name, 
				content, 
				"id = ?", 
				String.valueOf(id));
	}
	/**
	 * Only passes the plans to ServerProxy; nothing in the local table changes here.
	 */
	public static void reportBoughtPlans(List<BoughtPlan> plans) {
		ServerProxy.reportBoughtPlans(plans);
	}
	/**
	 * Collects each plan's id and leaves deleteByIds to handle an empty list.
	 */
	public static void delete(List<BoughtPlan> selectPlans) {
		ArrayList<Long> ids = new ArrayList<Long>(selectPlans.size());
		for (BoughtPlan boughtPlan : selectPlans) {
			ids.add(boughtPlan.getId());
		}
		deleteByIds(ids);
	}
	/**
	 * A null or empty list returns without touching the database, which avoids the empty-buffer
	 * failure that markAllAsGathered has.
	 */
	public static void deleteByIds(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (long id : ids) {
			sb.append(id);
			sb.append(",");
		}
		// The ids [3, 8] become "3,8", which gives the clause "id IN (3,8)".
		sb.deleteCharAt(sb.length() - 1);
		NewDataUtils.delete(
				AppContext.activeContext, 
				AppContext.currentDbName, 
				Table_Name, 
				String.format("id IN (%1$s)", sb));
	}

}
