/*
 * Keeps per-gameplay, per-date forecast statistics in tbl_forecast_statistics and rebuilds them
 * from tbl_forecast_plan. computeAndUpdateForecastStatistics drives the update. ComputedStatistics
 * aggregates the listed plan sequences that are not yet gathered. Each result row is merged with
 * the stored row for the same gameplay and date and written back with INSERT OR REPLACE, and the
 * sequences then go to ForecastPlan.markAllAsGathered. The read methods run one of the SELECT
 * constants through NewDataUtils against AppContext's current database, and buildFromSqlResult
 * turns every result into objects.
 */
package com.os.soft.lottery115.beans;

import com.pelrimex.common.utils.NewDataUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 预测统计类。
 */
public class ForecastStatistics {

    /**
     * Filled only from an id column, and none of the queries here select id, so objects built by
     * this class keep 0.
     */
    private long id;
    /** 玩法。 */
    private Gameplay gameplay;
    /** 日期。 */
    private String date;
    /** 投注数量。 */
    private int count;
    /** 中奖数量。 */
    private int awardcount;
    /** 汇总奖金。 */
    private int sumaward;
    /** 命中率。 */
    private float hitratio;
    /** 回报率。 */
    private float returnrate;
    /** 平均命中球数。 */
    private float ballhits;

    public ForecastStatistics() {
        super();
    }

    public ForecastStatistics(long id, Gameplay gameplay, String date, int count, int awardcount, int sumaward,
                              float hitratio, float returnrate, float ballhits) {
        super();
        this.id = id;
        this.gameplay = gameplay;
        this.date = date;
        this.count = count;
        this.awardcount = awardcount;
        this.sumaward = sumaward;
        this.hitratio = hitratio;
        this.returnrate = returnrate;
        this.ballhits = ballhits;
    }

    public long getId() {
        return id;
    }

    public Gameplay getGameplay() {
        return gameplay;
    }

