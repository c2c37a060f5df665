/*
 * Backs a manual number-picking view: initView wires the ball panel and score label, and each pick
 * or unpick then runs through calculateAward, which either reverts the pick or reports totals and
 * starts a background score calculation. The fields pnlCommonBalls, txtScore and computeScoreTask
 * are shared by these steps, and initView must run before any other method because it is what
 * assigns the panel and the score label. The finished score is shown in txtScore, which is later
 * parsed back into a number, both to gate the jump to the score screen and to fill a Plan built
 * from the current selection.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通用的手选投注看图
 *
 */
class CommonChoiceStrategy {
    private TextView txtScore;
    private Context context;
    /**
     * 选号面板
     */
    private ManualChoicePanel pnlCommonBalls;
    /**
     * 更改号码选择面板消息通知
     */
    private OnChangePanelCommon mOnChangePanelCommon;
    /**
     * Only one score task may run at a time; calculateAward cancels the previous one before
     * replacing this reference.
     */
    private ComputeScoreTask computeScoreTask;

    public CommonChoiceStrategy(Context context) {
        this.context = context;
    }

    /**
     * Reads the omission label, ball panel and score label from the inflated view, so view must
     * contain those three ids. It then sizes the labels and loads the latest omission values for
     * gameplay.
     */
    protected void initView(View view, Enums.Gameplay gameplay) {
        TextView txtOmission = (TextView) view.findViewById(R.id.manual_common_txt_omission);
        pnlCommonBalls = (ManualChoicePanel) view.findViewById(R.id.manual_choice_common_balls);
        txtScore = (TextView) view.findViewById(R.id.manual_common_txt_score);
        formatViews(txtOmission);
        pnlCommonBalls.setShowOmissions(true);
        refreshCommonPnlOmissions(gameplay);
    }

    /**
     * 格式化界面显示（统一调节共用部分）
     *
     * @param txtOmission 欲设置内边距的标题
     */
    private void formatViews(TextView txtOmission) {
        // 根据尺寸适配器获取一些公用属性
        int padding = DynamicSize.getAppGaps();
        int margin = DynamicSize.getBigGap();
        int textSize = DynamicSize.getContentFontSize();
        // Uses the shorter screen side so the ball size is the same in portrait and landscape.
        Integer minScreenLine = (Integer) AlgorithmicUtils.getMin(new Integer[]{ScreenAdapter.getInstance().getDeviceWidth(),
                ScreenAdapter.getInstance().getDeviceHeight()});
        // One eighth of the shorter side: a 1080x1920 screen gives 1080 / 8 = 135 px. The omission
        // label's top padding is then that plus two gaps, so its text sits below a row of balls.
        int ball_size = minScreenLine / 8;
        txtOmission.setPadding(0, ball_size + 2 * padding, 0, 0);
        txtOmission.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtScore.setPadding(padding, padding, padding, padding);
        ((ViewGroup.MarginLayoutParams) txtScore.getLayoutParams()).setMargins(padding, 0, margin, 0);
        //设置默认分数为 0
        setTextView(false, context.getString(R.string.lt_char_fen, "0"),
                context.getResources().getColor(R.color.text_light));
        // 为文本框添加事件
        txtScore.setOnClickListener(new View.OnClickListener() {
            // Kept per listener instance, so the debounce window spans every click on this score
            // label.
            private long lastClick = 0L;// 上次点击的时间

            @Override
            public void onClick(View v) {
                // Debounce example: with a click at 1000 ms and the next at 1500 ms, the gap is
                // 500 < 800 and the second click is ignored. A click at 1900 ms would pass.
                long currentTime = System.currentTimeMillis();
                // 防暴点击，间隔 800 毫秒
                if ((currentTime - lastClick) < 800L) {
                    return;
                }
                // The label text is the score followed by the character 分; stripping it and
                // parsing gives the number. Text in any other form would make parseFloat throw.
                lastClick = currentTime;
                // 校验是否可以跳转（当分数为 0 时不能跳转）
                if (Float.parseFloat(txtScore.getText().toString().replace("分", "")) == 0F) {
                    AndroidUtils.Toast(R.string.msg_manual_selection_invalid);
                } else {
                    mOnChangePanelCommon.jumpToScoreActivity();
                }
            }
        });
    }

    /**
     * Returns null when the panel holds fewer balls than the gameplay requires, so callers must
     * handle a null plan.
     */
    Plan checkBuildPlan(Enums.Gameplay gameplay, boolean isRandom) {
        int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
        Plan planSingle = null;
        if (pnlCommonBalls.getBallCount() < ballCount) {
            // 号码不够时提示信息并返回空
            AndroidUtils.Toast(context.getString(R.string.msg_manual_selection_invalid, ballCount));
        } else {
            planSingle = buildPlanFromSelection(gameplay, isRandom);
        }
        return planSingle;
    }

