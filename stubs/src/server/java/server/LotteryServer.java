/*
 * Stand-in for the app's lottery server, which cannot be had; for runs and tests only. It answers
 * ServerProxy's form POSTs at <base>/<action>_ltServer.action on 127.0.0.1. Each region draws on
 * its own daily schedule (one issue every 10 minutes, Asia/Shanghai time); an issue is drawn when
 * it closes, five different numbers of 1..11 from a generator seeded by region and sequence. Every
 * answer is computed from these draws and from the reports received (kept in memory). Time comes
 * from a clock the caller can set.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each POST is parsed by readForm into a key-to-value map, then handed to answer, which runs under
 * the server's lock and so shares held, origin and reports safely among requests. Draw queries
 * first call sync, which extends the region's held list of issues up to the clock's current time
 * and computes running omission counts. drawnAt recomputes the numbers of any single closed issue
 * straight from Region.draw instead. Reports are stored as received, and boughtPlans re-reads the
 * reportBoughtPlans forms on each call, scoring them with winningBets and prize to feed
 * forecastParams and winningUserRate. The clock can be swapped between calls, and sync rebuilds
 * its history when it moves back.
 */
public class LotteryServer {

	public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final String POSTFIX = "_ltServer.action";
	/**
	 * Each name becomes its own context path in start, and answer dispatches on the same strings,
	 * so a new action needs both.
	 */
	private static final String[] ACTIONS = { "getCurrentGame", "getLatestDrawn", "getLatestOmissions",
			"getDrawnDataBySequences", "getCombineOmissions", "retriveForecastParams", "getWinningUserRate",
			"getMissingSequencesByMinSequenceAndCount", "reportBoughtPlans", "reportFollowupPlans",
			"reportProjectForecast", "reportProjectPlan" };

	/** 各彩种的开奖安排：每天最后一期、第一期的开售时间（每期 10 分钟）、期号是否两位年份。 */
	enum Region {
		/**
		 * For example, Guangdong's issue 1 closes at 9:10 and its last issue, 84, closes at 9:00
		 * plus 840 minutes, 23:00.
		 */
		Guangdong(84, LocalTime.of(9, 0), false), Jiangxi(78, LocalTime.of(9, 0), false),
		Shandong(78, LocalTime.of(8, 30), true), Shanghai(90, LocalTime.of(8, 50), false);

		final int last;
		final LocalTime start;
		final boolean shortYear;

		Region(int last, LocalTime start, boolean shortYear) {
			this.last = last;
			this.start = start;
			this.shortYear = shortYear;
		}

		/**
		 * Issue n closes 10n minutes after start; n = 0 gives start itself, which lastClosed uses
		 * as its reference point.
		 */
		Instant close(LocalDate day, int n) {
			return day.atTime(start).plusMinutes(10L * n).atZone(ZONE).toInstant();
		}

		/**
		 * A short-year region gives yyMMdd followed by two digits of n (8 digits); the others give
		 * yyyyMMdd plus n (10 digits), so within a region sequences grow with time and can be
		 * compared as numbers.
		 */
		int sequence(LocalDate day, int n) {
			int date = (shortYear ? day.getYear() % 100 : day.getYear()) * 10000 + day.getMonthValue() * 100
					+ day.getDayOfMonth();
			return date * 100 + n;
		}

		/** 期号拆成 {日期, 期}；格式不符时返回 null。 */
		Object[] parse(int sequence) {
			String s = String.valueOf(sequence);
			// The length check rejects a sequence of the other region type; LocalDate.of then
			// throws for an impossible month or day, which the catch turns into null.
			if (s.length() != (shortYear ? 8 : 10))
				return null;
			int n = sequence % 100, date = sequence / 100;
			int year = date / 10000 + (shortYear ? 2000 : 0);
			if (n < 1 || n > last)
				return null;
			try {
				return new Object[] { LocalDate.of(year, date / 100 % 100, date % 100), n };
			} catch (RuntimeException e) {
				return null;
			}
		}

