/*
 * Keeps per-day, per-source totals of bought plans in a stats table.
 * computeAndUpdateBoughtStatistics aggregates the not-yet-gathered plan rows for the given
 * sequences with one grouped query and loads every stored stats row. It folds the matching stored
 * row into each fresh one with merge, writes the result back, and then hands the same sequences to
 * BoughtPlan so those rows are cleaned and marked. Both reads go through
 * buildFromStatisticsSqlResult, which turns string-valued result rows into objects.
 */
package com.os.soft.lottery115.beans;

import com.pelrimex.common.utils.NewDataUtils;
import com.os.soft.lottery115.context.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户购买计划的统计数据实体类
 */
public class BoughtStatistics {
	/**
	 * 数据库主键
	 */
	private long id;
	/**
	 * 统计日期
	 */
	private String date;
	/**
	 * 购买计划的来源
	 */
	private int sourcetype;
	/**
	 * 购买数量
	 */
	private int count;
	/**
	 * 中奖数量
	 */
	private int awardcount;
	/**
	 * 中奖金额
	 */
	private int sumaward;
	/**
	 * Neither query below selects this column, so it stays 0 when loaded from the database.
	 */
	private float userate;
	/**
	 * 命中率
	 */
	private float hitratio;
	/**
	 * 回报率
	 */
	private float returnrate;
	/**
	 * 平均命中红色球个数
	 */
	private float ballhits;
	
