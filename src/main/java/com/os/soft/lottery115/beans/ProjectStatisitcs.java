/*
 * Keeps result totals per day and per type in tbl_project_statistics: type 1 rows come from
 * projects and type 2 rows from follow-up projects. Each compute method first builds one entry per
 * project. Then, for each entry, it reloads the stored rows of that type, adds in the row with the
 * same date, and writes the sum back with INSERT OR REPLACE. Hit ratio is award count over count,
 * and return rate is summed award over twice the count; both are recomputed from totals. The
 * follow-up path calls markAllAsGathered only after every entry is written.
 */
package com.os.soft.lottery115.beans;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectStatisitcs{
	/**
	 * Where this statement replaces an existing row, the bound values must already hold the stored
	 * totals, which merge adds in before the write.
	 */
	private static final String Sql_UpdateProjectStatistics = 
			"INSERT OR REPLACE INTO tbl_project_statistics " +
					" (date, type, count, awardcount, sumaward, hitratio, returnrate) " +
					" VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	private static final String Sql_SelectProjectStatistics = 
			"SELECT date, type, count, awardcount, sumaward, hitratio, returnrate " +
					" FROM tbl_project_statistics " +
					" WHERE type = ? ";
	
	private long id;
	
	private int type;
		public int getType(){
			return this.type;
		}
		public void setType(int type){
			this.type = type;
		}
	
	private String date;
		public String getDate(){
			return this.date;
		}
		public void setDate(String date){
			this.date = date;
		}
	
	private int count;
		public int getCount(){
			return this.count;
		}
		public void setCount(int count){
			this.count = count;
		}
		
	private int awardCount;
		public int getAwardCount(){
			return this.awardCount;
		}
		public void setAwardCount(int awardCount){
			this.awardCount = awardCount;
		}
		
	private int sumAward;
		public int getSumAward(){
			return this.sumAward;
		}
		public void setSumAward(int sumAward){
			this.sumAward = sumAward;
		}
		
	private float hitratio;
		public float getHitratio(){
			return this.hitratio;
		}
		public void setHitratio(float hitratio){
			this.hitratio = hitratio;
		}
		
	private float returnrate;
		public float getReturnrate(){
			return this.returnrate;
		}
		public void setReturnrate(float returnrate){
			this.returnrate = returnrate;
		}
	
		public long getId() {
			return id;
		}

		/**
		 * Type 1 rows come before type 2 rows in the returned list, and a type with no rows adds
		 * nothing.
		 */
		public static List<ProjectStatisitcs> getStatistics(){
			List<ProjectStatisitcs> statistics = new ArrayList<ProjectStatisitcs>();
			
			List<ProjectStatisitcs> projectStatistics = getProjectStatistics(1);
			List<ProjectStatisitcs> followStatistics = getProjectStatistics(2);
			
			statistics.addAll(projectStatistics);
			statistics.addAll(followStatistics);
			
			return statistics;
		}
		
		public static List<ProjectStatisitcs> getProjectStatistics(int projectSourceType){
			ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectProjectStatistics, String.valueOf(projectSourceType));
			return sqlResult != null && !sqlResult.isEmpty() ? buildProjectStatisticsFromSqlResult(sqlResult) : new ArrayList<ProjectStatisitcs>();
		}

		/**
		 * Builds one type 2 entry per follow-up project from its items, which are loaded here and
		 * also set on the project object. Only items that are winning and not yet gathered count
		 * as awards. Returns at once when the list is null or empty, so markAllAsGathered does not
		 * run then.
		 */
		public static void computeAndUpdateFollowupProjectStatics(List<ProjectFollowups> projects, List<Integer> winningSequence){
			if(projects == null || projects.isEmpty()){
				return;
			}
			
			List<ProjectStatisitcs> updatedProjectStatisitcs = new ArrayList<ProjectStatisitcs>();
			
			// These totals are reset per project. Each entry carries only the sums of its own
			// project.
			for(ProjectFollowups projectFollowups : projects){
				int awardCount = 0;
				int sumAward = 0;
				List<ProjectItemFollowup> projectItemFollowups = ProjectItemFollowup.getProjectItemFollowupsByProjectId(projectFollowups.getId());
				projectFollowups.setProjectItems(projectItemFollowups);
				
				ProjectStatisitcs ps = new ProjectStatisitcs();
				
				if(projectFollowups.getProjectItems() != null && projectFollowups.getProjectItems().size() > 0){
					// In stop-on-winning mode, count is taken from each item visited, up to and
					// including the first ungathered winning item. Example: items with counts 1, 2
					// and 3, where only the second wins with award 8. This branch gives count 2,
					// awardCount 1 and sumAward 8. The other branch walks to the last item, so it
					// gives count 3 for the same items.
					if(projectFollowups.isStopOnWinning()){
						for(ProjectItemFollowup itemFollowup : projectFollowups.getProjectItems()){
							ps.count = itemFollowup.getCount();
							
							if(itemFollowup.isWinning() && !itemFollowup.isGathered()){
								awardCount += 1;
								sumAward += itemFollowup.getAward();
								
								break;
							}
						}
					}else{
						for(ProjectItemFollowup itemFollowup : projectFollowups.getProjectItems()){
							if(itemFollowup.isWinning() && !itemFollowup.isGathered()){
								awardCount += 1;
								sumAward += itemFollowup.getAward();
							}
							
							ps.count = itemFollowup.getCount();
						}
					}
				}
				
				ps.awardCount += awardCount;
				ps.sumAward += sumAward;
				// Example: awardCount 1, sumAward 8 and count 2 give hitratio 0.5 and returnrate 8
				// / 4 = 2.0.
				ps.hitratio = (float)ps.awardCount / ps.count;
				ps.returnrate = (float)ps.sumAward / (ps.count * 2);
				ps.date = StringUtils.formatNowDate();
				ps.type = 2;
				
				updatedProjectStatisitcs.add(ps);
			}
			
			// The stored rows are loaded again before each row is merged and written.
			for(ProjectStatisitcs ps : updatedProjectStatisitcs){
				// Reloading each time picks up a row written for an earlier entry with the same
				// date, so that row is merged into the next entry as well.
				List<ProjectStatisitcs> originalProjectFollowupStatisitcs = getProjectStatistics(2);
				if(originalProjectFollowupStatisitcs != null && !originalProjectFollowupStatisitcs.isEmpty()){
					for(ProjectStatisitcs opfs : originalProjectFollowupStatisitcs){
						if(ps.date.equals(opfs.date) && ps.type == opfs.type){
							ps.merge(opfs);
							break;
						}
					}
				}
				
				NewDataUtils.execSQL(AppContext.activeContext, AppContext.currentDbName, Sql_UpdateProjectStatistics, ps.date, ps.type, ps.count, ps.awardCount, ps.sumAward, ps.hitratio, ps.returnrate);
			}
			
			ProjectItemFollowup.markAllAsGathered(winningSequence);
		}
		
		/**
		 * A project with status DoneWin adds one award and its award amount. Count is the number
		 * of its plans. The ratios are set only when the plans list is non-null; otherwise they
		 * stay 0 until merge recomputes them.
		 */
		public static void computeAndUpdateProjectStatistics(List<Project> projects){
			if(projects == null || projects.isEmpty()){
				return;
			}
			
			List<ProjectStatisitcs> updatedProjectStatisitcs = new ArrayList<ProjectStatisitcs>();
			
			for(Project project : projects){
				ProjectStatisitcs ps = new ProjectStatisitcs();
				
				if(project.getStatus() == Enums.ProjectStatus.DoneWin){
					ps.awardCount = 1;
					ps.sumAward += project.getAward();
				}
				
				if(project.getPlans() != null){
					ps.count = project.getPlans().size();
					ps.hitratio = (float)ps.awardCount / ps.count;
					ps.returnrate = (float)ps.sumAward / (ps.count * 2);
				}
				
				ps.date = StringUtils.formatNowDate();
				ps.type = 1;
				
				updatedProjectStatisitcs.add(ps);
			}
			
			for(ProjectStatisitcs ps : updatedProjectStatisitcs){
				List<ProjectStatisitcs> originalProjectExecutionStatisitcs = getProjectStatistics(1);
				if(originalProjectExecutionStatisitcs != null && !originalProjectExecutionStatisitcs.isEmpty()){
					for(ProjectStatisitcs opfs : originalProjectExecutionStatisitcs){
						if(ps.date.equals(opfs.date) && ps.type == opfs.type){
							ps.merge(opfs);
							break;
						}
					}
				}
				
				NewDataUtils.execSQL(AppContext.activeContext, AppContext.currentDbName, Sql_UpdateProjectStatistics, ps.date, ps.type, ps.count, ps.awardCount, ps.sumAward, ps.hitratio, ps.returnrate);
			}
		}
		
		/**
		 * Recomputes the ratios from the summed totals instead of averaging them. Stored count 4,
		 * awardCount 1 and sumAward 10, merged into count 3, awardCount 1 and sumAward 6, give
		 * count 7, awardCount 2 and sumAward 16. That yields hitratio 2/7 ≈ 0.286 and returnrate
		 * 16/14 ≈ 1.143. A null argument leaves the entry unchanged.
		 */
		private void merge(ProjectStatisitcs ps) {
			if(ps == null){
				return;
			}
			
			this.count += ps.count;
			this.awardCount += ps.awardCount;
			this.sumAward += ps.getSumAward();
			this.hitratio = (float)this.awardCount / this.count;
			this.returnrate = (float)this.sumAward / (this.count * 2);
		}
		
		/**
		 * Missing columns read as 0 or null. Numeric text is parsed with valueOf, so a malformed
		 * value throws NumberFormatException.
		 */
		private static List<ProjectStatisitcs> buildProjectStatisticsFromSqlResult(ArrayList<HashMap<String, String>> sqlResult){
			List<ProjectStatisitcs> projectStatisticsList = new ArrayList<ProjectStatisitcs>(sqlResult.size());
			
			for(HashMap<String, String> map : sqlResult){
				ProjectStatisitcs projectStatisitcs = new ProjectStatisitcs();
				
				projectStatisitcs.id = map.get("id") == null ? 0 : Long.valueOf(map.get("id"));
				projectStatisitcs.date = map.get("date");
				projectStatisitcs.type = map.get("type") == null ? 0 : Integer.valueOf(map.get("type"));
				projectStatisitcs.count = map.get("count") == null ? 0 : Integer.valueOf(map.get("count"));
				projectStatisitcs.awardCount = map.get("awardcount") == null ? 0 : Integer.valueOf(map.get("awardcount"));
				projectStatisitcs.sumAward = map.get("sumaward") == null ? 0 : Integer.valueOf(map.get("sumaward"));
				projectStatisitcs.hitratio = map.get("hitratio") == null ? 0 : Float.valueOf(map.get("hitratio"));
				projectStatisitcs.returnrate = map.get("returnrate") == null ? 0 : Float.valueOf(map.get("returnrate"));
				
				projectStatisticsList.add(projectStatisitcs);
			}
			
			return projectStatisticsList;
		}
}
