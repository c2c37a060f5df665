/*
 * Builds a purchase page address from the plans passed in the launching Intent, shows that page in
 * a WebView, and turns the page's purchase confirmation into local records. The page calls back
 * through the JSLocalObject bridge; showSource checks the returned lottery code and issue, parses
 * the numbers and playcodes into BoughtPlan objects, and matches each against the cart plans. The
 * result is stored and reported as ordinary bought plans, as a bought step of a project plan, or
 * as a followup project with one item per issue. The fields plans and projectPlans are filled once
 * in populateData, before the page loads, and are only read afterwards by the bridge methods. The
 * static helpers at the bottom convert local gameplay and lottery types to the page's codes, and
 * convert its returned playcodes back.
 */
package com.os.soft.lottery115.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.FollowupPlan;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums.Caizhong;
import com.os.soft.lottery115.context.Enums.FollowupPlanStatus;
import com.os.soft.lottery115.context.Enums.FollowupProjectStatus;
import com.os.soft.lottery115.context.Enums.FollowupType;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ProjectUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Hosts a single WebView whose page drives the whole purchase; the base loader is switched off, so
 * the page and its JavaScript bridge supply all content.
 */
public class ContentThirdPartyBuyActivity extends OSContentBaseActivity<Void> {
    /**
     * Optional boolean extra, turned into 0 or 1. It is appended to the address with the issue
     * count, and in the followup path it is compared with the cb value the page returns.
     */
    public final static String Data_Key_CB = "cb";
    /**
     * Required extra holding a Serializable ArrayList of Plan; it becomes the cart that returned
     * purchases are matched against.
     */
    public final static String Data_Key_Plans = "plans";
    /**
     * Comma-separated multiples string, passed unchanged into the address. In the followup path
     * the page's returned list must equal it element by element.
     */
    public final static String Data_Key_Multiple = "multiple";
    /**
     * Optional int count of issues. When it is present, "&issue=" and "&cb=" are added to the
     * address.
     */
    public final static String Data_Key_Issue = "issue";
    /**
     * Only the presence of this key is checked; when present, a confirmed purchase is handled by
     * processFollowup instead of the bought-plan path.
     */
    public final static String Data_Key_isFollowup = "followup";
    /**
     * Optional list of ProjectPlan. Its size must equal the returned issue count before the
     * intelligent followup type is chosen.
     */
    public final static String Data_Key_Project_Plans = "projectPlans";

    /**
     * Set to null in onDestroy, so later back presses fall through to the default handling.
     */
    private WebView webView = null;
    private ProgressBar progressBar = null;
    /**
     * The cart. lookForCartPlan sorts each plan's numbers in place, so their order changes after
     * the first lookup.
     */
    private ArrayList<Plan> plans;
    /**
     * Stays null unless the Intent carries the project-plans extra; processFollowup checks for
     * null before using it.
     */
    private ArrayList<ProjectPlan> projectPlans = null;

    @Override
    protected boolean isTitleBackButtonShown() {
        return true;
    }