    /**
     * Carries the score currently shown in txtScore, so building a plan before the background task
     * finishes stores the older score.
     */
    private Plan buildPlanFromSelection(Enums.Gameplay gameplay, boolean isRandom) {
        Plan planSingle = new Plan();
        updatePlanBySelection(pnlCommonBalls, planSingle, gameplay);
        // 设置来源类型（随机或手选）
        planSingle.setSourceType(isRandom ? 4 : 5);
        // 设置玩法
        planSingle.setGameplay(gameplay);
        // 须将胆拖设置为 false
        planSingle.setDantuo(false);
        return planSingle;
    }

    /**
     * 清除面板号码
     */
    protected void clearBall() {
        pnlCommonBalls.clearBalls();
    }

    /**
     * 清除计算出的分数
     */
    void clearShowingScore() {
        setTextView(false, context.getString(R.string.lt_char_fen, "0"),
                context.getResources().getColor(R.color.text_light));
    }

    /**
     * 初始化文本框对象
     *
     * @param isEnable 是否可用
     * @param text     欲设置的显示文本
     * @param color    欲设置的显示颜色
     */
    private void setTextView(boolean isEnable, String text, int color) {
        txtScore.setText(text);
        txtScore.setTextColor(color);
        txtScore.setEnabled(isEnable);
    }

    /**
     * 设置选号面板事件
     */
    void setPnlBallListener(Enums.Gameplay gameplay) {
        pnlCommonBalls.setChooseListner(new CommonBallPanelChooseListener(gameplay));
    }

    /**
     * 为面板设置（随机选号）
     */
    protected void randomPanel(Enums.Gameplay gameplay) {
        // Fills the panel with a random set for the gameplay; the true flag is passed through to
        // the panel's setBalls.
        Integer[] redballs = LotteryUtils.randomBalls(gameplay);
        pnlCommonBalls.setBalls(redballs, true);
    }

    /**
     * 设置面板数据（只使用第一个参数中的普通号码）
     *
     * @param panelBallsArray 号码列表
     */
    void setShowPanelBalls(ArrayList<Integer>... panelBallsArray) {
        // Only index 0 is read, so a non-null but empty varargs array would throw. An empty first
        // list leaves the panel unchanged.
        if (panelBallsArray != null) {
            // 普通球
            ArrayList<Integer> firstPanelBalls = panelBallsArray[0];
            if (null != firstPanelBalls && firstPanelBalls.size() > 0) {
                pnlCommonBalls.setBalls(firstPanelBalls.toArray(new Integer[firstPanelBalls.size()]));
            }
        }
    }

    /**
     * 刷新选号面板的遗漏值
     */
    void refreshCommonPnlOmissions(Enums.Gameplay gameplay) {
        // Takes the most recent draw only. When nothing is available, omissions stays null and
        // that null is passed to the panel.
        List<DrawnData> omissionsData = OmissionBean.getLatestOmissions(1);
        int[] omissions = null;
        if (!(omissionsData == null || omissionsData.size() <= 0)) {
            // ZU2, ZU3 and ZHI1 each use the omission set for the first two, first three or first
            // one positions. Every other gameplay uses the general set.
            switch (gameplay) {
                case ZU2:
                    omissions = omissionsData.get(0).getOmissions().getOmissionsFirst2();
                    break;
                case ZU3:
                    omissions = omissionsData.get(0).getOmissions().getOmissionsFirst3();
                    break;
                case ZHI1:
                    omissions = omissionsData.get(0).getOmissions().getOmissionsFirst1();
                    break;
                default:
                    omissions = omissionsData.get(0).getOmissions().getOmissions();
            }
        }
        // The refresh is skipped until the panel exists and already holds omission values.
        if (pnlCommonBalls != null && pnlCommonBalls.getOmissions() != null) {
            pnlCommonBalls.refreshOmissions(omissions);
            pnlCommonBalls.invalidate();
        }
    }

    /**
     * 根据普通选号更新 Plan 的信息
     */
    void updatePlanBySelection(ManualChoicePanel commonPanel, Plan plan, Enums.Gameplay gameplay) {
        // 分数
        plan.setScore(Float.parseFloat(txtScore.getText().toString().replace("分", "")));
        // 号码
        ArrayList<PlanNumber> details = new ArrayList<>();
        // 号码注数
        int count = LotteryUtils.computeCommonPlanCount(commonPanel.getBallCount(), gameplay);
        // The count comes from how many balls are selected, not from the balls themselves.
        plan.setCount(count);
        // Every selected number is stored at position 1, with no per-position split.
        for (Integer number : commonPanel.getBalls()) {
            PlanNumber detail = new PlanNumber();
            detail.setPosition(1);
            detail.setNumber(number);
            details.add(detail);
        }
        plan.setNumbers(details);
    }

