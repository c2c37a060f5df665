/*
 * Runs a manual ball-selection screen with two ordered panels for ZHI2 or three for ZHI3, and
 * keeps a score label in step with the selection. initView must run first to bind the panels and
 * the label, then setListenerZhiQian gives each panel a listener that knows the other panels. Each
 * choose or unChoose recomputes plan and award counts through LotteryUtils, reports them through
 * OnChangePanelZhiQian and starts a ComputeScoreTask, whose formatted result fills the label.
 * checkBuildPlan later turns the panels and the shown score into a Plan.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.components.ManualChoicePanel.ChooseChangeListner;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ZhiQianChoiceStrategy {

    /**
     * Callbacks to the host screen. changeTotalInfo gets the counts after each selection change.
     * changeOperationBar(false, false) is sent when every panel is empty, and (true, true) after a
     * profitable choose. jumpToScoreActivity runs when the score label is tapped while it shows a
     * nonzero score.
     */
    public interface OnChangePanelZhiQian {
        void changeTotalInfo(Enums.Gameplay gameplay, int planCount, int awardCount);

        void changeOperationBar(boolean receiverable, boolean sendable);

        void jumpToScoreActivity();
    }

    private ManualChoicePanel manualFirstPanel;
    private ManualChoicePanel manualSecondPanel;
    /**
     * Set to null by initView for ZHI2, so every later null check on this field picks the
     * two-panel path.
     */
    private ManualChoicePanel manualThirdPanel;
    private TextView txtScore;

    private Context context;

    private OnChangePanelZhiQian mOnChangePanelZhiQian;

    /**
     * Latest score task; calculateAward cancels it when it is still unfinished, before starting a
     * newer one.
     */
    private ComputeScoreTask computeScoreTask;

    public ZhiQianChoiceStrategy(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method here, since they all dereference the panels and txtScore
     * bound in this method. For gameplays other than ZHI2 and ZHI3, the third panel stays bound
     * and the bottom container is left as the layout set it.
     */
    protected void initView(View view, Enums.Gameplay gameplay) {
        LinearLayout bottomContainer = (LinearLayout) view.findViewById(R.id.manual_zhixuan_bottom_container);
        manualFirstPanel = (ManualChoicePanel) view.findViewById(R.id.manual_zhixuan_firstballs);
        manualSecondPanel = (ManualChoicePanel) view.findViewById(R.id.manual_zhixuan_secondballs);
        manualThirdPanel = (ManualChoicePanel) view.findViewById(R.id.manual_zhixuan_thirdballs);
        TextView txtFirst = (TextView) view.findViewById(R.id.manual_zhixuan_first);
        TextView txtSecond = (TextView) view.findViewById(R.id.manual_zhixuan_second);
        TextView txtThird = (TextView) view.findViewById(R.id.manual_zhixuan_third);
        txtScore = (TextView) view.findViewById(R.id.manual_zhiqian_txt_score);
        manualFirstPanel.setShowOmissions(true);
        // txtScore is already bound at this point, which formatViews needs for its styling, its
        // reset and its click listener.
        formatViews(txtFirst, txtSecond, txtThird);
        // Omission display ends up off on the first and second panels; the third panel is only
        // switched off for ZHI3.
        manualFirstPanel.setShowOmissions(false);
        manualSecondPanel.setShowOmissions(false);
        switch (gameplay) {
            case ZHI2:
                bottomContainer.setVisibility(View.GONE);
                manualThirdPanel = null;
                break;
            case ZHI3:
                manualThirdPanel.setShowOmissions(false);
                bottomContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the DynamicSize font size, padding and margins to the three row labels and the score
     * label. The cast to MarginLayoutParams requires their parents to supply margin-capable layout
     * params. It then resets the score to zero and installs the tap handler.
     */
    private void formatViews(TextView txtFirst, TextView txtSecond, TextView txtThird) {
        int margin = DynamicSize.getAppGaps();
        int bigGap = DynamicSize.getBigGap();
        txtFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        txtFirst.setPadding(margin, margin, margin, margin);
        ((MarginLayoutParams) txtFirst.getLayoutParams()).setMargins(margin, 0, bigGap, 0);
        txtSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        txtSecond.setPadding(margin, margin, margin, margin);
        ((MarginLayoutParams) txtSecond.getLayoutParams()).setMargins(margin, 0, bigGap, 0);
        txtThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        txtThird.setPadding(margin, margin, margin, margin);
        ((MarginLayoutParams) txtThird.getLayoutParams()).setMargins(margin, 0, bigGap, 0);
        txtScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        txtScore.setPadding(margin, margin, margin, margin);
        ((MarginLayoutParams) txtScore.getLayoutParams()).setMargins(margin, 0, bigGap, 0);
        clearShowingScore();
        txtScore.setOnClickListener(new View.OnClickListener() {
            // Per-listener debounce: a tap is handled only if it comes 800 ms or more after the
            // last handled tap. For example, taps at 1000, 1500 and 1800 ms handle the first and
            // third.
            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= 800) {
                    lastClick = System.currentTimeMillis();
                    // Strips 分 and parses the rest, so lt_char_fen must yield a float plus that
                    // character. A nonzero score calls the host without a null check, so
                    // setOnChangePanelZhiQian must have been called by then.
                    if (Float.parseFloat(txtScore.getText().toString().replace("分", "")) == 0F) {
                        AndroidUtils.Toast(R.string.msg_manual_selection_invalid);
                    } else {
                        mOnChangePanelZhiQian.jumpToScoreActivity();
                    }
                }
            }
        });
    }

    /**
     * Returns null after a toast when any active panel is empty: two panels when the third is
     * null, otherwise three.
     */
    public Plan checkBuildPlan(Enums.Gameplay gameplay, boolean isRandom) {
        Plan plan = null;
        if (manualThirdPanel == null) {
            if (!(manualFirstPanel.getBallCount() > 0 && manualSecondPanel.getBallCount() > 0)) {
                AndroidUtils.Toast(R.string.msg_manual_panel_selection_invalid);
                return plan;
            }
        } else if (!(manualFirstPanel.getBallCount() > 0 && manualSecondPanel.getBallCount() > 0 && manualThirdPanel
                .getBallCount() > 0)) {
            AndroidUtils.Toast(R.string.msg_manual_panel_selection_invalid);
            return plan;
        }

        plan = buildPlanFromSelection(gameplay, isRandom);
        return plan;
    }

    /**
     * The Plan's score comes from the label text, so it reflects the last finished
     * ComputeScoreTask, or 0 after a reset.
     */
    private Plan buildPlanFromSelection(Enums.Gameplay gameplay, boolean isRandom) {
        Plan plan = new Plan();
        updatePlanBySelection(manualFirstPanel, manualSecondPanel, manualThirdPanel, plan, gameplay);
        // 4: random choice, 5: manual choice
        plan.setSourceType(isRandom ? 4 : 5);
        plan.setGameplay(gameplay);
        plan.setDantuo(false);
        return plan;
    }

    /**
     * Shows a zero score in the light colour and disables the label; a disabled view does not
     * deliver clicks, so taps do nothing until a finished task enables it again.
     */
    public void clearShowingScore() {
        setTextView(false, context.getString(R.string.lt_char_fen, "0"), context.getResources()
                .getColor(R.color.text_light));
    }

    /**
     * The third panel is skipped in ZHI2 mode, where its field is null.
     */
    public void clearBall() {
        manualFirstPanel.clearBalls();
        manualSecondPanel.clearBalls();
        if (manualThirdPanel != null) {
            manualThirdPanel.clearBalls();
        }
    }

    private void setTextView(boolean enable, String text, int color) {
        txtScore.setEnabled(enable);
        txtScore.setText(text);
        txtScore.setTextColor(color);
    }

    /**
     * Each listener gets the other panels as its opposites, rotating in ZHI3: first gets (second,
     * third), second gets (third, first), third gets (first, second). Other gameplays get no
     * listeners.
     */
    public void setListenerZhiQian(Enums.Gameplay gameplay) {
        switch (gameplay) {
            case ZHI2:
                manualFirstPanel.setChooseListner(new ZhiQianBallPanelChooseChangeListner(gameplay, manualSecondPanel));
                manualSecondPanel.setChooseListner(new ZhiQianBallPanelChooseChangeListner(gameplay, manualFirstPanel));
                break;
            case ZHI3:
                manualFirstPanel.setChooseListner(new ZhiQianBallPanelChooseChangeListner(gameplay, manualSecondPanel,
                        manualThirdPanel));
                manualSecondPanel.setChooseListner(new ZhiQianBallPanelChooseChangeListner(gameplay, manualThirdPanel,
                        manualFirstPanel));
                manualThirdPanel.setChooseListner(new ZhiQianBallPanelChooseChangeListner(gameplay, manualFirstPanel,
                        manualSecondPanel));
                break;
            default:
                break;
        }
    }

    /**
     * nextInt(11) yields 0 to 10, so each drawn ball is 1 to 11. Later panels redraw until they
     * differ from the earlier draws; for example, first 4 and a second draw of 4 forces another
     * draw.
     */
    public void randomPanel(Enums.Gameplay gameplay) {
        Random random = new Random();
        int firstPanelBall = random.nextInt(11) + 1;
        manualFirstPanel.setBalls(new Integer[]{firstPanelBall}, true);
        int secondPanelBall = random.nextInt(11) + 1;
        while (secondPanelBall == firstPanelBall) {
            secondPanelBall = random.nextInt(11) + 1;
        }
        manualSecondPanel.setBalls(new Integer[]{secondPanelBall}, true);
        if (manualThirdPanel != null) {
            int thirdPanelBall = random.nextInt(11) + 1;
            while (thirdPanelBall == firstPanelBall || thirdPanelBall == secondPanelBall) {
                thirdPanelBall = random.nextInt(11) + 1;
            }
            manualThirdPanel.setBalls(new Integer[]{thirdPanelBall}, true);
        }
    }

    /**
     * Arguments map to panels in order. Only 1, 2 or 3 lists are handled, so any other count
     * leaves every panel untouched. Null or empty lists are skipped, and the third list is used
     * only in three-panel mode.
     */
    public void setShowPanelBalls(@SuppressWarnings("unchecked") ArrayList<Integer>... ballsNumber) {
        if (ballsNumber != null) {
            ArrayList<Integer> firstPanelBalls = null;
            ArrayList<Integer> secondPanelBalls = null;
            ArrayList<Integer> thirdPanelBalls = null;
            if (ballsNumber.length == 1) {
                firstPanelBalls = ballsNumber[0];
            }
            if (ballsNumber.length == 2) {
                firstPanelBalls = ballsNumber[0];
                secondPanelBalls = ballsNumber[1];
            }
            if (ballsNumber.length == 3) {
                firstPanelBalls = ballsNumber[0];
                secondPanelBalls = ballsNumber[1];
                thirdPanelBalls = ballsNumber[2];
            }
            if (firstPanelBalls != null && firstPanelBalls.size() > 0) {
                manualFirstPanel.setBalls(firstPanelBalls.toArray(new Integer[firstPanelBalls.size()]));
            }
            if (secondPanelBalls != null && secondPanelBalls.size() > 0) {
                manualSecondPanel.setBalls(secondPanelBalls.toArray(new Integer[secondPanelBalls.size()]));
            }
            if (manualThirdPanel != null && thirdPanelBalls != null && thirdPanelBalls.size() > 0) {
                manualThirdPanel.setBalls(thirdPanelBalls.toArray(new Integer[thirdPanelBalls.size()]));
            }
        }
    }

    /**
     * firstPanel is dereferenced without a check, so it must be non-null. Each chosen ball becomes
     * a PlanNumber tagged with its panel position; for example, first {3,5} and second {7} give
     * (1,3), (1,5) and (2,7).
     */
    private void updatePlanBySelection(ManualChoicePanel firstPanel, ManualChoicePanel secondPanel,
                                       ManualChoicePanel thirdPanel, Plan plan, Enums.Gameplay gameplay) {
        plan.setScore(Float.parseFloat(txtScore.getText().toString().replace("分", "")));
        ArrayList<PlanNumber> details = new ArrayList<PlanNumber>();
        int count = 0;
        // With two panels the third count passed is 1; the count stays 0 if firstPanel or
        // secondPanel is null.
        if (null != firstPanel && null != secondPanel && null == thirdPanel) {
            count = LotteryUtils.computeZhiqianPlanCount(firstPanel.getBallCount(), secondPanel.getBallCount(), 1,
                    gameplay);
        } else if (null != thirdPanel) {
            count = LotteryUtils.computeZhiqianPlanCount(firstPanel.getBallCount(), secondPanel.getBallCount(),
                    thirdPanel.getBallCount(), gameplay);
        }
        plan.setCount(count);
        PlanNumber detail = null;
        Integer[] balls = firstPanel.getBalls();
        for (int number : balls) {
            detail = new PlanNumber();
            detail.setPosition(1);
            detail.setNumber(number);
            details.add(detail);
        }
        if (null != secondPanel) {
            balls = secondPanel.getBalls();
            for (int number : balls) {
                detail = new PlanNumber();
                detail.setPosition(2);
                detail.setNumber(number);
                details.add(detail);
            }
        }
        if (null != thirdPanel) {
            balls = thirdPanel.getBalls();
            for (int number : balls) {
                detail = new PlanNumber();
                detail.setPosition(3);
                detail.setNumber(number);
                details.add(detail);
            }
        }
        plan.setNumbers(details);
    }

    /**
     * A plan count of 0 resets the display to a disabled "0" score instead of starting a task.
     * In both cases the last unfinished task is cancelled with cancel(false), which does not
     * interrupt its doInBackground.
     */
    private void calculateAward(Enums.Gameplay gameplay, int planCount, ComputeScoreTask computeScoreTask) {
        if (this.computeScoreTask != null && this.computeScoreTask.getStatus() != Status.FINISHED) {
            this.computeScoreTask.cancel(false);
        }
        if (planCount == 0)
            clearShowingScore();
        else {
            // An AsyncTask instance can execute only once, so each change builds a new task, and
            // the field keeps it for the next cancel.
            this.computeScoreTask = new ComputeScoreTask(gameplay);
            this.computeScoreTask.execute();
        }
    }

    /**
     * Reacts to one panel's ball changes. A null secondOppositePanel marks two-panel mode, and the
     * counts are taken over this panel plus its opposites.
     */
    private final class ZhiQianBallPanelChooseChangeListner extends ChooseChangeListner {

        private ManualChoicePanel firstOppositePanel;
        private ManualChoicePanel secondOppositePanel;
        private Gameplay gameplay;
        private ComputeScoreTask computeScoreTask;

        public ZhiQianBallPanelChooseChangeListner(Gameplay gameplay, ManualChoicePanel firstOppositePanel) {
            this.gameplay = gameplay;
            this.firstOppositePanel = firstOppositePanel;
        }

        public ZhiQianBallPanelChooseChangeListner(Gameplay gameplay, ManualChoicePanel firstOppositePanel,
                                                   ManualChoicePanel secontOppositePanel) {
            this.gameplay = gameplay;
            this.firstOppositePanel = firstOppositePanel;
            this.secondOppositePanel = secontOppositePanel;
        }

        @Override
        public void unChoose(ManualChoicePanel panel, int ballNumber) {
            int planCount = 0;
            int awardCount = 0;

            if (secondOppositePanel == null) {
                if (panel.getBallCount() > 0 && firstOppositePanel.getBallCount() > 0) {
                    // The award count is based on the total number of balls across the panels; for
                    // example, 2 and 3 balls give 5.
                    awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount()
                            + firstOppositePanel.getBallCount(), gameplay);
                    planCount = LotteryUtils.computeZhiqianPlanCount(
                            panel.getBallCount(),
                            firstOppositePanel.getBallCount(), 1, gameplay);
                }
                if (mOnChangePanelZhiQian != null
                        && !(panel.getBallCount() > 0 || firstOppositePanel.getBallCount() > 0)) {
                    mOnChangePanelZhiQian.changeOperationBar(false, false);
                }
            } else {
                if (panel.getBallCount() > 0 && firstOppositePanel.getBallCount() > 0 && secondOppositePanel.getBallCount()
                        > 0) {
                    planCount = LotteryUtils.computeZhiqianPlanCount(panel.getBallCount(), firstOppositePanel.getBallCount(),
                            secondOppositePanel.getBallCount(), gameplay);
                    awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount() + firstOppositePanel
                            .getBallCount() + secondOppositePanel.getBallCount(), gameplay);
                }
                if (mOnChangePanelZhiQian != null
                        && !(panel.getBallCount() > 0 || firstOppositePanel.getBallCount() > 0 ||
                        secondOppositePanel.getBallCount() > 0)) {
                    mOnChangePanelZhiQian.changeOperationBar(false, false);
                }
            }
            calculateAward(gameplay, planCount, computeScoreTask);
            if (mOnChangePanelZhiQian != null) {
                mOnChangePanelZhiQian.changeTotalInfo(gameplay, planCount, awardCount);
            }

        }

        @Override
        public void choose(ManualChoicePanel panel, int ballNumber) {
            int planCount;
            int awardCount = 0;
            Integer[] panelBalls = panel.getBalls();
            Integer[] oppositeBalls = firstOppositePanel.getBalls();
            for (int panelBall : panelBalls) {
                for (int oppositeBall : oppositeBalls) {
                    if (panelBall == oppositeBall) {
                        firstOppositePanel.selectBall(oppositeBall);
                        break;
                    }
                }
            }
            if (secondOppositePanel == null) {
                // planCount is computed even if a panel is empty, while awardCount stays 0 unless
                // every panel has a ball.
                planCount = LotteryUtils.computeZhiqianPlanCount(panel.getBallCount(), firstOppositePanel.getBallCount(),
                        1, gameplay);
                if (panel.getBallCount() > 0 && firstOppositePanel.getBallCount() > 0)
                    awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount() + firstOppositePanel
                            .getBallCount(), gameplay);

            } else {
                Integer[] secondOppositeBalls = secondOppositePanel.getBalls();
                for (int panelBall : panelBalls) {
                    for (int secondOppositeBall : secondOppositeBalls) {
                        if (panelBall == secondOppositeBall) {
                            secondOppositePanel.selectBall(secondOppositeBall);
                            break;
                        }
                    }
                }
                planCount = LotteryUtils.computeZhiqianPlanCount(panel.getBallCount(), firstOppositePanel.getBallCount(),
                        secondOppositePanel.getBallCount(), gameplay);
                if ((panel.getBallCount() > 0 && firstOppositePanel.getBallCount() > 0 && secondOppositePanel.getBallCount()
                        > 0))
                    awardCount = LotteryUtils.computeMaxPossibleAwardPlanCount(panel.getBallCount() + firstOppositePanel
                            .getBallCount() + secondOppositePanel.getBallCount(), gameplay);
            }
            // The score task starts before the profitability test. When the test fails, selectBall
            // is called on this panel with the chosen number, and the host gets no totals or
            // operation-bar update.
            calculateAward(gameplay, planCount, computeScoreTask);
            if (!LotteryUtils.isProfitable(gameplay, planCount, awardCount)) {
                panel.selectBall(ballNumber);
            } else {
                if (mOnChangePanelZhiQian != null) {
                    mOnChangePanelZhiQian.changeTotalInfo(gameplay, planCount, awardCount);
                    mOnChangePanelZhiQian.changeOperationBar(true, true);
                }
            }
        }
    }

    /**
     * Computes the score off the UI thread. onPreExecute takes the panel balls on the UI thread,
     * doInBackground merges them and scores them, and onPostExecute writes the formatted result to
     * the label.
     */
    public class ComputeScoreTask extends AsyncTask<Void, Void, String> {

        private Gameplay gameplay;
        private Integer[] firstBalls;
        private Integer[] secondBalls;
        private Integer[] thirdBalls;

        public ComputeScoreTask(Gameplay gameplay) {
            this.gameplay = gameplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (manualFirstPanel != null && manualSecondPanel != null) {
                firstBalls = manualFirstPanel.getBalls();
                secondBalls = manualSecondPanel.getBalls();
                // A null third array marks the two-panel branch in doInBackground.
                thirdBalls = manualThirdPanel != null ? manualThirdPanel.getBalls() : null;
            }
        }

        @Override
        protected String doInBackground(Void... args) {

            // Waits about 200 ms in total, as four 50 ms sleeps, before scoring; a cancel seen
            // during this wait is logged.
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
            float score = 0f;
            // Uses the balls read on the UI thread when the task started; a later change starts a
            // newer task that cancels this one.
            if (firstBalls != null && secondBalls != null && thirdBalls == null) {
                // Balls are merged in panel order; for example, first {3,5} and second {7} give
                // {3,5,7}.
                Integer[] balls = new Integer[firstBalls.length + secondBalls.length];
                System.arraycopy(firstBalls, 0, balls, 0, firstBalls.length);
                System.arraycopy(secondBalls, 0, balls, firstBalls.length, secondBalls.length);
                score = LotteryUtils.computePlanScore(balls, gameplay);

            } else if (firstBalls != null && secondBalls != null && thirdBalls != null) {
                Integer[] balls = new Integer[firstBalls.length + secondBalls.length + thirdBalls.length];
                System.arraycopy(firstBalls, 0, balls, 0, firstBalls.length);
                System.arraycopy(secondBalls, 0, balls, firstBalls.length, secondBalls.length);
                System.arraycopy(thirdBalls, 0, balls, firstBalls.length + secondBalls.length, thirdBalls.length);
                score = LotteryUtils.computePlanScore(balls, gameplay);
            }

            // Gives one decimal and a width of at least 3, for example 0f as "0.0" and 7.5f as
            // "7.5". The "." separator lets Float.parseFloat read the label back.
            return String.format(Locale.CHINA, "%1$3.1f", score);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A finished result enables the label and shows it in the splash colour, which lets
            // taps through to the score page.
            if (!isCancelled()) {
                setTextView(true, context.getString(R.string.lt_char_fen, result), context.getResources().getColor(
                        R.color.text_splash));
            }
        }
    }

    /**
     * Most callbacks check this listener for null, but the score label's tap handler calls it
     * directly.
     */
    public void setOnChangePanelZhiQian(OnChangePanelZhiQian mOnChangePanelZhiQian) {
        this.mOnChangePanelZhiQian = mOnChangePanelZhiQian;
    }


}
