/*
 * Sends HTTP POST requests to the lottery server and turns the JSON replies into the app's beans,
 * or serializes local plans into JSON to upload. Each public method first checks
 * AppContext.isNetworkOk(), fills a string map that carries the current caizhong and request
 * fields, and passes it to getDataFromServer. That method appends the app version and posts to the
 * server URL plus the action name plus Service_Action_Postfix. Private parse* methods strip line
 * breaks and read the reply, logging and returning what they have when JSON is malformed. The
 * report* methods build a JSON "data" field plus the device id and ignore the server's answer.
 */
package com.os.soft.lottery115.utils;

import android.util.Log;

import com.pelrimex.common.utils.WebHttpUtils;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.FollowupPlan;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.Omissions;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerProxy {

	/**
	 * Suffix joined after the action name to form the endpoint; for action "getLatestDrawn" the
	 * URL ends in "getLatestDrawn_ltServer.action".
	 */
	public static final String Service_Action_Postfix = "_ltServer.action";

	/**
	 * The private constructor blocks instances; every member is static.
	 */
	private ServerProxy() {

	}

	/**
	 * 获取当前游戏的序列
	 * */
	public static CurrentGame getCurrentGame() {
		// When offline this returns null without a request, while a blank or malformed reply also
		// ends as null through parseCurrentGame, so callers must check for null in both cases.
		if (!AppContext.isNetworkOk())
			return null;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("caizhong", AppContext.getCurrentCaizhong().toString());
		String result = getDataFromServer("getCurrentGame", data);
		return parseCurrentGame(result);
	}

	/**
	 * Builds a CurrentGame only when both "sequence" and "ticks" parse. The bean is created after
	 * both reads succeed, so a missing key yields null and never a half-filled object.
	 */
	private static CurrentGame parseCurrentGame(String jason) {
		CurrentGame result = null;
		if (jason != null && jason.trim().length() > 0) {
			// 去除换行符
			String s = jason.replaceAll("\r", "").replaceAll("\n", "")
					.replaceAll("\r\n", "");

			try {
				JSONObject jsonObject = new JSONObject(s);
				int sequence = jsonObject.getInt("sequence");
				long ticks = jsonObject.getLong("ticks");
				result = new CurrentGame();
				result.setSequence(sequence);
				result.setTicks(ticks);
			} catch (JSONException e) {
				Log.w("ServerProxy::parseCurrentGame", "jason返回结果解析异常。", e);
			}

		}
		return result;
	}

	/**
	 * 从服务器获得在传入的序列之前的近30期的开奖数据
	 * 
	 */
	public static List<DrawnData> getLatest30DrawnOlderThanSeq(int sequence) {

		// Offline gives null, but a failed request gives an empty list from parseDrawnList, so
		// null here means only that the network check failed.
		if (!AppContext.isNetworkOk())
			return null;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("caizhong", AppContext.getCurrentCaizhong().toString());
		data.put("sequence", String.valueOf(sequence));
		String result = getDataFromServer("getLatestDrawn", data);
		return parseDrawnList(result);
	}

	/**
	 * 获取<code>sequence</code>及前<code>count</code>期遗漏数据.
	 * 
	 */
	public static List<DrawnData> getLatestOmissions(int sequence, int count) {

		// The reply is parsed by the same routine as drawn data, so omission figures arrive inside
		// each DrawnData's Omissions object when the server includes them.
		if (!AppContext.isNetworkOk())
			return null;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("caizhong", AppContext.getCurrentCaizhong().toString());
		data.put("sequence", String.valueOf(sequence));
		data.put("count", String.valueOf(count));
		String result = getDataFromServer("getLatestOmissions", data);
		return parseDrawnList(result);
	}

	/**
	 * 获取多个期号的开奖数据
	 * 
	 */
	public static List<DrawnData> getDrawnDataBySequences(
			List<Integer> sequences) {
		if (!AppContext.isNetworkOk())
			return null;

		// JSONArray(Collection) turns the sequence list into JSON text, e.g. [5, 6] is sent as
		// "[5,6]"; an empty list sends "[]".
		JSONArray json = new JSONArray(sequences);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("caizhong", AppContext.getCurrentCaizhong().toString());
		data.put("sequences", json.toString());
		String result = getDataFromServer("getDrawnDataBySequences", data);
		return parseDrawnList(result);
	}

	/**
	 * 获取组合号最近N期的遗漏值.
	 * 
	 */
	public static LinkedHashMap<ArrayList<Integer>, Integer> getCombineOmissions(
			Enums.Gameplay gameplay, int count) {

		// The gameplay is sent as its numeric code, not its enum name.
		if (!AppContext.isNetworkOk()) {
			return null;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("caizhong", AppContext.getCurrentCaizhong().toString());
		data.put("gameplay", String.valueOf(gameplay.getCode()));
		data.put("count", String.valueOf(count));
		String result = getDataFromServer("getCombineOmissions", data);
		return parseCombineOmissionsList(result);
	}

	/**
	 * Reads an array of {"key": [numbers], "value": omission} objects into a map that keeps the
	 * server's order. Keys are ArrayLists, which compare by content, so a repeated combination
	 * overwrites the earlier value while keeping its first position in iteration order.
	 */
	private static LinkedHashMap<ArrayList<Integer>, Integer> parseCombineOmissionsList(
			String json) {
		LinkedHashMap<ArrayList<Integer>, Integer> map = new LinkedHashMap<ArrayList<Integer>, Integer>();
		// Returns an empty map, never null, for a null or blank reply, and on a parse error keeps
		// the entries read before the error.
		if (json != null && json.trim().length() > 0) {
			// 去除换行符
			String s = json.replaceAll("\r", "").replaceAll("\n", "")
					.replaceAll("\r\n", "");

			try {
				JSONArray jsonArray = new JSONArray(s);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					JSONArray jsonCombine = jsonObj.getJSONArray("key");
					ArrayList<Integer> combineNumbers = new ArrayList<Integer>();
					for (int j = 0; j < jsonCombine.length(); j++) {
						combineNumbers.add(jsonCombine.getInt(j));
					}
					int combineOmission = jsonObj.getInt("value");
					map.put(combineNumbers, combineOmission);
				}
			} catch (JSONException e) {
				Log.w("ServerProxy::parseCombineOmissionsList", "jason返回结果解析异常。",
						e);
			}
			return map;
		}
		return map;
	}

	/**
	 * Parses an array of drawn records. Each record needs "sequence" and "numbers"; "omissions" is
	 * optional. On a JSONException the loop stops, and the list keeps only the records finished
	 * before the failing one, because a record is added only at the end of its iteration.
	 */
	private static List<DrawnData> parseDrawnList(String jason) {
		List<DrawnData> list = new ArrayList<DrawnData>();
		if (jason != null && jason.trim().length() > 0) {
			// 去除换行符
			String s = jason.replaceAll("\r", "").replaceAll("\n", "")
					.replaceAll("\r\n", "");

			try {
				JSONArray jsonArray = new JSONArray(s);
				for (int i = 0; i < jsonArray.length(); i++) {
					DrawnData drawn = new DrawnData();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					int sequence = jsonObj.getInt("sequence");
					drawn.setSequence(sequence);
					JSONArray jsonNumbers = jsonObj.getJSONArray("numbers");
					for (int j = 0; j < jsonNumbers.length(); j++) {
						// Numbers are appended to the list returned by getNumbers() instead of
						// being set through a setter.
						List<Integer> numbers = drawn.getNumbers();
						numbers.add(jsonNumbers.getInt(j));
					}

					boolean hasOmissions = false;
					// isNull is true both when the key is missing and when it holds JSON null, so
					// either case leaves the record without an Omissions object.
					if (!jsonObj.isNull("omissions")) {
						hasOmissions = true;
					}

					if (hasOmissions) {
						Omissions omissions = new Omissions();
						// Omissions is attached before it is filled; if any of the six nested
						// arrays is missing, getJSONArray throws and this record is dropped, along
						// with every record after it.
						drawn.setOmissions(omissions);
						JSONObject jsonOmissionsObj = jsonObj
								.getJSONObject("omissions");
						JSONArray jsonOmissions5 = jsonOmissionsObj
								.getJSONArray("omissions");
						for (int j = 0; j < jsonOmissions5.length(); j++) {
							// Positions are 1-based: array index 0 is stored at position 1, so a
							// three-element array fills positions 1 to 3. The five loops below
							// follow the same mapping.
							omissions.setOmission(j + 1,
									jsonOmissions5.getInt(j));
						}
						JSONArray jsonOmissionsFirst1 = jsonOmissionsObj
								.getJSONArray("omissionsFirst1");
						for (int j = 0; j < jsonOmissionsFirst1.length(); j++) {
							omissions.setOmissionFirst1(j + 1,
									jsonOmissionsFirst1.getInt(j));
						}

						JSONArray jsonOmissionsFirst2 = jsonOmissionsObj
								.getJSONArray("omissionsFirst2");
						for (int j = 0; j < jsonOmissionsFirst2.length(); j++) {
							omissions.setOmissionFirst2(j + 1,
									jsonOmissionsFirst2.getInt(j));
						}

						JSONArray jsonOmissionsFirst3 = jsonOmissionsObj
								.getJSONArray("omissionsFirst3");
						for (int j = 0; j < jsonOmissionsFirst3.length(); j++) {
							omissions.setOmissionFirst3(j + 1,
									jsonOmissionsFirst3.getInt(j));
						}

						JSONArray jsonOmissionsSecond = jsonOmissionsObj
								.getJSONArray("omissionsSecond");
						for (int j = 0; j < jsonOmissionsSecond.length(); j++) {
							omissions.setOmissionSecond(j + 1,
									jsonOmissionsSecond.getInt(j));
						}

						JSONArray jsonOmissionsThird = jsonOmissionsObj
								.getJSONArray("omissionsThird");
						for (int j = 0; j < jsonOmissionsThird.length(); j++) {
							omissions.setOmissionThird(j + 1,
									jsonOmissionsThird.getInt(j));
						}
					}
					list.add(drawn);
				}

			} catch (JSONException e) {
				Log.w("ServerProxy::parseDrawnList", "jason返回结果解析异常。", e);
			}
		}
		return list;
	}

	/**
	 * 向服务器提交购买的号码的信息
	 * 
	 */
	public static void reportBoughtPlans(List<BoughtPlan> plans) {
		// Offline, nothing is sent and no error is reported. The server's reply is discarded, so a
		// failed post only appears in getDataFromServer's log.
		if (AppContext.isNetworkOk()) {
			try {
				JSONArray json = serializeBoughtPlansToJson(plans);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("caizhong", AppContext.getCurrentCaizhong()
						.toString());
				data.put("data", json.toString());
				data.put("deviceId", AppContext.getDeviceIMEI());
				getDataFromServer("reportBoughtPlans", data);
			} catch (JSONException e) {
				// The exception object is not passed to the log, so only the message shows which
				// plan list failed to serialize.
				Log.e("ServerProxy::reportBoughtPlans", "boughtPlan序列化出现异常");

			}
		}
	}

	/**
	 * 从服务器获取预测参数的配置值
	 * 
	 */
	public static String retriveForecastParams() {
		// Returns "" when offline, but the server call can return null, so callers see either
		// value when there is no data. The reply is passed on raw for the caller to parse.
		if (!AppContext.isNetworkOk())
			return "";

		// The map starts empty apart from the version that getDataFromServer adds; no caizhong is
		// sent for this action.
		HashMap<String, String> data = new HashMap<String, String>(1);
		String result = getDataFromServer("retriveForecastParams", data);
		return result;
	}

	/**
	 * 从服务器获取开奖率
	 * 
	 */
	public static List<String> getWinningUserRate() {
		if (!AppContext.isNetworkOk())
			return null;

		HashMap<String, String> data = new HashMap<String, String>();
		String result = getDataFromServer("getWinningUserRate", data);
		return parseWinningUserRate(result);
	}

	/**
	 * Returns [userate, sumAward] as strings at indexes 0 and 1, or an empty list for a null or
	 * blank reply. If parsing fails partway, the fields not yet read stay 0, so a reply with a
	 * valid "userate" but no "sumAward" gives ["<rate>", "0"].
	 */
	private static List<String> parseWinningUserRate(String json) {
		List<String> list = new ArrayList<String>();
		float userate = 0;
		int sumAward = 0;
		if (json != null && json.trim().length() > 0) {
			// 去除换行符
			String s = json.replaceAll("\r", "").replaceAll("\n", "")
					.replaceAll("\r\n", "");
			try {
				JSONObject jsonObject = new JSONObject(s);
				userate = (float) jsonObject.getDouble("userate");
				sumAward = jsonObject.getInt("sumAward");

			} catch (JSONException e) {
				Log.w("ServerProxy::parseWinningUserRate", "json返回结果解析异常", e);
			}
			// Both entries are added even after a parse error, so a non-blank reply always gives a
			// two-element list.
			list.add(0, String.valueOf(userate));
			list.add(1, String.valueOf(sumAward));
		}
		return list;
	}

	/**
	 * Turns each BoughtPlan into one JSON object, in list order. It throws JSONException instead
	 * of catching it, so the caller can skip sending a partial payload.
	 */
	private static JSONArray serializeBoughtPlansToJson(List<BoughtPlan> plans)
			throws JSONException {
		JSONArray json = new JSONArray();
		JSONObject planObj = null;
		JSONObject numberObj = null;
		for (BoughtPlan boughtPlan : plans) {
			planObj = new JSONObject();
			planObj.put("sequence", boughtPlan.getSequence());
			planObj.put("gameplay", boughtPlan.getGameplay().getCode());
			// org.json drops a key whose value is Java null, so nulls are replaced with
			// JSONObject.NULL to keep "createdDate" present as JSON null.
			planObj.put("createdDate",
					boughtPlan.getCreatedDate() == null ? JSONObject.NULL
							: boughtPlan.getCreatedDate());
			planObj.put("sourceType", boughtPlan.getSourceType());
			planObj.put("score", boughtPlan.getScore());
			planObj.put("count", boughtPlan.getCount());
			planObj.put("multiple", boughtPlan.getMultiple());
			planObj.put("userId",
					boughtPlan.getUserId() == null ? JSONObject.NULL
							: boughtPlan.getUserId());
			// 预测参数
			planObj.put("paramsId", boughtPlan.getParamsId());
			planObj.put("isDantuo", boughtPlan.isDantuo());
			// Looks up the full forecast parameters by the plan's paramsId and embeds them; an
			// unknown id gives "forecastParams": null instead of a missing key.
			ForecastParams params = ForecastParams
					.getForecastParamsById(boughtPlan.getParamsId());
			if (params == null) {
				planObj.put("forecastParams", JSONObject.NULL);
			} else {
				JSONObject paramObj = new JSONObject();
				paramObj.put("association", params.getAssociation());
				paramObj.put("generation", params.getGeneration());
				paramObj.put("mutaterate", params.getMutaterate());
				paramObj.put("crossrate", params.getCrossrate());
				paramObj.put("fixrate", params.getFixrate());
				planObj.put("forecastParams", paramObj);
			}

			// 组织投注号码
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < boughtPlan.getNumbers().size(); i++) {
				numberObj = new JSONObject();
				numberObj.put("number", boughtPlan.getNumbers().get(i)
						.getNumber());
				numberObj.put("isDan", boughtPlan.getNumbers().get(i).isDan());
				numberObj.put("position", boughtPlan.getNumbers().get(i)
						.getPosition());
				// Each position i is filled in order, so put(i, ...) builds the same array as
				// appending.
				jsonArray.put(i, numberObj);
			}
			planObj.put("numbers", jsonArray);
			json.put(planObj);
		}
		return json;

	}

	/**
	 * 向服务器提交请求的基础方法
	 * 
	 * @param action
	 *            Action地址，如获取最新开奖数据，则传入getLatestDrawn
	 * @param data
	 *            服务器Action需要用的数据
	 * @return 服务器返回结果，格式依据Action而定，调用异常时为null
	 */
	private static String getDataFromServer(String action,
			HashMap<String, String> data) {
		// Adds "version" to the caller's map before posting, so every request carries the app
		// version code and the passed map is changed as a side effect.
		data.put("version", String.valueOf(AppContext.getAppVersionCode()));
		String result = WebHttpUtils.postDataToUrl(AppContext.OnlineParams
				.getServerUrl()
				+ action
				+ ServerProxy.Service_Action_Postfix, data);
		// A null result is only logged here and returned as is; each caller decides what null
		// means (null, empty list or empty map).
		if (result == null) {
			Log.w("ServerProxy::getDataFromServer",
					"服务器调用返回，WebHttpUtils内部出现异常。action: " + action);
		} else {
			// The whole reply body goes to the debug log on every successful call.
			Log.d("ServerProxy::getDataFromServer", "服务器调用正常返回，result: "
					+ result);
		}
		return result;
	}

	/**
	 * 提交追号计划到服务器
	 * 
	 */
	public static void reportFollowupPlans(ProjectFollowups projectFollowup,
			ArrayList<ProjectItemFollowup> projectItemFollowups) {
		if (AppContext.isNetworkOk()) {
			try {
				// Serialization runs before the request map is built, so a JSONException stops the
				// call before anything is sent.
				JSONArray json = reportProjectFollowups(projectFollowup,
						projectItemFollowups);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("caizhong", AppContext.getCurrentCaizhong()
						.toString());
				data.put("data", json.toString());
				data.put("deviceId", AppContext.getDeviceIMEI());
				getDataFromServer("reportFollowupPlans", data);
			} catch (JSONException e) {
				Log.e("ServerProxy::reportFollowupPlans", "FollowupPlan序列化出现异常");

			}
		}
	}

	/**
	 * Builds one JSON object per FollowupPlan of the project. Fields that belong to the whole
	 * followup (userId, stop-on-winning, status, type) are copied into every plan object. An empty
	 * plan list gives "[]".
	 */
	private static JSONArray reportProjectFollowups(
			ProjectFollowups projectFollowup,
			ArrayList<ProjectItemFollowup> projectItemFollowups)
			throws JSONException {
		JSONArray json = new JSONArray();
		JSONObject planObj = null;
		JSONObject numberObj = null;

		for (FollowupPlan followupPlan : projectFollowup.getPlans()) {
			planObj = new JSONObject();
			planObj.put("gameplay", followupPlan.getGameplay().getCode());
			planObj.put("createdDate",
					followupPlan.getCreatedDate() == null ? JSONObject.NULL
							: followupPlan.getCreatedDate());
			planObj.put("sourceType", followupPlan.getSourceType());
			planObj.put("score", followupPlan.getScore());
			planObj.put("count", followupPlan.getCount());
			planObj.put("userId",
					projectFollowup.getUserid() == null ? JSONObject.NULL
							: projectFollowup.getUserid());
			// 预测参数
			planObj.put("paramsId", followupPlan.getParamsId());
			planObj.put("isDantuo", followupPlan.isDantuo());
			planObj.put("isStopOnWinning", projectFollowup.isStopOnWinning());
			planObj.put("status", projectFollowup.getStatus().getCode());
			planObj.put("type", projectFollowup.getType().getCode());

			ForecastParams params = ForecastParams
					.getForecastParamsById(followupPlan.getParamsId());
			if (params == null) {
				planObj.put("forecastParams", JSONObject.NULL);
			} else {
				JSONObject paramObj = new JSONObject();
				paramObj.put("association", params.getAssociation());
				paramObj.put("generation", params.getGeneration());
				paramObj.put("mutaterate", params.getMutaterate());
				paramObj.put("crossrate", params.getCrossrate());
				paramObj.put("fixrate", params.getFixrate());
				planObj.put("forecastParams", paramObj);
			}

			// 组织投注号码
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < followupPlan.getNumbers().size(); i++) {
				numberObj = new JSONObject();
				numberObj.put("number", followupPlan.getNumbers().get(i)
						.getNumber());
				numberObj.put("isDan", followupPlan.getNumbers().get(i).isDan());
				numberObj.put("position", followupPlan.getNumbers().get(i)
						.getPosition());
				jsonArray.put(i, numberObj);
			}
			planObj.put("numbers", jsonArray);

			// The same full list of followup items is written under "FollowupItems" for every
			// plan, so two plans with three items give six item objects in total.
			JSONArray itemArray = new JSONArray();
			JSONObject item = null;
			for (ProjectItemFollowup projectItemFollowup : projectItemFollowups) {
				item = new JSONObject();
				item.put("multiple", projectItemFollowup.getMultiple());
				item.put("sequence", projectItemFollowup.getSequence());
				item.put("step", projectItemFollowup.getStep());
				// Both status values are sent as numeric codes, not enum names.
				item.put("status", projectItemFollowup.getStatus().getCode());
				itemArray.put(item);
			}
			planObj.put("FollowupItems", itemArray);
			json.put(planObj);
		}
		return json;
	}

	/**
	 * 向服务器提交方案预测数据
	 * 
	 */
	public static void reportProjectForecast(Project project) {
		if (AppContext.isNetworkOk()) {
			try {
				JSONObject json = parseJsonProjectForecast(project);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("caizhong", AppContext.getCurrentCaizhong()
						.toString());
				data.put("data", json.toString());
				data.put("deviceId", AppContext.getDeviceIMEI());
				getDataFromServer("reportProjectForecast", data);
			} catch (JSONException e) {
				Log.e("ServerProxy::reportProjectForecast",
						"FollowupPlan序列化出现异常");
			}
		}
	}

	/**
	 * Serializes a Project and all its ProjectPlans into one object with a "plans" array. Unlike
	 * the bought-plan serializer, date fields are put directly, so a null date leaves out its key
	 * instead of writing JSON null.
	 */
	private static JSONObject parseJsonProjectForecast(Project project)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", project.getId());
		json.put("createddate", project.getCreatedDate());
		json.put("status", project.getStatus().getCode());
		json.put("step", project.getOnGoingStep());
		json.put("award", project.getAward());
		JSONArray plans = new JSONArray();
		for (int i = 0; i < project.getPlans().size(); i++) {
			ProjectPlan projectPlan = project.getPlans().get(i);
			JSONObject plan = new JSONObject();
			plan.put("award", projectPlan.getAward());
			plan.put("ballhits", projectPlan.getBallHits());
			plan.put("count", projectPlan.getCount());
			plan.put("id", projectPlan.getId());
			plan.put("multiple", projectPlan.getMultiple());
			plan.put("projectid", projectPlan.getProjectId());
			plan.put("sequence", projectPlan.getSequence());
			plan.put("createddate", projectPlan.getCreatedDate());
			plan.put("gameplay", projectPlan.getGameplay().getCode());
			plan.put("status", projectPlan.getStatus().getCode());
			plan.put("score", projectPlan.getScore());
			plan.put("boughtdate", projectPlan.getBoughtDate());
			// The winning flag is sent as 1 or 0, not as a JSON boolean.
			plan.put("iswinning", projectPlan.isWinning() ? 1 : 0);
			// A missing user id is sent as an empty string here, while the bought and followup
			// serializers send JSON null.
			plan.put("userid", projectPlan.getUserId() == null ? ""
					: projectPlan.getUserId());
			plan.put("step", projectPlan.getStep());
			plan.put("sourcetype", projectPlan.getSourceType());
			// 组织投注号码
			JSONArray jsonArray = new JSONArray();
			JSONObject numberObj = null;
			for (int j = 0; j < projectPlan.getNumbers().size(); j++) {
				numberObj = new JSONObject();
				numberObj.put("number", projectPlan.getNumbers().get(j)
						.getNumber());
				numberObj.put("isDan", projectPlan.getNumbers().get(j).isDan());
				numberObj.put("position", projectPlan.getNumbers().get(j)
						.getPosition());
				jsonArray.put(j, numberObj);
			}
			plan.put("numbers", jsonArray);

			// plans.put(i, ...) in index order keeps the array in the same order as
			// project.getPlans().
			plans.put(i, plan);
		}
		json.put("plans", plans);
		return json;
	}

	/**
	 * 向服务器提交方案信息
	 * 
	 */
	public static void reportProjectPlan(ProjectPlan projectPlan,
			String createdDate) {
		if (AppContext.isNetworkOk()) {
			try {
				JSONObject json = parseProjectPlanToJsonObject(projectPlan);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("caizhong", AppContext.getCurrentCaizhong()
						.toString());
				data.put("data", json.toString());
				data.put("deviceId", AppContext.getDeviceIMEI());
				// Unlike the other report calls, the creation date is sent as its own request
				// field, beside the serialized plan.
				data.put("createdDate", createdDate);
				getDataFromServer("reportProjectPlan", data);
			} catch (JSONException e) {
				Log.e("ServerProxy::reportProjectPlan", "ProjectPlan序列化出现异常");
			}
		}
	}

	/**
	 * Builds the same per-plan object as the loop in parseJsonProjectForecast, except that this
	 * copy has no "createddate" key, because the date travels as a separate request field.
	 */
	private static JSONObject parseProjectPlanToJsonObject(
			ProjectPlan projectPlan) throws JSONException {
		JSONObject plan = new JSONObject();
		plan.put("award", projectPlan.getAward());
		plan.put("ballhits", projectPlan.getBallHits());
		plan.put("count", projectPlan.getCount());
		plan.put("id", projectPlan.getId());
		plan.put("multiple", projectPlan.getMultiple());
		plan.put("projectid", projectPlan.getProjectId());
		plan.put("sequence", projectPlan.getSequence());
		plan.put("gameplay", projectPlan.getGameplay().getCode());
		plan.put("status", projectPlan.getStatus().getCode());
		plan.put("score", projectPlan.getScore());
		plan.put("boughtdate", projectPlan.getBoughtDate());
		plan.put("iswinning", projectPlan.isWinning() ? 1 : 0);
		plan.put("userid", projectPlan.getUserId() == null ? ""
				: projectPlan.getUserId());
		plan.put("step", projectPlan.getStep());
		plan.put("sourcetype", projectPlan.getSourceType());
		// 组织投注号码
		JSONArray jsonArray = new JSONArray();
		JSONObject numberObj = null;
		for (int j = 0; j < projectPlan.getNumbers().size(); j++) {
			numberObj = new JSONObject();
			numberObj.put("number", projectPlan.getNumbers().get(j).getNumber());
			numberObj.put("isDan", projectPlan.getNumbers().get(j).isDan());
			numberObj.put("position", projectPlan.getNumbers().get(j)
					.getPosition());
			jsonArray.put(j, numberObj);
		}
		plan.put("numbers", jsonArray);
		return plan;
	}

	/**
	 * 获取最小的序列的最新的几期期数
	 * 
	 */
	public static List<Integer> getMissingSequencesByMinSequenceAndCount(
			int lastMinSequences, int count) {
		List<Integer> list = new ArrayList<Integer>();
		// A count of zero or less returns an empty list without contacting the server; this method
		// never returns null.
		if (AppContext.isNetworkOk() && count > 0) {
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("caizhong", AppContext.getCurrentCaizhong()
						.toString());
				data.put("sequence", String.valueOf(lastMinSequences));
				data.put("count", String.valueOf(count));
				String result = getDataFromServer(
						"getMissingSequencesByMinSequenceAndCount", data);
				if (result != null && result.trim().length() > 0) {
					// 去除换行符
					result = result.replaceAll("\r", "").replaceAll("\n", "")
							.replaceAll("\r\n", "");
					// The reply must be a flat JSON array of integers; on a parse error, the
					// sequences read before the bad element stay in the returned list.
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getInt(i));
					}
				}
			} catch (JSONException e) {
				Log.e("ServerProxy::getMissingSequencesByMinSequenceAndCount",
						"ProjectPlan序列化出现异常");
			}
		}

		return list;
	}
}
