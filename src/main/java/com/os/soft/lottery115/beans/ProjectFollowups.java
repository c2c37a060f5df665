/*
 * Holds one follow-up project's settings and stores them in the local table tbl_project_followup
 * through NewDataUtils, using the context and database name kept in AppContext.
 * generateProjectFollowups inserts the project row first and then passes its new id to
 * FollowupPlan and ProjectItemFollowup, so their rows point at it. reportFollowupPlans sends the
 * same data to ServerProxy instead. The three query methods all turn rows into objects through
 * buildProjectsFollowupsFromSqlResult, which returns projects without plans or items. The two
 * update methods rewrite single columns of an existing row found by its id.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.FollowupProjectStatus;
import com.os.soft.lottery115.context.Enums.FollowupType;
import com.os.soft.lottery115.context.Enums.ProjectStatus;
import com.os.soft.lottery115.utils.ServerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectFollowups implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String createdDate;
	private FollowupProjectStatus status;
	/**
	 * Read back as 1 when the column is null, and rewritten on its own by
	 * updateProjectFollowupOnGoingStep.
	 */
	private int step;
	private FollowupType type;
	private String userid;
	/**
	 * Put into ContentValues as a boolean and read back as an integer, where any non-zero value
	 * counts as true.
	 */
	private boolean stopOnWinning;
	private int award;

	/**
	 * The builders in this class leave both lists null; plans is read only by
	 * generateProjectFollowups.
	 */
	private List<FollowupPlan> plans;
	private List<ProjectItemFollowup> projectItems;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public FollowupProjectStatus getStatus() {
		return status;
	}

	public void setStatus(FollowupProjectStatus status) {
		this.status = status;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public List<FollowupPlan> getPlans() {
		return plans;
	}

	public void setPlans(List<FollowupPlan> plans) {
		this.plans = plans;
	}

	public FollowupType getType() {
		return type;
	}

	public void setType(FollowupType type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isStopOnWinning() {
		return stopOnWinning;
	}

	public void setStopOnWinning(boolean stopOnWinning) {
		this.stopOnWinning = stopOnWinning;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getAward() {
		return award;
	}

	public List<ProjectItemFollowup> getProjectItems() {
		return projectItems;
	}

	public void setProjectItems(List<ProjectItemFollowup> projectItems) {
		this.projectItems = projectItems;
	}

	/**
	 * Only forwards both arguments to ServerProxy; nothing is written to the local database here.
	 */
	public static void reportFollowupPlans(ProjectFollowups projectFollowup,
			ArrayList<ProjectItemFollowup> projectItemFollowups) {
		/**
		 * Record the plans to server
		 */
		ServerProxy.reportFollowupPlans(projectFollowup, projectItemFollowups);
	}

	/**
	 * Save the plans to the local DB
	 * 
	 * @param projectFollowup
	 * @param projectItemFollowups
	 */
	public static ProjectFollowups generateProjectFollowups(ProjectFollowups projectFollowup,
			ArrayList<ProjectItemFollowup> projectItemFollowups) {

		// The project row has to go in first, because its generated id is the key the plan and
		// item rows are stored under. getStatus() and getType() must not be null, or the calls
		// below throw. createddate is the current time, and the object's own createdDate is left
		// as it was.
		ContentValues values = new ContentValues(3);
		values.put("createddate", StringUtils.formatNowDateTime());
		values.put("step", projectFollowup.getStep());
		values.put("status", projectFollowup.getStatus().getCode());
		values.put("type", projectFollowup.getType().getCode());
		values.put("stopOnWinning", projectFollowup.isStopOnWinning());
		values.put("award", projectFollowup.getAward());
		values.put("userid", projectFollowup.getUserid());

		long projectId = NewDataUtils.insert(AppContext.activeContext, AppContext.currentDbName,
				"tbl_project_followup", null, values);
		// The id is written into the passed-in object, which is also the return value.
		projectFollowup.setId(projectId);

		FollowupPlan.insertFollowupPlan(projectFollowup.getPlans(), projectId);

		// insertProjectItemFollowups loops over this list, so it must not be null.
		ProjectItemFollowup.insertProjectItemFollowups(projectItemFollowups, projectId);

		return projectFollowup;

	}
	
	/**
	 * Lower status codes come first, and within one status the newest createddate comes first.
	 */
	private static String Sql_SelectAllProjectFollowups = "SELECT [project].* FROM tbl_project_followup [project]  ORDER BY [project].status ASC, [project].createddate DESC ";

	public static List<ProjectFollowups> getAllProjectFollowups() {

		ArrayList<HashMap<String, String>> fetchValues = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectAllProjectFollowups);

		if (fetchValues != null && !fetchValues.isEmpty()) {
			return buildProjectsFollowupsFromSqlResult(fetchValues);
		}
		// An empty or null result gives a new empty list, so this method does not return null.
		return new ArrayList<ProjectFollowups>();
	}
	
	private static String Sql_SelectLatestProjectFollowups = "SELECT * FROM tbl_project_followup ORDER BY id DESC LIMIT 1";

	public static ProjectFollowups getLatestProjectForecast() {

		ArrayList<HashMap<String, String>> fetchValues = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectLatestProjectFollowups);

		if (fetchValues != null && !fetchValues.isEmpty()) {
			return buildProjectsFollowupsFromSqlResult(fetchValues).get(0);
		}
		// Null when the table holds no rows.
		return null;
	}
	
	/**
	 * Strict less-than: a project whose status code equals the given code is left out. For
	 * example, a code of 3 returns only rows with codes below 3.
	 */
	private static String Sql_SelectProjectFollowupsByProjectStatus = "SELECT [project].*  FROM tbl_project_followup [project]  WHERE [project].status < ?";

	public static List<ProjectFollowups> getProjectFollowupsByProjectStatus(ProjectStatus projectStatus) {

		ArrayList<HashMap<String, String>> fetchValues = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectProjectFollowupsByProjectStatus, String.valueOf(projectStatus
						.getCode()));

		if (fetchValues != null && !fetchValues.isEmpty()) {
			return buildProjectsFollowupsFromSqlResult(fetchValues);
		}
		return new ArrayList<ProjectFollowups>();
	}
	
	public static void updateProjectFollowupStatusAndAwardIfWin(ProjectFollowups project) {

		ContentValues values = new ContentValues();
		values.put("status", project.getStatus().getCode());
		// The award is written only when positive, so a zero award leaves the award the row
		// already holds.
		if (project.getAward() > 0)
			values.put("award", project.getAward());
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, "tbl_project_followup",
				values, "id = ?", String.valueOf(project.getId()));
	}
	
	public static void updateProjectFollowupOnGoingStep(ProjectItemFollowup nextItem) {

		ContentValues values = new ContentValues();
		values.put("step", nextItem.getStep());
		// The project row is found through the item's projectId, so the item must belong to a
		// saved project.
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, "tbl_project_followup",
				values, "id = ?", String.valueOf(nextItem.getProjectId()));

	}

	private static List<ProjectFollowups> buildProjectsFollowupsFromSqlResult(
			ArrayList<HashMap<String, String>> fetchValues) {
		// Rows are keyed by their id text in a LinkedHashMap, which drops repeated ids and keeps
		// the first-seen order, so the ORDER BY of the query survives. Rows without an id all
		// share the null key and become one project.
		Map<String, ProjectFollowups> projectFollowups = new LinkedHashMap<String, ProjectFollowups>();

		for (HashMap<String, String> map : fetchValues) {
			if (!projectFollowups.containsKey(map.get("id"))) {
				ProjectFollowups project = buildProjectFollowupsWithoutPlanAndItem(map);
				projectFollowups.put(map.get("id"), project);
			}
		}

		List<ProjectFollowups> result = new ArrayList<ProjectFollowups>(projectFollowups.values());

		return result;
	}

	private static ProjectFollowups buildProjectFollowupsWithoutPlanAndItem(HashMap<String, String> map) {
		ProjectFollowups projectFollowups = new ProjectFollowups();
		// Numbers are parsed with valueOf, which throws NumberFormatException on non-numeric text.
		// Missing columns fall back to 0, NONE, step 1, false or null.
		projectFollowups.id = map.get("id") == null ? 0 : Long.valueOf(map.get("id"));
		projectFollowups.createdDate = map.get("createddate");
		projectFollowups.status = map.get("status") == null ? FollowupProjectStatus.NONE : FollowupProjectStatus
				.parseCode(Integer.valueOf(map.get("status")));
		projectFollowups.step = map.get("step") == null ? 1 : Integer.valueOf(map.get("step"));
		projectFollowups.type = map.get("type") == null ? FollowupType.NONE : FollowupType.parseCode(Integer
				.valueOf(map.get("type")));
		projectFollowups.stopOnWinning = map.get("stopOnWinning") == null ? false : Integer.valueOf(map
				.get("stopOnWinning")) == 0 ? false : true;
		projectFollowups.award = map.get("award") == null ? 0 : Integer.valueOf(map.get("award"));
		projectFollowups.userid = map.get("userid") == null ? null : String.valueOf(map.get("userid"));

		return projectFollowups;
	}

}
