/*
 * Loads and stores follow-up plans that belong to a project, each with its list of plan numbers.
 * The load joins the plan table with the number table, so each plan can span several rows.
 * buildFollowupPlansFromSqlResult groups those rows by plan id. The store inserts each plan row
 * first and then uses the new row id to tag and insert that plan's numbers.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 跟单方案（购买方案）bean
 */
public class FollowupPlan extends BoughtPlan {
	private static final long serialVersionUID = 1L;

	private static final String Sql_SelectFollowupPlansByProjectId = "SELECT [plan].*, number.number, number.position FROM tbl_project_plan_followup [plan] LEFT JOIN tbl_project_number_followup number ON [plan].id = number.planid "
			+ " WHERE projectid = ? ";

	private long projectId;
	private long paramsId;

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public long getProjectId() {
		return projectId;
	}

	@Override
	public void setParamsId(long paramsId) {
		this.paramsId = paramsId;
	}

	@Override
	public long getParamsId() {
		return paramsId;
	}

	public static List<FollowupPlan> getFollowupPlansByProjectId(long projectId) {

		List<FollowupPlan> plans = new ArrayList<FollowupPlan>();

		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, AppContext.currentDbName,
				Sql_SelectFollowupPlansByProjectId,
				String.valueOf(projectId));

		// Returns an empty list, never null, when the project has no plans.
		if (result != null && !result.isEmpty()) {
			plans = buildFollowupPlansFromSqlResult(result);
		}
		return plans;
	}

	private static List<FollowupPlan> buildFollowupPlansFromSqlResult(
			ArrayList<HashMap<String, String>> result) {

		// Keyed by the id string because the left join repeats plan columns once per number. A
		// plan with no numbers still yields one row with a null number, which gives it an empty
		// list. The result comes from HashMap values, so plan order is not defined.
		HashMap<String, FollowupPlan> plans = new HashMap<String, FollowupPlan>();

		for (HashMap<String, String> map : result) {
			if (!plans.containsKey(map.get("id"))) {
				FollowupPlan plan = buildFollowupPlansWithoutNumber(map);
				plan.setNumbers(new ArrayList<PlanNumber>());
				plans.put(map.get("id"), plan);
			}

			if (map.get("number") != null) {
				PlanNumber number = new PlanNumber();
				number.setNumber(map.get("number") == null ? 0 : Integer
						.valueOf(map.get("number")));
				plans.get(map.get("id")).getNumbers().add(number);
			}
		}

		return new ArrayList<FollowupPlan>(plans.values());
	}

	static FollowupPlan buildFollowupPlansWithoutNumber(
			HashMap<String, String> map) {
		FollowupPlan plan = new FollowupPlan();
		populatePlan(plan, map);
		// Missing projectid or paramsid columns default to 0. A non-numeric value throws
		// NumberFormatException.
		plan.projectId = map.get("projectid") == null ? 0 : Long.valueOf(map
				.get("projectid"));
		plan.paramsId = map.get("paramsid") == null ? 0 : Long.valueOf(map
				.get("paramsid"));

		return plan;
	}

	public static void insertFollowupPlan(List<FollowupPlan> plans,
			long projectId) {
		for (int i = 0; i < plans.size(); i++) {
			FollowupPlan plan = plans.get(i);
			ContentValues values = new ContentValues();
			// The projectId argument is stored, not the plan's own projectId field, which this
			// method leaves unchanged.
			values.put("projectid", projectId);
			values.put("createddate", StringUtils.formatNowDateTime());
			values.put("score", plan.getScore());
			values.put("gameplay", plan.getGameplay().getCode());
			values.put("paramsid", plan.getParamsId());
			long planId = NewDataUtils.insert(AppContext.activeContext,
					AppContext.currentDbName, "tbl_project_plan_followup",
					null, values);
			// The plan row must be inserted before its numbers, because each number needs the id
			// returned here as its planId.
			plan.id = planId;
			for (PlanNumber number : plan.getNumbers()) {
				number.setPlanId(plan.getId());
			}

			PlanNumber.insertNumbers(3, plan.getNumbers());
		}
	}
}
