/*
 * Provides static helpers for a game played on the numbers 1 to 11: counting bets and winning bets
 * per gameplay, scoring chosen numbers, breeding candidate number sets, stepping issue numbers and
 * opening the buy and follow-up screens. A cached history population in a static field is filled
 * from the latest 30 drawn records by getHistoryAssociation, emptied by clearAssociation and read
 * by computePlanScore. Breeding draws weighted numbers from a GenoModel or from its reversed form.
 * Most bet counters go through getBallCountByGameplay, and the issue helpers depend on the current
 * caizhong held in AppContext.
 */
package com.os.soft.lottery115.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.ChromosomeStandard;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.GenoModel;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.tasks.BaseForecastTask;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The Class LotteryUtils.
 */
public class LotteryUtils {

    /**
     * Request code that goToBuyPage hands to ActivityUtils.changeActivity; goToFollowupPage passes
     * an empty array of codes instead.
     */
    public static final int RequestCode_Buy = 0x3E7;

    /**
     * Shared generator used by randomBalls; getConcludeChromosome creates its own Random on each
     * call instead.
     */
    private static final Random random = new Random();

    /**
     * Gets the last seq in day.
     *
     * @param caizhong
     * @return the last seq in day
     */
    public static String getLastSeqInDay(Enums.Caizhong caizhong) {
        // Returns the number of the day's final period, as text, for each caizhong.
        // getNextSequenceByCurrentQihao parses it to decide when an issue rolls over to the next
        // day, and getPreviousSeqOfDay hard-codes the same three values.
        String seq = "";
        switch (caizhong) {
            case Shandong:
                seq = "78";
                break;
            case Shanghai:
                seq = "90";
                break;
            case Jiangxi:
                seq = "78";
                break;
            case Guangdong:
                seq = "84";
                break;
        }
        return seq;
    }

    /**
     * 根据玩法获取注数对应的奖金.
     *
     * @param gameplay 玩法
     * @return 对应注数的中奖奖金
     */
    public static int getAwardByGameplay(Enums.Gameplay gameplay) {
        // Looks up the prize per winning bet by the gameplay's numeric code, not by the enum
        // constant; a code missing from the table gives 0. isProfitable multiplies this value by
        // the count of winning bets.
        int code = gameplay.getCode();
        int award = 0;
        switch (code) {
            case 2:
                award = 6;
                break;
            case 3:
                award = 19;
                break;
            case 4:
                award = 78;
                break;
            case 5:
                award = 540;
                break;
            case 6:
                award = 90;
                break;
            case 7:
                award = 26;
                break;
            case 8:
                award = 9;
                break;
            case 12:
                award = 65;
                break;
            case 13:
                award = 195;
                break;
            case 21:
                award = 13;
                break;
            case 22:
                award = 130;
                break;
            case 23:
                award = 1170;
        }
        return award;
    }

    /**
     * Factorial.
     *
     * @param originValue
     * @return the long
     */
    public static long factorial(int originValue) {
        // Multiplies n, n-1, ... down to 2, so an input of 1, 0 or below returns 1; for example 5
        // gives 120. A long holds results up to 20!, and larger inputs wrap around without any
        // error.
        long result = 1;
        for (; originValue > 1; originValue--) {
            result *= originValue;
        }
        return result;
    }

    /**
     * Factorial.
     *
     * @param originValue
     * @return the big integer
     */
    public static BigInteger factorial(BigInteger originValue) {
        // Same countdown as the int version but with BigInteger, so the result cannot overflow.
        // The parameter is stepped down locally, and zero or negative input returns 1.
        BigInteger one = new BigInteger("1");
        BigInteger result = new BigInteger("1");
        for (; originValue.compareTo(one) > 0; originValue = originValue.subtract(one)) {
            result = result.multiply(originValue);
        }
        return result;
    }

    // 组合各组合的基因
    private static Association association = null;

    /**
     * Clear association.
     */
    public static void clearAssociation() {
        // Drops the cached history population held in the static association field, so the next
        // getHistoryAssociation call rebuilds it from stored draws.
        association = null;
    }

    /**
     * Gets the history association.
     *
     * @return the history association
     */
    public static synchronized Association getHistoryAssociation() {
        // Builds the cache only when it is missing or empty; an existing empty Association is
        // reused and refilled rather than replaced. The method is synchronized, so two callers
        // cannot load records into the shared object at the same time.
        if (association == null || association.size() == 0) {
            //读取30期的数据
            long lastrun = System.currentTimeMillis();
            Log.i("PelrimexAndroidCommon", "开始读取本地系统存储的历史数据...");
            if (association == null) {
                association = new Association();
            }
            // Each drawn record becomes one chromosome: its period is the draw sequence and its
            // red balls are the drawn numbers, in the order returned.
            List<DrawnData> list = OmissionBean.getLatestOmissions(30);
            for (DrawnData drawn : list) {
                Chromosome chromosome = new Chromosome();
                chromosome.setPeriod(drawn.getSequence());
                for (int number : drawn.getNumbers()) {
                    chromosome.addRedBall(number);
                }
                association.addChromosome(chromosome);
            }
            Log.d("PelrimexAndroidCommon", "读取本地系统存储的历史数据完毕，耗时：" + (System.currentTimeMillis() - lastrun));
        }
        return association;
    }