    /**
     * 计算注数与收益并更新界面显示
     *
     * @param panel     面板
     * @param gameplay  玩法
     * @param ballIndex 如果不盈利时修正选择时的小球
     */
    private void calculateAward(ManualChoicePanel panel, Enums.Gameplay gameplay, int ballIndex,
                                ComputeScoreTask computeScoreTask) {
        // planCount is the number of bets for the selection, and consume comes from
        // computeMaxPossibleAwardPlanCount. Together they decide whether the pick is kept.
        int planCount = LotteryUtils.computeCommonPlanCount(panel.getBallCount(), gameplay);
        int consume = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount(), gameplay);
        // When the selection is not profitable, selectBall is called on the same ball that was
        // just toggled, and no totals or score update is sent.
        if (LotteryUtils.isProfitable(gameplay, planCount, consume)) {
            // 收益情况下可用，并回调修改最外界的花费
            if (mOnChangePanelCommon != null) {
                mOnChangePanelCommon.changeTotalInfo(gameplay, planCount, consume);
            }

            // An incomplete selection yields zero bets, so the score is reset to a disabled 0
            // instead of starting a task.
            if (planCount == 0) {
                // 每选中一个球也修改当前方案的显示
                setTextView(false, context.getString(R.string.lt_char_fen, "0"),
                        context.getResources().getColor(R.color.text_light));
            } else {
                // 开始计算分数
                // 先终止上个计算任务
                if (this.computeScoreTask != null) {
                    if (this.computeScoreTask.getStatus() != AsyncTask.Status.FINISHED) {
                        // cancel(false) does not interrupt the background thread. However,
                        // AsyncTask then calls onCancelled instead of onPostExecute, so an older
                        // task cannot overwrite the score of a newer selection.
                        this.computeScoreTask.cancel(false);
                    }
                }
                this.computeScoreTask = new ComputeScoreTask(gameplay);
                this.computeScoreTask.execute();
            }
        } else {
            // 亏本情况下取消刚才操作
            panel.selectBall(ballIndex);
        }
    }

    /**
     * 选号改变监听，异步计算分数
     */
    private final class CommonBallPanelChooseListener extends ManualChoicePanel.ChooseChangeListner {
        private ComputeScoreTask computeScoreTask;
        private Enums.Gameplay gameplay;

        public CommonBallPanelChooseListener(Enums.Gameplay gameplay) {
            this.gameplay = gameplay;
        }

        @Override
        public void choose(ManualChoicePanel panel, int ball) {
            // Runs the profit check first, then always shows and enables the operation bar after a
            // pick.
            calculateAward(panel, gameplay, ball, computeScoreTask);
            if (mOnChangePanelCommon != null) {
                mOnChangePanelCommon.changeOperationBar(true, true);
            }
        }

        @Override
        public void unChoose(ManualChoicePanel panel, int ball) {
            calculateAward(panel, gameplay, ball, computeScoreTask);
            // The operation bar is hidden only once the last ball is removed; partial removals
            // leave it as it was.
            if (panel.getBallCount() <= 0) {
                if (mOnChangePanelCommon != null) {
                    mOnChangePanelCommon.changeOperationBar(false, false);
                }
            }
        }
    }

    /**
     * 计算分数异步操作类
     */
    private class ComputeScoreTask extends AsyncTask<Void, Void, String> {
        // 游戏玩法
        private Enums.Gameplay gameplay;

        public ComputeScoreTask(Enums.Gameplay gameplay) {
            this.gameplay = gameplay;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Waits four times 50 ms, about 200 ms in all, before computing. This gives quick
            // follow-up taps time to cancel the task before the score is worked out.
            for (int i = 0; i < 4; i++) {
                if (isCancelled()) {
                    Log.d(getClass().getSimpleName(), "进入主处理逻辑前被取消。");
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(getClass().getSimpleName(), "启动前线程等待异常。", e);
                }
            }
            float score = 0.0F;
            // The balls are read when the wait ends, not when the task was created, so the score
            // reflects the panel at that moment.
            if (pnlCommonBalls != null) {
                score = LotteryUtils.computePlanScore(pnlCommonBalls.getBalls(), gameplay);
            }
            // Formats with one decimal and a minimum width of three, for example 12.34 becomes
            // "12.3" and 5 becomes "5.0".
            return String.format(Locale.CHINA, "%1$3.1f", score);
        }

        @Override
        protected void onPostExecute(String planScore) {
            super.onPostExecute(planScore);
            // On success the label is enabled and shown in the highlight color, which is what
            // makes the score clickable again.
            if (!isCancelled()) {
                if (planScore != null) {
                    setTextView(true, context.getString(R.string.lt_char_fen, planScore),
                            context.getResources().getColor(R.color.text_splash));
                }
            }
        }
    }


    // ----------------  面板交互相关  ----------------
    interface OnChangePanelCommon {

        /**
         * 显示或隐藏操作条
         *
         * @param isShow 是否显示
         * @param enable 启用或弃用
         */
        void changeOperationBar(boolean isShow, boolean enable);

        /**
         * 通知外部修改选号的相关数据
         *
         * @param gameplay     玩法
         * @param planCount    注数
         * @param awardMaxCist 中奖
         */
        void changeTotalInfo(Enums.Gameplay gameplay, int planCount, int awardMaxCist);

        /**
         * 当点击后，通知外部跳转到分数详情看图
         */
        void jumpToScoreActivity();
    }

    /**
     * If this listener is never set, selection changes still update the score. A click on a
     * non-zero score, however, calls jumpToScoreActivity on a null reference.
     */
    void setOnChangePanelCommon(OnChangePanelCommon mOnChangePanelCommon) {
        this.mOnChangePanelCommon = mOnChangePanelCommon;
    }

}
