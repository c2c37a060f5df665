/*
 * Serializable forecast project made of several ProjectPlan objects, with static methods that keep
 * it in tbl_project_forecast and report it through ServerProxy. generateProjectForecast inserts a
 * new in-progress row at step 1, then inserts the plans under its generated id. Later calls use
 * that id to update the step, status or award, or to stop the project. Readers either map single
 * rows to projects without plans, or group the joined project-plan-number rows of one sequence
 * into projects with nested plans and numbers. All database work goes through NewDataUtils with
 * AppContext's active context and current database name.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.context.Enums.ProjectStatus;
import com.os.soft.lottery115.utils.ServerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Project implements Serializable {

    private static final String Sql_SelectAllProjectForecast = "SELECT [project].* FROM tbl_project_forecast [project] ORDER BY [project].createddate DESC";
    /**
     * Project columns are aliased with a project prefix so they don't clash with the plan columns
     * from [plan].*; buildProjectsFromSqlResult reads them under those aliases.
     */
    private static final String Sql_SelectProjectForecastByPlanSequence = "SELECT [project].createddate AS projectcreateddate, [project].status AS projectstatus, [project].step AS projectstep, [project].award as projectaward, [plan].*, number.number "
            + " FROM tbl_project_forecast [project] INNER JOIN tbl_project_plan_forecast [plan] ON [project].id = [plan].projectid INNER JOIN tbl_project_number_forecast number ON [plan].id = number.planid "
            + " WHERE [plan].sequence = ?";
    private static final String Sql_SelectLatestProjectForecast = "SELECT * FROM tbl_project_forecast ORDER BY id DESC LIMIT 1";
    private static final String Sql_SelectProjectForecastById = "SELECT * FROM tbl_project_forecast where id = ?";
    private static final long serialVersionUID = -3561835804420678025L;

    private long id;
    private String createdDate;
    private ProjectStatus status;
    private int onGoingStep;
    private int award;
    /**
     * Stays null unless filled by getProjectForecastById with plans, by generateProjectForecast or
     * by buildProjectsFromSqlResult.
     */
    private List<ProjectPlan> plans;

    public Project() {

    }

    public long getId() {
        return id;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public ProjectStatus getStatus() {
        return status;
    }

    public void setStatus(ProjectStatus status) {
        this.status = status;
    }

    public int getOnGoingStep() {
        return onGoingStep;
    }

    public void setOnGoingStep(int onGoingStep) {
        this.onGoingStep = onGoingStep;
    }

    public int getAward() {
        return award;
    }

    public void setAward(int award) {
        this.award = award;
    }

    public List<ProjectPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<ProjectPlan> plans) {
        this.plans = plans;
    }

    /**
     * Both report methods pass their arguments straight to ServerProxy.
     */
    public static void reportProjectForecast(Project project){
        ServerProxy.reportProjectForecast(project);
    }
    
    public static void reportProjectPlan(ProjectPlan projectPlan, String projectCreatedDate){
        ServerProxy.reportProjectPlan(projectPlan, projectCreatedDate);
    }
    
    /**
     * Reads only the first matching row and returns null when there is none. A missing id, step or
     * award becomes 0, and a missing status becomes ProjectStatus.NONE. With isWithPlans, plans
     * are loaded by the id argument; otherwise getPlans stays null.
     */
    public static Project getProjectForecastById(long id, boolean isWithPlans) {
        Project project = new Project();
        
        ArrayList<HashMap<String, String>> hms = NewDataUtils.getSqlResult(
                AppContext.activeContext, AppContext.currentDbName,
                Sql_SelectProjectForecastById, String.valueOf(id));
        if (hms != null && !hms.isEmpty()) {
            HashMap<String, String> hm = hms.get(0);
            project.id = hm.get("id") == null ? 0 : Long.valueOf(hm
                    .get("id"));
            project.createdDate = hm.get("createddate");
            project.onGoingStep = hm.get("step") == null ? 0 : Integer
                    .valueOf(hm.get("step"));
            project.status = hm.get("status") == null ? ProjectStatus.NONE
                    : ProjectStatus.parseCode(Integer.valueOf(hm.get("status")));
            project.award = hm.get("award") == null ? 0 : Integer.valueOf(hm.get("award"));

            if (isWithPlans) {
                List<ProjectPlan> lstPlans = ProjectPlan.getPlansByProjectId(id);
                project.setPlans(lstPlans);
            }
        } else {
            project = null;
        }

        return project;
    }

    public static Project generateProjectForecast(List<ProjectPlan> plans) {
        Project project = new Project();
        project.setCreatedDate(StringUtils.formatNowDateTime());
        project.setOnGoingStep(1);
        project.setStatus(ProjectStatus.InProgress);
        project.setPlans(plans);

        ContentValues values = new ContentValues(3);
        values.put("createddate", StringUtils.formatNowDateTime());
        values.put("step", 1);
        values.put("status", Enums.ProjectStatus.InProgress.getCode());

        // The project row has to be inserted first, because its generated id is the project id the
        // plans are inserted with below.
        long id = NewDataUtils.insert(AppContext.activeContext,
                AppContext.currentDbName, "tbl_project_forecast", null,
                values);
        project.id = id;

        ProjectPlan.insertForecastPlans(plans, id);

        return project;
    }

    /**
     * Returns null when the table is empty; otherwise returns the highest-id row, without plans.
     */
    public static Project getLatestProjectForecast() {
        ArrayList<HashMap<String, String>> results = NewDataUtils.getSqlResult(
                AppContext.activeContext, AppContext.currentDbName,
                Sql_SelectLatestProjectForecast);
        if (results != null && !results.isEmpty()) {
            List<Project> projects = buildProjectsWithoutPlanFromSqlResult(results);
            return projects.get(0);
        }
        return null;
    }

    /**
     * Returns projects newest first by creation date, or null rather than an empty list when there
     * are none.
     */
    public static List<Project> getAllProjectForecast() {

        ArrayList<HashMap<String, String>> results = NewDataUtils.getSqlResult(
                AppContext.activeContext, AppContext.currentDbName,
                Sql_SelectAllProjectForecast);
        if (results != null && !results.isEmpty()) {
            List<Project> lstProjects = buildProjectsWithoutPlanFromSqlResult(results);

            return lstProjects;
        } else
            return null;
    }

    /**
     * Groups joined rows so that each distinct projectid yields one project and each distinct plan
     * id yields one plan. The LinkedHashMaps keep both in first-seen order. For example, rows
     * (project 5, plan 10, number 2), (5, 10, 7) and (5, 11, 4) give one project with plans 10 and
     * 11, holding numbers 2, 7 and 4. A row whose number is null still creates its project and
     * plan but adds no number.
     */
    private static List<Project> buildProjectsFromSqlResult(
            ArrayList<HashMap<String, String>> sqlresult) {
        Map<String, Project> lstProjects = new LinkedHashMap<String, Project>();
        Map<String, ProjectPlan> lstPlans = new LinkedHashMap<String, ProjectPlan>();

        for (HashMap<String, String> hm : sqlresult) {
            if (!lstProjects.containsKey(hm.get("projectid"))) {
                Project project = new Project();
                project.id = hm.get("projectid") == null ? 0 : Long.valueOf(hm
                        .get("projectid"));
                project.createdDate = hm.get("projectcreateddate");
                project.onGoingStep = hm.get("projectstep") == null ? 0 : Integer
                        .valueOf(hm.get("projectstep"));
                project.status = hm.get("projectstatus") == null ? ProjectStatus.NONE
                        : ProjectStatus.parseCode(Integer.valueOf(hm.get("projectstatus")));
                project.award = hm.get("projectaward") == null ? 0 : Integer.valueOf(hm.get("projectaward"));
                project.setPlans(new ArrayList<ProjectPlan>());
                lstProjects.put(hm.get("projectid"), project);
            }
            if (!lstPlans.containsKey(hm.get(Plan.Key_Id))) {

                // A plan is attached to the project of the first row that carries its id; later
                // rows with the same plan id only add numbers.
                ProjectPlan plan = ProjectPlan.buildPlanWithoutNumber(hm);
                plan.setNumbers(new ArrayList<PlanNumber>());
                lstProjects.get(hm.get("projectid")).getPlans().add(plan);
                lstPlans.put(hm.get(Plan.Key_Id), plan);
            }

            if (hm.get(PlanNumber.Key_Number) != null) {
                // Only the number is set; id, plan id, position and dan flag keep their defaults.
                PlanNumber number = new PlanNumber();

                number.setNumber(hm.get(PlanNumber.Key_Number) == null ? 0
                        : Integer.valueOf(hm.get(PlanNumber.Key_Number)));

                lstPlans.get(hm.get(Plan.Key_Id)).getNumbers().add(number);
            }
        }

        return new ArrayList<Project>(lstProjects.values());
    }

    /**
     * Builds one project per row from the unprefixed tbl_project_forecast columns, leaving plans
     * null.
     */
    private static List<Project> buildProjectsWithoutPlanFromSqlResult(
            ArrayList<HashMap<String, String>> sqlresult) {
        List<Project> lstProjects = new ArrayList<Project>();

        for (HashMap<String, String> hm : sqlresult) {
            Project project = new Project();
            project.id = hm.get("id") == null ? 0 : Long.valueOf(hm
                    .get("id"));
            project.createdDate = hm.get("createddate");
            project.onGoingStep = hm.get("step") == null ? 0 : Integer
                    .valueOf(hm.get("step"));
            project.status = hm.get("status") == null ? ProjectStatus.NONE
                    : ProjectStatus.parseCode(Integer.valueOf(hm.get("status")));
            project.award = hm.get("award") == null ? 0 : Integer.valueOf(hm.get("award"));

            lstProjects.add(project);
        }

        return lstProjects;
    }

    /**
     * Marks the project row Stopped. When a plan is given, it is stopped as well through
     * ProjectPlan.
     */
    public static void stopProjectForecast(Project project, ProjectPlan inProgressNotBuyPlan) {
        ContentValues values = new ContentValues();
        values.put("status", Enums.ProjectStatus.Stopped.getCode());

        NewDataUtils.update(AppContext.activeContext,
                AppContext.currentDbName, "tbl_project_forecast", values,
                "id = ?", String.valueOf(project.getId()));
        
        if(inProgressNotBuyPlan != null)
        {
            ProjectPlan.updateProjectPlanForecastAsStop(inProgressNotBuyPlan);
        }
    }

    /**
     * The status must be non-null, since its code is written unconditionally. The award is written
     * only when positive, so an award of 0 leaves the stored value as it was.
     */
    public static void updateProjectForecastStatusAndAwardIfWin(Project project) {
        ContentValues values = new ContentValues();
        values.put("status", project.getStatus().getCode());
        if (project.getAward() > 0)
            values.put("award", project.getAward());

        NewDataUtils.update(AppContext.activeContext,
                AppContext.currentDbName, "tbl_project_forecast", values,
                "id = ?", String.valueOf(project.getId()));
    }

    /**
     * Writes only the step column; all other columns keep their stored values.
     */
    public static void updateProjectForecastOnGoingStep(Project project) {
        ContentValues values = new ContentValues();
        values.put("step", project.getOnGoingStep());

        NewDataUtils.update(AppContext.activeContext,
                AppContext.currentDbName, "tbl_project_forecast", values,
                "id = ?", String.valueOf(project.getId()));
    }

    /**
     * Unlike the other readers, this one returns an empty list when nothing matches, so callers
     * need no null check.
     */
    public static List<Project> getProjectsWithPlansForecastBySequences(
            int sequence) {
        ArrayList<HashMap<String, String>> results = NewDataUtils.getSqlResult(
                AppContext.activeContext, AppContext.currentDbName,
                Sql_SelectProjectForecastByPlanSequence,
                String.valueOf(sequence));
        if (results != null && !results.isEmpty()) {
            List<Project> lstProjects = buildProjectsFromSqlResult(results);
            return lstProjects;
        }

        return new ArrayList<Project>();
    }
}
