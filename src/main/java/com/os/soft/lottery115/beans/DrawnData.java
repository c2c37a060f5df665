/*
 * Reads and writes rows of tbl_drawn_data, where each row is a draw number (sequence) plus five
 * drawn numbers. Every query goes through NewDataUtils.getSqlResult with the current context and
 * database name and gets rows back as string maps. buildDrawnDataFromSqlResult turns those maps
 * into beans, and insertDrawn writes a bean back through ContentValues. The omissions field is
 * never read from or written to the table.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;

import com.pelrimex.common.utils.NewDataUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 过往开奖数据的Bean,对应tbl_drawn_data表
 */
public class DrawnData implements Serializable {
	private static final long serialVersionUID = 3277358888107851379L;

	private static final String Sql_SelectDrawnData = "SELECT * FROM tbl_drawn_data ";

	private static final String Sql_SelectDrawnDateBySequence = "SELECT [drawndata].* FROM tbl_drawn_data [drawndata] "
			+ " WHERE [drawndata].sequence = ? ";

	private static final String Sql_SelectDrawnDatasWithForecastByDate = "SELECT [drawndata].* FROM tbl_drawn_data [drawndata] WHERE sequence IN (SELECT sequence FROM tbl_forecast_plan WHERE substr(createddate, 0, 11) = ? AND isdeleted = 0) "
			+ " ORDER BY [drawndata].sequence DESC";

	private static final String Sql_SelectDrawnDatasWithForecastByGamePlay = "SELECT [drawndata].* FROM tbl_drawn_data [drawndata] WHERE sequence IN (SELECT sequence FROM tbl_forecast_plan WHERE gameplay = ? AND isdeleted = 0) "
			+ " ORDER BY [drawndata].sequence DESC";

	private static final String Sql_SelectDrawnDatasWithForecastByGamePlayAndDate = "SELECT [drawndata].* FROM tbl_drawn_data [drawndata] WHERE sequence IN (SELECT sequence FROM tbl_forecast_plan WHERE gameplay = ? AND substr(createddate, 0, 11) = ? AND isdeleted = 0) "
			+ " ORDER BY [drawndata].sequence DESC";

	private static final String Sql_SelectAllDrawnDatasWithForecast = "SELECT [drawndata].* FROM tbl_drawn_data [drawndata] WHERE sequence IN (SELECT sequence FROM tbl_forecast_plan WHERE isdeleted = 0) "
			+ " ORDER BY [drawndata].sequence DESC";

	/**
	 * The alias makes the single result column use the Key_Sequence key that getLatestSequence
	 * reads.
	 */
	private static final String Sql_LatestSequence = "SELECT MAX(sequence) AS sequence FROM tbl_drawn_data";

	private static final String Sql_ContainsSeq = "SELECT 1 FROM tbl_drawn_data WHERE sequence = ?";

	public static final String Key_Sequence = "sequence";
	private static final String Key_Number1 = "number1";
	private static final String Key_Number2 = "number2";
	private static final String Key_Number3 = "number3";
	private static final String Key_Number4 = "number4";
	private static final String Key_Number5 = "number5";

	public static final String Key_Table_Name = "tbl_drawn_data";

	/**
	 * 开奖代码
	 */
	private List<Integer> numbers = new ArrayList<Integer>(5);
	/**
	 * 遗漏值，新添加的（非数据库）
	 */
	private Omissions omissions;
	// 期号
	private int sequence;

	public Omissions getOmissions() {
		return omissions;
	}

	public void setOmissions(Omissions omissions) {
		this.omissions = omissions;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return sequence;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this bean; insertDrawn reads its
	 * first five entries.
	 */
	public List<Integer> getNumbers() {
		if (numbers == null) {
			numbers = new ArrayList<Integer>(5);
		}
		return numbers;
	}

	/**
	 * 获取指定期号的历史开奖数据
	 * 
	 * @param sequence
	 *            彩期
	 */
	public static DrawnData getDrawnDataBySequence(int sequence) {

		ArrayList<HashMap<String, String>> result = NewDataUtils
				.getSqlResult(AppContext.activeContext,
						AppContext.currentDbName,
						Sql_SelectDrawnDateBySequence, String.valueOf(sequence));
		DrawnData drawnData = null;
		// If several rows share the sequence, only the first returned row is kept; with no match
		// the result is null.
		if (result != null && !result.isEmpty()) {
			drawnData = buildDrawnDataFromSqlResult(result).get(0);
		}

		return drawnData;
	}

	/**
	 * 获取本地化存储的最新期数，如果没有数据则会返回-1
	 */
	public static int getLatestSequence() {
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, AppContext.currentDbName,
				Sql_LatestSequence);
		int latestSequence = -1;
		// An aggregate query on an empty table still returns one row. The null check covers that
		// row's value coming back as null, so an empty table also gives -1.
		if (result != null && !result.isEmpty()) {
			String sLatestSequence = result.get(0).get(Key_Sequence);
			if(sLatestSequence == null){
				latestSequence = -1;
			}else {
				// Throws NumberFormatException if the stored value is not an integer.
				latestSequence = Integer.parseInt(sLatestSequence);
			}
		}
		return latestSequence;
	}

