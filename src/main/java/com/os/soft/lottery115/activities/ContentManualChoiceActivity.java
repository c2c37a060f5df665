/*
 * Builds the manual number-picking screen for one gameplay. doLoadData fetches the last 10 drawn
 * results and the combined omissions. onLoadDataCompleted then picks a ManagerStrategy that
 * inflates the pager pages, and wires the pager, buttons, shake sensor and drag gesture. It fills
 * the texts and starts a one-second countdown that posts MSG_WHAT_TICK back through
 * processMessage. Ball panels report selection changes through the strategy's OnChangePanel
 * callbacks, which set the totals and decide which of the two operation bars is shown. The bar
 * buttons build Plan objects and open the buy, follow-up or score pages. The shared field
 * currentPanel holds a numeric code for the visible page, and every strategy call passes it so the
 * strategy knows which panel to act on.
 */
package com.os.soft.lottery115.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.listener.ShakeListener;
import com.pelrimex.common.listener.ShakeListener.OnShakeListener;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.CommonPagerAdapter;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.CommomDanTuoCombineManagerStrategy;
import com.os.soft.lottery115.components.ManagerStrategy;
import com.os.soft.lottery115.components.OperationBar;
import com.os.soft.lottery115.components.SmallTrendChart;
import com.os.soft.lottery115.components.SmallTrendChart.Mode;
import com.os.soft.lottery115.components.ZhiQianCommomCombineManagerStrategy;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.features.NaviPlateFeature;
import com.os.soft.lottery115.utils.InitUtils;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ServerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The loader result is a three-element array of gameplay, drawn results and combined omissions,
 * produced by doLoadData and unpacked by position in onLoadDataCompleted.
 */
public class ContentManualChoiceActivity extends OSContentBaseActivity<Object[]> {

    /**
     * When true, the title back button is shown and Back simply finishes the activity.
     * assignFeatures also skips its two extra feature types.
     */
    public static final String Data_Key_IsShowBackBtn = "isBackButtonShow";// 是否显示返回按钮
    /**
     * The value is used only when it is a Plan. Its gameplay takes precedence over the stored
     * manual-choice gameplay, and its numbers are pre-selected once loading completes.
     */
    public static final String Data_Key_Plan = "plan";// 方案
    /**
     * Index of the opened plan, forwarded to the follow-up flow; -1 means no index was given.
     */
    public static final String Data_Key_Plan_Index = "planIndex";// 方案下标

    /**
     * The preference defaults to true, so the guide images appear until onGuideFinished stores
     * false.
     */
    private static final String MANUAL_CHOICE_HAS_GUIDE = "manual_choice_has_guide";

    /**
     * Message code for the countdown; tick handles it and re-sends it every 1000 ms.
     */
    private static final int MSG_WHAT_TICK = 1;

    private Enums.Gameplay gameplay;

    /**
     * Set by randomShakeLogic after a random fill and cleared by every updateBar callback. It is
     * passed to buildPlanFromSelection so a plan records whether its balls were random.
     */
    private boolean isRandom;

    private TextView txtTimeLeft;

    private SmallTrendChart smallTrendChart;
    /**
     * The instance is kept so onDestroy can unregister exactly the listener registered in
     * setEventListener.
     */
    private OmissionBean.OnUpdateListener omissionUpdateListener;

    private ShakeListener shakeListener;

    private ViewPager viewPager;

    /**
     * Set from the "followup" extra. In this mode the confirm buttons add plans to the follow-up
     * flow, and the multiple is seeded from ContentProjectFollowupsSetupActivity.mutiple.
     */
    private boolean isFollowups = false;

    private Plan plan = null;

    /**
     * Stays -1 unless the Data_Key_Plan_Index extra is present; it is only forwarded when above
     * -1.
     */
    private int planIndex = -1;

    /**
     * Copied from the FOLLOWUPS_HIDDEN_BTN extra in follow-up mode and passed back under the same
     * key.
     */
    private boolean btnIsHidden = false;

    /**
     * mFactor is fixed at 2 by the only constructor, so getInterpolation always takes the power
     * branch and returns input raised to the fourth power.
     */
    public class AccelerateInterpolator implements Interpolator {
        private final float mFactor;

        private final double mDoubleFactor;

        public AccelerateInterpolator() {
            mFactor = 2f;// 2倍加速
            mDoubleFactor = 4f;
        }

        public float getInterpolation(float input) {
            if (mFactor == 1.0f) {
                return input * input;
            } else {
                // Worked example: input 0.5 gives 0.0625 and input 0.9 gives about 0.656. The drag
                // snap therefore starts slowly and ends fast.
                return (float) Math.pow(input, mDoubleFactor);
            }
        }
    }

    // 常用、胆拖等的容器
    private LinearLayout txtContainer, topContainer;

    /**
     * The bet multiple. getMutiple parses it with 1 as the fallback, and TextWatcherWrapper caps
     * typed values at 999.
     */
    private EditText etMutiple;

    private TextView txtMultiple, ballsInstruction, awardInstruction,
            txtCount, txtMoney, txtAward, txtProfit;

    /**
     * At most one bar is visible, as chosen by setOperationBarStatus. operationBar acts on the
     * single plan of currentPanel and has a clear button; operationBarNoClear builds the
     * strategy's list of plans.
     */
    private OperationBar operationBar, operationBarNoClear;

    private Button btnCommon, btnDantuo, btnOmissions, btnRandom, btnInstruction;

    private ImageView imageDrag;

    private LinearLayout contenterDrag;

    /**
     * Created in initGameplayPanel, so it is null until the first load completes; the omission
     * update callback checks for that.
     */
    private ManagerStrategy mManagerStrategy;

    /**
     * Panel codes: 87, 88 and 89 are the common, dan-tuo and omission pages of the default
     * gameplays. 103/104 are the pages for ZU2, ZU3 and ZHI1, and 102/101 are the pages for ZHI2
     * and ZHI3.
     */
    private int currentPanel;

    private boolean isBackButtonShow = false;

    /**
     * Gameplay for the next load: taken from the plan extra, otherwise from AppContext, and
     * replaced in onGameplayChanged.
     */
    private Enums.Gameplay targetGameplay;