    public void setGameplay(Gameplay gameplay) {
        this.gameplay = gameplay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    /**
     * Unfiltered read of every stored row, used by getStatistics and by the merge step of
     * computeAndUpdateForecastStatistics.
     */
    private static final String Sql_SelectStatistics =
            "SELECT gameplay, date, sumaward, awardcount, hitratio, returnrate, count, ballhits " +
                    " FROM tbl_forecast_statistics ";

    /**
     * 预测的统计查询语句。
     *
     */
    private static final String Sql_ComputeStatistics =
            " SELECT gameplay, substr(createddate, 0 ,11) AS date, count(1) AS count, " +
                    " SUM(CASE WHEN iswinning  = 1 THEN 1 ELSE 0 END ) AS awardcount, " +
                    " SUM(CASE WHEN gameplay = 2 AND iswinning = 1 THEN 6 WHEN gameplay = 3 AND iswinning = 1 THEN 19 " +
                    " WHEN gameplay = 4 AND iswinning = 1 THEN 78 WHEN gameplay = 5 AND iswinning = 1 THEN 540 " +
                    " WHEN gameplay = 6 AND iswinning = 1 THEN 90 WHEN gameplay = 7 AND iswinning = 1 THEN 26 " +
                    " WHEN gameplay = 8 AND iswinning = 1 THEN 9 " +
                    " ELSE 0 END) AS sumaward, SUM(CASE WHEN iswinning  = 1 THEN 1.0 ELSE 0.0 END )/count(1) AS hitratio, " +
                    " SUM(CASE WHEN gameplay = 2 AND iswinning = 1 THEN 6.0 WHEN gameplay = 3 AND iswinning = 1 THEN 19.0 " +
                    "WHEN gameplay = 4 AND iswinning = 1 THEN 78.0 WHEN gameplay = 5 AND iswinning = 1 THEN 540.0 " +
                    " WHEN gameplay = 6 AND iswinning = 1 THEN 90.0 WHEN gameplay = 7 AND iswinning = 1 THEN 26.0 " +
                    " WHEN gameplay = 8 AND iswinning = 1 THEN 9.0 else 0.0 END)/(count(1) * 2) AS returnrate, " +
                    " AVG(ballhits) AS ballhits " +
                    " FROM tbl_forecast_plan " +
                    " WHERE isgathered = 0 AND sequence IN (%1$s) " +
                    " GROUP BY gameplay, date ";


    /**
     * The two flags pick one of three filtered queries: all gameplays filters by date, all dates
     * filters by gameplay code, and neither flag filters by both. With both flags true no query
     * runs and an empty list is returned. gameplay must be non-null whenever isAllGameplay is
     * false, since its code is read.
     */
    public static List<ForecastStatistics> getStatisticsByGameplay(Gameplay gameplay, String date,
                                                                   boolean isAllGameplay, boolean isAllDate) {
        ArrayList<HashMap<String, String>> sqlResult = null;
        if (isAllGameplay && !isAllDate)
            sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectStatisticsByDate, date);
        else if (!isAllGameplay && isAllDate)
            sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectStatisticsByGameplay, String.valueOf(gameplay.getCode()));
        else if (!isAllGameplay && !isAllDate)
            sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectStatisticsByGameplayAndDate, String.valueOf(gameplay.getCode()), date);

        // A null or empty result gives a new empty list, so callers never receive null.
        if (sqlResult != null && !sqlResult.isEmpty()) {
            return buildFromSqlResult(sqlResult);
        }

        return new ArrayList<>();
    }

    public static List<ForecastStatistics> getStatistics() {
        ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, Sql_SelectStatistics);
        if (sqlResult != null && !sqlResult.isEmpty()) {
            return buildFromSqlResult(sqlResult);
        }

        return new ArrayList<>();
    }

    /**
     * The arguments after the SQL text in getStatisticsByGameplay follow the order of the ? marks:
     * gameplay code first, then date.
     */
    private static final String Sql_SelectStatisticsByGameplay =
            "SELECT gameplay, date, sumaward, awardcount, hitratio, returnrate, count, ballhits " +
                    " FROM tbl_forecast_statistics " +
                    " WHERE gameplay = ?";

    private static final String Sql_SelectStatisticsByDate =
            "SELECT gameplay, date, sumaward, awardcount, hitratio, returnrate, count, ballhits " +
                    " FROM tbl_forecast_statistics " +
                    " WHERE date = ?";

    private static final String Sql_SelectStatisticsByGameplayAndDate =
            "SELECT gameplay, date, sumaward, awardcount, hitratio, returnrate, count, ballhits " +
                    " FROM tbl_forecast_statistics " +
                    " WHERE gameplay = ? AND date = ?";

    /**
     * Each row written here already carries the totals produced by merge, so replacing an existing
     * row keeps the accumulated values.
     */
    private static final String Sql_UpdateStatistics = " INSERT OR REPLACE INTO tbl_forecast_statistics " +
            " (gameplay, date, count, awardcount, sumaward, hitratio, returnrate, ballhits) " +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Joins the sequences into a comma list, e.g. [101, 102, 105] becomes "101,102,105", and
     * formats it into the IN (%1$s) slot. The query groups plans with isgathered = 0 by gameplay
     * and a prefix of createddate. Per group, awardcount counts winning rows and sumaward adds a
     * fixed per-gameplay amount for each winning row. hitratio is awardcount / count and
     * returnrate is sumaward / (count * 2). For example, 10 gameplay-2 rows with 3 winners give
     * sumaward 18, hitratio 0.3 and returnrate 18 / 20 = 0.9.
     */
    private static List<ForecastStatistics> ComputedStatistics(List<Integer> sequences) {
        StringBuffer sb = new StringBuffer();
        for (Integer integer : sequences) {
            long id = integer.intValue();
            sb.append(id).append(",");
        }
        // Drops the trailing comma; sequences must be non-empty or there is no character to
        // delete, which computeAndUpdateForecastStatistics checks first.
        sb.deleteCharAt(sb.length() - 1);

        ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName,
                String.format(Sql_ComputeStatistics, sb));
        if (sqlResult != null && !sqlResult.isEmpty())
            return buildFromSqlResult(sqlResult);
        else {
            return new ArrayList<>();
        }
    }

    public static void computeAndUpdateForecastStatistics(List<Integer> sequences) {
        if (sequences == null || sequences.isEmpty())
            return;

        List<ForecastStatistics> computedStatistics = ComputedStatistics(sequences);
        // With no aggregated rows nothing is written and markAllAsGathered is not called.
        if (computedStatistics == null || computedStatistics.size() == 0)
            return;

        // Read once before the loop, so each computed row is matched against this snapshot and not
        // against rows written in earlier iterations.
        List<ForecastStatistics> existingStatistics = getStatistics();
        for (ForecastStatistics fs : computedStatistics) {
            if (existingStatistics != null && existingStatistics.size() > 0) {
                for (ForecastStatistics es : existingStatistics) {
                    // Gameplay is compared by identity and date by string equality, so only a
                    // stored row with the same gameplay and identical date text matches; the first
                    // match is merged and the search stops.
                    if (fs.gameplay == es.gameplay && fs.date.equals(es.date)) {
                        fs.merge(es);
                        break;
                    }
                }
            }

            // 更新统计信息至数据库。
            NewDataUtils.execSQL(AppContext.activeContext, AppContext.currentDbName, Sql_UpdateStatistics, fs.gameplay.getCode(),
                    fs.date, fs.count, fs.awardcount, fs.sumaward, fs.hitratio, fs.returnrate, fs.ballhits);
        }
        // Reached only after the write loop completes, so if any write throws, none of these
        // sequences are handed over.
        ForecastPlan.markAllAsGathered(sequences);
    }

    /**
     * Maps each row by column name. A missing column leaves 0, 0.0f or Gameplay.NONE, and date may
     * stay null. A present but non-numeric value makes valueOf throw NumberFormatException.
     */
    private static List<ForecastStatistics> buildFromSqlResult(ArrayList<HashMap<String, String>> sqlResult) {
        List<ForecastStatistics> result = new ArrayList<ForecastStatistics>(sqlResult.size());
        for (HashMap<String, String> map : sqlResult) {
            ForecastStatistics forecastStatistics = new ForecastStatistics();
            forecastStatistics.id = map.get("id") == null ? 0 : Long.valueOf(map.get("id"));
            forecastStatistics.gameplay = map.get("gameplay") == null ? Gameplay.NONE : Gameplay.parseCode(Integer.valueOf(map.get("gameplay")));
            forecastStatistics.date = map.get("date");
            forecastStatistics.awardcount = map.get("awardcount") == null ? 0 : Integer.valueOf(map.get("awardcount"));
            forecastStatistics.count = map.get("count") == null ? 0 : Integer.valueOf(map.get("count"));
            forecastStatistics.hitratio = map.get("hitratio") == null ? 0.0f : Float.valueOf(map.get("hitratio"));
            forecastStatistics.returnrate = map.get("returnrate") == null ? 0.0f : Float.valueOf(map.get("returnrate"));
            forecastStatistics.ballhits = map.get("ballhits") == null ? 0.0f : Float.valueOf(map.get("ballhits"));
            forecastStatistics.sumaward = map.get("sumaward") == null ? 0 : Integer.valueOf(map.get("sumaward"));
            result.add(forecastStatistics);
        }

        return result;
    }

    /**
     * Folds a stored row into this freshly computed one. ballhits is a count-weighted average
     * taken before the counts are added: 4 rows at 2.0 and 6 rows at 3.0 give (8 + 18) / 10 = 2.6.
     * The ratios are then recomputed from the summed totals rather than averaged.
     */
    private void merge(ForecastStatistics statistics) {
        if (statistics == null)
            return;

        // 先将命中球数的平均值修改一下
        this.ballhits = (this.ballhits * this.count + statistics.ballhits * statistics.count) / (this.count + statistics.count);
        // 然后执行普通累加操作
        this.count += statistics.count;
        this.awardcount += statistics.awardcount;
        this.sumaward += statistics.sumaward;
        // Converting to float first avoids integer division: awardcount 5 and count 20 give 0.25
        // instead of 0.
        this.hitratio = Integer.valueOf(this.awardcount).floatValue() / this.count;
        this.returnrate = (float) this.sumaward / (this.count * 2);
    }


}
