/*
 * Stores and reads forecast plans in an SQLite table. Each plan is a scored set of numbers built
 * from a Chromosome for one gameplay and draw sequence, and its numbers live in
 * tbl_forecast_number, joined by planid. Instances carry the row's flags, while the static methods
 * run SQL through NewDataUtils against AppContext.activeContext and AppContext.currentDbName. Read
 * queries return one row per plan number, which buildForecastPlansFromSqlResult folds back into
 * one ForecastPlan per id. insertFromChromosome writes the plan row and then its numbers inside
 * one transaction, because the numbers need the generated plan id.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForecastPlan extends Plan {
	
	private static final long serialVersionUID = 1202309098769022747L;
	
	/**
	 * Table name used by most of the SQL strings below and by every insert, update and delete
	 * call.
	 */
	public static final String 	Forecast_Plan_Name = "tbl_forecast_plan";
	/**
	 * Key_Sequence and Key_BallHits are keys read from query result maps, while Key_IsWinning
	 * names the column written by updateAwardInfo.
	 */
	protected static final String Key_Sequence = "sequence";
	protected static final String Key_IsWinning = "isWinning";
	protected static final String Key_BallHits = "ballhits";
	
	
	/**
	 * Groups plans whose isdeleted is 0 by the date part of createddate, newest first; the alias
	 * dateonly is the key buildCreateDateFromSqlResult reads.
	 */
	private static final String Sql_SelectCreatedDate = "SELECT substr(createddate, 0, 11) as "
			+ "dateonly from tbl_forecast_plan "
			+ " WHERE isdeleted = 0 GROUP BY dateonly ORDER BY dateonly DESC";
	
	private static final String Sql_SelectAllGameplay = "SELECT gameplay FROM " 
			+ Forecast_Plan_Name + " "
			+ " WHERE isdeleted = 0 GROUP BY gameplay ";
	
	private static final String Sql_SelectGameplayByDate = "SELECT gameplay FROM " 
			+ Forecast_Plan_Name + " "
			+ " WHERE substr(createddate, 0, 11) = ? AND isdeleted = 0 GROUP BY gameplay ";
	
	/**
	 * The four plan queries below differ only in their WHERE clause, which
	 * getForecastPlansExcludeLogicaIsdeleted picks from its gameplay and date flags. The inner
	 * join yields one row per plan number, so a plan with no number rows is not returned, and the
	 * ordering by sequence then createddate, both descending, is kept through the later grouping.
	 */
	private static final String Sql_SelectAllForecastPlansByDateExcludeLogicaIsdeleted = 
			" SELECT [plan].*, gameplay, number.number, substr(createddate, 0, 11), [plan].isdeleted "
					+ " FROM " + ForecastPlan.Forecast_Plan_Name + " [plan] INNER JOIN " + "tbl_forecast_number" +" number"
				+ " ON [plan].id = number.planid "
				+ " WHERE substr(createddate, 0, 11) = ? AND [plan].isdeleted = 0 "
				+ " ORDER BY [plan].sequence DESC, [plan].createddate DESC";
	
	private static final String Sql_SelectAllForecastPlansByGameplayExcludeLogicaIsdeleted = 
			" SELECT [plan].*, gameplay, number.number, substr(createddate, 0, 11), [plan].isdeleted "
					+ " FROM " + ForecastPlan.Forecast_Plan_Name + " [plan] INNER JOIN " + "tbl_forecast_number" +" number"
				+ " ON [plan].id = number.planid "
				+ " WHERE gameplay = ? AND [plan].isdeleted = 0 "
				+ " ORDER BY [plan].sequence DESC, [plan].createddate DESC";
	
	private static final String Sql_SelectForecastPlansExcludeLogicaIsdeleted = 
			" SELECT [plan].*, gameplay, number.number, substr(createddate, 0, 11), [plan].isdeleted "
					+ " FROM " + ForecastPlan.Forecast_Plan_Name + " [plan] INNER JOIN " + "tbl_forecast_number" +" number"
				+ " ON [plan].id = number.planid "
				+ " WHERE gameplay = ? AND substr(createddate, 0, 11) = ? AND [plan].isdeleted = 0 "
				+ " ORDER BY [plan].sequence DESC, [plan].createddate DESC";
	
	private static final String Sql_SelectAllForecastPlansExcludeLogicaIsdeleted = 
			" SELECT [plan].*, gameplay, number.number, substr(createddate, 0, 11), [plan].isdeleted "
					+ " FROM " + ForecastPlan.Forecast_Plan_Name + " [plan] INNER JOIN " + "tbl_forecast_number" +" number"
				+ " ON [plan].id = number.planid "
				+ " WHERE [plan].isdeleted = 0 "
				+ " ORDER BY [plan].sequence DESC, [plan].createddate DESC";
	
	/**
	 * Finds sequences that have plans but no row with the same sequence in tbl_drawn_data; unlike
	 * the list queries it does not filter on isdeleted.
	 */
	private static final String Sql_SelectMissingSequence = "SELECT  sequence FROM " 
			+ Forecast_Plan_Name + " [plan] WHERE "
			+ "NOT EXISTS (SELECT 1 FROM " + "tbl_drawn_data" + " WHERE sequence = [plan].sequence)"
			+ " GROUP BY sequence";
	
	/**
	 * This query and Sql_SelectById do not filter on isdeleted, so they also return plans marked
	 * deleted.
	 */
	private static final String Sql_SelectBySequence = "SELECT [plan].*, number.number FROM " + Forecast_Plan_Name + " [plan]"
			+ " INNER JOIN " + "tbl_forecast_number" +" number ON [plan].id = number.planid "
			+ " WHERE sequence = ? ";
	
	private static final String Sql_SelectById = "SELECT [plan].*, number.number FROM " + Forecast_Plan_Name + " [plan]"
			+ " INNER JOIN " + "tbl_forecast_number" +" number ON [plan].id = number.planid "
			+ " WHERE [plan].id = ? ";
	
	private static final String Sql_HasParamsId = "SELECT 1 FROM "
			+ Forecast_Plan_Name + " WHERE paramsid = ?";
	
		
	//算法类型
	private Enums.Algo algo;
	//产生该计划的优化算法的id
	private long paramsId;
	//期号
	private int sequence;
	//是否中奖
	private boolean isWinning;
	//是否已经被用户删除掉了
	private boolean isDeleted;
	//命中的球数
	private int ballHits;
	//收否已经汇总到计划实验室中
	private boolean isGathered;
	//开奖号码，用于计算是否中奖，该属性仅做统计意思，不存入数据库
	private DrawnData drawnData;
	//用于标识该计划是否已经被兑奖过了
	private boolean isBeted;
	
	
	/**
	 * Marks instances as coming from forecasting through the inherited sourceType field;
	 * getSourceType returns the same 1 regardless of that field.
	 */
	public ForecastPlan() {
		//标识来源为预测计划
		this.sourceType = 1;
	}
	
	@Override
	public int getSourceType() {
		return 1;
	}
	
	public Enums.Algo getAlgo() {
		return algo;
	}
	
	public void setAlgo(Enums.Algo algo) {
		this.algo = algo;
	}
	
	public long getParamsId() {
		return paramsId;
	}

	public void setParamsId(long paramsId) {
		this.paramsId = paramsId;
	}
	
	
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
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

	public int getBallHits() {
		return ballHits;
	}

	public void setBallHits(int ballHits) {
		this.ballHits = ballHits;
	}	

	public boolean isGathered() {
		return isGathered;
	}

	public void setGathered(boolean isGathered) {
		this.isGathered = isGathered;
	}

	
	public DrawnData getDrawnData() {
		return drawnData;
	}

	public void setDrawnData(DrawnData drawnData) {
		this.drawnData = drawnData;
	}
	
	
	public boolean isBeted() {
		return isBeted;
	}
	
	public void setBeted(boolean isBeted) {
		this.isBeted = isBeted;
	}

	//查询所有预测计划不重复的创建日期
	public static List<String> getForecastPlansCreatedDate() {
		// Each row carries one distinct date string, and a null or empty result gives an empty
		// list, never null.
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(AppContext.activeContext, 
				AppContext.currentDbName, Sql_SelectCreatedDate);
		if(result != null && !result.isEmpty()) {
			return buildCreateDateFromSqlResult(result);
		}
		return new ArrayList<String>();
	}
	
	//获取预测计划缺少的期号计划
	public static ArrayList<Integer> getMissingSquences() {
		// Each returned sequence is parsed as an integer from the sequence column.
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(AppContext.activeContext, 
				AppContext.currentDbName, Sql_SelectMissingSequence);
		if(result != null && !result.isEmpty()) {
			return buildSequenceFromSqlResult(result);
		}
		return new ArrayList<Integer>();
	}
	
	//查询预测计划中所有不重复的玩法类型
	public static ArrayList<Gameplay> getForecastPlansGameplay(String date, boolean isAllDate) {
		ArrayList<HashMap<String, String>> result = null;
		
		// When isAllDate is set, the date argument is ignored.
		if(isAllDate) {
			result = NewDataUtils.getSqlResult(AppContext.activeContext,
					AppContext.currentDbName, Sql_SelectAllGameplay);
		} else {
			result = NewDataUtils.getSqlResult(AppContext.activeContext,
					AppContext.currentDbName, Sql_SelectGameplayByDate, date);
		}
		
		if(result != null && !result.isEmpty()) {
			return buildGameplayFromSqlResult(result);
		}
		
		return new ArrayList<Gameplay>();
	}
	
	
	//根据玩法类型查询该玩法下的所有计划，isAllGameplay为查询所有玩法类型的标志位，
	//isAllDate为查询所有日期的标志
	public static List<ForecastPlan> getForecastPlansExcludeLogicaIsdeleted(Gameplay gameplay, 
			String createdDate, boolean isAllGameplay, boolean isAllDate) {
		ArrayList<HashMap<String, String>> result = null;
		
		// The two flags select one of the four queries, and the gameplay code is passed as a
		// string parameter. gameplay is dereferenced unless isAllGameplay is set, and createdDate
		// is used only when isAllDate is false.
		if(isAllGameplay && isAllDate) {
			result = NewDataUtils.getSqlResult(AppContext.activeContext,
					AppContext.currentDbName, Sql_SelectAllForecastPlansExcludeLogicaIsdeleted);
		} else if(isAllGameplay && !isAllDate) {
			result = NewDataUtils.getSqlResult(AppContext.activeContext,
					AppContext.currentDbName, Sql_SelectAllForecastPlansByDateExcludeLogicaIsdeleted, 
					createdDate);
		} else if(!isAllGameplay && isAllDate) {
			result = NewDataUtils.getSqlResult(AppContext.activeContext, 
					AppContext.currentDbName,
					Sql_SelectAllForecastPlansByGameplayExcludeLogicaIsdeleted, 
					String.valueOf(gameplay.getCode()));
		} else {
			result = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName,
				Sql_SelectForecastPlansExcludeLogicaIsdeleted, 
				String.valueOf(gameplay.getCode()), createdDate);
		}
		
		if(result != null && !result.isEmpty()) {
			return buildForecastPlansFromSqlResult(result);
		}
		
		return new ArrayList<ForecastPlan>();
	}
	
	//根据期号查询预测计划
	public static List<ForecastPlan> getBySequence(int sequence) {
		// May return several plans, because every plan with this sequence matches, deleted or not.
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(AppContext.activeContext, 
				AppContext.currentDbName, Sql_SelectBySequence, String.valueOf(sequence));
		
		if(result != null && !result.isEmpty()) {
			return buildForecastPlansFromSqlResult(result);
		}
		
		return new ArrayList<ForecastPlan>();
	}
	
	//根据id查询预测计划
	public static ForecastPlan getForecastPlanById(long id) {
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, AppContext.currentDbName,
				Sql_SelectById, String.valueOf(id));
		
		// When no row matches, a new unsaved ForecastPlan is returned, so the result is never
		// null.
		ForecastPlan plan = new ForecastPlan();
		
		if(result != null && !result.isEmpty()) {
			List<ForecastPlan> plans = buildForecastPlansFromSqlResult(result);
			if(plans != null && plans.size() > 0) {
				plan = plans.get(0);
			}
		}
		return plan;
	}
	
	//根据计划id删除计划
	public static void deleteByIds(List<Long> ids) {
		if(ids == null || ids.isEmpty()) {
			return;
		}
		
		// Example: ids [4, 9] build "4,9,", and trimming the last comma gives the clause id IN
		// (4,9). The guard above ensures at least one id, so the trim never runs on an empty
		// buffer.
		StringBuffer voidIds = new StringBuffer();
		for(long id : ids) {
			voidIds.append(id);
			voidIds.append(",");
		}
		voidIds.deleteCharAt(voidIds.length() - 1);
		
		NewDataUtils.delete(AppContext.activeContext, 
				AppContext.currentDbName, 
				Forecast_Plan_Name, 
				String.format("id IN (%1$s)", voidIds));
	}
	
	//根据计划删除计划
	public static void delete(List<ForecastPlan> plans) {
		if(plans == null || plans.isEmpty()) {
			return;
		}
		
		// Collects the ids and reuses deleteByIds, so the whole list is removed with one delete
		// call.
		List<Long> ids = new ArrayList<Long>(plans.size());
		for(ForecastPlan plan : plans) {
			ids.add(plan.getId());
		}
		
		deleteByIds(ids);
	}
	
	//根据条件清除计划
	public static void clear(Gameplay gameplay, String createddate, boolean
			isAllGameplay, boolean isAllDate) {
		// The branches mirror getForecastPlansExcludeLogicaIsdeleted but delete rows instead of
		// reading them. The first branch passes no where clause, as clearAll does, and gameplay is
		// dereferenced only when isAllGameplay is false.
		if(isAllGameplay && isAllDate) {
			NewDataUtils.delete(AppContext.activeContext, 
					AppContext.currentDbName, 
					Forecast_Plan_Name, null);
		} else if(isAllGameplay && !isAllDate) {
			NewDataUtils.delete(AppContext.activeContext, 
					AppContext.currentDbName, 
					Forecast_Plan_Name, "subStr(createddate, 0, 11) = ?", createddate);
		} else if(!isAllGameplay && isAllDate) {
			NewDataUtils.delete(AppContext.activeContext, 
					AppContext.currentDbName, 
					Forecast_Plan_Name, "gameplay = ?", String.valueOf(gameplay.getCode()));
		} else {
			NewDataUtils.delete(AppContext.activeContext, 
					AppContext.currentDbName, 
					Forecast_Plan_Name, "gameplay = ? AND subStr(createddate, 0, 11) = ?", 
					String.valueOf(gameplay.getCode()), createddate);
		}
	}
	
	//清除所有计划
	public static void clearAll() {
		NewDataUtils.delete(AppContext.activeContext, AppContext.currentDbName, 
				Forecast_Plan_Name, null);
	}
	
	//把所有计划批量标记为已经汇总入优化实验室
	public static void markAllAsGathered(List<Integer> sequences) {
		// Builds the IN list the same way as deleteByIds: for example, [101, 102] becomes sequence
		// IN (101,102). The list needs at least one entry for the trailing-comma trim.
		StringBuffer voidSequence = new StringBuffer();
		for(int sequence : sequences) {
			voidSequence.append(sequence);
			voidSequence.append(",");
		}
		voidSequence.deleteCharAt(voidSequence.length() - 1);
		
		// Every plan with one of these sequences gets isgathered = 1, whatever its gameplay or
		// deleted flag.
		ContentValues content = new ContentValues(1);
		content.put("isgathered", 1);
		
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, 
				Forecast_Plan_Name, content, String.format("sequence IN (%1$s)", voidSequence));
	}
	
	
	
	//从预览号码生成预测计划
	public static ForecastPlan insertFromChromosome(Chromosome result, Gameplay gameplay, Enums.Algo algo, long paramsId) {
		if(result == null) {
			return null;
		}
		ForecastPlan plan = new ForecastPlan();
		// Date, gameplay, algo, score, paramsId and sequence are filled the same way as in
		// convertChromosomeToPlan; only this method also writes the plan to the database.
		plan.createdDate = StringUtils.formatNowDateTime();
		plan.gameplay = gameplay;
		plan.algo = algo;
		//计划评分
		ArrayList<Integer> ballNumbers = result.getRedBalls();
		// The red balls are copied into an Integer array because computePlanScore takes an array;
		// for example, the list [2, 5, 9] becomes {2, 5, 9}.
		Integer[] balls = new Integer[ballNumbers.size()];;
		for(int i = 0; i < balls.length; i++) {
			balls[i] = ballNumbers.get(i);
		}
		plan.score = LotteryUtils.computePlanScore(balls, gameplay);
		plan.paramsId = paramsId;
		plan.sequence = result.getPeriod();
		
		ArrayList<PlanNumber> numbers = PlanNumber.convertChromosomeToPlanDetails(result, gameplay);
		plan.numbers = numbers;
		
		// The plan row must be inserted first, because its generated id is copied into each
		// PlanNumber before the numbers are inserted. The transaction is marked successful only
		// when insert returns an id above -1 and insertNumbers succeeds, and the finally block
		// ends it on every path, including exceptions. The plan is returned either way, carrying
		// whatever id insert stored.
		try {
			NewDataUtils.beginTransaction(AppContext.activeContext, AppContext.currentDbName);
			long id = insert(plan);
			if(id > -1) {
				for(PlanNumber number : numbers) {
					number.setPlanId(id);
				}
				boolean succeed = PlanNumber.insertNumbers(1, numbers);
				if(succeed) {
					NewDataUtils.setTransactionSuccessful(AppContext.activeContext, AppContext.currentDbName);
				}
			}
		} finally {
			NewDataUtils.endTransaction(AppContext.activeContext, AppContext.currentDbName);
		}
		
		return plan;
	}
	
	//把当前号生成各预测类型的预测计划
	public static ForecastPlan convertChromosomeToPlan(Chromosome result, Gameplay gameplay, Enums.Algo algo, long paramsId) {
		// Builds the same plan as insertFromChromosome but saves nothing, so no id is assigned;
		// the chromosome must be non-null because getRedBalls is called on it directly.
		ForecastPlan plan = new ForecastPlan();
		plan.createdDate = StringUtils.formatNowDateTime();
		plan.gameplay = gameplay;
		plan.algo = algo;
		//计划评分
		ArrayList<Integer> ballNumbers = result.getRedBalls();
		Integer[] balls = new Integer[ballNumbers.size()];;
		for(int i = 0; i < balls.length; i++) {
			balls[i] = ballNumbers.get(i);
		}
		plan.score = LotteryUtils.computePlanScore(balls, gameplay);
		plan.paramsId = paramsId;
		plan.sequence = result.getPeriod();
		
		ArrayList<PlanNumber> numbers = PlanNumber.convertChromosomeToPlanDetails(result, gameplay);
		plan.numbers = numbers;
		return plan;
	}
	
	
	//插入一个计划到预测计划表
	private static long insert(ForecastPlan plan) {
		// Numbers are not written here; they go to tbl_forecast_number through
		// PlanNumber.insertNumbers. gameplay and algo must be non-null because their codes are
		// stored, and isBeted starts as false.
		ContentValues values = new ContentValues();
		values.clear();
		values.put("gameplay", plan.gameplay.getCode());
		values.put("algo", plan.algo.getCode());
		values.put("createddate", plan.createdDate);
		values.put("score", plan.score);
		values.put("paramsid", plan.paramsId);
		values.put("sequence", plan.sequence);
		values.put("isBeted", false);
		
		long id = NewDataUtils.insert(AppContext.activeContext, AppContext.currentDbName, 
				ForecastPlan.Forecast_Plan_Name, null, values);
		// The returned id is stored on the plan even when it signals failure; insertFromChromosome
		// compares it against -1.
		plan.id = id;
		return id;
	}
	
	private static  ArrayList<Integer> buildSequenceFromSqlResult(ArrayList<HashMap<String, String>> result) {
		ArrayList<Integer> sequences = new ArrayList<Integer>();
		for(HashMap<String, String> map : result) {
			// Integer.valueOf throws if a sequence cell is null or not numeric.
			sequences.add(Integer.valueOf(map.get(Key_Sequence)));
		}
		return sequences;
	}
	
	//根据预测计划表查询的结果构建玩法类型
	private static ArrayList<Gameplay> buildGameplayFromSqlResult(ArrayList<HashMap<String, String>> 
	result) {
		ArrayList<Gameplay> gameplays = new ArrayList<Gameplay>();
		for(HashMap<String, String> map : result) {
			// Maps the integer codes that insert stored via getCode back through
			// Gameplay.parseCode; the GROUP BY in the query keeps each gameplay once.
			gameplays.add(Gameplay.parseCode(Integer.valueOf(map.get("gameplay"))));
		}
		return gameplays;
	}
	
	//把不重复预测计划的创建日期构建为数组
	private static List<String> buildCreateDateFromSqlResult(ArrayList<HashMap<String, String>> result) {
		List<String> dates = new ArrayList<String>();
		for(HashMap<String, String> map : result) {
			dates.add(map.get("dateonly"));
		}
		return dates;
	}
	
	//根据预测计划表查询的结果把每个预测计划计划号码构建出来
	private static List<ForecastPlan> buildForecastPlansFromSqlResult(ArrayList<HashMap<String, String>> result) {
		//临时存储从数据库读取结果出来的，不重复的预测计划
		Map<String, ForecastPlan> plans = new LinkedHashMap<String, ForecastPlan>();
		
		//把这些计划往这个ForecastPlan对象填充
		for(HashMap<String,String> map : result) {
			//当该id的预测计划还没有添加至最后结果时，将该预测计划添加入中间临时集合
			if(!plans.containsKey(map.get("id"))) {
				// Only the first row for each id fills the plan fields. Missing columns fall back
				// to Algo.NONE, 0 for numbers and false for flags. Any integer other than 0 reads
				// as true, so an isdeleted value of "1" gives true.
				ForecastPlan plan = new ForecastPlan();
				//填充基类信息
				populatePlan(plan, map);
				
				//********填充子类独有****************/
				plan.algo = (map.get("algo") == null) ? Enums.Algo.NONE 
						: Enums.Algo.parseAlgo(Integer.valueOf(map.get("algo")));
				plan.paramsId = (map.get("paramsid") == null) ? 0 
						: Long.valueOf(map.get("paramsid"));
				plan.sequence = map.get(Key_Sequence) == null ? 0 : Integer.valueOf(map.get(Key_Sequence));
				plan.isWinning = (map.get("iswinning") == null) ? false 
								: (Integer.valueOf(map.get("iswinning")) == 0 ? false : true);
				plan.isDeleted = (map.get("isdeleted") == null? false 
								: Integer.valueOf(map.get("isdeleted")) == 0? false : true);
				plan.isGathered  = (map.get("isgathered") == null? false 
								: Integer.valueOf(map.get("isgathered")) == 0? false : true);
				plan.ballHits = (map.get(Key_BallHits) == null) ? 0 
								: Integer.valueOf(map.get(Key_BallHits));
				plan.isBeted = (map.get("isBeted") == null) ? false 
						: (Integer.valueOf(map.get("isBeted")) == 0 ? false : true);
				
				// The list starts empty, so every row, including this first one, adds its number
				// below.
				plan.setNumbers(new ArrayList<PlanNumber>());
				
				plans.put(map.get("id"), plan);
			}
			
			// Example: the rows (id 5, number 3), (id 5, number 7) and (id 6, number 1) give two
			// plans, plan 5 with numbers [3, 7] and plan 6 with [1]. The LinkedHashMap keeps ids
			// in order of first appearance, so the query's sort order survives.
			PlanNumber planNumber = new PlanNumber();
			planNumber.setNumber(map.get("number") == null ? 0 
					: Integer.valueOf(map.get("number")));
			plans.get(map.get("id")).getNumbers().add(planNumber);
		}
		
		// Copies the grouped plans into a new list in query order.
		return new ArrayList<ForecastPlan>(plans.values());
	}
	
	
	//更新计划的中奖信息，包括是否中奖以及中奖号数目
	public static void updateAwardInfo(boolean isWinning, int ballHits, long id) {
		// Writes ballHits and isWinning for one plan id; other columns, such as isgathered and
		// isBeted, are left unchanged.
		ContentValues content = new ContentValues(2);
		content.put("ballHits", ballHits);
		content.put(Key_IsWinning, isWinning);
		
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, 
				Forecast_Plan_Name, content, "id = ?", String.valueOf(id));
	}
	
	//将计划标志为已经兑奖或者未兑奖
	public static void updateIsBeted(long id, boolean isBeted) {
		// Only isBeted changes; the stored boolean reads back through the zero/non-zero test in
		// buildForecastPlansFromSqlResult.
		ContentValues content = new ContentValues(1);
		content.put("isBeted", isBeted);
		
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, 
				Forecast_Plan_Name, content, "id = ?", String.valueOf(id));
	}
	
	//查询当前数据库计划号中是否有该paramsId的计划
	public static boolean hasParamsId(long paramsId) {
		ArrayList<HashMap<String, String>> result = NewDataUtils
				.getSqlResult(AppContext.activeContext, AppContext.currentDbName, 
						Sql_HasParamsId, String.valueOf(paramsId));
				
		// True when at least one plan row has this paramsid, whether or not that plan is marked
		// deleted.
		return result == null || result.isEmpty() ? false : true;
	}
	
}