    @Override
    protected Object[] doLoadData() {
        // Reads targetGameplay rather than the gameplay field, because the field is only assigned
        // later in onLoadDataCompleted.
        Enums.Gameplay gameplay = targetGameplay;
        // Ten latest draws feed the small trend chart in populateData.
        List<DrawnData> drawnDatas = OmissionBean.getLatestOmissions(10);
        LinkedHashMap<ArrayList<Integer>, Integer> comOmisss = ServerProxy
                .getCombineOmissions(gameplay, 3);
        return new Object[] { gameplay, drawnDatas, comOmisss };
    }

    @Override
    protected void onLoadDataCompleted(Object[] data) {
        // Views are looked up and sized first, because every step below reads these fields.
        findViews();
        formatViews();
        Gameplay gameplay = null;
        List<DrawnData> drawnDatas = null;
        LinkedHashMap<ArrayList<Integer>, Integer> comOmisss = null;
        // For null data or any other length, all three locals stay null and are passed on as null.
        if (data != null && data.length == 3) {
            gameplay = (Gameplay) data[0];
            drawnDatas = (List<DrawnData>) data[1];
            comOmisss = (LinkedHashMap<ArrayList<Integer>, Integer>) data[2];
        }
        this.gameplay = gameplay;

        // 初始化view pager
        ArrayList<View> vpDatalists = initGameplayPanel(gameplay, comOmisss);
        // Page order comes from the strategy's list. Page 0 matches the initial currentPanel that
        // initGameplayPanel set.
        CommonPagerAdapter adapter = new CommonPagerAdapter(vpDatalists);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // 设置事件
        setEventListener(gameplay, comOmisss);

        // 填充数据
        populateData(gameplay, drawnDatas, comOmisss);

        // Applied last, after populateData has reset the multiple and set up listeners, because
        // setBallsFromPlan may click btnDantuo and needs the pager listener in place.
        if (plan != null) {
            setBallsFromPlan(plan);
        }
    }

    @Override
    protected boolean isGameplaySwitcherEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The extras bundle; it is null when the activity was started without extras, in which
        // case only the AppContext fallback applies.
        final Bundle intent = this.getIntent().getExtras();

        if (intent != null) {
            if (intent.containsKey(Data_Key_Plan)) {
                Object object = intent.get(Data_Key_Plan);
                if (object != null && object instanceof Plan) {
                    this.plan = (Plan) object;
                    this.targetGameplay = plan.getGameplay();
                }
            }
            if (intent.containsKey(Data_Key_Plan_Index)) {
                this.planIndex = intent.getInt(Data_Key_Plan_Index);
            }
            if (intent.containsKey(Data_Key_IsShowBackBtn)) {
                this.isBackButtonShow = intent.getBoolean(Data_Key_IsShowBackBtn);
            }

            // The follow-up flag always forces the back-button behaviour and picks up the
            // hidden-button flag.
            boolean followup = intent.getBoolean("followup");
            if (followup == true) {
                this.isFollowups = true;
                this.isBackButtonShow = true;
                this.btnIsHidden = intent
                        .getBoolean("FOLLOWUPS_HIDDEN_BTN");
            }
        }

        // With no plan extra, the last gameplay saved by onGameplayChanged is used.
        if (targetGameplay == null) {
            targetGameplay = AppContext.getCurrentManualChoiceGameplay();
        }
        // Extras are read before this call, so targetGameplay and isBackButtonShow already hold
        // their values if the base class consults assignFeatures, isTitleBackButtonShown or
        // doLoadData during it.
        super.onCreate(icicle);