    /**
     * Gets the next association.
     *
     * @param oldAssociation    the old association
     * @param forecastType      the forecast type
     * @param associationSize   the association size
     * @param mutateRate        the mutate rate
     * @param crossRate         the cross rate
     * @return the next association
     */
    public static Association getNextAssociation(Association oldAssociation, int forecastType, int associationSize, float mutateRate,
                                                 float crossRate) {
        // Breeds a new population from the model of the old one. Each round creates a fresh
        // chromosome, crosses it with a random member already in the new population, mutates every
        // child and adds it. The loop stops once the count reaches associationSize, so the result
        // can exceed that size when crossOver returns more than one child in the last round. The
        // old association is read only for its model.
        System.gc();
        GenoModel model = oldAssociation.getModel();
        Association newAssociation = new Association();
        // 产生新的组合族群
        int target = associationSize;
        int currentSize = 0;
        while (currentSize < target) {
            // 产生新的基因
            Chromosome newChromosome = createChromosome(model, forecastType);
            Chromosome randomOne = newAssociation.getRandomOne();
            // When getRandomOne returns null, a second freshly created chromosome serves as the
            // crossing partner, which lets the loop start from an empty population.
            if (randomOne == null) {
                randomOne = createChromosome(model, forecastType);
            }
            Chromosome[] childs = randomOne.crossOver(newChromosome, crossRate);
            for (Chromosome chromo : childs) {
                chromo.mutate(mutateRate);
                newAssociation.addChromosome(chromo);
                currentSize++;
            }
        }
        return newAssociation;
    }

    /**
     * Creates the chromosome.
     *
     * @param model        the model
     * @param forecastType the forecast type
     * @return the chromosome
     */
    public static Chromosome createChromosome(GenoModel model, int forecastType) {
        // Picks the generator by forecast type. The conclude message uses the model directly and
        // the nature message uses its reversed model; any other type returns null.
        Chromosome concludeChromosome = null;
        switch (forecastType) {
            case BaseForecastTask.Msg_Update_Conclude:
                concludeChromosome = getConcludeChromosome(model);
                break;
            case BaseForecastTask.Msg_Update_Nature:
                concludeChromosome = getNatureChromosome(model);
                break;
        }
        return concludeChromosome;
    }