		/** 开奖：由彩种和期号决定的随机数发生器，从 1..11 中依次摇出 5 个不同号码。 */
		int[] draw(int sequence) {
			// The seed depends only on the region's ordinal and the sequence, so the same issue
			// always gives the same numbers, and drawnAt can recompute any past draw without
			// storing it.
			Random random = new Random(ordinal() * 1000003L + sequence * 7919L);
			List<Integer> balls = new ArrayList<Integer>();
			for (int i = 1; i <= 11; i++)
				balls.add(i);
			Collections.shuffle(balls, random);
			// The shuffled order is kept, so result[0] is the first position; the omission and
			// direct-play rules depend on this order.
			int[] result = new int[5];
			for (int i = 0; i < 5; i++)
				result[i] = balls.get(i);
			return result;
		}
	}

	/** 一期开奖及截至该期的六组遗漏值。 */
	static class Drawn {
		/**
		 * drawnAt fills only sequence and numbers; day, n and omissions are set by sync alone.
		 */
		LocalDate day;
		int n, sequence;
		int[] numbers;
		/**
		 * omissions[k][b - 1] is, for rule k (in OMISSION_KEYS order), how many issues since ball
		 * b last met that rule.
		 */
		int[][] omissions = new int[6][11];
	}

	/**
	 * Same order as the hit array in sync and the keys written by append.
	 */
	private static final String[] OMISSION_KEYS = { "omissions", "omissionsFirst1", "omissionsFirst2",
			"omissionsFirst3", "omissionsSecond", "omissionsThird" };

	/**
	 * volatile so a clock set from a test thread is seen by the request threads.
	 */
	private volatile Clock clock;
	private HttpServer http;
	/**
	 * Per region, held keeps every issue from origin's first issue through the latest closed one,
	 * oldest first.
	 */
	private final Map<Region, List<Drawn>> held = new EnumMap<Region, List<Drawn>>(Region.class);
	private final Map<Region, LocalDate> origin = new EnumMap<Region, LocalDate>(Region.class);
	/**
	 * Keyed by report action name, each list holds the forms in arrival order.
	 */
	private final Map<String, List<Map<String, String>>> reports = new HashMap<String, List<Map<String, String>>>();

	public LotteryServer() {
		this(Clock.system(ZONE));
	}

	public LotteryServer(Clock clock) {
		this.clock = clock;
	}

	public void setClock(Clock clock) {
		this.clock = clock;
	}

	public Clock getClock() {
		return clock;
	}

	/** 在 127.0.0.1 的 port 端口启动，0 为任一空闲端口。 */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (final String action : ACTIONS) {
			// The lambda captures the loop's action, so each context answers only its own action.
			http.createContext("/" + action + POSTFIX, ex -> handle(action, ex));
		}
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public int getPort() {
		// Valid only between start and stop, since http is null otherwise.
		return http.getAddress().getPort();
	}