        if (targetGameplay != null) {
            titleView.setText(targetGameplay.toDisplayText());
        }
    }

    private long lastBackClick = 0;

    /**
     * Without a back button, the first press opens a 2000 ms window and a second press inside it
     * exits. Example: a press at 0 ms toasts, and a press at 1500 ms exits. A press at 2500 ms
     * would toast again and restart the window.
     */
    @Override
    public void onBackPressed() {
        if (isBackButtonShow) {
            this.finish();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            // Feature type 2 is one of the types assignFeatures adds only when no back button is
            // shown; an open panel is hidden before the exit check runs.
            NaviPlateFeature feature = (NaviPlateFeature) this
                    .getFeature(2);
            if (feature != null && feature.isShown()) {
                feature.hide();
            } else {
                if (System.currentTimeMillis() - lastBackClick < 2000) {
                    InitUtils.exitApp(this);
                } else {
                    lastBackClick = System.currentTimeMillis();
                    AndroidUtils.Toast(R.string.exit_confirm);
                }
            }
        }
    }

    @Override
    protected int[] assignFeatures() {
        int[] base = super.assignFeatures();
        // Arrays.copyOf pads the copy with zeros, which are overwritten below. Example: with no
        // back button, a base of length 3 becomes length 5 with types 2 and 32 at indexes 3 and 4;
        // otherwise it is a same-length copy.
        int[] featureTypes = Arrays.copyOf(base, base.length + (isBackButtonShow ? 0 : 2));

        if (!isBackButtonShow) {
            featureTypes[base.length] = 2;
            featureTypes[base.length + 1] = 32;
        }

        return featureTypes;
    }

    private void startShakeListener() {
        // shakeListener is only created in setRandomShakeListener after loading, so resume and
        // pause may arrive while it is still null.
        if (shakeListener != null) {
            shakeListener.start();
        }
    }

    private void stopShakeListener() {
        if (shakeListener != null) {
            shakeListener.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.startShakeListener();

        if (smallTrendChart != null) {
            // The chart is refreshed on each resume, and skipped before findViews has run.
            smallTrendChart.refreshTreadChart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.stopShakeListener();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the static OmissionBean listener so it does not keep calling into this
        // activity after destruction.
        OmissionBean.removeOnUpdateListener(omissionUpdateListener);
        super.onDestroy();
    }

    @Override
    protected void processMessage(Message msg) {
        switch (msg.what) {
        // Only the countdown message is handled; other codes are ignored.
        case MSG_WHAT_TICK:
            tick();
            break;
        }
    }

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_manual);
    }

    @Override
    protected boolean isTitleBackButtonShown() {
        return isBackButtonShow;
    }

    @Override
    protected boolean isLoaderEnabled() {
        return true;
    }

    /**
     * The new gameplay is saved as the manual-choice default. The plan is dropped so that a reload
     * does not pre-select it, and lookForCurrentPlan reports any later plan as different.
     */
    @Override
    protected void onGameplayChanged(Gameplay gameplay) {
        super.onGameplayChanged(gameplay);
        targetGameplay = gameplay;

        AppContext.setCurrentManualChoiceGameplay(gameplay);
        this.plan = null;

        this.refresh();
    }

    private void tick() {
        // 还没有缓存当前期数时使用默认信息
        if (CurrentGame.getCurrent().getSequence() <= 0) {
            // A sequence of zero or less means no current issue is cached yet, so a failure text
            // replaces the countdown.
            txtTimeLeft.setText(R.string.get_data_failed);
        } else {
            final long ticks = CurrentGame.getCurrent().getTicks();

            String maxMinutesAndSeconds = LayoutUtils.convertMSToMinutesAndSeconds(ticks);

            String target = "";
            // Keeps the last two digits of the sequence, for example 1234567 gives "67"; a
            // one-digit sequence leaves target empty.
            String maxSequence = String.valueOf(CurrentGame.getCurrent().getSequence());
            if (maxSequence.length() >= 2) {
                target = maxSequence.substring(maxSequence.length() - 2);
            }

            LayoutUtils.setHighLightText(this, txtTimeLeft, R.string.timeLeft, maxMinutesAndSeconds,
                    target, maxMinutesAndSeconds);
        }

        // Called on every tick, so omission data is fetched as soon as it is missing from the
        // cache.
        OmissionBean.trySyncIfNoCache();

        // Re-posting at the end keeps the countdown running once per second; the first call comes
        // from populateData.
        sendActivityMessageDelay(MSG_WHAT_TICK, 1000);
    }

    private void formatViews() {
        // Gaps and font size come from DynamicSize in pixels, so text sizes use COMPLEX_UNIT_PX to
        // avoid a second density scaling.
        final int gap = DynamicSize.getAppGaps();
        final int breakGap = DynamicSize.getBigGap();
        final int contentFontSize = DynamicSize.getContentFontSize();
        txtTimeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        ballsInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        awardInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        btnRandom.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        txtAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        txtMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        txtProfit.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        // 按钮文字
        btnCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        btnDantuo.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        btnOmissions.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);

        // 按钮内边距
        btnCommon.setPadding(gap, gap, gap, gap);
        // btnCommon starts highlighted because page 0 is selected first; setButtonStatus recolours
        // all three later.
        btnCommon.setTextColor(this.getResources().getColor(R.color.text_splash));
        btnDantuo.setPadding(gap, gap, gap, gap);
        btnOmissions.setPadding(gap, gap, gap, gap);

        // 按钮外边距
        ((MarginLayoutParams) btnCommon.getLayoutParams()).rightMargin = breakGap;
        ((MarginLayoutParams) btnCommon.getLayoutParams()).topMargin = gap;
        ((MarginLayoutParams) btnDantuo.getLayoutParams()).topMargin = gap;
        ((MarginLayoutParams) btnDantuo.getLayoutParams()).rightMargin = breakGap;
        ((MarginLayoutParams) btnOmissions.getLayoutParams()).topMargin = gap;
        ((MarginLayoutParams) btnRandom.getLayoutParams()).setMargins(gap, 0, breakGap, 0);
        ((MarginLayoutParams) topContainer.getLayoutParams()).setMargins(gap, 0, gap, gap);

        // 随机按钮设置
        Drawable drawable = this.getResources().getDrawable(R.drawable.vibrate);
        // The vibrate icon is a square 30 units wide after ScreenAdapter scaling; setBounds is
        // required for setCompoundDrawables to draw it.
        int width = ScreenAdapter.getInstance().ComputeWidth(30);
        drawable.setBounds(0, 0, width, width);
        btnRandom.setCompoundDrawables(drawable, null, null, null);
        final String msg = getString(R.string.page_manual_random);
        btnRandom.setText(msg);

        // 帮助按钮
        LayoutUtils.formatHelpButton(btnInstruction);
        // The drag handle height is one twentieth of the device width, for example 54 px on a 1080
        // px wide screen.
        imageDrag.getLayoutParams().height = ScreenAdapter.getInstance().getDeviceWidth() / 20;
        ((MarginLayoutParams) btnInstruction.getLayoutParams()).setMargins(breakGap, 0, breakGap, 0);
        ((MarginLayoutParams) awardInstruction.getLayoutParams()).rightMargin = breakGap;

        txtContainer.setPadding(breakGap, gap, breakGap, gap);
        ((MarginLayoutParams) txtCount.getLayoutParams()).setMargins(gap, 0, gap, 0);
        ((MarginLayoutParams) txtAward.getLayoutParams()).setMargins(breakGap, 0, gap, 0);
    }

    private void findViews() {
        txtTimeLeft = (TextView) findViewById(R.id.manual_timeLeft);

        smallTrendChart = (SmallTrendChart) findViewById(R.id.manual_smallTrendChart);

        viewPager = (ViewPager) findViewById(R.id.panel_viewpager);

        txtContainer = (LinearLayout) findViewById(R.id.manual_txt_container);
        topContainer = (LinearLayout) findViewById(R.id.manual_top_container);
        etMutiple = (EditText) findViewById(R.id.manual_edtMultiple);
        txtMultiple = (TextView) findViewById(R.id.manual_txtMultiple);

        txtCount = (TextView) findViewById(R.id.manual_txtNumbers);
        txtMoney = (TextView) findViewById(R.id.manual_txtMoney);
        txtAward = (TextView) findViewById(R.id.manual_txtaward);
        txtProfit = (TextView) findViewById(R.id.manual_txtprofit);

        operationBar = (OperationBar) findViewById(R.id.manual_operationBar);
        operationBarNoClear = (OperationBar) findViewById(R.id.manual_operationBar_noClear);

        // 常用、胆拖、遗漏按钮
        btnCommon = (Button) findViewById(R.id.manual_btn_common);
        btnDantuo = (Button) findViewById(R.id.manual_btn_dantuo);
        btnOmissions = (Button) findViewById(R.id.manual_btn_omissions);
        btnRandom = (Button) findViewById(R.id.manual_btn_random);

        // 说明
        btnInstruction = (Button) findViewById(R.id.manual_btn_instruction);
        ballsInstruction = (TextView) findViewById(R.id.manual_balls_instruction);
        awardInstruction = (TextView) findViewById(R.id.manual_award_instruction);

        // 拖动图片和容器
        imageDrag = (ImageView) findViewById(R.id.manual_imageDrag);
        contenterDrag = (LinearLayout) findViewById(R.id.manual_contenter);
    }

    /**
     * When an index is known, the bundle carries planIndex if the new plan differs from the opened
     * plan, and -1 if lookForCurrentPlan finds them equal. Without a known index, no index is put
     * at all.
     */
    public void jumpToProjectFollowupsPageWithBundle(Plan plan, ArrayList<Plan> plans) {
        Bundle bundle = new Bundle();
        if (planIndex > -1) {
            if (!lookForCurrentPlan(plan)) {
                bundle.putInt(ContentManualChoiceActivity.Data_Key_Plan_Index, planIndex);
            } else {
                bundle.putInt(ContentManualChoiceActivity.Data_Key_Plan_Index, -1);
            }

        }

        bundle.putSerializable("plans", plans);

        if (isFollowups) {
            bundle.putBoolean("FOLLOWUPS_HIDDEN_BTN",
                    this.btnIsHidden);
            // The static multiple is written before tryAddPlanToFollowup so the follow-up setup
            // page sees the value typed here.
            ContentProjectFollowupsSetupActivity.mutiple = getMutiple();
            bundle.putBoolean("followup", true);

            LotteryUtils.tryAddPlanToFollowup(this, bundle);
        } else {
            // Outside follow-up mode, the setup page is always opened with the hidden-button flag
            // set to true.
            bundle.putBoolean("FOLLOWUPS_HIDDEN_BTN", true);
            ActivityUtils.changeActivity(this, ContentProjectFollowupsSetupActivity.class, bundle,
                    isFollowups);
        }
    }

    private void setContenterDragListener() {
        // The touch listener drags contenterDrag vertically over the small trend chart. On
        // release, it snaps into one of three chart modes with an animation.
        OnTouchListener onTouchListener = new OnTouchListener() {
            
            // The listener keeps the raw Y of the last applied move and the bounds from
            // refreshParmas. downTop records the top at press time, and minMove is the smallest
            // step of 20 scaled units that actually moves the view.
            private int mLastY;

            // 0--最小
            private int minTop = 0;

            // 10--最大
            private int maxTop = 0;

            // 5--中间
            private int middleTop = 0;

            // 是否向下拖动
            private boolean isDownward = false;

            // 上一次按下的top
            private int downTop = 0;

            // 滑动最小距离
            private int minMove = ScreenAdapter.getInstance().ComputeWidth(20);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                // downTop lets ACTION_UP tell whether the view moved at all, and in which
                // direction.
                case MotionEvent.ACTION_DOWN: {
                    mLastY = y;
                    this.downTop = contenterDrag.getTop();
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int rawY = (int) event.getRawY();
                    int dy = rawY - mLastY;
                    // Smaller moves are ignored and mLastY is not updated, so motion accumulates.
                    // Example with minMove 40 px: a 25 px move does nothing, and reaching 45 px
                    // applies the whole 45 px.
                    if (Math.abs(dy) >= minMove) {
                        // 刷新类中数据
                        refreshParmas();
                        // Bounds are recomputed before each move because they depend on the
                        // chart's current top and row height.
                        layout(dy); // 设置控件位置
                        mLastY = y; // 刷新数据
                    }
                }
                    break;
                case MotionEvent.ACTION_UP: {
                    int lastTop = contenterDrag.getTop();
                    // A release at the press-time top, such as a plain tap, triggers no snap.
                    if (lastTop != downTop) {
                        /*
                         * minTop | ... | middleTop
                         * |...| maxTop
                         */
                        isDownward = lastTop > this.downTop; // 向下拖动

                        // 在小走势隐藏区域拖动
                        if (lastTop >= minTop && lastTop < middleTop) {
                            // Worked example: minTop 100 and row height 30 give maxTop 400 and
                            // middleTop 250. Releasing at 180 while moving down animates +70 into
                            // SHOWHALF, and moving up animates -50 into SHOWONE. A release exactly
                            // at middleTop matches neither branch, so no animation runs.
                            if (isDownward) {
                                int toY = middleTop - lastTop;
                                // 走势图
                                moveView(toY, Mode.SHOWHALF);
                            } else {
                                // Snapping up stops one row below minTop, leaving room for the
                                // single row that SHOWONE shows.
                                int toY = minTop - lastTop + smallTrendChart.getRowHeight();
                                moveView(toY, Mode.SHOWONE);
                            }
                        } else if (lastTop > middleTop && lastTop <= maxTop) {
                            if (isDownward) {
                                int toY = maxTop - lastTop;
                                moveView(toY, Mode.SHOWALL);
                            } else {
                                int toY = middleTop - lastTop;
                                moveView(toY, Mode.SHOWHALF);
                            }
                        }
                        // Re-bases the last Y after a snap so the next gesture does not measure
                        // from stale coordinates.
                        mLastY = (int) event.getRawY();
                    }
                }
                    break;
                }
                // Consuming every event, including ACTION_DOWN, makes the later MOVE and UP events
                // of the gesture arrive here.
                return true;
            }

            /**
             * 控件移动
             */
            private void layout(int dy) {
                // Clamps the new top to minTop..maxTop and keeps the bottom, so dragging changes
                // the container's height. Example: top 380 with dy +40 on maxTop 400 gives top
                // 400.
                int l = contenterDrag.getLeft();
                int b = contenterDrag.getBottom();
                int r = contenterDrag.getRight();
                int t = contenterDrag.getTop();
                int newTop = dy + t;
                if (newTop < minTop) {
                    newTop = minTop;
                } else if (newTop > maxTop) {
                    newTop = maxTop;
                }
                contenterDrag.layout(l, newTop, r, b);
            }

            // 刷新类中数据
            private void refreshParmas() {
                // The range spans ten chart rows below the chart's top, with middleTop halfway;
                // for example, top 0 with 30 px rows gives 0, 300 and 150.
                minTop = smallTrendChart.getTop();
                maxTop = minTop + smallTrendChart.getRowHeight() * 10;
                middleTop = (minTop + maxTop) / 2;
            }

            // 设置隐藏走势表格、拖动容器移动动画
            private void moveView(int toY, final Mode mode) {

                // A translation of toY pixels over 500 ms with the fourth-power curve. When it
                // ends, the chart switches mode and fades in over another 500 ms.
                AnimationSet moveSet = new AnimationSet(true);
                moveSet.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the move ends, the container's animation is set to a zero-offset
                        // translation.
                        TranslateAnimation tempMove = new TranslateAnimation(0, 0, 0, 0);
                        contenterDrag.setAnimation(tempMove);

                        // 走势图淡入动画
                        AnimationSet animationSet = new AnimationSet(true);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setFillAfter(true);
                        animationSet.addAnimation(alphaAnimation);

                        // The mode is switched before the fade starts, so the newly laid-out rows
                        // fade in from alpha 0.
                        smallTrendChart.switchToMode(mode);
                        smallTrendChart.startAnimation(animationSet);
                    }
                });

                TranslateAnimation contentMove = new TranslateAnimation(Animation.ABSOLUTE, 0, // fromX
                        Animation.ABSOLUTE, 0, // toX
                        Animation.ABSOLUTE, 0, // fromY
                        Animation.ABSOLUTE, toY); // toY

                // The inner AccelerateInterpolator class is used here, not the platform class of
                // the same name.
                contentMove.setInterpolator(new AccelerateInterpolator());
                contentMove.setDuration(500);
                moveSet.addAnimation(contentMove);

                contenterDrag.startAnimation(moveSet);
            }
        };
        contenterDrag.setOnTouchListener(onTouchListener);
    }

    private void setEventListener(final Enums.Gameplay gameplay,
            final LinkedHashMap<ArrayList<Integer>, Integer> comOmisss) {
        smallTrendChart.setOnClickListener(new OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the last accepted one are ignored. In SHOWONE mode a tap
                // expands the chart to SHOWHALF; in every other mode, or with no mode, it opens
                // the full trend chart page.
                if (System.currentTimeMillis() - lastClick >= 800) {
                    lastClick = System.currentTimeMillis();
                    if (smallTrendChart.currentMode() != null
                            && smallTrendChart.currentMode().equals(Mode.SHOWONE)) {
                        smallTrendChart.switchToMode(Mode.SHOWHALF);
                    } else {
                        ActivityUtils.changeActivity(ContentManualChoiceActivity.this,
                                ContentTrendChartsActivity.class);
                    }
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Every page change first clears the selection and totals. It then sets currentPanel
            // from the gameplay and position, shows the random button and shake only on picking
            // pages, and loads omission data on the omission page.
            @Override
            public void onPageSelected(int position) {
                // This clicks the clear button and resets the multiple to 1, so picks made on the
                // previous page do not carry over.
                initTextAndOperationBar(gameplay);
                switch (gameplay) {
                case ZU2:
                case ZU3:
                case ZHI1:
                    if (position == 0) {
                        btnRandom.setVisibility(View.VISIBLE);
                        currentPanel = 103;
                        startShakeListener();
                    } else if (position == 1) {
                        btnRandom.setVisibility(View.GONE);
                        currentPanel = 104;
                        // The omission data is loaded only when its page is actually shown.
                        mManagerStrategy.initOmissionData(gameplay);
                        stopShakeListener();
                    }
                    break;
                case ZHI2:
                case ZHI3:
                    if (position == 0) {
                        btnRandom.setVisibility(View.VISIBLE);
                        currentPanel = 102;
                        startShakeListener();
                    } else if (position == 1) {
                        btnRandom.setVisibility(View.GONE);
                        currentPanel = 101;
                        mManagerStrategy.initOmissionData(gameplay);
                        stopShakeListener();
                    }
                    break;
                default:
                    if (position == 0) {
                        btnRandom.setVisibility(View.VISIBLE);
                        currentPanel = 87;
                        startShakeListener();
                    } else if (position == 1) {
                        btnRandom.setVisibility(View.VISIBLE);// 胆拖
                        currentPanel = 88;
                        startShakeListener();
                    } else if (position == 2) {
                        btnRandom.setVisibility(View.GONE);// 遗漏
                        currentPanel = 89;
                        stopShakeListener();
                        mManagerStrategy.initOmissionData(gameplay);
                    }
                    break;
                }
                // Highlighting and bar listeners are refreshed after currentPanel has its new
                // value.
                setCommonDantuoOmissionTextStatus();
                setOperationBarListener(gameplay);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btnCommon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        btnDantuo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        btnOmissions.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Omissions are on the last page, so the target index is count minus one: 1 for
                // two-page gameplays and 2 for three-page ones.
                boolean isHasOmisssions = viewPager.getAdapter() != null;
                isHasOmisssions = isHasOmisssions & (viewPager.getAdapter().getCount() > 0);
                if (isHasOmisssions) {
                    viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                }
            }
        });

        btnInstruction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.changeActivity(ContentManualChoiceActivity.this,
                        ContentInstructionActivity.class);
            }
        });

        // The listener is stored in the field as it is registered, so onDestroy removes the same
        // instance.
        OmissionBean.setOnUpdateListener(omissionUpdateListener = new OmissionBean.OnUpdateListener() {

            @Override
            public void onUpdated() {
                // The work is posted through runOnUiThread so the chart and panel updates run on
                // the UI thread, whichever thread reports the update.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (smallTrendChart != null && mManagerStrategy != null) {
                            smallTrendChart.refreshTreadChart();
                            mManagerStrategy.refreshCommonPnlOmissions(gameplay, currentPanel);
                        }
                    }
                });
            }
        });

        // 拖动容器监听
        this.setContenterDragListener();

        // Attaches the watcher that caps the multiple at 999.
        etMutiple.addTextChangedListener(new TextWatcherWrapper());
    }

    /**
     * The ShakeListener is created once and reused, but its callback and the button listener are
     * replaced on each call. Each keeps its own lastClick, so a shake and a tap within 500 ms of
     * each other can both fire.
     */
    private void setRandomShakeListener(Enums.Gameplay gameplay) {
        if (shakeListener == null) {
            shakeListener = new ShakeListener(this);
        }
        shakeListener.setOnShakeListener(new OnShakeListener() {

            long lastClick = 0;

            @Override
            public void onShake() {
                lastClick = randomShakeLogic(gameplay, lastClick);
            }
        });

        btnRandom.setVisibility(View.VISIBLE);
        btnRandom.setClickable(true);
        // The random button is made visible and clickable here, but onPageSelected hides it again
        // on omission pages.
        btnRandom.setOnClickListener(new OnClickListener() {

            long lastClick = 0;

            @Override
            public void onClick(View arg0) {
                lastClick = randomShakeLogic(gameplay, lastClick);
            }
        });
    }

    // 返回最近一次生效的时间，用于防止连续触发
    private long randomShakeLogic(Gameplay gameplay, long lastClick) {
        // A long is passed by value, so the accepted time is returned for the caller to store.
        // Example: with last 1000 and now 1300 nothing happens and 1000 is returned; with now 1600
        // the panel is filled and 1600 is returned.
        if (System.currentTimeMillis() - lastClick >= 500) {
            lastClick = System.currentTimeMillis();
            mManagerStrategy.randomPanel(gameplay, currentPanel);
            // The flag is set after randomPanel, so an updateBar callback fired during it, which
            // clears the flag, does not undo it.
            isRandom = true;

            AndroidUtils.vibrate(ContentManualChoiceActivity.this);

            // A random fill always shows the full operation bar with its clear button.
            setOperationBarStatus(true, true);
        }
        return lastClick;
    }

    private void populateData(Enums.Gameplay gameplay, List<DrawnData> drawnDatas,
            LinkedHashMap<ArrayList<Integer>, Integer> comOmisss) {
        // 提示文字
        int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
        // The instruction text gets the ball count required by the gameplay, and the award text
        // highlights the prize for that gameplay.
        ballsInstruction.setText(getString(R.string.page_manual_balls_instruction, ballCount));

        // 设置高亮显示
        LayoutUtils.setHighLightText(this, awardInstruction,
                R.string.page_manual_award_instruction,
                String.valueOf(LotteryUtils.getAwardByGameplay(gameplay)));

        // 期号
        this.tick();

        // 走势图
        if (drawnDatas != null && !drawnDatas.isEmpty()) {
            // The chart is only refreshed with data when at least one draw was loaded.
            this.smallTrendChart.refreshTreadChart(gameplay, drawnDatas);
        }

        // 已投注信息
        this.initTextAndOperationBar(gameplay);

        // 底部按钮
        this.setOperationBarListener(gameplay);

        // 设置按钮文字状态
        setCommonDantuoOmissionTextStatus(); // 常用、胆拖、遗漏

        // Must follow initGameplayPanel, since shake and click handlers call mManagerStrategy with
        // currentPanel.
        setRandomShakeListener(gameplay);

        // In follow-up mode the multiple shown comes from the setup page's static field; otherwise
        // it starts at 1.
        if (isFollowups) {
            etMutiple.setText(String.valueOf(ContentProjectFollowupsSetupActivity.mutiple));
        } else {
            etMutiple.setText("1");
        }

    }
    /**
     * Chooses the strategy and its layouts by gameplay. ZU2, ZU3 and ZHI1 get common plus omission
     * pages, ZHI2 and ZHI3 get the zhiqian plus omission pages, and every other gameplay gets
     * common, dan-tuo and omission pages. currentPanel is set to the page-0 code.
     */
    private ArrayList<View> initGameplayPanel(Enums.Gameplay gameplay,
            LinkedHashMap<ArrayList<Integer>, Integer> comOmisss) {
        // 构造View的集合，并填充
        ArrayList<View> vpDatalists = new ArrayList<View>();
        // The starting list is replaced by the strategy's list in every branch; the cast requires
        // initPanel to return an ArrayList.
        switch (gameplay) {
        case ZU2:
        case ZU3:
        case ZHI1:
            mManagerStrategy = new ZhiQianCommomCombineManagerStrategy(this);
            vpDatalists = (ArrayList<View>) mManagerStrategy.initPanel(gameplay, R.layout.lt_page_manual_common,
                    R.layout.lt_page_manual_combine_omissions, comOmisss);
            currentPanel = 103;
            break;
        case ZHI2:
        case ZHI3:
            mManagerStrategy = new ZhiQianCommomCombineManagerStrategy(this);
            vpDatalists = (ArrayList<View>) mManagerStrategy.initPanel(gameplay, R.layout.lt_page_manual_zhiqian,
                    R.layout.lt_page_manual_combine_omissions, comOmisss);
            currentPanel = 102;
            break;
        default:
            mManagerStrategy = new CommomDanTuoCombineManagerStrategy(this);
            vpDatalists = (ArrayList<View>) mManagerStrategy.initPanel(gameplay, R.layout.lt_page_manual_common,
                    R.layout.lt_page_manual_dantuo, R.layout.lt_page_manual_combine_omissions,
                    comOmisss);
            currentPanel = 87;
            break;
        }
        // Must follow strategy creation, since the callbacks are registered on mManagerStrategy.
        setOnUpdateTextListener(gameplay);

        return vpDatalists;
    }

    private void setOnUpdateTextListener(final Enums.Gameplay gameplay) {
        mManagerStrategy.setOnChangePanel(new ManagerStrategy.OnChangePanel() {

            // Each selection change resets isRandom. In follow-up mode the confirm label goes on
            // the no-clear bar's left button for omission panels 104, 101 and 89, and on
            // operationBar's centre button for all other panels.
            @Override
            public void updateBar(boolean isUpdate, boolean isVisibility) {
                setOperationBarStatus(isUpdate, isVisibility);
                isRandom = false;

                // 追号时按钮显示为确认
                if (isFollowups) {
                    switch (currentPanel) {
                    case 104:
                    case 101:
                    case 89:
                        operationBarNoClear.setLeftButtonText(getString(R.string.page_manual_btn_confirm));
                        operationBarNoClear.setCenterMode(3);
                        break;

                    default:
                        operationBar.setCenterMode(3);
                        operationBar.setCenterText(getString(R.string.page_manual_btn_confirm));
                        break;
                    }
                }
            }

            @Override
            public void updateTotalInfo(int panelCount, int totalMoney, int totalAward,
                    int totalProfit) {
                setTotalInfo(panelCount, totalMoney, totalAward, totalProfit);
            }

            // The strategy pulls the current multiple through this callback when it computes
            // totals.
            @Override
            public int getMutipleValue() {
                return getMutiple();
            }

            @Override
            public void setSoreTextListener() {
                // Builds the single plan of the visible panel and opens the score detail page with
                // it under the "plan" key.
                Plan plan = mManagerStrategy.buildPlanFromSelection(currentPanel, gameplay,
                        isRandom);
                Bundle bundle = new Bundle();

                bundle.putSerializable("plan", plan);

                ActivityUtils.changeActivity(ContentManualChoiceActivity.this,
                        ContentScoreDetailActivity.class, bundle);
            }
        });
    }

    /**
     * 初始化底部按钮以及投注信息
     */
    private void initTextAndOperationBar(Enums.Gameplay gameplay) {
        // Clears the totals and multiple, clears the panel through the bar's clear button, and
        // hides both bars.
        setTotalInfo();
        operationBar.btnClearPerformClick();
        setOperationBarStatus(false, false);
    }

    public void setTotalInfo() {
        // Also resets the multiple to 1, so every call from a page change or the clear button
        // drops a typed multiple.
        etMutiple.setText("1");
        LayoutUtils.setHighLightText(this, txtCount, R.string.page_manual_count, String.valueOf(0));
        LayoutUtils.setHighLightText(this, txtMoney, R.string.page_manual_money,
                String.valueOf(0));
        LayoutUtils.setHighLightText(this, txtAward, R.string.page_manual_award, String.valueOf(0));
        LayoutUtils
                .setHighLightText(this, txtProfit, R.string.page_manual_profit, String.valueOf(0));
    }

    public void setTotalInfo(int panelCount, int totalMoney, int totalAward, int totalProfit) {
        LayoutUtils.setHighLightText(this, txtCount, R.string.page_manual_count,
                String.valueOf(panelCount));
        LayoutUtils.setHighLightText(this, txtMoney, R.string.page_manual_money,
                String.valueOf(totalMoney));
        LayoutUtils.setHighLightText(this, txtAward, R.string.page_manual_award,
                String.valueOf(totalAward));
        LayoutUtils.setHighLightText(this, txtProfit, R.string.page_manual_profit,
                String.valueOf(totalProfit));
    }

    /**
     * Numbers are grouped by position: 0 or 1 into the first list, 2 into the second and 3 into
     * the third. Numbers flagged dan are also collected separately. Example for ZHI2: (3, position
     * 1) and (8, position 2) give first [3] and second [8].
     */
    private void setBallsFromPlan(Plan plan) {
        if (plan == null || plan.getNumbers() == null || plan.getNumbers().isEmpty()) {
            return;
        }

        // The multiple is restored from the setup page before the balls are set.
        this.etMutiple.setText(String.valueOf(ContentProjectFollowupsSetupActivity.mutiple));

        ArrayList<Integer> firstPlanNumber = new ArrayList<Integer>();
        ArrayList<Integer> secondPlanNumber = new ArrayList<Integer>();
        ArrayList<Integer> thirdPlanNumber = new ArrayList<Integer>();
        ArrayList<Integer> danPlanNumber = new ArrayList<Integer>();
        for (PlanNumber iPlanNumber : plan.getNumbers()) {
            if (iPlanNumber.getPosition() <= 1) {// 单式、复式第一个位置;直选2第一个位置
                firstPlanNumber.add(iPlanNumber.getNumber());
            } else if (iPlanNumber.getPosition() == 2) {// 直选2和直选3的第二个位置
                secondPlanNumber.add(iPlanNumber.getNumber());
            } else if (iPlanNumber.getPosition() == 3) {// 直选3的第三个位置
                thirdPlanNumber.add(iPlanNumber.getNumber());
            }
            if (iPlanNumber.isDan()) {
                danPlanNumber.add(iPlanNumber.getNumber());
            }
        }

        // ZHI2 fills two position lists, and ZHI3 three; both use the panel code set for page 0.
        if (plan.getGameplay() == Gameplay.ZHI2) {
            mManagerStrategy.setShowPanelBalls(currentPanel, firstPlanNumber, secondPlanNumber);
            return;
        }

        if (plan.getGameplay() == Gameplay.ZHI3) {
            mManagerStrategy.setShowPanelBalls(currentPanel, firstPlanNumber, secondPlanNumber,
                    thirdPlanNumber);
        } else {

            if (plan.isDantuo()) {// 胆拖
                // The click selects pager page 1. onPageSelected then sets currentPanel to 88 and
                // resets the multiple to 1, which is why the multiple is set again on the next
                // line.
                btnDantuo.performClick();
                this.etMutiple.setText(String.valueOf(ContentProjectFollowupsSetupActivity.mutiple));
                // The dan numbers go in the first list, and the position-2 numbers serve as the
                // second list.
                mManagerStrategy.setShowPanelBalls(currentPanel, danPlanNumber, secondPlanNumber);
            } else {
                // Other plans use one combined list, for example first [2, 4] and second [7] give
                // [2, 4, 7].
                if (secondPlanNumber.size() != 0) {
                    firstPlanNumber.addAll(secondPlanNumber);
                }
                mManagerStrategy.setShowPanelBalls(currentPanel, firstPlanNumber);
            }
        }
    }

    /**
     * Only the numbers of newPlan and this.plan are compared, not their positions or dan flags.
     * Both lists are sorted in place first, so both plans keep the sorted order afterwards.
     * A null this.plan, as after a gameplay switch, counts as a different plan.
     */
    private boolean lookForCurrentPlan(Plan newPlan) {
        if (plan == null || newPlan.getGameplay() != plan.getGameplay()) {
            return false;
        }
        if (newPlan.getNumbers().size() != plan.getNumbers().size()) {
            return false;
        }
        LotteryUtils.sortNumbersNoPosition(newPlan.getNumbers());
        LotteryUtils.sortNumbersNoPosition(this.plan.getNumbers());

        for (int i = 0; i < newPlan.getNumbers().size(); i++) {
            PlanNumber planNumber = newPlan.getNumbers().get(i);
            PlanNumber planNumberCur = plan.getNumbers().get(i);
            if (planNumber.getNumber() != planNumberCur.getNumber()) {
                return false;
            }
        }
        return true;
    }

    /**
     * isVisibility chooses the container's bottom margin: 215 scaled units leave room for a bar,
     * and 121 when no bar is shown. isUpdate then decides whether the bar with the clear button or
     * the no-clear bar appears.
     */
    public void setOperationBarStatus(boolean isUpdate, boolean isVisibility) {
        if (isVisibility) {
            ((MarginLayoutParams) contenterDrag.getLayoutParams()).bottomMargin = ScreenAdapter
                    .getInstance().ComputeHeight(215);
            if (isUpdate) {
                operationBar.setVisibility(View.VISIBLE);
                operationBarNoClear.setVisibility(View.GONE);
            } else {
                operationBar.setVisibility(View.GONE);
                operationBarNoClear.setVisibility(View.VISIBLE);
            }
        } else {
            ((MarginLayoutParams) contenterDrag.getLayoutParams()).bottomMargin = ScreenAdapter
                    .getInstance().ComputeHeight(121);
            operationBar.setVisibility(View.GONE);
            operationBarNoClear.setVisibility(View.GONE);
        }
    }

    /**
     * Called again on every page change, so each call replaces all five handlers. Each handler
     * ignores taps within 500 ms of its own last accepted tap.
     */
    private void setOperationBarListener(final Enums.Gameplay gameplay) {
        operationBarNoClear.setRightOnClickListener(new OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= 500) {
                    lastClick = System.currentTimeMillis();

                    // The no-clear bar works with the whole list of plans the strategy builds, and
                    // a null list means nothing is bought.
                    ArrayList<Plan> plans = mManagerStrategy.buildPlanFromSelection();
                    if (plans != null) {
                        int mutipe = getMutiple();
                        LotteryUtils.goToBuyPage(ContentManualChoiceActivity.this, plans, mutipe);
                    }
                }
            }
        });
        operationBarNoClear.setLeftOnClickListener(new OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= 500) {
                    lastClick = System.currentTimeMillis();

                    ArrayList<Plan> plans = mManagerStrategy.buildPlanFromSelection();
                    if (plans != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("plans",
                                plans);

                        if (isFollowups) {
                            bundle.putBoolean("followup", true);
                            // When the setup page is not in its basic mode, only a single plan can
                            // be added; otherwise the plans are added along with the opened plan's
                            // index when one is known.
                            if (!ContentProjectFollowupsSetupActivity.isBasic
                                    && plans.size() > 1) {
                                AndroidUtils.Toast(R.string.msg_project_followups_plans_isone);
                            } else {
                                if (planIndex > -1) {
                                    bundle.putInt(ContentManualChoiceActivity.Data_Key_Plan_Index,
                                            planIndex);
                                }
                                LotteryUtils.tryAddPlanToFollowup(ContentManualChoiceActivity.this,
                                        bundle);
                            }

                        } else {
                            ActivityUtils.changeActivity(ContentManualChoiceActivity.this,
                                    ContentProjectFollowupsSetupActivity.class, bundle,
                                    isFollowups);
                        }
                    }
                }
            }
        });

        operationBar.setRightOnClickListener(new OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= 500) {
                    lastClick = System.currentTimeMillis();
                    // The plan is built from the visible panel and carries the random flag; a null
                    // plan means nothing is bought.
                    Plan plan = mManagerStrategy.buildPlanFromSelection(currentPanel, gameplay,
                            isRandom);
                    if (plan != null) {
                        int mutiple = getMutiple();
                        LotteryUtils.goToBuyPage(ContentManualChoiceActivity.this, plan, mutiple);
                    }
                }
            }
        });

        operationBar.setLeftOnClickListener(new OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= 500) {
                    lastClick = System.currentTimeMillis();
                    // The clear button resets the totals and multiple, clears the panel's score
                    // and balls, and hides both bars.
                    setTotalInfo();
                    mManagerStrategy.clearShowingScore(currentPanel);
                    mManagerStrategy.clearShowingBall(currentPanel);
                    setOperationBarStatus(false, false);
                }
            }
        });

        operationBar.setCenterOnClickListener(new OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= 500) {
                    lastClick = System.currentTimeMillis();
                    // The single plan is wrapped in a list because the follow-up page receives
                    // plans under the "plans" key.
                    ArrayList<Plan> plans = new ArrayList<Plan>();
                    Plan newPlan = mManagerStrategy.buildPlanFromSelection(currentPanel, gameplay,
                            isRandom);
                    if (newPlan != null) {
                        plans.add(newPlan);
                        jumpToProjectFollowupsPageWithBundle(newPlan, plans);
                    }
                }
            }
        });
    }

    private void setCommonDantuoOmissionTextStatus() {
        // Panel codes map to tabs. Codes 87 to 89 keep the dan-tuo tab visible; codes 101 to 104
        // hide it and highlight omissions or common.
        switch (currentPanel) {
        case 87:
            setButtonStatus(true, btnCommon);
            break;
        case 88:
            setButtonStatus(true, btnDantuo);
            break;
        case 89:
            setButtonStatus(true, btnOmissions);
            break;
        case 101:
        case 104:
            setButtonStatus(false, btnOmissions);
            break;
        case 102:
        case 103:
            setButtonStatus(false, btnCommon);
            break;
        default:
            break;
        }
    }

    /**
     * All three tabs are first made clickable and grey, and the dan-tuo tab is shown only for the
     * three-page gameplays.
     */
    private void setButtonStatus(boolean isDantuo, Button setButton) {
        int splashColor = getResources().getColor(R.color.text_splash);
        int grayColor = getResources().getColor(R.color.text_gray);
        btnDantuo.setClickable(true);
        btnOmissions.setClickable(true);
        btnCommon.setClickable(true);
        btnDantuo.setVisibility((isDantuo) ? View.VISIBLE : View.GONE);

        btnOmissions.setTextColor(grayColor);
        btnDantuo.setTextColor(grayColor);
        btnCommon.setTextColor(grayColor);

        // The active tab stays highlighted and unclickable, so tapping it again does nothing.
        setButton.setClickable(false);
        setButton.setTextColor(splashColor);

    }

    /**
     * 获取倍数
     * 
     * @return
     */
    private int getMutiple() {
        // An empty or non-numeric text yields 1, for example "" gives 1, "12" gives 12 and "abc"
        // gives 1.
        int mutipe = 1;
        String mutipeString = etMutiple.getText().toString();
        if (!TextUtils.isEmpty(mutipeString)) {
            try {
                mutipe = Integer.parseInt(mutipeString);
            } catch (NumberFormatException e) {

            }
        }
        return mutipe;
    }

    /**
     * Caps the multiple at 999 as the user types. Typing "1000" shows a toast and replaces the
     * text with "999"; that replacement fires the watcher again, but 999 passes.
     */
    private class TextWatcherWrapper implements TextWatcher {

        public TextWatcherWrapper() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text, and text that StringUtils.isNumeric rejects, are left unchanged.
            if (!etMutiple.getText().toString().equals("")) {
                if (StringUtils.isNumeric(etMutiple.getText().toString())) {
                    if (Integer.valueOf(etMutiple.getText().toString()) > 999) {
                        AndroidUtils.Toast(R.string.msg_manual_max_multiple);
                        etMutiple.setText("999");
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected boolean showGuide() {
        // Defaults to true, so the guide appears until onGuideFinished stores false.
        return DataUtils.getPreference(MANUAL_CHOICE_HAS_GUIDE, true);
    }

    @Override
    protected int[] getGudieImages() {
        // The guide shows these four images.
        return new int[] { R.drawable.page_manualchoice_guide1,
                R.drawable.page_manualchoice_guide2, R.drawable.page_manualchoice_guide3,
                R.drawable.page_manualchoice_guide4 };
    }

    @Override
    protected void onGuideFinished() {
        DataUtils.savePreference(MANUAL_CHOICE_HAS_GUIDE, false);
    }
}
