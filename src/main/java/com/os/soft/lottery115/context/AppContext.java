/*
 * Keeps process-wide settings in static fields: the current Caizhong, the database name that
 * follows it, and the gameplay chosen on the manual-choice and forecast screens. The nested
 * OnlineParams class stores server-configurable values with built-in defaults, keyed by its *Key
 * constants. Most of its setters ignore empty input, and the two recommend-close lists accept
 * empty values. Getters for the third-channel and buy URLs append the current tid.
 * getCloseAppRecommend checks both lists against the app's version name and its manifest channel.
 */
package com.os.soft.lottery115.context;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @功能：维护一些全局信息，比如一些系统信息、配置参数
 * 
 */
public class AppContext extends com.pelrimex.common.context.AppContext {
	
	// 当前选择的彩种
	private static Enums.Caizhong currentCaizhong = Enums.Caizhong.Guangdong;
	
	// 当前已起用的玩法数据库名
	public static final String CommonDbName = "Common";
	public static final String DefaultDbName = "Default";
	/**
	 * Not final, because setCurrentCaizhong rewrites it; it starts as DefaultDbName to match the
	 * Guangdong default.
	 */
	public static String currentDbName = DefaultDbName;
	// 当前手动选号界面玩法
	private static Enums.Gameplay currentManualChoiceGameplay = Enums.Gameplay.REN2;
	// 当前预测界面玩法
	private static Enums.Gameplay currentForecastGameplay = Enums.Gameplay.REN2;

	public static Enums.Gameplay getCurrentManualChoiceGameplay() {
		return currentManualChoiceGameplay;
	}

	public static void setCurrentManualChoiceGameplay(
			Enums.Gameplay currentManualChoiceGameplay) {
		AppContext.currentManualChoiceGameplay = currentManualChoiceGameplay;
	}

	public static Enums.Gameplay getCurrentForecastGameplay() {
		return currentForecastGameplay;
	}

	public static void setCurrentForecastGameplay(
			Enums.Gameplay currentForecastGameplay) {
		AppContext.currentForecastGameplay = currentForecastGameplay;
	}

	public static Enums.Caizhong getCurrentCaizhong() {
		return currentCaizhong;
	}

	public static void setCurrentCaizhong(Enums.Caizhong caizhong) {
		currentCaizhong = caizhong;

		// Guangdong maps to "Default", while Jiangxi, Shandong and Shanghai use the enum's
		// toString, so Shanghai selects a database named by that string; any other value keeps the
		// previous database name.
		switch (currentCaizhong) {
		case Guangdong:
			currentDbName = DefaultDbName;
			break;
		case Jiangxi:
		case Shandong:
		case Shanghai:
			currentDbName = currentCaizhong.toString();
			break;
		default:
			break;
		}
	}

	/**
	 * @功能：联网参数
	 * 
	 */
	public static class OnlineParams {
		public static final String CaiZhongCodesKey = "CaiZhongCode";
		/**
		 * Default codes 1 to 4 stay in use until setCaiZhongCode parses a server value.
		 */
		private static ArrayList<Integer> caiZhongCode = new ArrayList<Integer>(
				Arrays.asList(1, 2, 3, 4));

		/**
		 * 当前已开放的彩种
		 */
		public static ArrayList<Integer> getCaiZhongCode() {
			// Returns the stored list itself, so a caller that modifies it changes the shared
			// setting.
			return caiZhongCode;
		}

		public static void setCaiZhongCode(String caiZhongCodesString) {
			if (AlgorithmicUtils.isEmpty(caiZhongCodesString)) {
				return;
			}
			// Entries are parsed into a new list that is assigned only at the end, so input like
			// "1,x" logs the error and leaves the old codes intact, while "1, 3" yields [1, 3].
			try {
				String[] caizhongStrings = caiZhongCodesString.split(",");
				ArrayList<Integer> caizhongCodeList = new ArrayList<Integer>();
				for (String code : caizhongStrings) {
					caizhongCodeList.add(Integer.valueOf(code.trim()));
				}
				caiZhongCode = caizhongCodeList;
			} catch (Exception e) {
				Log.e(OnlineParams.class.getSimpleName(),
						"获取服务器配置的支持彩种时出错！");
			}
		}

		private static String tid = "166";
		public static final String TidKey = "Tid";

		public static void setTid(String tidString) {
			// An empty or unchanged value is ignored, so the default "166" stays until the server
			// sends another id.
			if (!AlgorithmicUtils.isEmpty(tidString) && !tidString.equals(tid)) {
				tid = tidString;
			}
		}

		private static String serverUrl = "http://api.lottery-server.example/115/";
		public static final String ServerUrlKey = "ServerUrl";

		public static void setServerUrl(String url) {
			if (!AlgorithmicUtils.isEmpty(url) && !url.equals(serverUrl)) {
				serverUrl = url;
			}
		}

