/*
 * Holds one set of forecast tuning values (association, generation and three rates) and the static
 * routines that store it in the tbl_forecast_params table through NewDataUtils and
 * AppContext.activeContext. Once a forecast plan references a row, insertOrUpdate leaves that
 * row's values alone: it marks the row overridden and inserts a copy, and clearUnusedOverridden
 * later deletes overridden rows no plan points to. Reads skip overridden rows. getForecastParams
 * inserts a row for any of types 0 to 3 that is absent, and getCurrentForecastParams creates a
 * type 1 row when no current one exists. Cloud values are fetched on a background thread and go
 * through the same insert or insertOrUpdate path.
 */
package com.os.soft.lottery115.beans;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.pelrimex.common.utils.NewDataUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.utils.ServerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预测参数。
 *
 */
public class ForecastParams {
	
	/**
	 * Used for inserts, updates and deletes only; the SQL string constants spell the table name
	 * out themselves, so a rename must change them too.
	 */
	private static final String Key_Table_Name = "tbl_forecast_params";
	
	/**
	 * Column names double as JSON keys when parsing the cloud response, where only type,
	 * association, generation and the three rates are read.
	 */
	private static final String Key_Id = "id";
	private static final String Key_CreateDate = "createddate";
	private static final String Key_Type = "type";
	private static final String Key_IsCurrent = "iscurrent";
	private static final String Key_IsOverridden = "isoverridden";
	private static final String Key_Association = "association";
	private static final String Key_Generation = "generation";
	private static final String Key_MutateRate = "mutaterate";
	private static final String Key_CrossRate = "crossrate";
	private static final String Key_FixRate = "fixrate";
	
	/**
	 * 参数Id。插入表后自动分配。
	 */
	private long id = -1;
	
	/**
	 * 参数类型。0 自定义，1 预设值，2 平均值，3 最大奖。
	 */
	private int type;

	/**
	 * 是否当前参数。
	 */
	private boolean isCurrent;
	
	/**
	 * 创建时间，使用字符串表示。
	 */
	private String createDate;

	/**
	 * 关联值。
	 */
	private int association = 49;

	/**
	 * 繁衍次数。
	 */
	private int generation = 112;

	/**
	 * 基因变异比例。
	 */
	private float mutaterate = 0.0618f;
	
	/**
	 * 基因交叉点,范围在0.01~1之间。
	 */
	private float crossrate = 0.618f;

	/**
	 * 最小生存比例。
	 */
	private float fixrate = 0.0618f;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public int getAssociation() {
		return association;
	}

	public void setAssociation(int association) {
		this.association = association;
	}

