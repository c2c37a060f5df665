/*
 * Stores and loads a project's forecast plans in tbl_project_plan_forecast, adding money, step,
 * status, purchase and result fields to Plan. Plans are inserted in bulk for a project, and each
 * generated row id is written back into its object. Later updates find rows by that id, so a plan
 * must be inserted or loaded first. Loading joins each plan with its forecast numbers and folds
 * the joined rows back into one object per plan. Each status change has its own update method that
 * writes only the columns it touches, and the bought update also passes the plan's numbers to
 * PlanNumber.insertNumbers.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectPlan extends Plan{
	private static final long serialVersionUID = 7432605060055667262L;

	/**
	 * The LEFT JOIN gives one row per forecast number, and one row with a null number for a plan
	 * that has none. The rows are grouped by plan id again when the plans are built.
	 */
	private static final String Sql_SelectForecastPlansByProjectId = 
			"SELECT [plan].*, number.number FROM tbl_project_plan_forecast [plan] " +
					"LEFT JOIN tbl_project_number_forecast number ON [plan].id = number.planid " +
					" WHERE projectid = ? ";
	
	/**
	 * Reads plan columns only, so plans built from it carry an empty numbers list.
	 */
	private static final String Sql_SelectForecastPlansByStepWithoutNumbers = 
			"SELECT * FROM tbl_project_plan_forecast WHERE projectId = ? AND step = ? ";
	
	/**
	 * Lists each distinct non-null sequence used by a forecast plan that has no row with the same
	 * sequence in tbl_drawn_data.
	 */
	private static final String Sql_SelectMissingSequence = 
			"SELECT sequence FROM tbl_project_plan_forecast [plan] " +
			" WHERE sequence IS NOT NULL AND NOT EXISTS (SELECT 1 FROM tbl_drawn_data WHERE sequence = [plan].sequence) " +
			" GROUP BY sequence";

	private long projectId;
	
	private int multiple;
		public int getMultiple(){
			return this.multiple;
		}
		public void setMultiple(int multiple){
			this.multiple = multiple;
		}
	
	private int invest;
		public int getInvest(){
			return this.invest;
		}
		public void setInvest(int invest){
			this.invest = invest;
		}
		
	private int award;
		public int getAward(){
			return this.award;
		}
		public void setAward(int award){
			this.award = award;
		}
		
	private int profit;
		public int getProfit(){
			return this.profit;
		}
		public void setProfit(int profit){
			this.profit = profit;
		}
		
	private float profitPercent;
		public float getProfitPercent(){
			return this.profitPercent;
		}
		public void setProfitPercent(float profitPercent){
			this.profitPercent = profitPercent;
		}
		
	private int step;
		public int getStep(){
			return this.step;
		}
		public void setStep(int step){
			this.step = step;
		}
		
	private Enums.ProjectPlanStatus status;
		public Enums.ProjectPlanStatus getStatus(){
			return this.status;
		}
		public void setStatus(Enums.ProjectPlanStatus status){
			this.status = status;
		}
	

	private int ballHits;
		public int getBallHits(){
			return this.ballHits;
		}
		public void setBallHits(int ballHits){
			this.ballHits = ballHits;
		}
		
		
	private int sequence;
		public int getSequence(){
			return this.sequence;
		}
		public void setSequence(int sequence){
			this.sequence = sequence;
		}
		
	private String userId;
		public String getUserId(){
			return this.userId;
		}
		public void setUserId(String userId){
			this.userId = userId;
		}
		
	private String boughtDate;
		public String getBoughtDate(){
			return this.boughtDate;
		}
		public void setBoughtDate(String boughtDate){
			this.boughtDate = boughtDate;
		}
		
	private boolean isWinning;
		public boolean isWinning(){
			return this.isWinning;
		}
		public void setWinning(boolean isWinning){
			this.isWinning = isWinning;
		}
		
		/**
		 * The constructor value and the getSourceType override both use 6, so the field and the
		 * getter agree for every instance.
		 */
		public ProjectPlan(){
			this.sourceType = 6;
		}

		@Override
		public int getSourceType(){
			return 6;
		}
		
		public long getProjectId() {
			return projectId;
		}
		public void setProjectId(long projectId) {
			this.projectId = projectId;
		}
		
		/**
		 * Inserts one row per plan in list order, stamped with the current time and with the given
		 * projectId rather than the plan's own projectId field. The value the insert returns is
		 * stored as the plan's id, which the update methods later use in their id = ? clause.
		 * getGameplay() and getStatus() must be non-null, since their codes are read.
		 */
		public static void insertForecastPlans(List<ProjectPlan> projectPlans, long projectId){
			for(int i = 0; i < projectPlans.size(); i++){
				ProjectPlan projectPlan = projectPlans.get(i);
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("projectid", projectId);
				contentValues.put("createddate", StringUtils.formatNowDateTime());
				contentValues.put("gameplay", projectPlan.getGameplay().getCode());
				contentValues.put("multiple", projectPlan.getMultiple());
				contentValues.put("count", projectPlan.getCount());
				contentValues.put("invest", projectPlan.getInvest());
				contentValues.put("award", projectPlan.getAward());
				contentValues.put("profit", projectPlan.getProfit());
				contentValues.put("profitpercent", projectPlan.getProfitPercent());
				contentValues.put("step", projectPlan.getStep());
				contentValues.put("status", projectPlan.getStatus().getCode());
				
				long planId = NewDataUtils.insert(AppContext.activeContext, AppContext.currentDbName, "tbl_project_plan_forecast", null, contentValues);
				projectPlan.id = planId;
			}
		}

		/**
		 * Returns an empty list rather than null when the query yields nothing.
		 */
		public static List<ProjectPlan> getPlansByProjectId(long projectId){
			ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectForecastPlansByProjectId, String.valueOf(projectId));
			return sqlResult != null && !sqlResult.isEmpty() ? buildProjectPlansForecastFromSqlResult(sqlResult) : new ArrayList<ProjectPlan>();
		}
		
		/**
		 * Each value is parsed with Integer.valueOf, so a non-numeric sequence throws
		 * NumberFormatException.
		 */
		public static List<Integer> getMissingSequences(){
			ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectMissingSequence);
			return sqlResult != null && !sqlResult.isEmpty() ? buildSequenceFromSqlResult(sqlResult) : new ArrayList<Integer>();
		}
		
		private static ArrayList<Integer> buildSequenceFromSqlResult(ArrayList<HashMap<String, String>> sqlResult){
			ArrayList<Integer> missingSequences = new ArrayList<Integer>();
			
			for(HashMap<String, String> map : sqlResult){
				missingSequences.add(Integer.valueOf(map.get("sequence")));
			}
			
			return missingSequences;
		}
		
		/**
		 * Groups the joined rows by plan id. The first row for an id builds the plan, and every
		 * row with a non-null number adds one PlanNumber to it. Rows (id 5, number 3), (id 5,
		 * number 7), (id 6, number null) give plan 5 with numbers 3 and 7, then plan 6 with none.
		 * LinkedHashMap keeps the plans in the order their ids first appear.
		 */
		private static List<ProjectPlan> buildProjectPlansForecastFromSqlResult(ArrayList<HashMap<String, String>> sqlResult){
			Map<String, ProjectPlan> projectPlanMap = new LinkedHashMap<String, ProjectPlan>();
			
			for(HashMap<String, String> map : sqlResult){
				if(!projectPlanMap.containsKey(map.get("id"))){
					ProjectPlan projectPlan = buildPlanWithoutNumber(map);
					projectPlan.setNumbers(new ArrayList<PlanNumber>());
					
					projectPlanMap.put(map.get("id"), projectPlan);
				}
				
				if(map.get("number") != null){
					PlanNumber planNumber = new PlanNumber();
					planNumber.setNumber(map.get("number") == null ? 0 : Integer.valueOf(map.get("number")));
					
					projectPlanMap.get(map.get("id")).getNumbers().add(planNumber);
				}
			}
			
			return new ArrayList<ProjectPlan>(projectPlanMap.values());
		}

		/**
		 * populatePlan runs first on the same row, and then this class's own columns are read. A
		 * missing column falls back to 0, false, null or ProjectPlanStatus.NONE. iswinning is
		 * stored as a number, and any non-zero value reads as true.
		 */
		static ProjectPlan buildPlanWithoutNumber(HashMap<String, String> map){
			ProjectPlan projectPlan = new ProjectPlan();
			populatePlan(projectPlan, map);
			
			projectPlan.projectId = map.get("projectid") == null ? 0 : Long.valueOf(map.get("projectid"));
			projectPlan.multiple = map.get("multiple") == null ? 0 : Integer.valueOf(map.get("multiple"));
			projectPlan.invest = map.get("invest") == null ? 0 : Integer.valueOf(map.get("invest"));
			projectPlan.award = map.get("award") == null ? 0 : Integer.valueOf(map.get("award"));
			projectPlan.profit = map.get("profit") == null ? 0 : Integer.valueOf(map.get("profit"));
			projectPlan.profitPercent = map.get("profitPercent") == null ? 0 : Float.valueOf(map.get("profitPercent"));
			projectPlan.step = map.get("step") == null ? 0 : Integer.valueOf(map.get("step"));
			projectPlan.status = map.get("status") == null ? Enums.ProjectPlanStatus.NONE : Enums.ProjectPlanStatus.parseCode(Integer.valueOf(map.get("status")));
			projectPlan.sequence = map.get("sequence") == null ? 0 : Integer.valueOf(map.get("sequence"));
			projectPlan.userId = map.get("userid");
			projectPlan.boughtDate = map.get("boughtdate");
			projectPlan.isWinning = map.get("iswinning") == null ? false : Integer.valueOf(map.get("iswinning")) != 0;
			projectPlan.ballHits = map.get("ballhits") == null ? 0 : Integer.valueOf(map.get("ballhits"));

			return projectPlan;
		}

		/**
		 * Sets the status in memory before writing it, so both the object and the row show
		 * InProgressBought afterwards. The plan must already have an id and a non-null numbers
		 * list.
		 */
		public static void updateProjectPlanForecastAsBought(ProjectPlan projectPlan) {
			projectPlan.setStatus(Enums.ProjectPlanStatus.InProgressBought);
			
			ContentValues contentValues = new ContentValues();
			contentValues.put("status", projectPlan.getStatus().getCode());
			contentValues.put("sequence", projectPlan.getSequence());
			contentValues.put("boughtdate", StringUtils.formatNowDateTime());

			NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName,
					"tbl_project_plan_forecast", contentValues, "id = ?", String.valueOf(projectPlan.getId()));
			
			// Numbers built by buildProjectPlansForecastFromSqlResult get only a number value, so
			// the plan id is assigned here before they are inserted.
			for(PlanNumber pn : projectPlan.getNumbers()){
				pn.setPlanId(projectPlan.getId());
			}
			
			PlanNumber.insertNumbers(2, projectPlan.getNumbers());
			
		}

		/**
		 * Only the status column changes; the stored sequence and bought date stay as they are.
		 */
		public static void updateProjectPlanForecastAsStop(ProjectPlan inProgressNotBuyPlan) {
			inProgressNotBuyPlan.setStatus(Enums.ProjectPlanStatus.Stopped);
			
			ContentValues contentValues = new ContentValues();
			contentValues.put("status", inProgressNotBuyPlan.getStatus().getCode());

			NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName,
									"tbl_project_plan_forecast", contentValues, "id = ?", String.valueOf(inProgressNotBuyPlan.getId()));
		}

		/**
		 * Unlike the bought and stop updates, this does not set the status itself. The caller sets
		 * status, ballHits and isWinning on the object first, and all three are written.
		 */
		public static void updateProjectPlanForecastAwardAndStatus(ProjectPlan projectPlan) {
			ContentValues contentValues = new ContentValues(3);
			contentValues.put("ballHits", projectPlan.getBallHits());
			contentValues.put("isWinning", projectPlan.isWinning());
			contentValues.put("status", projectPlan.getStatus().getCode());
			
			NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, "tbl_project_plan_forecast",  contentValues, "id = ?", String.valueOf(projectPlan.getId()));
		}

		/**
		 * Returns the first plan for the project and step, or null when there is none. The query
		 * has no join, so the plan comes back with an empty numbers list.
		 */
		public static ProjectPlan getPlanByProjectStep(long projectId, int step) {
			ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, 
										Sql_SelectForecastPlansByStepWithoutNumbers, String.valueOf(projectId), String.valueOf(step));
			return sqlResult != null && !sqlResult.isEmpty() ? buildProjectPlansForecastFromSqlResult(sqlResult).get(0) : null;
		}

		/**
		 * Writes whatever status the caller has already set on the object, and nothing else.
		 */
		public static void updateProjectPlanForecastStatus(ProjectPlan projectPlan) {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put("status", projectPlan.getStatus().getCode());

			NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, "tbl_project_plan_forecast",  contentValues, "id = ?", String.valueOf(projectPlan.getId()));
		}
}
