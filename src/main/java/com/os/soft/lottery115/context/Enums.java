/*
 * Defines the enum types used to store and show lottery settings and statuses, each pairing a
 * constant with an int code. Each enum looks a code up with a linear scan over values() and
 * returns NONE when nothing matches. Each turns a constant into display text by handing an int
 * (the code, or for Caizhong the ordinal) and a column key to ParseUtil.parseFlagColumn. Gameplay
 * can also be looked up from its display text, which GameplayDialog uses to map a tapped button
 * back to a constant.
 */
package com.os.soft.lottery115.context;

import com.os.soft.lottery115.utils.ParseUtil;

import java.util.HashMap;
import java.util.Map;

public class Enums {

	/**
	 * 玩法
	 * 
	 */
	public enum Gameplay {
		/**
		 * Codes are not contiguous: REN2 to REN8 use 2 to 8, ZU2 and ZU3 use 12 and 13, ZHI1 to
		 * ZHI3 use 21 to 23, and NONE is -1; these numbers are what parseCode matches and what
		 * toDisplayText passes on.
		 */
		NONE(-1), REN2(2), REN3(3), REN4(4), REN5(5), REN6(6), REN7(7), REN8(8), ZU2(12), ZU3(13), ZHI1(21), ZHI2(22), ZHI3(
				23);

		private Gameplay(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "gameplay");
		}

		/**
		 * Example: parseCode(13) returns ZU3, while parseCode(9) or parseCode(0) matches nothing
		 * and returns NONE, so this method never returns null.
		 */
		public static Gameplay parseCode(int code) {
			for (Gameplay e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}

		/**
		 * Unlike parseCode, a null argument or text that matches no constant's display text yields
		 * null, not NONE.
		 */
		public static Gameplay parseDisplayText(CharSequence text) {
			if (text == null) {
				return null;
			}

			// The map is rebuilt from toDisplayText on every call, costing one pass over all
			// constants each time.
			Map<CharSequence, Gameplay> gameplayMap = buildGameplayMap();

			// toString is needed because the keys are the Strings from toDisplayText; a
			// StringBuilder or other CharSequence would not equal them as a map key.
			return gameplayMap.get(text.toString());
		}

		private static Map<CharSequence, Gameplay> buildGameplayMap() {
			Map<CharSequence, Gameplay> gameplayMap = new HashMap<CharSequence, Gameplay>(11);
			for (Gameplay e : values()) {
				// If two constants share a display text, the later one in declaration order
				// overwrites the earlier, so parseDisplayText returns the later one.
				gameplayMap.put(e.toDisplayText(), e);
			}

			return gameplayMap;
		}
	}

	/**
	 * 投注类型
	 * 
	 */
	public enum Algo {
		NONE(-1), Nature(1), Conclude(2), Composite(3);

		private Algo(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "algo");
		}

		public static Algo parseAlgo(int code) {
			for (Algo e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}

	/**
	 * 彩种
	 * 
	 */
	public enum Caizhong {
		NONE(-1), Guangdong(1), Jiangxi(2), Shandong(3), Shanghai(4);

		private Caizhong(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			// Passes ordinal() rather than the code: for Guangdong through Shanghai the ordinal (1
			// to 4) equals the code, but NONE passes 0 instead of -1.
			return ParseUtil.parseFlagColumn(ordinal(), "caizhong");
		}

		public static Caizhong parseCode(int code) {
			for (Caizhong e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}

	/**
	 * 方案状态
	 * 
	 */
	public enum ProjectStatus {
		NONE(-1), InProgress(1), DoneWin(2), DoneNotWin(3), DoneWinAndStopped(4), Stopped(5);

		private ProjectStatus(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "projectStatus");
		}

		public static ProjectStatus parseCode(int code) {
			for (ProjectStatus e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}

	/**
	 * 投注方案中方案的状态：进行中没购买，进行中已购买，无赢，有赢，未开始，已停止
	 * 
	 */
	public enum ProjectPlanStatus {
		NONE(-1), InProgressNotBuy(1), InProgressBought(2), NotWin(3), Win(4), NotStarted(5), Stopped(6);

		private ProjectPlanStatus(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "projectPlanStatus");
		}

		public static ProjectPlanStatus parseCode(int code) {
			for (ProjectPlanStatus e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}

	/**
	 * 追号项目的状态：进行中，已赢，完成赢停，已暂停
	 * 
	 */
	public enum FollowupProjectStatus {
		NONE(-1), InProgress(1), Win(2), DoneWinAndStopped(3), Stopped(4);

		private FollowupProjectStatus(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "followupProjectStatus");
		}

		public static FollowupProjectStatus parseCode(int code) {
			for (FollowupProjectStatus e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}

	/**
	 * 追号方案状态：预买，等待开奖，未赢，有赢，已暂停
	 * 
	 */
	public enum FollowupPlanStatus {
		NONE(-1), InPreBuy(1), WaitDrawData(2), NotWin(3), Win(4), Stopped(5);

		private FollowupPlanStatus(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "followupPlanStatus");
		}

		public static FollowupPlanStatus parseCode(int code) {
			for (FollowupPlanStatus e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}

	/**
	 * 追号类型：心理跟投，基础追号
	 * 
	 */
	public enum FollowupType {
		NONE(-1), NOOPSYCHE(1), BASIC(2);

		private FollowupType(int code) {
			this.code = code;
		}

		private int code;

		public int getCode() {
			return code;
		}

		public String toDisplayText() {
			return ParseUtil.parseFlagColumn(code, "followupType");
		}

		public static FollowupType parseCode(int code) {
			for (FollowupType e : values()) {
				if (code == e.getCode())
					return e;
			}

			return NONE;
		}
	}
}