	public int getGeneration() {
		return generation;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public float getMutaterate() {
		return mutaterate;
	}

	public void setMutaterate(float mutaterate) {
		this.mutaterate = mutaterate;
	}

	public float getCrossrate() {
		return crossrate;
	}

	public void setCrossrate(float crossrate) {
		this.crossrate = crossrate;
	}

	public float getFixrate() {
		return fixrate;
	}

	public void setFixrate(float fixrate) {
		this.fixrate = fixrate;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Stays -1 until insert or buildForecastParamsFromSqlResult assigns it; there is no setter.
	 */
	public long getId() {
		return id;
	}

	//查询现在使用预测参数。
	private static final String Sql_getCurrentForecastParams = "SELECT * FROM tbl_forecast_params WHERE iscurrent = 1 and isoverridden = 0";
	
	/**
	 * 异步从服务器读取预测参数，并更新。
	 */
	public static void updateCloudForecastParamsAsync() {
		
		// Starts a plain thread with no callback, so callers are not told when the fetch and
		// database writes finish.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String result = ServerProxy.retriveForecastParams();
				parseAndProcessClouldForecastParams(result);
			}
		}).start();
	}
	
	/**
	 * 解析并处理从云端新读取的预测参数。
	 * @param result 云端的返回的json数据。
	 */
	private static void parseAndProcessClouldForecastParams(String result) {
		// An empty or null response is only logged and nothing is written.
		if(TextUtils.isEmpty(result)) {
			
			Log.w("OnForecastParamsRetrivedlistener::onComplete", "更新云预测参数异步调用返回值为空。");
		}
		else {
			if (result != null && result.trim().length() > 0) {
				
				//解析json。
				String fixedResult = result.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\r\n", "");
	            try {
					// The body must be a JSON array of objects; a missing key or non-numeric value
					// throws JSONException, which stops the loop while items already handled stay
					// written.
					JSONArray array = new JSONArray(fixedResult);
					JSONObject item;
					int association;
					int generation;
					float mutaterate;
					float crossrate;
					float fixrate;
					int type;
					ForecastParams forecastParams;
					for(int i = 0; i < array.length(); i++) {
						item = array.getJSONObject(i);
						association = item.getInt(Key_Association);
						generation = item.getInt(Key_Generation);
						// Rates are read as double and narrowed to float, the same type the stored
						// values are parsed back into, so the comparison below is float against
						// float.
						mutaterate = (float)item.getDouble(Key_MutateRate);
						crossrate = (float)item.getDouble(Key_CrossRate);
						fixrate = (float)item.getDouble(Key_FixRate);
						type = item.getInt(Key_Type);
						if(!TextUtils.isEmpty(String.valueOf(type))) {
							// Looks up the non-overridden row of this type; if several exist, the
							// first returned is used.
							forecastParams = getByTypeNotOverridden(type);
							if(forecastParams == null) {
								//之前没有数据，只需要新插入一条。
								forecastParams = new ForecastParams();
								forecastParams.setAssociation(association);
								forecastParams.setGeneration(generation);
								forecastParams.setMutaterate(mutaterate);
								forecastParams.setCrossrate(crossrate);
								forecastParams.setFixrate(fixrate);
								forecastParams.setType(type);
								insert(forecastParams);
							}
							else {
								//更新已有的当前参数。
								if(forecastParams.getAssociation() != association 
										|| forecastParams.getGeneration() != generation
										|| forecastParams.getMutaterate() != mutaterate
										|| forecastParams.getCrossrate() != crossrate
										|| forecastParams.getFixrate() != fixrate) {
									//参数值不相等，则更新。
									//更新前，需要判断方案预测的参数是否使用了这个正在更新的参数。
									forecastParams.setAssociation(association);
									forecastParams.setGeneration(generation);
									forecastParams.setMutaterate(mutaterate);
									forecastParams.setCrossrate(crossrate);
									forecastParams.setFixrate(fixrate);
									// Type and the current flag come from the stored row;
									// insertOrUpdate either edits it in place or, if a plan uses
									// it, overrides it and inserts a copy.
									insertOrUpdate(forecastParams);
								}
							}
						}
					}
				} catch (JSONException e) {
					
					// Parse failures are only logged.
					Log.e("OnForecastParamsRetrivedlistener::onComplete", "云端预测参数解析失败。", e);
				}
			}
		}
	}
	
	/**
	 * 按类型读取未过期的预测参数。
	 * @param type 参数类型。
	 * @return 找不到时返回null。
	 */
	private static ForecastParams getByTypeNotOverridden(int type) {
		
		ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, "Common", "select * from tbl_forecast_params where type = ? and isoverridden = 0", String.valueOf(type));
		if(sqlResult != null && sqlResult.isEmpty() == false) {
			// Only the first matching row is returned.
			return buildForecastParamsFromSqlResult(sqlResult).get(0);
		}
		else {
			return null;
		}
	}
	
	private static final String Sql_getForecastParamsNotOverridden = "SELECT * FROM tbl_forecast_params WHERE isoverridden = 0";
	
	public static List<ForecastParams> getForecastParams() {
		
		List<ForecastParams> result;
		// Overridden rows are excluded, so each edited set appears only in its latest version.
		ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, "Common", Sql_getForecastParamsNotOverridden);
		if(sqlResult != null && sqlResult.isEmpty() == false) {
			result = buildForecastParamsFromSqlResult(sqlResult);
			
			// This read can write. Example: if only type 1 and 2 rows exist, rows for types 0 and
			// 3 are inserted with default values and appended, giving four entries.
			result = tryAddMissingParams(result); 
		}
		else {
			result = tryAddMissingParams(null); 
		}
		return result;
	}
	
	public static void updateCurrent(long newCurrentId) {
		
		//先全部更新为不是当前。
		ContentValues values = new ContentValues(1);
		values.put(Key_IsCurrent, 0);
		// Clears the current flag with no row filter before setting it on one id; the reverse
		// order would clear the new one too. If newCurrentId matches no row, none is current and
		// getCurrentForecastParams will create a new type 1 row.
		NewDataUtils.update(AppContext.activeContext, "Common", Key_Table_Name, values, null);
		
		//再更新为是当前。
		values.put(Key_IsCurrent, 1);
		// The same ContentValues is reused; put replaced the 0 under the same key.
		NewDataUtils.update(AppContext.activeContext, "Common", Key_Table_Name, values, Key_Id + "=?", String.valueOf(newCurrentId));
	}
	
	private static void update(ForecastParams params) {
		
		if (params == null) {
			
			Log.w("ForecastParams::update", "传入参数为空。");
		} else {
			
			// Type, iscurrent and isoverridden are not written, so an in-place edit keeps the
			// row's type and current state, while createddate is reset to now.
			ContentValues values = new ContentValues(6);
			values.put(Key_CreateDate, StringUtils.formatNowDateTime());
			values.put(Key_Association, params.getAssociation());
			values.put(Key_Generation, params.getGeneration());
			values.put(Key_MutateRate, params.getMutaterate());
			values.put(Key_CrossRate, params.getCrossrate());
			values.put(Key_FixRate, params.getFixrate());
			// Matches by id, so params must come from an earlier read or insert.
			NewDataUtils.update(AppContext.activeContext, "Common", Key_Table_Name, values, Key_Id + "=?", String.valueOf(params.getId()));
		}
	}
	
	public static ForecastParams getCurrentForecastParams() {

		ForecastParams currentParams = null;
		ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, "Common", Sql_getCurrentForecastParams);
		if (sqlResult != null && sqlResult.isEmpty() == false) {
			List<ForecastParams> result = buildForecastParamsFromSqlResult(sqlResult);
			// If several rows are current, the first one returned wins.
			currentParams = result.get(0);
		}
		
		if(currentParams == null) {
			//取不到当前参数时，直接创建预设参数。
			currentParams = generateParamsAndInsert(1);
		}
		return currentParams;	
	}
	
	public static String getTypeName(ForecastParams forecastParams) {
		// Empty string for null or for a type outside 0 to 3.
		String result = "";
		if(forecastParams != null) {
			
			switch(forecastParams.getType()) {
			case 1:
				result = "预设值";
				break;
			case 2:
				result = "平均值";
				break;
			case 0:
				result = "自定义";
				break;
			case 3:
				result = "最大奖";
				break;
			}
		}
		return result;
	}
	
	/**
	 * 校验预测参数是否合法。
	 * @param params 待校验参数。
	 * @return true 合法。false 不合法。
	 */
	public static boolean validateParams(ForecastParams params) {
		
		// Bounds are inclusive and checks stop at the first failure. Example: the defaults 49,
		// 112, 0.0618, 0.618 and 0.0618 all pass; generation 201 fails.
		boolean result = true;
		if(params == null) {
			result = false;
		}
		else if(params.getAssociation()< 10 || params.getAssociation() > 200) {
			result = false;
		}
		else if(params.getGeneration() < 10 || params.getGeneration() > 200) {
			result = false;
		}
		else if(params.getMutaterate() < 0.001f || params.getMutaterate() > 0.1f) {
			
			result = false;
		}
		else if(params.getCrossrate() < 0.01f || params.getCrossrate() > 1) {
			
			result = false;
		}
		else if(params.getFixrate() < 0.001f || params.getFixrate() > 0.1f) {
			
			result = false;
		}

		return result;
	}
	
	/**
	 * 补齐缺失的四种类型参数，缺少的会新建并插入。
	 */
	private static List<ForecastParams> tryAddMissingParams(List<ForecastParams> result) {
		
		boolean hasDefault = false;
		boolean hasBest = false;
		boolean hasAvg = false;
		boolean hasMax = false;
		// A null input becomes a new list so missing types can be appended.
		if(result == null) {
			result = new ArrayList<ForecastParams>(4);
		}
		for(ForecastParams params : result) {
			// Types outside 0 to 3 are ignored; a repeated type just sets the same flag again.
			switch(params.getType()) {
			case 0:
				hasDefault = true;
				break;
			case 1:
				hasBest = true;
				break;
			case 2:
				hasAvg = true;
				break;
			case 3:
				hasMax = true;
				break;
			}
		}
		// The flags map to types 0, 1, 2 and 3 in that order, and missing types are appended in
		// that order.
		if(hasDefault == false) {
			ForecastParams params = generateParamsAndInsert(0);
			result.add(params);
		}
		if(hasBest == false) {
			ForecastParams params = generateParamsAndInsert(1);
			result.add(params);
		}
		if(hasAvg == false) {
			ForecastParams params = generateParamsAndInsert(2);
			result.add(params);
		}
		if(hasMax == false) {
			ForecastParams params = generateParamsAndInsert(3);
			result.add(params);
		}
		return result;
	}
	
	private static ForecastParams generateParamsAndInsert(int type) {
		// Starts from the field defaults 49, 112, 0.0618f, 0.618f and 0.0618f.
		ForecastParams params = new ForecastParams();
		
		//创建时间。
		params.createDate = StringUtils.formatNowDateTime();
		//参数类型。
		params.type = type;
		//预设值类型作为当前参数。
		if(params.type == 1) {
			
			// Only type 1 starts as current.
			params.isCurrent = true;
		}
		else {
			
			params.isCurrent = false;
		}
		// insert fills in the new id before the object is returned.
		insert(params);
		return params;
	}
	
	/**
	 * 更新之前的参数数据为已过期，然后插入新数据。
	 * 因为方案预测可能还会用到之前的参数，故保留旧数据并标为过期，再插入新数据。
	 * 后面的清理任务会负责清理过期且未被方案引用的预测参数。
	 */
	private static void insertAndUpdateOld(ForecastParams params) {
		//新数据沿用旧数据在库中的当前状态（调用方对象的可能已过时）。
		params.isCurrent = getForecastParamsById(params.getId()).isCurrent();
		//更新当前参数为过期。
		updateOverridden(params.getId());
		//插入新参数。
		insert(params);

	}
	
	private static void insert(ForecastParams params) {
		// isoverridden is not written, so new rows take whatever the table defines for that
		// column.
		ContentValues values = new ContentValues(8);
		values.put(Key_CreateDate, params.createDate);
		values.put(Key_Type, params.type);
		values.put(Key_IsCurrent, params.isCurrent ? 1 : 0);
		values.put(Key_Association, params.getAssociation());
		values.put(Key_Generation, params.getGeneration());
		values.put(Key_MutateRate, params.getMutaterate());
		values.put(Key_CrossRate, params.getCrossrate());
		values.put(Key_FixRate, params.getFixrate());
		// Replacing the object's id is how the copy made by insertAndUpdateOld gets its own id.
		long id = NewDataUtils.insert(AppContext.activeContext, "Common", Key_Table_Name, null, values);
		params.id = id;
	}
	
	private static void updateOverridden(long id) {
		ContentValues values = new ContentValues(2);
		// The overridden row also loses its current flag, so the copy inserted after it can hold
		// current status alone.
		values.put(Key_IsCurrent, 0);
		values.put(Key_IsOverridden, 1);
		NewDataUtils.update(AppContext.activeContext, "Common", Key_Table_Name, values, Key_Id + "=?", String.valueOf(id));
	}
	
	/**
	 * 插入或更新参数。
	 * 如果该参数被方案引用，则插入一条新的，然后自身更新为过期。
	 * 如果没有被方案引用，则直接更新该条数据。
	 */
	public static void insertOrUpdate(ForecastParams customParams) {
		
		//判断是否有预测方案引用了这个预测参数。
		boolean used = ForecastPlan.hasParamsId(customParams.getId());
		// ForecastPlan.hasParamsId decides the branch, so customParams must carry a real id from
		// the database.
		if(used) {
			insertAndUpdateOld(customParams);
		}
		else {
			update(customParams);
		}
	}
	
	private static final String Sql_GetById = "SELECT * FROM tbl_forecast_params WHERE id = ?";
	
	public static ForecastParams getForecastParamsById(long paramId) {
		
		List<ForecastParams> result;
		// Unlike the other reads, this lookup also returns overridden rows.
		ArrayList<HashMap<String, String>> sqlResult = NewDataUtils.getSqlResult(AppContext.activeContext, "Common", Sql_GetById, String.valueOf(paramId));
		if(sqlResult != null && sqlResult.isEmpty() == false) {
			result = buildForecastParamsFromSqlResult(sqlResult);
			return result.get(0);
		}
		else {
			return null;
		}
	}
	
	/**
	 * 清理未被方案引用的过期预测参数。
	 */
	public static void clearUnusedOverridden() {
		
		// A raw where clause: overridden rows with no tbl_plans_forecast.paramid pointing at them
		// are deleted, and still-referenced ones stay.
		String sql = "isoverridden = 1 AND NOT EXISTS (SELECT 1 FROM tbl_plans_forecast forecast WHERE forecast.paramid = tbl_forecast_params.id)";
		NewDataUtils.delete(AppContext.activeContext, "Common", Key_Table_Name, sql);
	}
	
	private static List<ForecastParams> buildForecastParamsFromSqlResult(
			ArrayList<HashMap<String, String>> sqlResult) {
		List<ForecastParams> result;
		// Presized to the row count; one object per row, in query order.
		result = new ArrayList<ForecastParams>(sqlResult.size());
		for(HashMap<String, String> map : sqlResult) {
			
			ForecastParams params = new ForecastParams();
			// Missing columns fall back to id -1, type 0 and numeric 0; a non-numeric string
			// throws NumberFormatException.
			params.id = map.get(Key_Id) == null ? -1 : Long.valueOf(map.get(Key_Id));
			params.createDate = map.get(Key_CreateDate);
			params.type = map.get(Key_Type) == null ? 0 : Integer.valueOf(map.get(Key_Type));
			// Any stored value other than "0" counts as current.
			params.isCurrent = (map.get(Key_IsCurrent) == null || map.get(Key_IsCurrent).equals("0")) ? false : true;
			params.association = map.get(Key_Association) == null ? 0 : Integer.valueOf(map.get(Key_Association));
			params.generation = map.get(Key_Generation) == null ? 0 : Integer.valueOf(map.get(Key_Generation));
			params.mutaterate = map.get(Key_MutateRate) == null ? 0 : Float.valueOf(map.get(Key_MutateRate));
			params.crossrate = map.get(Key_CrossRate) == null ? 0 : Float.valueOf(map.get(Key_CrossRate));
			params.fixrate = map.get(Key_FixRate) == null ? 0 : Float.valueOf(map.get(Key_FixRate));
			result.add(params);
		}
		return result;
	}
}