	/**
	 * 按照指定玩法和日期，查询本地化记录以来已经有预测数据的历史开奖数据
	 * 
	 * @param gameplay
	 *            玩法
	 * @param date
	 *            日期
	 * @param isAllGamePlay
	 *            false - 指定，true - 全部
	 * @param isAllDate
	 *            false - 指定，true - 全部
	 */
	public static List<DrawnData> getDataWithForecastByGamePlayAndDate(
			Enums.Gameplay gameplay, String date, boolean isAllGamePlay,
			boolean isAllDate) {

		ArrayList<HashMap<String, String>> result = null;

		// Each flag drops its filter, and the matching argument is then ignored. For example,
		// isAllGamePlay=false and isAllDate=true runs the gameplay-only query with
		// gameplay.getCode() as its one argument, and date is unused. gameplay must be non-null
		// unless isAllGamePlay is true, since getCode is called on it. Every branch returns only
		// draws that have a non-deleted forecast plan, newest sequence first.
		if (isAllGamePlay && isAllDate) {
			result = NewDataUtils.getSqlResult(AppContext.activeContext,
					AppContext.currentDbName,
					Sql_SelectAllDrawnDatasWithForecast);
		} else if (isAllGamePlay && !isAllDate) {
			// The date is compared with the leading characters of createddate, so it must be in
			// the same format as that prefix.
			result = NewDataUtils
					.getSqlResult(AppContext.activeContext,
							AppContext.currentDbName,
							Sql_SelectDrawnDatasWithForecastByDate, date);
		} else if (!isAllGamePlay && isAllDate) {
			result = NewDataUtils.getSqlResult(AppContext.activeContext,
					AppContext.currentDbName,
					Sql_SelectDrawnDatasWithForecastByGamePlay, String.valueOf(gameplay.getCode()));
		} else {
			result = NewDataUtils
					.getSqlResult(AppContext.activeContext,
							AppContext.currentDbName,
							Sql_SelectDrawnDatasWithForecastByGamePlayAndDate,
							String.valueOf(gameplay.getCode()), date);
		}

		// Callers get an empty list, never null, when nothing matches.
		List<DrawnData> drawnDatas = new ArrayList<DrawnData>();

		if (result != null && !result.isEmpty()) {
			drawnDatas = buildDrawnDataFromSqlResult(result);
		}
		return drawnDatas;
	}

	/**
	 * 获取本地化数据库中的所有开奖记录
	 */
	public static List<DrawnData> getDrawnData() {
		// This query has no ORDER BY, so callers should not rely on the row order.
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, AppContext.currentDbName,
				Sql_SelectDrawnData);

		List<DrawnData> drawnDatas = new ArrayList<DrawnData>();

		if (result != null && !result.isEmpty()) {
			drawnDatas = buildDrawnDataFromSqlResult(result);
		}
		return drawnDatas;
	}

	/**
	 * 添加开奖记录到数据库中
	 * 
	 * @param drawnData
	 */
	public static void insertDrawn(DrawnData drawnData) {

		// 如果数据为空、列表为空、以及数量不匹配则返回
		if (drawnData == null || drawnData.getNumbers() == null
				|| drawnData.getNumbers().isEmpty()
				|| drawnData.getNumbers().size() < 5) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Key_Sequence, drawnData.getSequence());

		values.put(Key_Number1, drawnData.getNumbers().get(0));
		values.put(Key_Number2, drawnData.getNumbers().get(1));
		values.put(Key_Number3, drawnData.getNumbers().get(2));
		values.put(Key_Number4, drawnData.getNumbers().get(3));
		values.put(Key_Number5, drawnData.getNumbers().get(4));

		// No existence check is made here; containsSequence can tell whether the sequence is
		// already stored.
		NewDataUtils.insert(AppContext.activeContext,
				AppContext.currentDbName, Key_Table_Name, null, values);
	}

	private static List<DrawnData> buildDrawnDataFromSqlResult(
			ArrayList<HashMap<String, String>> result) {
		List<DrawnData> drawnDatas = new ArrayList<DrawnData>();
		for (HashMap<String, String> map : result) {
			DrawnData drawnData = new DrawnData();
			// Integer.valueOf throws NumberFormatException if a column is missing or null, so one
			// bad row aborts the whole build.
			drawnData.sequence = Integer.valueOf(map.get(Key_Sequence));
			// Writes straight to the field list that a new instance creates, which starts empty,
			// so each bean gets exactly five numbers.
			drawnData.numbers.add(Integer.valueOf(map.get(Key_Number1)));
			drawnData.numbers.add(Integer.valueOf(map.get(Key_Number2)));
			drawnData.numbers.add(Integer.valueOf(map.get(Key_Number3)));
			drawnData.numbers.add(Integer.valueOf(map.get(Key_Number4)));
			drawnData.numbers.add(Integer.valueOf(map.get(Key_Number5)));
			drawnDatas.add(drawnData);
		}
		return drawnDatas;
	}

	/**
	 * 判断指定的期数是否已经存在于本地数据库中
	 * 
	 */
	public static boolean containsSequence(int sequence) {
		ArrayList<HashMap<String, String>> result = NewDataUtils.getSqlResult(
				AppContext.activeContext, AppContext.currentDbName,
				Sql_ContainsSeq, String.valueOf(sequence));
		// Any returned row means the sequence exists; the selected value itself is not read.
		return result != null && !result.isEmpty();
	}
}
