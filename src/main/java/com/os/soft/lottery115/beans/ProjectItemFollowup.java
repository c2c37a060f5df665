/*
 * Holds one step of a follow-up project and stores it in tbl_project_item_followup, where each row
 * points to its project through projectid. insertProjectItemFollowups writes the rows and puts
 * each generated id back into its object. The update methods then change single columns on the row
 * with that id. Lookups by status, project, sequence or step all turn rows into objects through
 * buildProjectItemFollowup. getMissingSequences combines these lookups with a ProjectFollowups
 * query to work out a range of sequences, and asks ServerProxy for the missing ones in that range.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.FollowupPlanStatus;
import com.os.soft.lottery115.context.Enums.ProjectStatus;
import com.os.soft.lottery115.utils.ServerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ProjectItemFollowup implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long projectId;
	private int multiple;
	private int invest;
	private int award;
	private int profit;
	private float profitPercent;
	private int step;
	private int sequence;
	private int count;
	private FollowupPlanStatus status;
	private int ballHits;
	private String boughtDate;
	private String createdDate;
	private String userId;
	private boolean isWinning;
	/**
	 * Read from the isgathered column and set in bulk by markAllAsGathered.
	 */
	private boolean isGathered;
	private int hasbought;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	public int getInvest() {
		return invest;
	}

	public void setInvest(int invest) {
		this.invest = invest;
	}

	public int getAward() {
		return award;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getProfit() {
		return profit;
	}

	public void setProfit(int profit) {
		this.profit = profit;
	}

	public float getProfitPercent() {
		return profitPercent;
	}

	public void setProfitPercent(float profitPercent) {
		this.profitPercent = profitPercent;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public FollowupPlanStatus getStatus() {
		return status;
	}

	public void setStatus(FollowupPlanStatus status) {
		this.status = status;
	}

	public int getBallHits() {
		return ballHits;
	}

	public void setBallHits(int ballHits) {
		this.ballHits = ballHits;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBoughtDate() {
		return boughtDate;
	}

	public void setBoughtDate(String boughtDate) {
		this.boughtDate = boughtDate;
	}

	public boolean isWinning() {
		return isWinning;
	}

	public void setWinning(boolean isWinning) {
		this.isWinning = isWinning;
	}
	
	public boolean isGathered() {
		return isGathered;
	}

	public void setGathered(boolean isGathered) {
		this.isGathered = isGathered;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setHasbought(int hasbought) {
		this.hasbought = hasbought;
	}

	public int getHasbought() {
		return hasbought;
	}

	private static final String Sql_SelectProjectItemFollowupsByStatus = "SELECT * FROM tbl_project_item_followup WHERE projectid = ? AND status = ? ";

	public static ProjectItemFollowup getProjectItemFollowupByStatus(long projectId,
			FollowupPlanStatus followupPlanStatus) {

		ArrayList<HashMap<String, String>> fetchSequence = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectProjectItemFollowupsByStatus, String.valueOf(projectId),
				String.valueOf(followupPlanStatus.getCode()));

		if (fetchSequence != null && !fetchSequence.isEmpty()) {
			// Only the first matching row is used when several items of the project share this
			// status.
			return buildProjectItemFollowup(fetchSequence.get(0));
		}

		// When nothing matches, a blank item with id 0 and null status comes back instead of null.
		// Callers test getId() == 0 to spot this, as getMissingSequences does.
		return new ProjectItemFollowup();
	}
	
	private static final String Table_Name = "tbl_project_item_followup";
	private static final String Sql_SelectProjectItemFollowupsByProjectId = "SELECT [item].*  FROM tbl_project_item_followup [item]  WHERE projectid = ? ";

	public static List<ProjectItemFollowup> getProjectItemFollowupsByProjectId(long projectId) {

		ArrayList<HashMap<String, String>> fetchSequence = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectProjectItemFollowupsByProjectId, String.valueOf(projectId));

		if (fetchSequence != null && !fetchSequence.isEmpty()) {
			return buildProjectItemFollowupsFromSqlResult(fetchSequence);
		}

		return new ArrayList<ProjectItemFollowup>();
	}
	
	private static final String Sql_SelectProjectItemFollowupsBySequence = "SELECT [item].*  FROM tbl_project_item_followup [item]  WHERE sequence = ? AND projectid = ? ";

	public static ProjectItemFollowup getProjectItemFollowupsBySequence(int sequence, long projectId) {

		// The arguments are passed as sequence first and projectId second, to match the order of
		// the placeholders.
		ArrayList<HashMap<String, String>> fetchSequence = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectProjectItemFollowupsBySequence, String.valueOf(sequence),
				String.valueOf(projectId));

		if (fetchSequence != null && !fetchSequence.isEmpty()) {
			return buildProjectItemFollowupsFromSqlResult(fetchSequence).get(0);
		}

		// Null when the project has no item with this sequence.
		return null;
	}
	
	private static final String Sql_SelectProjectItemFollowupsByStep = "SELECT *  FROM tbl_project_item_followup WHERE projectid = ? AND step = ? ";

	public static ProjectItemFollowup getProjectItemFollowupsByStep(long projectId, int step) {

		ArrayList<HashMap<String, String>> fetchSequence = NewDataUtils.getSqlResult(AppContext.activeContext,
				AppContext.currentDbName, Sql_SelectProjectItemFollowupsByStep, String.valueOf(projectId),
				String.valueOf(step));

		if (fetchSequence != null && !fetchSequence.isEmpty()) {
			return buildProjectItemFollowupsFromSqlResult(fetchSequence).get(0);
		}

		// Null when the project has no item at this step.
		return null;

	}
	
	public static void updateProjectItemFollowupAwardInfo(ProjectItemFollowup projectItem) {

		// Hit count, winning flag, award and status are written together on the row with this
		// item's id; getStatus() must not be null.
		ContentValues content = new ContentValues(2);
		content.put("ballHits", projectItem.getBallHits());
		content.put("isWinning", projectItem.isWinning);
		content.put("award", projectItem.getAward());
		content.put("status", projectItem.getStatus().getCode());
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, Table_Name, content, "id = ?",
				String.valueOf(projectItem.getId()));

	}
	
	public static void updateProjectItemFollowupSequence(ProjectItemFollowup projectItem) {

		ContentValues values = new ContentValues();
		values.put("sequence", projectItem.getSequence());
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, Table_Name, values, "id = ?",
				String.valueOf(projectItem.getId()));

	}

	public static void updateProjectItemFollowupSTatus(ProjectItemFollowup projectItem) {

		ContentValues values = new ContentValues();
		// getStatus() must not be null, or this line throws before anything is written.
		values.put("status", projectItem.getStatus().getCode());
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, Table_Name, values, "id = ?",
				String.valueOf(projectItem.getId()));

	}
	
	public static void markAllAsGathered(List<Integer> sequences) {

		// The early return matters: with no sequences, deleteCharAt below would be called on an
		// empty buffer and throw, and the IN list would be empty.
		if (sequences == null || sequences.isEmpty())
			return;

		StringBuffer sb = new StringBuffer();
		for (int sequence : sequences) {
			sb.append(sequence);
			sb.append(",");
		}
		// Removes the trailing comma, so [101, 102] becomes "101,102" and the clause reads
		// sequence IN (101,102). The clause has no projectid condition, so matching rows of every
		// project are marked.
		sb.deleteCharAt(sb.length()-1);
		
		ContentValues content = new ContentValues(1);
		content.put("isgathered", 1);
		NewDataUtils.update(AppContext.activeContext, AppContext.currentDbName, Table_Name, content, String.format("sequence IN (%1$s)", sb));
	}
	
	private static List<ProjectItemFollowup> buildProjectItemFollowupsFromSqlResult(
			ArrayList<HashMap<String, String>> sqlResult) {
		// Repeated ids are dropped and query order is kept, as in ProjectFollowups; rows without
		// an id collapse into one item.
		HashMap<String, ProjectItemFollowup> items = new LinkedHashMap<String, ProjectItemFollowup>();

		for (HashMap<String, String> map : sqlResult) {
			if (!items.containsKey(map.get("id"))) {
				ProjectItemFollowup item = buildProjectItemFollowup(map);
				items.put(map.get("id"), item);
			}
		}

		List<ProjectItemFollowup> result = new ArrayList<ProjectItemFollowup>(items.values());
		return result;
	}
	
	private static ProjectItemFollowup buildProjectItemFollowup(HashMap<String, String> map) {

		ProjectItemFollowup item = new ProjectItemFollowup();

		// A missing id or projectid becomes 1, not 0. Both are parsed as int and then widened to
		// long, so text outside the int range throws NumberFormatException. ballHits,
		// profitPercent, userId and hasbought are not read and keep their Java defaults.
		item.id = map.get("id") == null ? 1 : Integer.valueOf(map.get("id"));
		item.projectId = map.get("projectid") == null ? 1 : Integer.valueOf(map.get("projectid"));
		item.createdDate = map.get("createddate");
		item.boughtDate = map.get("boughtdate");
		item.sequence = map.get("sequence") == null ? 0 : Integer.valueOf(map.get("sequence"));
		item.multiple = map.get("multiple") == null ? 0 : Integer.valueOf(map.get("multiple"));
		item.count = map.get("count") == null ? 0 : Integer.valueOf(map.get("count"));
		item.step = map.get("step") == null ? 0 : Integer.valueOf(map.get("step"));
		item.invest = map.get("invest") == null ? 0 : Integer.valueOf(map.get("invest"));
		item.profit = map.get("profit") == null ? 0 : Integer.valueOf(map.get("profit"));
		item.isWinning = map.get("iswinning") == null ? false : Integer.valueOf(map.get("iswinning")) == 0 ? false
				: true;
		item.isGathered = map.get("isgathered") == null ? false : Integer.valueOf(map.get("isgathered")) == 0 ? false
				: true;
		item.status = map.get("status") == null ? FollowupPlanStatus.NONE : FollowupPlanStatus.parseCode(Integer
				.valueOf(map.get("status")));
		item.award = map.get("award") == null ? 0 : Integer.valueOf(map.get("award"));

		return item;
	}
	
	public static void insertProjectItemFollowups(List<ProjectItemFollowup> projectItemFollowups, long projectId) {

		// Each item is inserted on its own and gets the generated id back, so the same objects can
		// be passed to the id-based update methods afterwards. Every item's getStatus() must not
		// be null. createddate is the current time, not the item's own value.
		for (int i = 0; i < projectItemFollowups.size(); i++) {

			ProjectItemFollowup projectItemFollowup = projectItemFollowups.get(i);

			ContentValues values = new ContentValues();
			values.put("projectid", projectId);
			values.put("createddate", StringUtils.formatNowDateTime());
			values.put("boughtdate", projectItemFollowup.getBoughtDate());
			values.put("sequence", projectItemFollowup.getSequence());
			values.put("multiple", projectItemFollowup.getMultiple());
			values.put("count", projectItemFollowup.getCount());
			values.put("step", projectItemFollowup.getStep());
			values.put("invest", projectItemFollowup.getInvest());
			values.put("award", projectItemFollowup.getAward());
			values.put("profit", projectItemFollowup.getProfit());
			values.put("profitPercent", projectItemFollowup.getProfitPercent());
			values.put("status", projectItemFollowup.getStatus().getCode());
			
			long newInsertedItemId = NewDataUtils.insert(AppContext.activeContext, AppContext.currentDbName,
					Table_Name, null, values);
			
			projectItemFollowup.setId(newInsertedItemId);
		}

	}
	
	public static List<Integer> getMissingSequences() {
		List<Integer> result = new ArrayList<Integer>();

		// Only projects whose status code is below the code of DoneNotWin are looked at.
		List<ProjectFollowups> projectList = ProjectFollowups
				.getProjectFollowupsByProjectStatus(ProjectStatus.DoneNotWin);

		// minSequences keeps the smallest waiting sequence across projects; stepAndSequences keeps
		// the largest end value, and lastMinSequences keeps the waiting sequence that produced it.
		int minSequences = Integer.MAX_VALUE;
		int lastMinSequences = 0;
		int stepAndSequences = 0;

		for (ProjectFollowups projectFollowups : projectList) {

			List<ProjectItemFollowup> itemList = ProjectItemFollowup.getProjectItemFollowupsByProjectId(projectFollowups
					.getId());
			ProjectItemFollowup nextItem = ProjectItemFollowup.getProjectItemFollowupByStatus(
					projectFollowups.getId(), FollowupPlanStatus.WaitDrawData);

			// A single project with no waiting item, or with no items at all, ends the whole
			// method with an empty list, even when earlier projects were already counted.
			if (nextItem == null || nextItem.getId() == 0 || itemList.size() == 0)
				return result;

			// The end value is the waiting item's sequence plus the number of items after its
			// step. For example, 10 items with the waiting item at step 4 and sequence 100 give 10
			// - 4 + 100 = 106.
			int count = itemList.size() - nextItem.getStep();

			if (minSequences > nextItem.getSequence())
				minSequences = nextItem.getSequence();

			count += nextItem.getSequence();

			if (stepAndSequences < count) {
				stepAndSequences = count;
				lastMinSequences = nextItem.getSequence();
			}
		}

		// Stays 0 when there were no projects or no end value went above 0.
		if (lastMinSequences == 0)
			return result;

		// Continuing the example, 106 - 100 + 1 = 7 sequences from 100. If another project waits
		// at 95, the start moves to 95 and the count grows by 5 to 12, so the server is asked for
		// 12 sequences starting at 95.
		int lastStep = stepAndSequences - lastMinSequences + 1;

		if (lastMinSequences > minSequences) {
			lastStep += lastMinSequences - minSequences;
			lastMinSequences = minSequences;
		}

		return ServerProxy.getMissingSequencesByMinSequenceAndCount(lastMinSequences, lastStep);
	}

}
