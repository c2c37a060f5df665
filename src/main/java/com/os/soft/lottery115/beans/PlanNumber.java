/*
 * One bet number of a plan, plus the static helpers that create and persist such numbers.
 * convertChromosomeToPlanDetails turns a Chromosome's red balls into unsaved PlanNumber objects.
 * insertNumbers writes a list of them in one batch into the table that getTableName picks for a
 * Type_ constant. The type also decides which columns are written: bought and project-followup
 * numbers keep their position and dan flag, while forecast numbers store only plan id and number.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Gameplay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanNumber implements Serializable {
    private static final long serialVersionUID = 7558360984142541366L;

    /**
     * Type codes passed to insertNumbers; each one maps to its own table in getTableName.
     */
    public static final int Type_Bought = 0;
    public static final int Type_Forecast = 1;
    public static final int Type_ProjectForecast = 2;
    public static final int Type_ProjectFollowup = 3;

    public static final String Key_Id = "id";
    public static final String Key_Planid = "planid";
    public static final String Key_Number = "number"; // 投注号码
    public static final String Key_Position = "position";
    public static final String Key_IsDan = "isdan";

    /**
     * Starts as an empty list, not null; only its getter and setter touch it here.
     */
    private List<PlanNumber> numbers = new ArrayList<PlanNumber>();

    private long id;
    private long planId; // 方案ID
    private int number; // 投注号码

    private int position; // 位置 (参考Ticket) 0 - 直接号码， 1 - 第一个 ，2 - 第二个， 3 - 第三个，4 -
    // 第四个， 5 - 第五个 ，6 - 第六个

    private boolean isDan;

    public PlanNumber() {

    }

    public PlanNumber(long id, long planId, int number, int position, boolean isDan) {
        this.id = id;
        this.planId = planId;
        this.number = number;
        this.position = position;
        this.isDan = isDan;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<PlanNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<PlanNumber> numbers) {
        this.numbers = numbers;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDan() {
        return isDan;
    }

    public void setDan(boolean isDan) {
        this.isDan = isDan;
    }

    /**
     * For ZHI2 and ZHI3, each ball gets a position counting from 1 in the order getRedBalls
     * returns them. For example, balls 3 and 7 become (3, position 1) and (7, position 2). Every
     * other gameplay gets position 0. Ids and plan ids are all -1 and no number is marked dan, so
     * callers set planId before passing the list to insertNumbers, which writes planId as it
     * stands.
     */
    public static ArrayList<PlanNumber> convertChromosomeToPlanDetails(Chromosome result,
            Gameplay gamePlay) {
        ArrayList<PlanNumber> numbers = new ArrayList<PlanNumber>();
        switch (gamePlay) {
        case ZHI2:
        case ZHI3:
            int i = 1;
            for (int number : result.getRedBalls()) {
                PlanNumber detail = new PlanNumber(-1, -1, number, i, false);
                numbers.add(detail);
                i++;
            }
            break;
        default:
            for (int number : result.getRedBalls()) {
                PlanNumber detail = new PlanNumber(-1, -1, number, 0, false);
                numbers.add(detail);
            }
            break;
        }

        return numbers;
    }

    /**
     * Builds one ContentValues row per number and hands the whole list to NewDataUtils.insertBatch
     * on AppContext's active database, returning whatever that call reports. The plan id of each
     * number is written as-is, so it must already be set.
     */
    public static boolean insertNumbers(int type, List<PlanNumber> numbers) {
        List<ContentValues> lstNumbers = new ArrayList<ContentValues>();
        for (PlanNumber number : numbers) {
            ContentValues values = new ContentValues();
            values.put(Key_Planid, number.getPlanId());
            values.put(Key_Number, number.getNumber());
            switch (type) {
            case Type_Bought:
            case Type_ProjectFollowup:
                values.put(Key_Position, number.getPosition());
                values.put(Key_IsDan, number.isDan());
                break;
            // Forecast tables receive no position or isdan values.
            case Type_Forecast:
            case Type_ProjectForecast:
                break;
            }
            lstNumbers.add(values);
        }

        String tableName = getTableName(type);

        return NewDataUtils.insertBatch(AppContext.activeContext, AppContext.currentDbName,
                tableName, null, lstNumbers);
    }

    /**
     * Maps each of the four Type_ constants to its own table name.
     */
    private static String getTableName(int type) {
        String tableName = "";
        switch (type) {
        case Type_Bought:
            tableName = "tbl_bought_number";
            break;
        case Type_Forecast:
            tableName = "tbl_forecast_number";
            break;
        case Type_ProjectForecast:
            tableName = "tbl_project_number_forecast";
            break;
        case Type_ProjectFollowup:
            tableName = "tbl_project_number_followup";
            break;
        }
        return tableName;
    }
}