    @Override
    protected boolean isLoaderEnabled() {
        return false;
    }

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_common_webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before populateData, which dereferences both views straight away.
        findViews();
        populateData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is destroyed after super.onDestroy and then dropped, so onBackPressed
            // never touches a destroyed view.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) // 如果页面存在历史记录则回退历史记录。
        {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    private void findViews() {
        webView = (WebView) findViewById(R.id.webview_webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    private void populateData() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Anything other than an ArrayList is rejected by the check below, so the unchecked cast
        // that follows only sees a list.
        Serializable ser = data.getSerializable(Data_Key_Plans);
        if (ser == null || !(ser instanceof ArrayList<?>)) {
            Log.w(getClass().getSimpleName(), "传入方案为空或非法。");
            finish();
        }
        plans = (ArrayList<Plan>) ser;

        // Can be absent; it is formatted into the address as the last argument either way.
        String multiple = data.getString(Data_Key_Multiple);
        // Defaults to 0 when the extra is missing, so the issue suffix below always has a cb
        // value.
        int cb = 0;
        if (data.containsKey(Data_Key_CB)) {
            cb = (data.getBoolean(Data_Key_CB) ? 1 : 0);
        }
        // For example, two plans may give playcodes "106-02-01|106-05-02" and data
        // "01,02|03,04,05,06,07,08", which are formatted into the online address template.
        String url = getBuyLotteryUrl(plans, multiple);

        if (data.containsKey(Data_Key_Issue)) {
            // For example, issue 5 with cb true appends "&issue=5&cb=1".
            String followupsPostFix = String.format("&issue=%1$s&cb=%2$s", data.getInt(Data_Key_Issue), cb);
            url += followupsPostFix;
        }

        if (data.containsKey(Data_Key_Project_Plans)) {
            // Kept in the field because processFollowup reads it later, after the page reports a
            // purchase.
            projectPlans = (ArrayList<ProjectPlan>) data.getSerializable(Data_Key_Project_Plans);
        }

        // The page stays hidden and the spinner shows until onPageFinished or onReceivedError
        // makes the WebView visible.
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Both dimensions go through ComputeWidth, so the spinner's height also scales with screen
        // width, keeping its aspect ratio.
        progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(192);
        progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(128);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript must be on for the page to call the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);// 8MiB
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The page reaches showSource through the window object named "confirm_buy_external".
        webView.addJavascriptInterface(new JSLocalObject(), "confirm_buy_external");
        webView.setWebViewClient(new OSWebViewClient());
        webView.loadUrl(url);
    }

    private class OSWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(getClass().getSimpleName(), "WebKit开始加载网络路径" + url);
            // Network images are blocked while a page loads and unblocked in onPageFinished, so
            // text appears first.
            webView.getSettings().setBlockNetworkImage(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page finished with an empty address leaves the spinner showing and the view
            // unchanged.
            if (!AlgorithmicUtils.isEmpty(url)) {
                webView.getSettings().setBlockNetworkImage(false);
                progressBar.setVisibility(View.GONE);
                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                webView.requestFocus();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error an asset template replaces the failed page, styled with the app
            // background and showing the escaped error description.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w(getClass().getSimpleName(), "加载URL时出现错误，URL:" + failingUrl + "   error:" + errorCode + "   description:" + description);
            InputStream is = FileUtils.getAssetsInputStream("html/errorpage.html");
            String html = FileUtils.getStreamContent(is);

            int backGroundColor = getResources().getColor(R.color.bg_base);
            int red = Color.red(backGroundColor);
            int green = Color.green(backGroundColor);
            int blue = Color.blue(backGroundColor);

            // Each channel is formatted as two lowercase hex digits; for example, red 255, green
            // 128 and blue 0 give "#ff8000".
            String bgColor = String.format("#%02x%02x%02x", red, green, blue);
            // replaceAll takes a regex, so the braces of the {_1_} placeholder are escaped.
            html = html.replaceAll("\\{_1_\\}", bgColor);
            // The description is HTML-encoded, and quoteReplacement stops '$' or '\' in it from
            // being read as group references by replaceAll.
            html = html.replaceAll("\\{_2_\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(description)));

            // The asset folder is the base URL, so relative links in the error page resolve to
            // other bundled assets.
            view.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "UTF-8", "file:///android_asset/html/errorpage.html");
            // Repeats the reveal from onPageFinished, because the error page must be shown even if
            // that callback does not run for the failed page.
            progressBar.setVisibility(View.GONE);
            if (webView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
            webView.requestFocus();
        }

    }

    // ////////////////////////////////////////////////////////////////////////
    // web交互代码
    // ////////////////////////////////////////////////////////////////////////
    private final class JSLocalObject {
        /**
         * Called by the page after a purchase. czQihao carries "lotteryCode&issue", numbers and
         * playcode carry '&'- and '#'-separated lists, multi is comma-separated, and issue and cb
         * describe a followup.
         */
        @JavascriptInterface
        public void showSource(String userid, String czQihao, String numbers, String playcode, int issue, String multi, int cb) {
            // The end-of-purchase toast is shown before any check, so it appears even when the
            // call is ignored below.
            AndroidUtils.Toast(R.string.msg_thirdpartybuy_end_buy);
            if (TextUtils.isEmpty(czQihao)) {
                return;
            }

            // Splits into lottery code and issue number. A value with no '&' gives one part and
            // the call ends without a result.
            String[] czAndQh = czQihao.split("&");
            if (czAndQh.length <= 1) {
                return;
            }
            // RESULT_OK is set before the lottery-code check, so the caller sees success even when
            // the code does not match and nothing is stored.
            setResult(Activity.RESULT_OK);

            Log.d(getClass().getSimpleName(), "彩巴巴购买成功！：\r\n" + numbers);

            String caizhong = czAndQh[0];
            String qihao = czAndQh[1];

            // The returned code must equal the code used to build the address for the current
            // lottery type; otherwise nothing is recorded.
            String currentCaizhongCode = getCai88CaizhongCode(AppContext.getCurrentCaizhong());
            if (!currentCaizhongCode.equals(caizhong)) {
                return;
            }

            String[] multis = multi.split(",");
            Bundle data = getIntent().getExtras();

            if (data != null && data.containsKey(Data_Key_isFollowup)) {
                // Only the issue part (qihao) is passed on, although processFollowup names that
                // parameter czQihao.
                processFollowup(userid, qihao, numbers, playcode, issue, multi, cb);
            } else {
                // Only the first multiple is used, and it is applied to every bought plan in this
                // path.
                int mutiple = Integer.parseInt(multis[0]);
                List<BoughtPlan> boughtPlans = parseResult(userid, qihao, numbers, playcode, mutiple);
                // Applies when the cart is exactly one ProjectPlan; at most one bought plan is
                // then handled as a project step.
                if (wasCartPlanProject()) {
                    BoughtPlan projectBoughtPlan = null;
                    for (BoughtPlan bp : boughtPlans) {
                        Plan pp = lookForCartPlan(bp.getNumbers(), bp.getGameplay());
                        // Only a bought plan matching the cart ProjectPlan's numbers, gameplay and
                        // multiple counts; for example, a multiple of 2 against a project multiple
                        // of 3 is skipped.
                        if (!(pp instanceof ProjectPlan) || ((ProjectPlan) pp).getMultiple() != bp.getMultiple()) {
                            continue;
                        }
                        ((ProjectPlan) pp).setSequence(bp.getSequence());
                        ProjectPlan.updateProjectPlanForecastAsBought((ProjectPlan) pp);
                        // Step 1 reports the whole project forecast, loaded with the flag true.
                        // Later steps report only this plan, together with the project's created
                        // date.
                        if (((ProjectPlan) pp).getStep() == 1) {
                            Project pj = Project.getProjectForecastById(((ProjectPlan) pp).getProjectId(), true);
                            Project.reportProjectForecast(pj);
                        } else {
                            Project pj = Project.getProjectForecastById(((ProjectPlan) pp).getProjectId(), false);
                            Project.reportProjectPlan((ProjectPlan) pp, pj.getCreatedDate());
                        }
                        projectBoughtPlan = bp;
                        // Stops after the first match, so duplicate matches stay ordinary bought
                        // plans.
                        break;
                    }
                    if (projectBoughtPlan != null) {
                        // The project step is removed so it is not stored a second time as an
                        // ordinary bought plan.
                        boughtPlans.remove(projectBoughtPlan);
                    }
                    // The batch insert is skipped when the project step was the only purchase.
                    if (!boughtPlans.isEmpty()) {
                        BoughtPlan.insertBatch(boughtPlans);
                    }
                    BoughtPlan.reportBoughtPlans(boughtPlans);
                } else {
                    // With a non-project cart, every parsed purchase is stored and reported as an
                    // ordinary bought plan.
                    BoughtPlan.insertBatch(boughtPlans);
                    BoughtPlan.reportBoughtPlans(boughtPlans);
                }
            }
        }

        /**
         * Builds a ProjectFollowups with one item per issue. It uses the intelligent type
         * (NOOPSYCHE) only when project plans exist, the returned multiples equal the Intent's,
         * the project-plan count equals issue, cb matches, and exactly one purchase maps to a cart
         * plan. Otherwise it uses the basic type.
         */
        private void processFollowup(String userid, String czQihao, String numbers, String playcode, int issue, String multi, int cb) {
            // Each parsed purchase takes the first returned multiple; the full multiples list is
            // used later for the per-issue items.
            List<BoughtPlan> resultPlans = parseResult(userid, czQihao, numbers, playcode, Integer.parseInt(multi.split(",")[0]));
            Bundle data = getIntent().getExtras();
            String multiple2 = data.getString(Data_Key_Multiple);
            // Recomputed from the Intent in the same way as populateData, so it can be compared
            // with the cb the page returned.
            int cb2 = 0;
            if (data.containsKey(Data_Key_CB)) {
                cb2 = (data.getBoolean(Data_Key_CB) ? 1 : 0);
            }
            ArrayList<FollowupPlan> followupPlans = new ArrayList<FollowupPlan>();
            boolean isFollow = false;
            // Arrays.equals compares element by element: "1,2" against "1,2" matches, while "1,2"
            // against "1, 2" does not.
            if (projectPlans != null && Arrays.equals(multi.split(","), multiple2.split(",")) && projectPlans.size() == issue
                    && cb2 == cb && resultPlans.size() == 1) {
                for (BoughtPlan bp : resultPlans) {
                    // Sorted first because lookForCartPlan compares numbers index by index.
                    LotteryUtils.sortNumbersNoPosition(bp.getNumbers());
                    Plan pp = lookForCartPlan(bp.getNumbers(), bp.getGameplay());
                    if (pp == null) {
                        // An unmatched purchase falls back to the basic type. With the single-plan
                        // rule this loop runs only once.
                        isFollow = false;
                        break;
                    }
                    FollowupPlan fp = getFollowupPlanByPlan(pp);
                    followupPlans.add(fp);
                    isFollow = true;
                }
            }
            ProjectFollowups followups = new ProjectFollowups();
            followups.setCreatedDate(StringUtils.formatNowDateTime());
            // A new followup starts at step 1, in progress, with no award.
            followups.setStep(1);
            followups.setStatus(FollowupProjectStatus.InProgress);
            followups.setPlans(followupPlans);
            followups.setUserid(userid);
            followups.setAward(0);
            // Stop-on-winning is taken from the cb value the page returned, where any non-zero
            // value enables it.
            followups.setStopOnWinning(cb == 0 ? false : true);
            ArrayList<ProjectItemFollowup> projectItemFollowups = new ArrayList<ProjectItemFollowup>();
            if (isFollow) {
                // Holds only the issue part of czQihao here; it becomes the first item's sequence.
                int period = Integer.parseInt(czQihao);
                // Copies each project plan's step, multiple, invest and profit figures into an
                // item, in list order.
                for (int i = 0; i < projectPlans.size(); i++) {
                    ProjectPlan projecPlan = projectPlans.get(i);
                    ProjectItemFollowup projectItemFollowup = new ProjectItemFollowup();
                    projectItemFollowup.setAward(projecPlan.getAward());
                    projectItemFollowup.setBallHits(projecPlan.getBallHits());
                    // Only the first item is bought now and waits for draw data; the rest stay
                    // pre-buy with an empty bought date.
                    projectItemFollowup.setBoughtDate(i == 0 ? StringUtils.formatNowDateTime() : "");
                    projectItemFollowup.setCount(projecPlan.getCount());
                    projectItemFollowup.setCreatedDate(StringUtils.formatNowDateTime());
                    projectItemFollowup.setInvest(projecPlan.getInvest());
                    projectItemFollowup.setMultiple(projecPlan.getMultiple());
                    projectItemFollowup.setProfit(projecPlan.getProfit());
                    projectItemFollowup.setProfitPercent(projecPlan.getProfitPercent());
                    projectItemFollowup.setStatus(i == 0 ? FollowupPlanStatus.WaitDrawData : FollowupPlanStatus.InPreBuy);
                    projectItemFollowup.setStep(projecPlan.getStep());
                    projectItemFollowup.setWinning(false);
                    projectItemFollowup.setSequence(period);
                    // Each later item gets the issue after the previous one, as computed by
                    // getNextSequenceByCurrentQihao.
                    period = LotteryUtils.getNextSequenceByCurrentQihao(projectItemFollowup.getSequence());
                    projectItemFollowups.add(projectItemFollowup);
                }
                followups.setType(FollowupType.NOOPSYCHE);
            } else {
                String[] multils = multi.split(",");
                ProjectItemFollowup followupItem = null;
                int planCount = 0;

                for (BoughtPlan bp : resultPlans) {
                    LotteryUtils.sortNumbersNoPosition(bp.getNumbers());
                    // A purchase with no matching cart plan is used as its own source plan.
                    Plan pp = lookForCartPlan(bp.getNumbers(), bp.getGameplay());
                    if (pp == null) {
                        pp = bp;
                    }
                    ArrayList<Integer> integers = ProjectUtils.computePlanCount(pp);
                    // Index 1 of computePlanCount is summed over all purchases into the per-issue
                    // count.
                    planCount += integers.get(1);

                    FollowupPlan fp = getFollowupPlanByPlan(pp);
                    followupPlans.add(fp);
                }

                int period = Integer.parseInt(czQihao);
                for (int i = 1; i <= issue; ++i) {
                    // Issues beyond the number of multiples are skipped; for example, issue 5 with
                    // "1,2" yields two items.
                    if (i > multils.length) {
                        continue;
                    }

                    int multiple = Integer.parseInt(multils[i - 1]);
                    int cost = followupItem == null ? 0 : followupItem.getInvest();
                    // Invest is cumulative: with planCount 3 and multiples "1,2", step 1 gives
                    // 0+3*2*1=6 and step 2 gives 6+3*2*2=18.
                    int newCost = cost + planCount * 2 * multiple;

                    followupItem = new ProjectItemFollowup();
                    followupItem.setAward(0);
                    followupItem.setBallHits(0);
                    followupItem.setBoughtDate(i == 1 ? StringUtils.formatNowDateTime() : "");
                    followupItem.setCount(planCount);
                    followupItem.setCreatedDate(StringUtils.formatNowDateTime());
                    followupItem.setInvest(newCost);
                    followupItem.setMultiple(multiple);
                    followupItem.setProfit(0);
                    followupItem.setProfitPercent(0);
                    followupItem.setStatus(i == 1 ? FollowupPlanStatus.WaitDrawData : FollowupPlanStatus.InPreBuy);
                    followupItem.setStep(i);
                    followupItem.setSequence(period);
                    followupItem.setWinning(false);
                    // Advances to the next issue number for the following step.
                    period = LotteryUtils.getNextSequenceByCurrentQihao(followupItem.getSequence());
                    projectItemFollowups.add(followupItem);
                }
                followups.setType(FollowupType.BASIC);
            }
            followups.setProjectItems(projectItemFollowups);

            // The header and its items are passed to generateProjectFollowups first and then to
            // reportFollowupPlans, in that order.
            ProjectFollowups.generateProjectFollowups(followups, projectItemFollowups);
            ProjectFollowups.reportFollowupPlans(followups, projectItemFollowups);
        }

        /**
         * True only when the cart holds exactly one plan and that plan is a ProjectPlan.
         */
        private boolean wasCartPlanProject() {
            if (plans.size() == 1) {
                Plan p = plans.get(0);
                if (p instanceof ProjectPlan) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Copies the shared plan fields into a new FollowupPlan, with params id 0 unless the
         * source is a forecast plan.
         */
        private FollowupPlan getFollowupPlanByPlan(Plan pp) {
            FollowupPlan fp = new FollowupPlan();
            fp.setCreatedDate(StringUtils.formatNowDateTime());
            fp.setDantuo(pp.isDantuo());
            fp.setGameplay(pp.getGameplay());
            fp.setNumbers(pp.getNumbers());
            fp.setParamsId(0);
            fp.setScore(pp.getScore());
            fp.setSourceType(pp.getSourceType());
            // The BoughtPlan test keeps bought plans at params id 0, even if their type also
            // counts as a ForecastPlan.
            if (!(pp instanceof BoughtPlan) && pp instanceof ForecastPlan) {
                ForecastPlan forecastPlan = (ForecastPlan) pp;
                fp.setSourceType(pp.getSourceType());
                fp.setParamsId(forecastPlan.getParamsId());
                fp.setScore(forecastPlan.getScore());
            }
            return fp;
        }

        /**
         * Pairs the i-th '&'-separated number group with the i-th '#'-separated playcode. For
         * example, "01,02&03,04,05" with "106-02-01#106-03-01" gives two plans. Groups without a
         * playcode, and groups that fail to parse, are dropped.
         */
        private List<BoughtPlan> parseResult(String uid, String qihao, String plans, String playcodes, int multiple) {
            List<BoughtPlan> result = new ArrayList<BoughtPlan>();
            String[] planStrings = plans.trim().split("&");
            String[] playcodeStrings = playcodes.trim().split("#");
            if (planStrings == null || playcodeStrings == null) {
                return result;
            }
            for (int i = 0; i < planStrings.length; ++i) {
                // Extra number groups with no playcode are skipped rather than paired with the
                // wrong code.
                if (i >= playcodeStrings.length) {
                    continue;
                }
                String numbers = planStrings[i];
                String playcode = playcodeStrings[i];

                BoughtPlan bp = buildBoughtPlan(numbers, playcode, uid, qihao, multiple);
                if (bp != null) {
                    switch (bp.getGameplay()) {
                        case REN2:
                        case REN3:
                        case REN4:
                        case REN5:
                        case REN6:
                        case REN7:
                        case REN8:
                            // Only the REN gameplays are matched back to the cart; other gameplays
                            // keep the source type set in buildBoughtPlan.
                            LotteryUtils.sortNumbersNoPosition(bp.getNumbers());
                            Plan foundPlan = lookForCartPlan(bp.getNumbers(), bp.getGameplay());
                            if (foundPlan != null) {
                                // A matched cart plan passes its source type to the bought plan; a
                                // forecast plan also passes its params and is marked as bet.
                                bp.setSourceType(foundPlan.getSourceType());
                                if (foundPlan instanceof ForecastPlan) {
                                    ForecastPlan rightForecastPlan = (ForecastPlan) foundPlan;
                                    bp.setParamsId(rightForecastPlan.getParamsId());
                                    ForecastParams params = ForecastParams.getForecastParamsById(rightForecastPlan.getParamsId());
                                    bp.setForecastParams(params);

                                    ForecastPlan.updateIsBeted(rightForecastPlan.getId(), true);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    result.add(bp);
                }
            }

            return result;
        }

        /**
         * Parses one number group under one playcode. Dantuo groups look like "01,02@03,04", ZHI2
         * and ZHI3 groups like "01 02,03" with commas between positions and spaces within them,
         * and others are plain comma lists. Any unparsable number returns null.
         */
        private BoughtPlan buildBoughtPlan(String numbers, String playcode, String uid, String qihao, int multiple) {
            try {
                Gameplay gp = parseCai88Playcode(playcode);
                boolean isDantuo = isCai88PlaycodeDantuo(playcode);

                BoughtPlan boughtPlan = new BoughtPlan();
                ArrayList<PlanNumber> list = new ArrayList<PlanNumber>();
                boughtPlan.setNumbers(list);
                if (isDantuo) {
                    String[] dantuos = numbers.split("@");
                    // Without exactly one '@', the number list stays empty and no count is set.
                    if (dantuos.length == 2) {
                        String[] dans = dantuos[0].split(",");
                        String[] tuos = dantuos[1].split(",");

                        for (String dan : dans) {
                            PlanNumber number = new PlanNumber();
                            number.setDan(true);
                            number.setNumber(Integer.parseInt(dan));
                            list.add(number);
                        }
                        for (String tuo : tuos) {
                            PlanNumber number = new PlanNumber();
                            number.setNumber(Integer.parseInt(tuo));
                            list.add(number);
                        }
                        // For example, "01,02@03,04,05" gives two dan and three tuo numbers,
                        // counted by computeDantuoPlanCount(2, 3, gp).
                        boughtPlan.setCount(LotteryUtils.computeDantuoPlanCount(dans.length, tuos.length, gp));
                    }
                } else {
                    if (gp == Gameplay.ZHI2 || gp == Gameplay.ZHI3) {
                        String[] positions = numbers.split(",");
                        // Two or three positions are accepted for either ZHI gameplay; the third
                        // is read only when it is present.
                        if (positions.length == 2 || positions.length == 3) {
                            String[] numbers1 = positions[0].split(" ");
                            String[] numbers2 = positions[1].split(" ");
                            for (String str : numbers1) {
                                PlanNumber number = new PlanNumber();
                                number.setPosition(1);
                                number.setNumber(Integer.parseInt(str));
                                list.add(number);
                            }
                            for (String str : numbers2) {
                                PlanNumber number = new PlanNumber();
                                number.setPosition(2);
                                number.setNumber(Integer.parseInt(str));
                                list.add(number);
                            }
                            String[] numbers3 = null;
                            if (positions.length == 3) {
                                numbers3 = positions[2].split(" ");
                                for (String str : numbers3) {
                                    PlanNumber number = new PlanNumber();
                                    number.setPosition(3);
                                    number.setNumber(Integer.parseInt(str));
                                    list.add(number);
                                }
                            }
                            // A missing third position is passed as a count of 0.
                            boughtPlan.setCount(LotteryUtils.computeZhiqianPlanCount(numbers1.length, numbers2.length,
                                    numbers3 == null ? 0 : numbers3.length, gp));
                        }
                    } else {
                        String[] numbersArray = numbers.split(",");

                        for (String str : numbersArray) {
                            PlanNumber number = new PlanNumber();
                            number.setNumber(Integer.parseInt(str));
                            list.add(number);
                        }
                        boughtPlan.setCount(LotteryUtils.computeCommonPlanCount(numbersArray.length, gp));
                    }
                }

                // Scoring uses only the number values; dan flags and positions are ignored.
                Integer[] numbersForScoring = new Integer[list.size()];
                for (int i = 0; i < list.size(); ++i) {
                    PlanNumber number = list.get(i);
                    numbersForScoring[i] = number.getNumber();
                }


                float score = LotteryUtils.computePlanScore(numbersForScoring, gp);
                boughtPlan.setScore(score);


                // Marked as source type 5 here; parseResult may overwrite it with a matched cart
                // plan's source type.
                boughtPlan.setSourceType(5);
                boughtPlan.setCreatedDate(StringUtils.formatNowDateTime());
                boughtPlan.setMultiple(multiple);
                boughtPlan.setUserId(uid);
                boughtPlan.setDantuo(isDantuo);
                boughtPlan.setGameplay(gp);
                // The sequence is left unset when the issue string is empty.
                if (!TextUtils.isEmpty(qihao)) {
                    boughtPlan.setSequence(Integer.parseInt(qihao));
                }
                return boughtPlan;
            } catch (NumberFormatException e) {
                Log.e(getClass().getSimpleName(), "购买成功返回值非法。", e);
            }
            return null;
        }

        /**
         * Returns the first cart plan with the same gameplay, the same number count and equal
         * numbers at each index, or null. For ZHI2 and ZHI3 the positions must match too. Dan
         * flags are not compared.
         */
        private Plan lookForCartPlan(List<PlanNumber> boughtNumbers, Gameplay boughtGameplay) {
            Plan foundPlan = null;
            for (Plan plan : plans) {
                boolean found = false;
                if (plan.getGameplay() != boughtGameplay) {
                    continue;
                }

                // Sorts the cart plan in place. The caller must sort the bought numbers the same
                // way, or an equal set compares as different.
                LotteryUtils.sortNumbersNoPosition(plan.getNumbers());
                List<PlanNumber> numbers = plan.getNumbers();
                if (numbers != null && numbers.size() == boughtNumbers.size()) {
                    found = true;
                    for (int i = 0; i < numbers.size(); ++i) {
                        PlanNumber number = numbers.get(i);
                        PlanNumber boughtNumber = boughtNumbers.get(i);
                        if (boughtGameplay != Gameplay.ZHI2 && boughtGameplay != Gameplay.ZHI3) {
                            if (number.getNumber() != boughtNumber.getNumber()) {
                                found = false;
                                break;
                            }
                        } else {
                            if (number.getNumber() != boughtNumber.getNumber() || number.getPosition() != boughtNumber.getPosition()) {
                                found = false;
                                break;
                            }
                        }
                    }
                }
                if (found) {
                    foundPlan = plan;
                    break;
                }
            }
            return foundPlan;
        }

    }

    // ////////////////////////////////////////////////////////////////////////
    // 公共函数区域
    // ////////////////////////////////////////////////////////////////////////

    // 生成彩吧吧购买页面的URL
    private static String getBuyLotteryUrl(List<? extends Plan> plans, String multiple) {
        // Returns "" for a null or empty cart. The first format argument is the lottery code, the
        // second the '|'-joined playcodes, the third the '|'-joined numbers, and the fourth the
        // multiple.
        if (plans == null || plans.isEmpty()) {
            return "";
        }
        Caizhong caizhong = AppContext.getCurrentCaizhong();
        String cp = getCai88CaizhongCode(caizhong);
        StringBuilder sbPlayCode = new StringBuilder();
        StringBuilder sbDataList = new StringBuilder();
        for (Plan plan : plans) {
            // Plans without numbers are skipped, so they add nothing to either list.
            if (plan.getNumbers() == null || plan.getNumbers().isEmpty()) {
                continue;
            }

            // A plan counts as complex when its count is above 1. For example, a Jiangxi REN5 plan
            // with count 6 gives "106-05-02".
            String playcode = getCai88GameplayCode(plan.getGameplay(), (plan.getCount() > 1 ? true : false), plan.isDantuo());
            String numbers = buildNumbers(plan);
            sbPlayCode.append(playcode).append("|");
            sbDataList.append(numbers).append("|");
        }
        // Removes the trailing '|'. When every plan is skipped, both builders stay empty.
        if (sbPlayCode.length() > 0) {
            sbPlayCode.deleteCharAt(sbPlayCode.length() - 1);
        }
        if (sbDataList.length() > 0) {
            sbDataList.deleteCharAt(sbDataList.length() - 1);
        }
        String url = String.format(AppContext.OnlineParams.getCai88BuyUrl(), cp, sbPlayCode, sbDataList, multiple);
        return url;
    }

    /**
     * Formats numbers as two-digit zero-padded values. Dantuo gives "03@05,07", plain gameplays
     * give "01,02,03", ZHI2 gives "01 02,03", and ZHI3 adds a third comma section. Gameplays
     * outside the switch give "".
     */
    private static String buildNumbers(Plan plan) {
        String numbers = "";
        if (plan.isDantuo()) {
            StringBuffer sbDan = new StringBuffer();
            StringBuffer sbTuo = new StringBuffer();
            for (PlanNumber num : plan.getNumbers()) {
                if (num.isDan()) {
                    // Numbers below 10 get a leading zero, so 3 becomes "03".
                    sbDan.append(String.format("%1$02d", num.getNumber())).append(",");
                } else {
                    sbTuo.append(String.format("%1$02d", num.getNumber())).append(",");
                }
            }
            if (sbDan.length() > 0) {
                sbDan.deleteCharAt(sbDan.length() - 1);
            }
            if (sbTuo.length() > 0) {
                sbTuo.deleteCharAt(sbTuo.length() - 1);
            }
            // The '@' is always added, even when one side is empty, giving for example "@05,07".
            numbers = sbDan.toString() + "@" + sbTuo.toString();
        } else {
            switch (plan.getGameplay()) {
                case REN2:
                case REN3:
                case REN4:
                case REN5:
                case REN6:
                case REN7:
                case REN8:
                case ZU2:
                case ZU3:
                case ZHI1: {
                    StringBuffer sbNumbers = new StringBuffer();
                    for (PlanNumber num : plan.getNumbers()) {
                        sbNumbers.append(String.format("%1$02d", num.getNumber())).append(",");
                    }
                    if (sbNumbers.length() > 0) {
                        sbNumbers.deleteCharAt(sbNumbers.length() - 1);
                    }
                    numbers = sbNumbers.toString();
                    break;
                }
                case ZHI2: {
                    StringBuffer sbPre1 = new StringBuffer();
                    StringBuffer sbPre2 = new StringBuffer();

                    for (PlanNumber num : plan.getNumbers()) {
                        // In ZHI2 only positions 1 and 2 are read; numbers with any other position
                        // are left out.
                        if (num.getPosition() == 1) {
                            sbPre1.append(String.format("%1$02d", num.getNumber())).append(" ");
                        } else if (num.getPosition() == 2) {
                            sbPre2.append(String.format("%1$02d", num.getNumber())).append(" ");
                        }
                    }
                    if (sbPre1.length() > 0) {
                        sbPre1.deleteCharAt(sbPre1.length() - 1);
                    }
                    if (sbPre2.length() > 0) {
                        sbPre2.deleteCharAt(sbPre2.length() - 1);
                    }
                    numbers = sbPre1.toString() + "," + sbPre2.toString();
                    break;
                }
                case ZHI3: {
                    StringBuffer sbPre1 = new StringBuffer();
                    StringBuffer sbPre2 = new StringBuffer();
                    StringBuffer sbPre3 = new StringBuffer();

                    for (PlanNumber num : plan.getNumbers()) {
                        if (num.getPosition() == 1) {
                            sbPre1.append(String.format("%1$02d", num.getNumber())).append(" ");
                        } else if (num.getPosition() == 2) {
                            sbPre2.append(String.format("%1$02d", num.getNumber())).append(" ");
                        } else if (num.getPosition() == 3) {
                            sbPre3.append(String.format("%1$02d", num.getNumber())).append(" ");
                        }
                    }
                    if (sbPre1.length() > 0) {
                        sbPre1.deleteCharAt(sbPre1.length() - 1);
                    }
                    if (sbPre2.length() > 0) {
                        sbPre2.deleteCharAt(sbPre2.length() - 1);
                    }
                    if (sbPre3.length() > 0) {
                        sbPre3.deleteCharAt(sbPre3.length() - 1);
                    }
                    numbers = sbPre1.toString() + "," + sbPre2.toString() + "," + sbPre3.toString();
                    break;
                }
            }
        }
        return numbers;
    }

    // ////////////////////////////////////////////////////////////////////////
    // 类型转换成彩吧吧类型
    // ////////////////////////////////////////////////////////////////////////
    private static String getCai88GameplayCode(Gameplay gameplay, boolean isComplex, boolean isDantuo) {
        // The code depends on the current lottery type, not on a parameter. Guangdong uses four
        // parts, "31-NN-X-KK", where X is D, M or S (dantuo, complex or single), or P or S for
        // ZHI2 and ZHI3. Jiangxi, Shandong and Shanghai use "prefix-second-third", where third is
        // 03, 02 or 01. Other types give "".
        String cp = "";
        Caizhong caizhong = AppContext.getCurrentCaizhong();
        switch (caizhong) {
            case Guangdong: {
                switch (gameplay) {
                    case REN2: {
                        // Dantuo is tested before complex, so a dantuo plan with a count above 1
                        // still gets the D code.
                        if (isDantuo) {
                            cp = "31-02-D-01";
                        } else if (isComplex) {
                            cp = "31-02-M-01";
                        } else {
                            cp = "31-02-S-01";
                        }
                        break;
                    }
                    case REN3: {
                        if (isDantuo) {
                            cp = "31-03-D-01";
                        } else if (isComplex) {
                            cp = "31-03-M-01";
                        } else {
                            cp = "31-03-S-01";
                        }
                        break;
                    }
                    case REN4: {
                        if (isDantuo) {
                            cp = "31-04-D-01";
                        } else if (isComplex) {
                            cp = "31-04-M-01";
                        } else {
                            cp = "31-04-S-01";
                        }
                        break;
                    }
                    case REN5: {
                        if (isDantuo) {
                            cp = "31-05-D-01";
                        } else if (isComplex) {
                            cp = "31-05-M-01";
                        } else {
                            cp = "31-05-S-01";
                        }
                        break;
                    }
                    case REN6: {
                        if (isDantuo) {
                            cp = "31-06-D-01";
                        } else if (isComplex) {
                            cp = "31-06-M-01";
                        } else {
                            cp = "31-06-S-01";
                        }
                        break;
                    }
                    case REN7: {
                        if (isDantuo) {
                            cp = "31-07-D-01";
                        } else if (isComplex) {
                            cp = "31-07-M-01";
                        } else {
                            cp = "31-07-S-01";
                        }
                        break;
                    }
                    case REN8: {
                        if (isDantuo) {
                            cp = "31-08-D-01";
                        } else if (isComplex) {
                            cp = "31-08-M-01";
                        } else {
                            cp = "31-08-S-01";
                        }
                        break;
                    }
                    case ZU2: {
                        if (isDantuo) {
                            cp = "31-02-D-02";
                        } else if (isComplex) {
                            cp = "31-02-M-02";
                        } else {
                            cp = "31-02-S-02";
                        }
                        break;
                    }
                    case ZU3: {
                        if (isDantuo) {
                            cp = "31-03-D-02";
                        } else if (isComplex) {
                            cp = "31-03-M-02";
                        } else {
                            cp = "31-03-S-02";
                        }
                        break;
                    }
                    case ZHI1: {
                        // ZHI1 always gives the same code, whatever the complex and dantuo flags.
                        cp = "31-01-M-01";
                        break;
                    }
                    case ZHI2: {
                        // The dantuo flag is not checked for ZHI2 and ZHI3.
                        if (isComplex) {
                            cp = "31-02-P-03";
                        } else {
                            cp = "31-02-S-03";
                        }
                        break;
                    }
                    case ZHI3: {
                        if (isComplex) {
                            cp = "31-03-P-03";
                        } else {
                            cp = "31-03-S-03";
                        }
                        break;
                    }
                }
                break;
            }
            case Jiangxi: {
                // The prefix equals getCai88CaizhongCode for Jiangxi. For example, ZU2 single
                // gives "106-11-01".
                cp = "106";
                String third = "01";
                if (isDantuo) {
                    third = "03";
                } else if (isComplex) {
                    third = "02";
                } else {
                    third = "01";
                }
                // A gameplay that getSecond does not map leaves an empty middle part, giving for
                // example "106--01".
                String second = getSecond(gameplay);
                cp = cp + "-" + second + "-" + third;
                break;
            }
            case Shandong: {
                cp = "107";
                String third = "01";
                if (isDantuo) {
                    third = "03";
                } else if (isComplex) {
                    third = "02";
                } else {
                    third = "01";
                }
                String second = getSecond(gameplay);
                cp = cp + "-" + second + "-" + third;
                break;
            }
            case Shanghai: {
                cp = "sh115";
                String third = "01";
                if (isDantuo) {
                    third = "03";
                } else if (isComplex) {
                    third = "02";
                } else {
                    third = "01";
                }
                String second = getSecond(gameplay);
                cp = cp + "-" + second + "-" + third;
                break;
            }
        }

        return cp;
    }

    /**
     * Maps a gameplay to the two-digit middle part of the three-part codes; parseCai88Playcode
     * reads the same values back. Unmapped gameplays give "".
     */
    private static String getSecond(Gameplay gameplay) {
        String second = "";
        switch (gameplay) {
            case REN2: {
                second = "02";
                break;
            }
            case REN3: {
                second = "03";
                break;
            }
            case REN4: {
                second = "04";
                break;
            }
            case REN5: {
                second = "05";
                break;
            }
            case REN6: {
                second = "06";
                break;
            }
            case REN7: {
                second = "07";
                break;
            }
            case REN8: {
                second = "08";
                break;
            }
            case ZU2: {
                second = "11";
                break;
            }
            case ZU3: {
                second = "12";
                break;
            }
            case ZHI1: {
                second = "01";
                break;
            }
            case ZHI2: {
                second = "09";
                break;
            }
            case ZHI3: {
                second = "10";
                break;
            }
        }
        return second;
    }

    /**
     * Used both as the address's lottery code and as the expected code in showSource. Unmapped
     * lottery types give "", which never matches a non-empty returned code.
     */
    private static String getCai88CaizhongCode(Caizhong caizhong) {
        String cp = "";
        switch (caizhong) {
            case Guangdong: {
                cp = "bozhong31";
                break;
            }
            case Shandong: {
                cp = "107";
                break;
            }
            case Jiangxi: {
                cp = "106";
                break;
            }
            case Shanghai: {
                cp = "sh115";
                break;
            }
        }
        return cp;
    }

    // ////////////////////////////////////////////////////////////////////////
    // 彩吧吧类型转换成本地类型
    // ////////////////////////////////////////////////////////////////////////

    private static Gameplay parseCai88Playcode(String playcode) {
        // Reverses the codes built above. Four-part codes read the count from part 1 and, for 02
        // and 03, choose REN, ZU or ZHI from part 3. Three-part codes read part 1 through the
        // getSecond table. For example, "31-02-M-02" gives ZU2 and "106-09-01" gives ZHI2;
        // anything else gives NONE.
        Gameplay gp = Gameplay.NONE;
        if (playcode == null || playcode.isEmpty()) {
            return gp;
        }

        String[] tmps = playcode.split("-");
        if (tmps.length == 4) {
            // In four-part codes, part 1 equal to 01 always means ZHI1, whatever the last part
            // says.
            if (tmps[1].equalsIgnoreCase("01")) {
                gp = Gameplay.ZHI1;
            } else if (tmps[1].equalsIgnoreCase("02")) {
                if (tmps[3].equalsIgnoreCase("01")) {
                    gp = Gameplay.REN2;
                } else if (tmps[3].equalsIgnoreCase("02")) {
                    gp = Gameplay.ZU2;
                } else if (tmps[3].equalsIgnoreCase("03")) {
                    gp = Gameplay.ZHI2;
                }
            } else if (tmps[1].equalsIgnoreCase("03")) {
                if (tmps[3].equalsIgnoreCase("01")) {
                    gp = Gameplay.REN3;
                } else if (tmps[3].equalsIgnoreCase("02")) {
                    gp = Gameplay.ZU3;
                } else if (tmps[3].equalsIgnoreCase("03")) {
                    gp = Gameplay.ZHI3;
                }
            } else if (tmps[1].equalsIgnoreCase("04")) {
                gp = Gameplay.REN4;
            } else if (tmps[1].equalsIgnoreCase("05")) {
                gp = Gameplay.REN5;
            } else if (tmps[1].equalsIgnoreCase("06")) {
                gp = Gameplay.REN6;
            } else if (tmps[1].equalsIgnoreCase("07")) {
                gp = Gameplay.REN7;
            } else if (tmps[1].equalsIgnoreCase("08")) {
                gp = Gameplay.REN8;
            }
        } else if (tmps.length == 3) {
            // These branches mirror getSecond, so a three-part code round-trips to the gameplay it
            // was built from.
            if (tmps[1].equalsIgnoreCase("01")) {
                gp = Gameplay.ZHI1;
            } else if (tmps[1].equalsIgnoreCase("02")) {
                gp = Gameplay.REN2;
            } else if (tmps[1].equalsIgnoreCase("03")) {
                gp = Gameplay.REN3;
            } else if (tmps[1].equalsIgnoreCase("04")) {
                gp = Gameplay.REN4;
            } else if (tmps[1].equalsIgnoreCase("05")) {
                gp = Gameplay.REN5;
            } else if (tmps[1].equalsIgnoreCase("06")) {
                gp = Gameplay.REN6;
            } else if (tmps[1].equalsIgnoreCase("07")) {
                gp = Gameplay.REN7;
            } else if (tmps[1].equalsIgnoreCase("08")) {
                gp = Gameplay.REN8;
            } else if (tmps[1].equalsIgnoreCase("09")) {
                gp = Gameplay.ZHI2;
            } else if (tmps[1].equalsIgnoreCase("10")) {
                gp = Gameplay.ZHI3;
            } else if (tmps[1].equalsIgnoreCase("11")) {
                gp = Gameplay.ZU2;
            } else if (tmps[1].equalsIgnoreCase("12")) {
                gp = Gameplay.ZU3;
            }
        }
        return gp;
    }

    /**
     * Four-part codes are dantuo when part 2 is "D", and three-part codes when part 2 is "03". For
     * example, "106-05-03" is dantuo and "31-05-M-01" is not; null or empty input gives false.
     */
    private static boolean isCai88PlaycodeDantuo(String playcode) {
        boolean result = false;
        if (playcode == null || playcode.isEmpty()) {
            return result;
        }
        String[] tmps = playcode.split("-");
        if (tmps.length == 4) {
            result = tmps[2].equalsIgnoreCase("D");
        } else if (tmps.length == 3) {
            result = tmps[2].equalsIgnoreCase("03");
        }
        return result;
    }

}