	/** 如 "http://127.0.0.1:8080/"，即 App 的 ServerUrl。 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** 某个 report 动作收到的表单（caizhong, deviceId, data, createdDate ...），按收到的顺序。 */
	public synchronized List<Map<String, String>> getReports(String action) {
		List<Map<String, String>> list = reports.get(action);
		// A new list is returned, so callers cannot alter the stored one, though the form maps
		// inside are the stored objects.
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	private void handle(String action, HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> form = readForm(ex);
			body = answer(action, form);
		} catch (Exception e) {
			status = 400;
			body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until the stream ends, so the whole form body is in buf before parsing.
		for (int r; (r = in.read(b)) > 0;)
			buf.write(b, 0, r);
		String text = buf.toString("UTF-8");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			// A pair without '=' is kept as a key with an empty value; for a repeated key the
			// later pair wins.
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	/**
	 * Synchronized, so sync and the report lists are never touched by two requests at once;
	 * boughtPlans re-enters the same lock through getReports.
	 */
	synchronized String answer(String action, Map<String, String> form) throws Exception {
		if (action.startsWith("report")) {
			List<Map<String, String>> list = reports.get(action);
			if (list == null)
				reports.put(action, list = new ArrayList<Map<String, String>>());
			list.add(form);
			// The reply only counts the forms this action has received so far.
			return "{\"received\":" + list.size() + "}";
		}
		if (action.equals("retriveForecastParams"))
			return forecastParams();
		if (action.equals("getWinningUserRate"))
			return winningUserRate();

		// A missing or unknown caizhong makes valueOf throw, so handle answers 400.
		Region region = Region.valueOf(form.get("caizhong"));
		List<Drawn> draws = sync(region);
		Instant now = clock.instant();
		StringBuilder sb = new StringBuilder("[");
		if (action.equals("getCurrentGame")) {
			LocalDate day = LocalDateTime.ofInstant(now, ZONE).toLocalDate();
			// The open issue follows the last closed one: at Guangdong 9:13:20, 800 s have passed,
			// 800000 / 600000 = 1, so n = 2. After the last issue, tomorrow's issue 1 is used.
			int n = lastClosed(region, day, now) + 1;
			if (n > region.last) {
				day = day.plusDays(1);
				n = 1;
			}
			// Milliseconds to close, rounded up to seconds: 400500 ms left gives 401 ticks, so a
			// count never reaches 0 early.
			long ticks = (region.close(day, n).toEpochMilli() - now.toEpochMilli() + 999) / 1000;
			return "{\"sequence\":" + region.sequence(day, n) + ",\"ticks\":" + ticks + "}";
		} else if (action.equals("getLatestDrawn")) {
			int sequence = Integer.parseInt(form.get("sequence"));
			int added = 0;
			for (int i = draws.size() - 1; i >= 0 && added < 30; i--) {
				// With sequence > 0 only issues older than it are sent, newest first, at most 30.
				if (sequence <= 0 || draws.get(i).sequence < sequence)
					added = append(sb, added, draws.get(i), false);
			}
		} else if (action.equals("getLatestOmissions")) {
			// 最新的 count 期（sequence > 0 时只取比它新的），每期带截至该期的遗漏值，新的在前
			int sequence = Integer.parseInt(form.get("sequence"));
			int count = Integer.parseInt(form.get("count"));
			int added = 0;
			for (int i = draws.size() - 1; i >= 0 && added < count; i--) {
				if (sequence > 0 && draws.get(i).sequence <= sequence)
					break;
				added = append(sb, added, draws.get(i), true);
			}
		} else if (action.equals("getDrawnDataBySequences")) {
			JSONArray sequences = new JSONArray(form.get("sequences"));
			int added = 0;
			for (int i = 0; i < sequences.length(); i++) {
				// drawnAt works outside the held range too; unknown or not yet closed sequences
				// are skipped, and the reply follows the request's order.
				Drawn d = drawnAt(region, sequences.getInt(i));
				if (d != null)
					added = append(sb, added, d, false);
			}
		} else if (action.equals("getMissingSequencesByMinSequenceAndCount")) {
			// 从 sequence 起的 count 期中已开奖的期号
			Object[] at = region.parse(Integer.parseInt(form.get("sequence")));
			int count = Integer.parseInt(form.get("count"));
			if (at != null) {
				LocalDate day = (LocalDate) at[0];
				int n = (Integer) at[1];
				// Walks forward from the given issue, wrapping after region.last to the next day's
				// issue 1, and stops at the first one not yet closed.
				for (int i = 0; i < count && !region.close(day, n).isAfter(now); i++) {
					sb.append(i == 0 ? "" : ",").append(region.sequence(day, n));
					if (++n > region.last) {
						day = day.plusDays(1);
						n = 1;
					}
				}
			}
		} else if (action.equals("getCombineOmissions")) {
			combineOmissions(sb, draws, Integer.parseInt(form.get("gameplay")), Integer.parseInt(form.get("count")));
		}
		return sb.append("]").toString();
	}

	/**
	 * Returns the new count so the caller knows whether the next object needs a leading comma.
	 */
	private static int append(StringBuilder sb, int added, Drawn d, boolean withOmissions) {
		sb.append(added == 0 ? "{" : ",{").append("\"sequence\":").append(d.sequence).append(",\"numbers\":")
				.append(list(d.numbers));
		if (withOmissions) {
			sb.append(",\"omissions\":{");
			for (int k = 0; k < 6; k++)
				sb.append(k == 0 ? "\"" : ",\"").append(OMISSION_KEYS[k]).append("\":").append(list(d.omissions[k]));
			sb.append("}");
		}
		sb.append("}");
		return added + 1;
	}

	private static String list(int[] values) {
		// Arrays.toString gives "[1, 2]"; removing spaces gives the compact "[1,2]".
		return Arrays.toString(values).replace(" ", "");
	}

	/** 当天 day 已截止的最后一期（0 表示当天还没有）。 */
	private static int lastClosed(Region region, LocalDate day, Instant now) {
		long elapsed = now.toEpochMilli() - region.close(day, 0).toEpochMilli();
		// Each full 10 minutes after start closes one issue, capped at region.last; before start
		// the result is 0.
		return elapsed < 0 ? 0 : (int) Math.min(region.last, elapsed / 600000L);
	}

	/** 已开奖的任一期（含保存范围之前的），未开奖或期号不符时为 null。 */
	private Drawn drawnAt(Region region, int sequence) {
		Object[] at = region.parse(sequence);
		// An issue that is not yet closed at the clock's time is treated as undrawn.
		if (at == null || region.close((LocalDate) at[0], (Integer) at[1]).isAfter(clock.instant()))
			return null;
		Drawn d = new Drawn();
		d.sequence = sequence;
		d.numbers = region.draw(sequence);
		return d;
	}

	/**
	 * 把保存的开奖补到时钟的当前时刻：从两天前的第一期起，每期截止即开奖并计算遗漏。时钟回拨到已保存的最新一期之前时重建。
	 */
	private List<Drawn> sync(Region region) {
		Instant now = clock.instant();
		LocalDate today = LocalDateTime.ofInstant(now, ZONE).toLocalDate();
		List<Drawn> draws = held.get(region);
		int n = lastClosed(region, today, now);
		// The newest issue that should be held now: today's last closed one, or yesterday's final
		// issue before today's first closes.
		int lastSeq = n > 0 ? region.sequence(today, n) : region.sequence(today.minusDays(1), region.last);
		// Rebuild when nothing is held, when the clock moved back far enough that the origin is
		// later than two days ago, or when the held list runs past what the clock allows.
		if (draws == null || origin.get(region).isAfter(today.minusDays(2))
				|| (!draws.isEmpty() && draws.get(draws.size() - 1).sequence > lastSeq)) {
			held.put(region, draws = new ArrayList<Drawn>());
			origin.put(region, today.minusDays(2));
		}
		LocalDate day = origin.get(region);
		n = 1;
		// Resumes after the newest held issue, so each call only adds the issues closed since the
		// last one.
		Drawn prev = draws.isEmpty() ? null : draws.get(draws.size() - 1);
		if (prev != null) {
			day = prev.day;
			n = prev.n + 1;
		}
		while (true) {
			if (n > region.last) {
				day = day.plusDays(1);
				n = 1;
			}
			// Issues are drawn only once closed at the clock's time.
			if (region.close(day, n).isAfter(now))
				break;
			Drawn d = new Drawn();
			d.day = day;
			d.n = n;
			d.sequence = region.sequence(day, n);
			d.numbers = region.draw(d.sequence);
			for (int b = 1; b <= 11; b++) {
				int pos = -1;
				for (int i = 0; i < 5; i++)
					if (d.numbers[i] == b)
						pos = i;
				// 条件成立为 0，否则上期值 + 1：全部、第一位、前二、前三、第二位、第三位
				boolean[] hit = { pos >= 0, pos == 0, pos >= 0 && pos < 2, pos >= 0 && pos < 3, pos == 1, pos == 2 };
				for (int k = 0; k < 6; k++)
					d.omissions[k][b - 1] = hit[k] ? 0 : (prev == null ? 0 : prev.omissions[k][b - 1]) + 1;
			}
			draws.add(d);
			prev = d;
			n++;
		}
		return draws;
	}

	/**
	 * 玩法的各组合自上次中出以来的期数，取最大的 count 个，由大到小。任二至任五：组合含于开奖；任六至任八：开奖含于组合；
	 * 组选：等于前二/前三的集合；直选：按位置等于前一/二/三。
	 */
	private static void combineOmissions(StringBuilder sb, List<Drawn> draws, int gameplay, int count) {
		// Codes 2 to 8 are any-k, 12 and 13 group first two or three, 21 to 23 direct first one to
		// three; k is the last digit.
		int k = gameplay % 10;
		boolean ordered = gameplay > 20, front = gameplay > 10;
		Map<List<Integer>, Integer> lastHit = new HashMap<List<Integer>, Integer>();
		// -1 marks a combination never hit in held, which later gives it an omission of
		// draws.size().
		for (List<Integer> combine : combines(k, ordered, new ArrayList<Integer>()))
			lastHit.put(combine, -1);
		for (int i = 0; i < draws.size(); i++) {
			int[] nums = draws.get(i).numbers;
			List<List<Integer>> hits = new ArrayList<List<Integer>>();
			if (front) {
				List<Integer> first = new ArrayList<Integer>();
				for (int j = 0; j < k; j++)
					first.add(nums[j]);
				// Group play ignores order, so the first k numbers are sorted to match the
				// ascending sets from combines.
				if (!ordered)
					Collections.sort(first);
				hits.add(first);
			} else {
				for (List<Integer> combine : lastHit.keySet()) {
					int common = 0;
					for (int num : nums)
						if (combine.contains(num))
							common++;
					// Any-2 to any-5 need all k numbers drawn; any-6 to any-8 need all 5 drawn
					// numbers inside the combination.
					if (common == Math.min(k, 5))
						hits.add(combine);
				}
			}
			for (List<Integer> combine : hits)
				lastHit.put(combine, i);
		}
		List<Map.Entry<List<Integer>, Integer>> entries = new ArrayList<Map.Entry<List<Integer>, Integer>>(lastHit.entrySet());
		// Oldest last hit first, that is the largest omission; ties go by the numbers in ascending
		// order.
		Collections.sort(entries, (a, b) -> {
			int c = a.getValue() - b.getValue();
			for (int i = 0; c == 0 && i < k; i++)
				c = a.getKey().get(i) - b.getKey().get(i);
			return c;
		});
		for (int i = 0; i < count && i < entries.size(); i++) {
			Map.Entry<List<Integer>, Integer> e = entries.get(i);
			sb.append(i == 0 ? "" : ",").append("{\"key\":").append(e.getKey().toString().replace(" ", ""))
					.append(",\"value\":").append(draws.size() - 1 - e.getValue()).append("}");
		}
	}

	/** 1..11 中 k 个号码的全部组合（ordered 时为排列），集合按升序。 */
	private static List<List<Integer>> combines(int k, boolean ordered, List<Integer> prefix) {
		List<List<Integer>> result = new ArrayList<List<Integer>>();
		if (prefix.size() == k) {
			result.add(new ArrayList<Integer>(prefix));
			return result;
		}
		// Sets start above their last member, so each comes once in ascending order (C(11,5) =
		// 462); ordered ones start at 1 and only skip used numbers, giving every permutation.
		int from = ordered || prefix.isEmpty() ? 1 : prefix.get(prefix.size() - 1) + 1;
		for (int b = from; b <= 11; b++) {
			if (prefix.contains(b))
				continue;
			prefix.add(b);
			result.addAll(combines(k, ordered, prefix));
			prefix.remove(prefix.size() - 1);
		}
		return result;
	}

	/** 1 预设值、2 平均值（所报投注方案所用参数的平均）、3 最大奖（奖金最高的方案所用的参数）；0 自定义是用户自己的，不下发。 */
	private String forecastParams() throws Exception {
		// best starts as the defaults and is replaced only by a plan with an award above 0, so
		// with no winning plan type 3 equals type 1.
		double[] def = { 49, 112, 0.0618, 0.618, 0.0618 }, sum = new double[5], best = def.clone();
		String[] keys = { "association", "generation", "mutaterate", "crossrate", "fixrate" };
		int used = 0, bestAward = 0;
		for (JSONObject plan : boughtPlans()) {
			JSONObject params = plan.optJSONObject("forecastParams");
			if (params == null)
				continue;
			used++;
			int award = plan.optInt("award", 0);
			for (int i = 0; i < 5; i++) {
				sum[i] += params.getDouble(keys[i]);
				// Strictly greater, so among plans with the same top award the first one reported
				// keeps its parameters.
				if (award > bestAward)
					best[i] = params.getDouble(keys[i]);
			}
			bestAward = Math.max(bestAward, award);
		}
		double[] avg = new double[5];
		for (int i = 0; i < 5; i++)
			avg[i] = used == 0 ? def[i] : sum[i] / used;
		double[][] types = { def, avg, best };
		StringBuilder sb = new StringBuilder("[");
		for (int t = 0; t < 3; t++) {
			sb.append(t == 0 ? "{" : ",{").append("\"type\":").append(t + 1);
			for (int i = 0; i < 5; i++) {
				double v = types[t][i];
				// The first two parameters are written as rounded integers, the others as floats.
				sb.append(",\"").append(keys[i]).append("\":").append(i < 2 ? String.valueOf(Math.round(v))
						: String.valueOf((float) v));
			}
			sb.append("}");
		}
		return sb.append("]").toString();
	}

	/** 已开奖的所报投注方案中中奖的比例，及它们的奖金合计。 */
	private String winningUserRate() throws Exception {
		int settled = 0, won = 0, sumAward = 0;
		for (JSONObject plan : boughtPlans()) {
			// Plans without an award are not yet drawn and do not count.
			if (plan.optInt("award", -1) < 0)
				continue;
			settled++;
			if (plan.getInt("award") > 0)
				won++;
			sumAward += plan.getInt("award");
		}
		// For 3 settled plans with 1 winner, userate is 1/3 as a float, 0.33333334.
		return "{\"userate\":" + (settled == 0 ? 0 : (float) won / settled) + ",\"sumAward\":" + sumAward + "}";
	}

	/** 所报的全部投注方案；已开奖的带上 "award"（奖金）。 */
	private List<JSONObject> boughtPlans() throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (Map<String, String> form : getReports("reportBoughtPlans")) {
			Region region = Region.valueOf(form.get("caizhong"));
			JSONArray plans = new JSONArray(form.get("data"));
			for (int i = 0; i < plans.length(); i++) {
				JSONObject plan = plans.getJSONObject(i);
				// A plan without a sequence reads as 0, which parse rejects, so it gets no award.
				Drawn d = drawnAt(region, plan.optInt("sequence"));
				if (d != null)
					plan.put("award", winningBets(plan, d.numbers) * prize(plan.getInt("gameplay"))
							* Math.max(1, plan.optInt("multiple", 1)));
				result.add(plan);
			}
		}
		return result;
	}

	/** 每注奖金，同 App 的玩法奖金表。 */
	static int prize(int gameplay) {
		// Codes pair with awards by index; an unknown gameplay pays 0.
		int[] codes = { 2, 3, 4, 5, 6, 7, 8, 12, 13, 21, 22, 23 };
		int[] awards = { 6, 19, 78, 540, 90, 26, 9, 65, 195, 13, 130, 1170 };
		for (int i = 0; i < codes.length; i++)
			if (codes[i] == gameplay)
				return awards[i];
		return 0;
	}

	/** 方案（普通、胆拖或定位）中与开奖相符的注数。 */
	static int winningBets(JSONObject plan, int[] draw) throws Exception {
		int gameplay = plan.getInt("gameplay"), k = gameplay % 10;
		JSONArray numbers = plan.getJSONArray("numbers");
		List<Integer> dan = new ArrayList<Integer>(), tuo = new ArrayList<Integer>();
		List<List<Integer>> positions = new ArrayList<List<Integer>>();
		for (int i = 0; i < 3; i++)
			positions.add(new ArrayList<Integer>());
		boolean positional = false;
		for (int i = 0; i < numbers.length(); i++) {
			JSONObject number = numbers.getJSONObject(i);
			int num = number.getInt("number"), pos = number.optInt("position");
			// A number is a dan only when it is marked so and the plan is a dantuo plan; every
			// other number is a tuo.
			if (number.optBoolean("isDan") && plan.optBoolean("isDantuo"))
				dan.add(num);
			else
				tuo.add(num);
			if (pos >= 1 && pos <= 3) {
				positional = true;
				positions.get(pos - 1).add(num);
			}
		}
		List<Integer> drawn = new ArrayList<Integer>();
		for (int num : draw)
			drawn.add(num);
		if (gameplay > 20) {
			// 直选：每个位置都选中该位的开奖号码；无位置时按号码顺序
			for (int i = 0; i < k; i++) {
				// Without positions, tuo's i-th number must equal the i-th drawn; any-order
				// membership is enough for direct first one.
				boolean ok = positional ? positions.get(i).contains(draw[i])
						: (k == 1 ? tuo.contains(draw[0]) : tuo.size() > i && tuo.get(i) == draw[i]);
				if (!ok)
					return 0;
			}
			return 1;
		}
		// For any-2 to any-5 and group play, every dan must be among the drawn numbers.
		if (!drawn.containsAll(dan) && k <= 5)
			return 0;
		if (gameplay > 10) {
			// 组选：前 k 个开奖号码都在方案里，且胆码都在其中
			List<Integer> front = drawn.subList(0, k);
			// At most one bet wins: the first k drawn must contain all dans and be covered by dans
			// plus tuos.
			return front.containsAll(dan) && (dan.size() + count(tuo, front)) >= k ? 1 : 0;
		}
		if (k <= 5)
			return (int) choose(count(tuo, drawn), k - dan.size());
		// 任六至任八：开奖号码全在方案里，其余位置由未中的拖码补足
		int hitDan = count(dan, drawn), hitTuo = count(tuo, drawn);
		if (hitDan + hitTuo < 5)
			return 0;
		// All 5 drawn numbers must be covered; the free picks are filled from unhit tuos, e.g.
		// any-6 with 7 tuos covering the draw gives C(2,1) = 2.
		return (int) choose(tuo.size() - hitTuo, k - dan.size() - hitTuo);
	}

	private static int count(List<Integer> numbers, List<Integer> drawn) {
		int c = 0;
		for (int num : numbers)
			if (drawn.contains(num))
				c++;
		return c;
	}

	private static long choose(int n, int r) {
		if (r < 0 || n < r)
			return 0;
		long c = 1;
		for (int i = 1; i <= r; i++)
			c = c * (n - r + i) / i;
		return c;
	}

	public static void main(String[] args) throws IOException {
		LotteryServer server = new LotteryServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		// The base URL is printed and flushed so a process reading this output gets the port even
		// when 0 was passed.
		System.out.println(server.getBaseUrl());
		System.out.flush();
	}
}