    /**
     * 依据特征模型生成染色体.
     *
     * @param model 特征模型
     * @return 返回染色体
     */
    private static Chromosome getConcludeChromosome(GenoModel model) {
        // Fills five distinct numbers by roulette-wheel selection over 1 to 11. Each draw takes a
        // random target in [0, 5) and walks the cumulative model capacities until the running
        // total reaches that target.
        Chromosome result = new Chromosome();
        Random ran = new Random();
        while (result.getRedBalls().size() < 5) {
            float probability = ran.nextFloat() * 5; // 选出概率值
            float r = 0;
            for (int i = 1; i <= 11; i++) {
                r += model.getCapacity(i);
                // Once the running total passes the target, every later number also qualifies, so
                // a number already taken is skipped in favour of the next free one. If no free
                // number is left, or the total never reaches the target, nothing is added and the
                // outer loop draws again. Example: capacities 0.4, 0.6 and 1.0 for numbers 1 to 3
                // with a target of 0.9 give totals 0.4 and then 1.0, so 2 is chosen, or 3 if 2 is
                // already taken.
                if (r >= probability) {
                    if (!result.containsRedball(i)) {
                        result.addRedBall(i);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 反向特征模型, 使用染色体, 产生一个反特征模型; 依据此反特征模型生成染色体.
     *
     * @param model 特征模型
     * @return 返回染色体
     */
    private static Chromosome getNatureChromosome(GenoModel model) {
        // Builds a chromosome the same way as the conclude generator, but weighted by the reversed
        // capacities that getReversModel returns.
        GenoModel natureModel = model.getReversModel();
        return getConcludeChromosome(natureModel);
    }

    /**
     * Console demo of generalAllCombines: it prints 1,2,3,4,5 and then the single five-of-five
     * combination as 1Plan:1,2,3,4,5.
     */
    public static void main(String[] args) {
        Integer[] balls = new Integer[5];
        int i;
        for (i = 0; i < balls.length; i++) {
            balls[i] = (i + 1);
        }
        for (i = 0; i < balls.length; i++) {
            if (i == balls.length - 1)
                System.out.println(balls[i]);
            else
                System.out.print(balls[i] + ",");
        }

        List<Integer[]> result = new ArrayList<Integer[]>();

        generalAllCombines(balls, 5, result);
        i = 0;
        for (Integer[] combine : result) {
            System.out.print((++i) + "Plan:");
            for (int j = 0; j < combine.length; j++) {
                if (j == combine.length - 1)
                    System.out.println(combine[j]);
                else
                    System.out.print(combine[j] + ",");
            }
        }
    }

    /**
     * 计算一个玩法的方案分值
     *
     * @param balls
     * @param gameplay
     * @return
     */
    public static float computePlanScore(Integer[] balls, Enums.Gameplay gameplay) {
        // Scores a set of numbers by comparing each of its ballCount-sized subsets with the
        // history standard and keeping the best subset's weighted score. Null, empty or too-short
        // input, or a missing history standard or model, returns 0 instead.
        if (balls == null || balls.length <= 0) {
            return 0;
        }
        // The last digit of the code is the size of each subset, capped at 5: a code of 23 gives
        // 3, and a code of 8 gives 5.
        int gameplayCode = gameplay.getCode();
//      取玩法直选复选
        int ballCount = gameplayCode % 10;
        if (ballCount > 5) {
            ballCount = 5;
        }
        if (balls.length < ballCount) {
            return 0;
        }
        // Reads the shared cached history population, which is loaded from stored draws on first
        // use.
        Association historyAssociation = LotteryUtils.getHistoryAssociation();
        if (historyAssociation == null || historyAssociation.getStandard() == null) {
            return 0;
        }
        ChromosomeStandard historyStandard = historyAssociation.getStandard();
        GenoModel concludeOne = historyAssociation.getModel();
        if (concludeOne == null) {
            return 0;
        }
        // Both the model and its reversed form are needed for the capacity and position parts
        // further down.
        GenoModel natureOne = concludeOne.getReversModel();
        if (natureOne == null) {
            return 0;
        }
        // 生成于方案伴生的各种统计模型
        ArrayList<Integer[]> lstResult = new ArrayList<Integer[]>();
        // Every ballCount-sized subset of the chosen numbers is scored, so the work grows with the
        // number of combinations; for example, 7 numbers and a size of 5 give 21 subsets.
        generalAllCombines(balls, ballCount, lstResult);
        float maxScore = 0;
        float avgScore, continueScore, intervalScore, oddScore, spanScore, sumScore, fixrate, tmpScore;
        int cnt;
        for (Integer[] onePlan : lstResult) {
            // For any subset of 1 to 5 numbers this comes to 5, because the distance from 5 makes
            // up the difference: 3 + |3 - 5| = 5.
            cnt = onePlan.length + Math.abs(onePlan.length - 5);
            avgScore = LotteryUtils.computeAvg(onePlan);
            // Each feature becomes a relative gap from the history value and is then mapped by
            // computeScore. A subset that matches history exactly scores 100 on that feature, and
            // a gap equal to the history value scores 50.
            avgScore = LotteryUtils.computeScore(Math.abs(avgScore - historyStandard.getAverage()) / historyStandard.getAverage());
            continueScore = LotteryUtils.computeContinuous(onePlan) / cnt + cnt / 10;
            continueScore = LotteryUtils.computeScore(Math.abs(continueScore * 5 - historyStandard.getContinuous())
                    / historyStandard.getContinuous());
            intervalScore = LotteryUtils.computeInterval(onePlan) / cnt + cnt / 10;
            intervalScore = LotteryUtils.computeScore(Math.abs(intervalScore * 5 - historyStandard.getInterval())
                    / historyStandard.getInterval());
            oddScore = LotteryUtils.computeOdd(onePlan) / cnt + cnt / 10;
            oddScore = LotteryUtils.computeScore(Math.abs(oddScore * 5 - historyStandard.getOddCount()) / historyStandard.getOddCount());
            spanScore = LotteryUtils.computeSpan(onePlan) / cnt;
            spanScore = LotteryUtils.computeScore(Math.abs(spanScore * 5 - historyStandard.getSpan()) / historyStandard.getSpan());
            sumScore = LotteryUtils.computeSum(onePlan) / cnt;
            sumScore = LotteryUtils.computeScore(Math.abs(sumScore * 5 - historyStandard.getSum()) / historyStandard.getSum());
            fixrate = 5 / Math.max(onePlan.length, 2);
            // Blends the six feature scores with fixed weights; the highest blend over all subsets
            // becomes maxScore.
            tmpScore = 0.1267f * avgScore + 0.1267f * continueScore * fixrate + 0.1467f * intervalScore * fixrate
                    + 0.1567f * oddScore + 0.1867f * spanScore + 0.1465f * sumScore;
            maxScore = Math.max(tmpScore, maxScore);
        }
        // Codes above 10 and below 20 add a capacity part. The mean of the conclude and reversed
        // capacities is summed over all chosen numbers, scaled by ballCount divided by the count
        // of chosen numbers, and given a weight of 0.517.
        float capacityRate = 0;
        float capacityScore = 0;
//      大于10，小于20的是单式
        if (gameplayCode > 10 && gameplayCode < 20) {
            // 方案各项比率
            capacityScore = 0f;
            for (int i : balls)
                capacityScore += (concludeOne.getCapacity(i) + natureOne.getCapacity(i)) / 2f;
            capacityScore = LotteryUtils.computeScore(ballCount * capacityScore / balls.length);
            capacityRate = 0.517f;
        }
        // Codes above 20 and below 30 instead multiply the averaged capacities together before the
        // same scaling, with a weight of 0.518. The two code ranges do not overlap, so at most one
        // of these parts applies.
        float sequenceRate = 0;
        float sequenceScore = 0;
//      大于20，小于30的是位置
        if (gameplayCode > 20 && gameplayCode < 30) {
            sequenceScore = 1f;
            for (int i : balls)
                sequenceScore *= (concludeOne.getCapacity(i) + natureOne.getCapacity(i)) / 2f;
            sequenceScore = LotteryUtils.computeScore(ballCount * sequenceScore / balls.length);
            sequenceRate = 0.518f;
        }
        // Raises a low best score by repeated factors of 1.5 until it reaches at least 40; for
        // example, 20 becomes 30 and then 45.
        float x = 1.5f;
        while (maxScore < 40) {
            maxScore *= x;
        }
        // With neither extra part active, the subset score passes through at full weight; with one
        // active, it keeps 0.483 or 0.482 of its weight. The result is then clamped to the range
        // 44.36 to 92.23.
        float finalScore = maxScore * (1f - capacityRate - sequenceRate) + capacityScore * capacityRate + sequenceScore * sequenceRate;
        if (finalScore > 92.23) {
            finalScore = 92.23f;
        }
        if (finalScore < 44.36) {
            finalScore = 44.36f;
        }
        return finalScore;
    }

    /**
     * Appends to result every ballCount-sized combination of balls, keeping input order. Each
     * position i in turn becomes the first element, and the rest come from recursing on the
     * elements after it. For [1, 2, 3] and a count of 2 it adds [1, 2], [1, 3] and [2, 3]. Null or
     * empty input, or fewer elements than the count, adds nothing.
     */
    private static void generalAllCombines(Integer[] balls, int ballCount, List<Integer[]> result) {
        if (balls == null || balls.length <= 0) {
            return;
        }
        if (ballCount == 1) {
            for (int b : balls) {
                Integer[] rel = new Integer[]{b};
                result.add(rel);
            }
        } else {
            if (balls.length >= ballCount) {
                for (int i = 0; i <= balls.length - ballCount; i++) {
                    // All tails of this first element share the prefix buffer, so each finished
                    // combination is copied into a fresh Integer array before it is added. This
                    // keeps earlier entries unchanged when the buffer is overwritten.
                    int[] tmple = new int[ballCount];
                    tmple[0] = balls[i];
                    Integer[] newBase = new Integer[balls.length - i - 1];
                    for (int x = 0; x < newBase.length; x++) {
                        newBase[x] = balls[i + x + 1];
                    }
                    int newCount = ballCount - 1;
                    ArrayList<Integer[]> newList = new ArrayList<Integer[]>();
                    generalAllCombines(newBase, newCount, newList);
                    for (Integer[] tmpResult : newList) {
                        for (int t = 0; t < tmpResult.length; t++) {
                            tmple[t + 1] = tmpResult[t];
                        }
                        Integer[] realOne = new Integer[ballCount];
                        for (int m = 0; m < ballCount; m++) {
                            realOne[m] = tmple[m];
                        }
                        result.add(realOne);
                    }
                }
            }
        }
    }

    /**
     * Maps a non-negative gap to a score on a falling arctangent curve: 0 gives 100, 1 gives 50,
     * and large gaps approach 0.
     */
    private static float computeScore(float x) {
        float y = (float) (Math.PI / 2 - Math.atan(x));
        return (float) (y / (Math.PI / 2) * 100);
    }

    /**
     * 计算平均值
     *
     * @param balls
     * @return
     */
    public static float computeAvg(Integer[] balls) {
        // Arithmetic mean of the numbers; an array that AlgorithmicUtils.isEmpty reports as empty
        // gives 0.
        if (!AlgorithmicUtils.isEmpty(balls)) {
            float total = 0;
            for (Integer i : balls) {
                total += i;
            }
            return total / balls.length;
        }
        return 0;
    }

    /**
     * 获取方案的连号的个数
     *
     * @param balls
     * @return
     */
    public static float computeContinuous(Integer[] balls) {
        // Counts neighbouring pairs, in array order, whose second value is exactly one more than
        // the first, so the input is expected in ascending order. [1, 2, 3, 5] gives 2, while [3,
        // 2, 1] gives 0.
        int continuous = 0;
        Integer intCurrentNumber = null;
        for (Integer redBall : balls) {
            if (intCurrentNumber != null && redBall - intCurrentNumber == 1) {
                continuous++;
            }
            intCurrentNumber = redBall;
        }
        return continuous;
    }

    /**
     * 获得方案的隔号个数
     *
     * @param balls
     * @return
     */
    public static float computeInterval(Integer[] balls) {
        // Same walk as computeContinuous, but for steps of exactly two: [1, 3, 5, 6] gives 2.
        int interval = 0;
        Integer intCurrentNumber = null;
        for (Integer redBall : balls) {
            if (intCurrentNumber != null && redBall - intCurrentNumber == 2) {
                interval++;
            }
            intCurrentNumber = redBall;
        }
        return interval;
    }

    /**
     * 获取方案的奇数个数
     *
     * @param balls
     * @return
     */
    public static float computeOdd(Integer[] balls) {
        // Counts the odd values; [1, 2, 3] gives 2.
        int oddCount = 0;
        for (Integer redBall : balls)
            if (redBall % 2 == 1) {
                oddCount++;
            }
        return oddCount;
    }

    /**
     * 跨度
     *
     * @param balls
     * @return
     */
    public static float computeSpan(Integer[] balls) {
        // The span is the largest value minus the smallest. The starting bounds 0 and 34 are
        // replaced by any number lying between them, so [2, 7, 11] gives 9.
        int intMax = 0;
        int intMin = 34;
        for (Integer redBall : balls) {
            if (redBall > intMax) {
                intMax = redBall;
            }
            if (redBall < intMin) {
                intMin = redBall;
            }
        }
        return intMax - intMin;
    }

    /**
     * 号码和值
     *
     * @param balls
     * @return
     */
    public static float computeSum(Integer[] balls) {
        // Plain total of the values; [1, 2, 3] gives 6.
        int sum = 0;
        for (Integer redBall : balls) {
            sum += redBall;
        }
        return sum;
    }

    /**
     * 四舍五入 double.
     *
     * @param value        要四舍五入的数
     * @param scale        保留小数点后的位数
     * @param roundingMode 四舍五入的模式
     * @return the double
     */
    public static double round(double value, int scale, int roundingMode) {
        // The BigDecimal is built from the exact binary value of the double, so a decimal stored
        // just below its halfway point rounds down even under a half-up mode. roundingMode takes
        // BigDecimal's int rounding constants.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, roundingMode);
        double d = bd.doubleValue();
        return d;
    }

    /**
     * 按玩法随机生成号码.
     *
     * @param gameplay 玩法对象
     * @return 随机生成的号码
     */
    public static Integer[] randomBalls(Enums.Gameplay gameplay) {

        // Draws from the shared generator until the list holds as many distinct numbers from 1 to
        // 11 as the gameplay needs. Repeats are dropped, and the result keeps draw order rather
        // than being sorted.
        List<Integer> lstRedballs = new ArrayList<Integer>();
        int ball = random.nextInt(11) + 1;
        int code = LotteryUtils.getBallCountByGameplay(gameplay);
        while (lstRedballs.size() < code) {
            if (!lstRedballs.contains(ball))
                lstRedballs.add(ball);
            ball = random.nextInt(11) + 1;
        }

        return lstRedballs.toArray(new Integer[0]);
    }

    /**
     * 计算普通方案注数.
     *
     * @param redCount 红色球个数
     * @param gameplay 玩法对象
     * @return 返回计算的注数
     */
    public static int computeCommonPlanCount(int redCount, Enums.Gameplay gameplay) {
        // The bet count comes from AlgorithmicUtils.C applied to the chosen count and the
        // gameplay's ball count, narrowed to int.
        int code = LotteryUtils.getBallCountByGameplay(gameplay);
        int planCount = (int) AlgorithmicUtils.C(redCount, code);
        return planCount;
    }

    /**
     * 计算普通方案最大可能中奖注数
     *
     * @param redCount: 红球个数
     * @param gameplay: 玩法
     * @return
     */
    public static int computeMaxPossibleAwardPlanCount(int redCount, Enums.Gameplay gameplay) {
        // Returns 0 when nothing is picked or the gameplay is not listed below; each case compares
        // the picked count with what that gameplay requires.
        int code = LotteryUtils.getBallCountByGameplay(gameplay);

        int awardPlanCount = 0;
        // 玩法
        if (redCount > 0) {

            switch (gameplay) {
                case REN2:
                case REN3:
                case REN4:
                case REN5:
                    // Picks beyond five are capped at five before AlgorithmicUtils.C is called, so
                    // 7 picks for one of these gameplays give the same result as 5.
                    if (redCount <= 5) {
                        awardPlanCount = (int) AlgorithmicUtils.C(redCount, code);
                    } else {
                        awardPlanCount = (int) AlgorithmicUtils.C(5, code);
                    }
                    break;
                case REN6:
                    // For these gameplays the first argument is the number of picks beyond five,
                    // and the second rises from 1 to 3 from REN6 to REN8. Fewer than 6, 7 or 8
                    // picks, respectively, give 0.
                    if (redCount >= 6) {
                        awardPlanCount = (int) AlgorithmicUtils.C(redCount - 5, 1);
                    }
                    break;
                case REN7:
                    if (redCount >= 7) {
                        awardPlanCount = (int) AlgorithmicUtils.C(redCount - 5, 2);
                    }
                    break;
                case REN8:
                    if (redCount >= 8) {
                        awardPlanCount = (int) AlgorithmicUtils.C(redCount - 5, 3);
                    }
                    break;
                // Group and direct gameplays count at most one winning bet once enough numbers are
                // present.
                case ZU2:
                    if (redCount >= 2)
                        awardPlanCount = 1;
                    else
                        awardPlanCount = 0;
                    break;
                case ZU3:
                    if (redCount >= 3)
                        awardPlanCount = 1;
                    else
                        awardPlanCount = 0;
                    break;
                case ZHI1:
                    if (redCount >= 1)
                        awardPlanCount = 1;
                    else
                        awardPlanCount = 0;
                    break;
                case ZHI2:
                    if (redCount >= 2)
                        awardPlanCount = 1;
                    else
                        awardPlanCount = 0;
                    break;
                case ZHI3:
                    if (redCount >= 3)
                        awardPlanCount = 1;
                    else
                        awardPlanCount = 0;
                    break;
            }
        }
        return awardPlanCount;
    }

    /**
     * 实际投注方案的中奖注数
     *
     * @param ballHits   命中个数
     * @param drawn      该方案实际开奖数据
     * @param boughtPlan 已投注方案
     * @return 该方案的中奖注数
     */
    public static int computeBoughtPlanAwardCount(int ballHits, DrawnData drawn, BoughtPlan boughtPlan) {
        int awardcount = 0;
        List<Integer> danNumbers = new ArrayList<Integer>();
        List<Integer> tuoNumbers = new ArrayList<Integer>();
        if (boughtPlan.isDantuo()) {
            int danBallHits = 0;
            int tuoBallHits = 0;
            // Sorts each bet number into the dan or tuo list by its isDan flag.
            for (PlanNumber number : boughtPlan.getNumbers()) {
                if (number.isDan())
                    danNumbers.add(number.getNumber());
                else
                    tuoNumbers.add(number.getNumber());
            }
            // For a bet of up to five numbers, a dan number missing from the draw skips the
            // counting below and leaves awardcount at 0.
            int ballCount = LotteryUtils.getBallCountByGameplay(boughtPlan.getGameplay());
            // 只有胆码全中才进行拖码比较; bets of more than 5 numbers may also hold undrawn dan numbers.
            if (ballCount > 5 || drawn.getNumbers().containsAll(danNumbers)) {
                // Counts the tuo numbers that appear in the draw. Up to 5 numbers, all dan numbers
                // hit at this point, so danBallHits equals the dan count.
                for (int number : drawn.getNumbers()) {
                    for (int tuoNumber : tuoNumbers) {
                        if (number == tuoNumber)
                            tuoBallHits++;
                    }
                }
                danBallHits = danNumbers.size();
                if (ballCount > 5) {
                    // A winning bet holds every dan number and the drawn tuo numbers; its other
                    // seats come from the undrawn tuo numbers. For example, REN7 with 2 dan and 6
                    // tuo, 3 of them drawn, gives C(3, 2) = 3.
                    awardcount = (int) AlgorithmicUtils.C(tuoNumbers.size() - tuoBallHits, ballCount - danBallHits - tuoBallHits);
                } else {
                    // For up to five numbers, the dan count and the drawn tuo count go to
                    // computeMaxPossibleDantuoAwardPlanCount.
                    awardcount = computeMaxPossibleDantuoAwardPlanCount(danBallHits, tuoBallHits, boughtPlan.getGameplay());
                }
            }
        } else {
            // For plain plans, the gameplay's ball count decides the path. ballCount starts at 1
            // and is replaced by the number of drawn picks only when the bet holds at least that
            // many numbers.
            int gameplayCode = LotteryUtils.getBallCountByGameplay(boughtPlan.getGameplay());
            int ballCount = 1;
            List<Integer> drawnNumber = new ArrayList<Integer>();
            // Gameplays needing more than five numbers win only when every drawn number is among
            // the picks. The count then depends on how many numbers the bet holds; for example,
            // such a bet of 7 numbers is counted by computeMaxPossibleAwardPlanCount with 7 picks.
            if (gameplayCode > 5) {
                List<Integer> numberList = new ArrayList<Integer>();
                for (PlanNumber number : boughtPlan.getNumbers()) {
                    numberList.add(number.getNumber());
                }
                if (numberList.containsAll(drawn.getNumbers())) {
                    awardcount = computeMaxPossibleAwardPlanCount(boughtPlan.getNumbers().size(), boughtPlan.getGameplay());
                }
                return awardcount;
            }
            // Counts how many picks appear in the draw and passes that as the picked count, so a
            // five-number bet with three drawn numbers is scored as three picks.
            if (boughtPlan.getNumbers().size() >= gameplayCode) {
                for (PlanNumber number : boughtPlan.getNumbers()) {
                    if (drawn.getNumbers().contains(number.getNumber())) {
                        drawnNumber.add(number.getNumber());
                    }
                }
                ballCount = drawnNumber.size();
            }
            awardcount = computeMaxPossibleAwardPlanCount(ballCount, boughtPlan.getGameplay());
        }
        return awardcount;
    }

    /**
     * 根据玩法获取需要的红球个数.
     *
     * @param gameplay the gameplay
     * @return the ball count by gameplay
     */
    public static int getBallCountByGameplay(Enums.Gameplay gameplay) {
        // Group and direct gameplays map to their own fixed counts; every other gameplay returns
        // its numeric code unchanged.
        int code = 0;
        switch (gameplay) {
            case ZU2:
                code = 2;
                break;
            case ZU3:
                code = 3;
                break;
            case ZHI1:
                code = 1;
                break;
            case ZHI2:
                code = 2;
                break;
            case ZHI3:
                code = 3;
                break;
            default:
                code = gameplay.getCode();
        }
        return code;
    }

    /**
     * 计算拖胆最大可能中奖注数
     *
     * @param danCount: 胆码个数
     * @param tuoCount: 拖码个数
     * @param gameplay: 玩法
     * @return
     */
    public static int computeMaxPossibleDantuoAwardPlanCount(int danCount, int tuoCount, Enums.Gameplay gameplay) {
        // Without at least one dan and one tuo number the result is 0; gameplays other than the
        // REN cases count a single winning bet.
        int awardCount = 0;
        int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
        // 如果胆码个数和拖码个数都不为0, 才能组成拖胆（因为拖胆是两个区域）
        if (danCount > 0 && tuoCount > 0) {
            switch (gameplay) {
                case REN2:
                case REN3:
                case REN4:
                case REN5:
                    // While dan plus tuo fit within five, the tuo count and the open seats go to
                    // AlgorithmicUtils.C, and too few tuo numbers give 0. Past five, 5 - danCount
                    // replaces the tuo count: with danCount 2, tuoCount 4 and a ballCount of 4,
                    // the total of 6 exceeds five, so (3, 2) is passed.
                    if (danCount + tuoCount <= 5 && tuoCount >= ballCount - danCount) {
                        awardCount = (int) AlgorithmicUtils.C(tuoCount, ballCount - danCount);
                    } else {
                        if (danCount + tuoCount > 5) {
                            awardCount = (int) AlgorithmicUtils.C(5 - danCount, ballCount - danCount);
                        }
                    }
                    break;
                case REN6:
                case REN7:
                case REN8:
                    // When dan plus tuo exceed five, AlgorithmicUtils.C receives the numbers
                    // beyond five and the seats beyond five. Exactly five numbers count as one
                    // bet, and otherwise the result stays 0.
                    if (ballCount > 5 && tuoCount + danCount > 5) {
                        awardCount = (int) AlgorithmicUtils.C((tuoCount + danCount - 5), ballCount - 5);
                    } else {
                        if (tuoCount + danCount == 5) {
                            awardCount = 1;
                        }
                    }
                    break;
                default:
                    awardCount = 1;
                    break;
            }
        }
        return awardCount;
    }

    /**
     * 计算拖胆方案注数.
     *
     * @param danCounts 胆码区个数
     * @param tuoCounts 拖码区个数
     * @param gameplay  玩法
     * @return the int
     */
    public static int computeDantuoPlanCount(int danCounts, int tuoCounts, Enums.Gameplay gameplay) {
        // Requires at least one dan number, fewer dan numbers than the gameplay needs, and enough
        // tuo numbers to fill the rest; otherwise the result is 0. With a ballCount of 5, 2 dan
        // and 4 tuo, (4, 3) goes to AlgorithmicUtils.C.
        int planCount = 0;
        int ballCount = LotteryUtils.getBallCountByGameplay(gameplay);
        // 拖胆的胆码必须小于玩法的个数
        if (danCounts > 0 && danCounts < ballCount && tuoCounts >= ballCount - danCounts)
            planCount = (int) AlgorithmicUtils.C(tuoCounts, ballCount - danCounts);
        return planCount;
    }

    /**
     * 根据玩法和每个区的选中个数计算组合数.
     *
     * @param firstPanelCounts  第一个区域中的个数
     * @param secondPanelCounts 第二个区域中的个数
     * @param thirdPanelCounts  the third panel counts
     * @param gameplay          玩法
     * @return 返回组合数
     */
    public static int computeZhiqianPlanCount(int firstPanelCounts, int secondPanelCounts, int thirdPanelCounts, Enums.Gameplay gameplay) {
        // Multiplies the panel counts: ZHI3 with 2, 3 and 1 picks gives 6. ZHI2 ignores the third
        // panel, and other gameplays give 0.
        int planCount = 0;
        switch (gameplay) {
            case ZHI2:
                planCount = firstPanelCounts * secondPanelCounts;
                break;
            case ZHI3:
                planCount = firstPanelCounts * secondPanelCounts * thirdPanelCounts;
                break;
        }
        return planCount;
    }

    /**
     * 根据方案号码，从方案列表中判断该方案是否存在
     *
     * @param planNumbers
     * @param plans
     * @return
     */
    public static boolean isPlanInPlans(List<PlanNumber> planNumbers, List<Plan> plans) {
        // Plans are compared by their comma-joined number text, so two plans match only when the
        // same numbers appear in the same order. Plans without numbers are skipped, and null or
        // empty arguments give false.
        if (planNumbers == null || planNumbers.isEmpty() || plans == null || plans.isEmpty()) {
            return false;
        }
        StringBuffer pnlBalls = new StringBuffer();
        LotteryUtils.getPnlBalls(planNumbers, pnlBalls);
        for (Plan plan : plans) {
            if (plan.getNumbers() == null || plan.getNumbers().isEmpty()) {
                continue;
            }
            StringBuffer existedPnlBalls = new StringBuffer();
            LotteryUtils.getPnlBalls(plan.getNumbers(), existedPnlBalls);
            // The length test is a cheap filter run before the full string comparison.
            if (existedPnlBalls.length() == pnlBalls.length() && pnlBalls.toString().equals(existedPnlBalls.toString()))
                return true;
        }
        return false;
    }

    /**
     * 计算期号在当天的上一期序号
     *
     * @param sequence
     * @return
     */
    public int getPreviousSeqOfDay(int sequence) {
        // Returns only the two-digit period before the given issue, not a full issue number, and
        // stays on the same day: period 01 wraps to the caizhong's last period. Under Shandong,
        // 2437 gives 36 and 2401 gives 78, and an unlisted caizhong gives -1. Unlike its
        // neighbours this is an instance method.
        String seqString = String.valueOf(sequence);
        int seq = -1;
        if (seqString.length() < 3) {
            return -1;
        }
        // Only the last two digits are the period. A value with fewer than three digits returns
        // -1.
        seq = Integer.valueOf(seqString.substring(seqString.length() - 2));
        int defaultSeq = -1;
        switch (AppContext.getCurrentCaizhong()) {
            case Shandong: // 山东11选5 从001~078
                defaultSeq = seq - 1 > 0 ? seq - 1 : 78;
                break;
            case Shanghai: // 上海11选5,从001~090
                defaultSeq = seq - 1 > 0 ? seq - 1 : 90;
                break;
            case Jiangxi: // 江西11选5, 从001~078
                defaultSeq = seq - 1 > 0 ? seq - 1 : 78;
                break;
            case Guangdong: // 广东11选5 从001~084
                defaultSeq = seq - 1 > 0 ? seq - 1 : 84;
                break;

        }
        return defaultSeq;
    }

    /**
     * 跳转到购买彩票界面
     *
     * @param activity Activity
     * @param plan     plan
     * @param multiple multiple
     */
    public static void goToBuyPage(Activity activity, Plan plan, int multiple) {
        // Wraps the single plan in a list and hands it to the list overload.
        ArrayList<Plan> plans = new ArrayList<Plan>();
        plans.add(plan);
        goToBuyPage(activity, plans, multiple);
    }

    /**
     * 跳转到购买彩票界面
     *
     * @param activity  Activity
     * @param plans     plans
     * @param multiple  倍数
     */
    public static void goToBuyPage(Activity activity, ArrayList<? extends Plan> plans, int multiple) {
        // Refuses empty input or a multiple below 1. It also stops with a toast when the current
        // caizhong's code is not in the online-parameter list. Only after both checks pass does it
        // open the third-party buy screen with RequestCode_Buy; the multiple travels as a string.
        if (plans == null || plans.isEmpty() || multiple < 1) {
            Log.w("LotteryUtils::goBuyPage", "无法跳转到购买页面，输入参数为空。");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("plans", plans);
        bundle.putString("multiple", String.valueOf(multiple));
        if (!AppContext.OnlineParams.getCaiZhongCode().contains(AppContext.getCurrentCaizhong().getCode())) {
            AndroidUtils.Toast(R.string.msg_thirdpartybuy_buy_Warning);
            return;
        }
        ActivityUtils.changeActivity(activity, ContentThirdPartyBuyActivity.class, bundle, new int[]{RequestCode_Buy});
    }

    /**
     * 跳转到追号页面
     */
    public static void goToFollowupPage(Activity activity, ArrayList<? extends Plan> plans, ArrayList<ProjectPlan> projectPlans, String multi,
                                        int issue, boolean cb) {
        // Packs the plans, the optional project plans, the multiple, the issue, the cb flag and a
        // followup marker of 1 into the bundle. It then opens the same third-party buy screen as
        // goToBuyPage, under the same caizhong check but with no request code.
        if (plans == null || plans.isEmpty() || multi.isEmpty()) {
            Log.w("LotteryUtils::goToFollowupPage", "无法跳转到追号页面，输入参数为空。");
            return;
        }
        Bundle bundle = new Bundle();
        if (projectPlans != null)
            bundle.putSerializable("projectPlans", projectPlans);
        bundle.putSerializable("plans", plans);
        bundle.putString("multiple", multi);
        bundle.putInt("issue", issue);
        bundle.putBoolean("cb", cb);
        bundle.putInt("followup", 1);
        if (!AppContext.OnlineParams.getCaiZhongCode().contains(AppContext.getCurrentCaizhong().getCode())) {
            AndroidUtils.Toast(R.string.msg_thirdpartybuy_buy_Warning);
        } else {
            ActivityUtils.changeActivity(activity, ContentThirdPartyBuyActivity.class, bundle, new int[]{});
        }
    }

    /**
     * 按号码从小到大排序(不考虑位置)
     *
     * @param numbers
     */
    public static void sortNumbersNoPosition(List<PlanNumber> numbers) {
        // Sorts the list in place, ascending by number. A null entry compares as equal to
        // anything, so its final position is left to the sort.
        Collections.sort(numbers, new Comparator<PlanNumber>() {
            @Override
            public int compare(PlanNumber object1, PlanNumber object2) {
                int i = 0;
                if (object1 != null && object2 != null) {
                    int number1 = object1.getNumber();
                    int number2 = object2.getNumber();
                    i = number1 - number2;
                }
                return i;
            }
        });
    }

    /**
     * get the next sequence;
     * <p>
     * 当天最后一期之后转到下一天的第01期
     * <p>
     * return the next sequence
     */
    public static int getNextSequenceByCurrentQihao(int sequence) {
        // Splits the issue into date fields and a period according to the caizhong. Shandong uses
        // a two-digit year and the others a four-digit one; the period is everything after the day
        // digits.
        String qihao = String.valueOf(sequence);
        String yearString = null;
        String monthString = null;
        String dayString = null;
        int period = 0;
        switch (AppContext.getCurrentCaizhong()) {
            case Shandong:
                yearString = qihao.substring(0, 2);
                monthString = qihao.substring(2, 4);
                dayString = qihao.substring(4, 6);
                period = Integer.parseInt(qihao.substring(6));
                break;
            case Shanghai:
                yearString = qihao.substring(0, 4);
                monthString = qihao.substring(4, 6);
                dayString = qihao.substring(6, 8);
                period = Integer.parseInt(qihao.substring(8));
                break;
            case Jiangxi:
                yearString = qihao.substring(0, 4);
                monthString = qihao.substring(4, 6);
                dayString = qihao.substring(6, 8);
                period = Integer.parseInt(qihao.substring(8));
                break;
            case Guangdong:
                yearString = qihao.substring(0, 4);
                monthString = qihao.substring(4, 6);
                dayString = qihao.substring(6, 8);
                period = Integer.parseInt(qihao.substring(8));
                break;
        }
        period += 1;
        int year = Integer.parseInt(yearString);
        int month = Integer.parseInt(monthString);
        int day = Integer.parseInt(dayString);
        String periodString = String.valueOf(period);
        int lastSeq = Integer.parseInt(LotteryUtils.getLastSeqInDay(AppContext.getCurrentCaizhong()));
        // Past the day's last period, the issue moves to the next calendar day at period 01, and
        // Calendar.add carries into the next month or year. Calendar stores months zero-based,
        // which is why month - 1 is passed.
        if (period > lastSeq) {
            periodString = "01";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day);
            calendar.add(Calendar.DATE, 1);
            qihao = sdf.format(calendar.getTime()) + periodString;
        } else {
            // Within the day a one-digit period is padded to keep the issue's width, so an issue
            // ending in 08 becomes one ending in 09, and 09 becomes 10.
            if (periodString.length() == 1)
                periodString = "0" + periodString;
            qihao = yearString + monthString + dayString + periodString;
        }
        return Integer.parseInt(qihao);
    }

    /**
     * 将方案号码以逗号分隔拼接到 pnlBalls 中
     */
    private static void getPnlBalls(List<PlanNumber> planNumbers, StringBuffer pnlBalls) {
        // Appends each PlanNumber's string form followed by a comma, so the text keeps list order
        // and ends with a trailing comma.
        for (PlanNumber planNumber : planNumbers) {
            pnlBalls.append(planNumber);
            pnlBalls.append(",");
        }
    }

    /**
     * 跳转到追号设置页面
     */
    public static void tryAddPlanToFollowup(Activity activity, Bundle bundle) {
        // Opens the follow-up setup screen with the given extras. FLAG_ACTIVITY_CLEAR_TOP clears
        // any activities above an existing instance of that screen in the task, and the calling
        // activity is finished afterwards.
        Intent intent = new Intent();
        intent.setClass(activity, ContentProjectFollowupsSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * 判断方案是否盈利: 2元一注，
     * 最大可能奖金小于投注成本时提示并视为不获利。
     *
     * @param gameplay        该方案所选择的玩法
     * @param planCount       该方案对应的注数
     * @param awardPlanCount  该方案对应的中奖注数
     * @return 是否盈利, 默认 true
     */
    public static boolean isProfitable(Enums.Gameplay gameplay, int planCount, int awardPlanCount) {
        // Each bet costs 2, so the cost is planCount * 2, weighed against the table award times
        // the number of winning bets. Only a loss shows the warning toast and returns false;
        // breaking even returns true. Example: award 6, 10 bets and 3 winning bets give 18 - 20 =
        // -2, so the result is false.
        boolean b = true;
        int cost = planCount * 2;
        int award = getAwardByGameplay(gameplay) * awardPlanCount;
        int profit = award - cost;
        if (profit < 0) {
            //盈利不足以翻倍
            AndroidUtils.Toast(R.string.msg_manualchoice_warring);
            b = false;
        }
        return b;
    }
}