		public static String getServerUrl() {
			return serverUrl;
		}

		private static String thirdChannelUrl = "http://m.cai88.com/user/login.html";
		public static final String ThirdChannelUrlKey = "ThirdChannelUrl";

		public static void setThirdChannelUrl(String url) {
			if (!AlgorithmicUtils.isEmpty(url)
					&& !url.equals(thirdChannelUrl)) {
				thirdChannelUrl = url;
			}
		}

		public static String getThirdChannelUrl() {
			// Appends the tid as a query string, so the default tid yields the base URL followed
			// by "?tid=166".
			return new StringBuilder().append(thirdChannelUrl)
					.append("?tid=").append(tid).toString();
		}

		private static String cai88BuyUrl = "http://m.cai88.com/shiyixuanwu/confirm.html"; // n=:期号&playcode:=&datalist:=&multi:
		public static final String Cai88BuyUrlKey = "Cai88BuyUrl";

		public static void setCai88BuyUrl(String url) {
			if (!AlgorithmicUtils.isEmpty(url) && !url.equals(cai88BuyUrl)) {
				cai88BuyUrl = url;
			}
		}

		public static String getCai88BuyUrl() {
			// Returns a format template, not a finished URL: callers fill the four positional
			// arguments (issue, play code, data list, multiple) with String.format, while the tid
			// is already appended literally.
			return new StringBuilder().append(cai88BuyUrl)
					.append("?n=%1$s&playcode=%2$s&datalist=%3$s&multi=%4$s&tid=")
					.append(tid).toString();
		}

		private static String closeAppRecommendVersions = "1.3"; // 格式：1.3,1.4
		public static final String CloseAppRecommendVersionsKey = "CloseAppRecommendVersions";

		public static void setCloseAppRecommendVersions(String versions) {
			if (AlgorithmicUtils.isEmpty(versions)) {
				// An empty value is stored rather than ignored, which makes getCloseAppRecommend
				// return false.
				closeAppRecommendVersions = versions;
			} else if (!versions.equals(closeAppRecommendVersions)) {
				closeAppRecommendVersions = versions;
			}
		}

		private static String closeAppRecommendChannels = "anzhi"; // 格式：anzhi,play
		public static final String CloseAppRecommendChannelsKey = "CloseAppRecommendChannels";

		public static void setCloseAppRecommendChannels(String channels) {
			if (AlgorithmicUtils.isEmpty(channels)) {
				closeAppRecommendChannels = channels;
			} else if (!channels.equals(closeAppRecommendChannels)) {
				closeAppRecommendChannels = channels;
			}
		}

		/**
		 * @功能：服务器端可以配置，以决定特定版本或特定渠道不显示应用推荐入口 当前版本号是特定版本，并且当前渠道是特定渠道
		 * @@返回 ：boolean
		 * 
		 */
		public static boolean getCloseAppRecommend() {
			boolean result = false;
			// If either list is empty, the entry is never closed.
			if (AlgorithmicUtils.hasEmpty(closeAppRecommendChannels,
					closeAppRecommendVersions)) {
				return result;
			}

			// 判断版本
			boolean versionClose = false;
			String versionName = com.pelrimex.common.context.AppContext
					.getAppVersionName();
			// Entries are comma separated and trimmed, then compared exactly, so "1.3, 1.4"
			// matches version name "1.4" but not "1.4.0".
			String[] versions = closeAppRecommendVersions.split(",");
			for (String strVersion : versions) {
				strVersion = strVersion.trim();
				if (!AlgorithmicUtils.isEmpty(versionName)
						&& strVersion.equals(versionName)) {
					versionClose = true;
					break;
				}
			}

			// 判断渠道
			boolean channelClose = false;
			String channelName = null;
			ApplicationInfo appInfo = null;
			// The channel comes from the manifest meta-data of the active activity's package; if
			// the lookup fails, channelName stays null and no channel matches.
			try {
				appInfo = activeActivity.getPackageManager()
						.getApplicationInfo(activeActivity.getPackageName(),
								PackageManager.GET_META_DATA);
			} catch (Exception e) {

			}
			if (appInfo != null && appInfo.metaData != null) {
				channelName = appInfo.metaData.get("UMENG_CHANNEL").toString();
			}
			String[] channels = closeAppRecommendChannels.split(",");
			for (String strChannel : channels) {
				strChannel = strChannel.trim();
				if (!AlgorithmicUtils.isEmpty(channelName)
						&& strChannel.equals(channelName)) {
					channelClose = true;
					break;
				}
			}

			// Both checks must pass: with versions "1.3,1.4", channels "anzhi,play", version "1.4"
			// and channel "play" the result is true, and channel "other" makes it false.
			if (versionClose && channelClose) {
				result = true;
			}
			return result;
		}
	}
}