	public long getId() {
		return id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getSourcetype() {
		return sourcetype;
	}
	public void setSourcetype(int sourcetype) {
		this.sourcetype = sourcetype;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getAwardcount() {
		return awardcount;
	}
	public void setAwardcount(int awardcount) {
		this.awardcount = awardcount;
	}
	public int getSumaward() {
		return sumaward;
	}
	public void setSumaward(int sumaward) {
		this.sumaward = sumaward;
	}
	public float getUserate() {
		return userate;
	}
	public void setUserate(float userate) {
		this.userate = userate;
	}
	public float getHitratio() {
		return hitratio;
	}
	public void setHitratio(float hitratio) {
		this.hitratio = hitratio;
	}
	public float getReturnrate() {
		return returnrate;
	}
	public void setReturnrate(float returnrate) {
		this.returnrate = returnrate;
	}
	public float getBallhits() {
		return ballhits;
	}
	public void setBallhits(float ballhits) {
		this.ballhits = ballhits;
	}

	private static final String Sql_SelectBoughtStaistics = 
			"SELECT date, sourcetype, count, awardcount, sumaward, "
					+ "hitratio, returnrate, ballhits "
					+ " FROM tbl_bought_statistics ";
	/**
	 * 获取投注统计数据
	 * @return
	 */
	public static List<BoughtStatistics> getBoughtStatistics(){
		// Reads every stored row with no filter; the caller matches rows by date and sourcetype in
		// memory.
		ArrayList<HashMap<String, String>> queryResult = NewDataUtils.getSqlResult(AppContext.activeContext, 
				AppContext.currentDbName, Sql_SelectBoughtStaistics);
		// A null or empty result gives a fresh empty list, so callers never get null from here.
		if(queryResult == null || queryResult.isEmpty()){
			return new ArrayList<BoughtStatistics>();
		}
		
		return buildFromStatisticsSqlResult(queryResult);
	}
	
	/**
	 * Groups plan rows by the date taken from createddate and by sourcetype. When a plan won, each
	 * gameplay value maps to a fixed factor. sumaward multiplies that factor by multiple and the
	 * plan's awardcount, while returnrate sums the bare factors over twice the row count. The
	 * 1.0/0.0 literals force real division, so 3 wins in 10 rows give hitratio 0.3 rather than 0.
	 */
	private static final String Sql_ComputeBoughtStatistics =	" SELECT substr(createddate, 0, 11) AS date, "
			+ " sourcetype AS sourcetype, "
			+ " COUNT(1) AS count, "
			+ " SUM(CASE WHEN iswinning = 1 THEN 1 ELSE 0 END) AS awardcount, "
			+ " SUM((CASE WHEN gameplay = 2 AND iswinning = 1 THEN 6 "
				+ "WHEN gameplay = 3 AND iswinning = 1 THEN 19 "
				+ " WHEN gameplay = 4 AND iswinning = 1 THEN 78 "
				+ "WHEN gameplay = 5 AND iswinning = 1 THEN 540 "
				+ " WHEN gameplay = 6 AND iswinning = 1 THEN 90 "
				+ "WHEN gameplay = 7 AND iswinning = 1 THEN 26 "
				+ " WHEN gameplay = 8 AND iswinning = 1 THEN 9 "
				+ " ELSE 0 END) * multiple * [plan].awardcount) AS sumaward, "
			+ "SUM(CASE WHEN iswinning  = 1 THEN 1.0 ELSE 0.0 END )/count(1) AS hitratio, "
			+ " SUM(CASE WHEN gameplay = 2 AND iswinning = 1 THEN 6.0 "
				+ "WHEN gameplay = 3 AND iswinning = 1 THEN 19.0 "
				+ "WHEN gameplay = 4 AND iswinning = 1 THEN 78.0 "
				+ "WHEN gameplay = 5 AND iswinning = 1 THEN 540.0 "
				+ " WHEN gameplay = 6 AND iswinning = 1 THEN"
				+ " 90.0 WHEN gameplay = 7 AND iswinning = 1 THEN 26.0 "
				+ " WHEN gameplay = 8 AND iswinning = 1 THEN 9.0"
				+ " else 0.0 END)/(count(1) * 2) AS returnrate, "
			+ " AVG(ballhits) AS ballhits "
			+ " FROM tbl_bought_plan [plan] "
			+ " WHERE "
				+ " isgathered = 0 "
				+ "AND sequence IN (%1$s) "
			+ " GROUP BY date, sourcetype";
	
	/**
	 * 根据传入的期号集合计算、"统计"用户对这些期号的投资。
	 * @param sequences
	 */
	private static List<BoughtStatistics> computeBoughtStatistics(List<Integer> sequences){
		// The list must be non-empty because the trailing comma is removed by index, e.g. [101,
		// 102] becomes "101,102," and then "101,102".
		StringBuffer params = new StringBuffer();
		for(Integer seq : sequences){
			params.append(seq.intValue());
			params.append(",");
		}
		params.deleteCharAt(params.length() - 1);
		
		// The joined numbers fill the %1$s slot of the IN clause.
		String sql = String.format(Sql_ComputeBoughtStatistics, params);
		ArrayList<HashMap<String, String>> queryResult = NewDataUtils.getSqlResult(AppContext.activeContext, 
				AppContext.currentDbName, sql);
		if(queryResult == null || queryResult.isEmpty()){
			return new ArrayList<BoughtStatistics>();
		}
		
		return buildFromStatisticsSqlResult(queryResult);
	}
	
	private static final String Sql_UpdateBoughtStatistics = 
			"INSERT OR REPLACE INTO tbl_bought_statistics "
					+ " (date, sourcetype, count, awardcount, sumaward, "
					+ "hitratio, returnrate, ballhits) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * 根据传入的期号集合，计算、更新用户投资统计，并将合并后的统计数据保存至统计表中，
	 * 然后清理逻辑删除的购买记录，并标记所有相关的购买记录为“已统计”，以杜绝重复计算。
	 * @param sequences
	 */
	public static void computeAndUpdateBoughtStatistics(List<Integer> sequences){
		if(sequences == null || sequences.isEmpty()){
			return;
		}
		
		List<BoughtStatistics> statistics = computeBoughtStatistics(sequences);
		if(statistics == null || statistics.size() == 0){
			return;
		}
		
		// Loaded after the fresh totals so that each new row can absorb the stored row for the
		// same day and source.
		List<BoughtStatistics> dataStatistics = getBoughtStatistics();
		for(BoughtStatistics stat : statistics){
			if(dataStatistics != null && dataStatistics.size() > 0){
				for(BoughtStatistics intr : dataStatistics){
					// Only the first stored row with the same date and sourcetype is merged into
					// the fresh row.
					if(stat.date.equals(intr.date)
							&& stat.sourcetype == intr.sourcetype){
						stat.merge(intr);
						break;
					}
				}
			}
			
			// Written once per fresh row, whether or not a stored row was merged into it.
			NewDataUtils.execSQL(AppContext.activeContext, 
					AppContext.currentDbName, Sql_UpdateBoughtStatistics, 
					stat.date, stat.sourcetype, stat.count, stat.awardcount, stat.sumaward,
					stat.hitratio, stat.returnrate, stat.ballhits);
		}
		// Reached only after every row is written; both calls receive the same sequences that the
		// isgathered = 0 query filtered on.
		BoughtPlan.cleanLogicalDeleted(sequences);
		BoughtPlan.markAllAsGathered(sequences);
	}
	
	/**
	 * Adds stored totals into this object. hitratio is recomputed from the summed counts;
	 * ballhits and returnrate are averaged, weighted by count.
	 */
	private void merge(BoughtStatistics statistics){
		if(statistics == null){
			return;
		}
		
		// Both weighted averages must use the counts from before they are summed below. For
		// example, 4 fresh rows averaging 2.0 and 6 stored rows averaging 3.0 give (8 + 18) / 10 =
		// 2.6.
		ballhits = (ballhits * count + statistics.ballhits * statistics.count) / (count+statistics.count);
		returnrate = (returnrate * count + statistics.returnrate * statistics.count) / (count+statistics.count);
		count += statistics.count;
		awardcount += statistics.awardcount;
		sumaward += statistics.sumaward;
		// For example, awardcount 3 of count 10 give hitratio 0.3.
		hitratio = Float.valueOf(awardcount) / count;
	}
	
	private static List<BoughtStatistics> buildFromStatisticsSqlResult(ArrayList<HashMap<String, String>> queryResult) {
		List<BoughtStatistics> results = new ArrayList<BoughtStatistics>(queryResult.size());
		
		for(HashMap<String, String> map : queryResult){
			BoughtStatistics boughtStat = new BoughtStatistics();
			
			// Each value arrives as a string; a missing key becomes 0, while a missing date stays
			// null. Neither query selects id or userate, so both come out as 0 here.
			boughtStat.id = map.get("id") == null ? 0 : Long.valueOf(map.get("id"));
			boughtStat.date = map.get("date");
			boughtStat.sourcetype = map.get("sourcetype") == null ? 0 : Integer.valueOf(map.get("sourcetype"));
			boughtStat.count = map.get("count") == null ? 0 : Integer.valueOf(map.get("count"));
			boughtStat.awardcount = map.get("awardcount") == null ? 0 : Integer.valueOf(map.get("awardcount"));
			boughtStat.sumaward = map.get("sumaward") == null ? 0 : Integer.valueOf(map.get("sumaward"));
			boughtStat.userate = map.get("userate") == null ? 0 : Float.valueOf(map.get("userate"));
			boughtStat.hitratio = map.get("hitratio") == null ? 0 : Float.valueOf(map.get("hitratio"));
			boughtStat.returnrate = map.get("returnrate") == null ? 0 : Float.valueOf(map.get("returnrate"));
			boughtStat.ballhits = map.get("ballhits") == null ? 0 : Float.valueOf(map.get("ballhits"));
			
			results.add(boughtStat);
		}
		
		return results;
	}
}
