/*
 * Holds one five-ball draw of numbers 1 to 11 plus its period, and derives features from it such
 * as sum, span, odd count and overlaps with the latest draw. The latest draw lives in one static
 * field shared by every instance and is loaded from history the first time a feature needs it.
 * Instances are built from a "period:b1,..." string, a random draw, or six string fields. The
 * genetic steps mutate and crossOver change ball lists in place.
 */
package com.os.soft.lottery115.beans;

import android.util.Log;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 此类提供模糊预测方面所需的数学支持方法和变换方法，用于Ai预测中。
 * 注意，此类所涉及的红色球的位置均采用从小到大排列。
 */
public class Chromosome implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by all instances; getMinusOne and getRepeatLast compare against it.
	 */
	private static Chromosome latestChromosome = null;

	private int period = 0;
	private int infoId = 0;
	private ArrayList<Integer> numbers = null;//用来表示5个红色球数字。
	
	//计算过的缓存数值。
	private boolean recompute = true;
	private int average = 0;
	private int continuous = 0;
	private int interval = 0;
	private int minusOne = 0;
	private int oddCount = 0;
	private int repeatLast = 0;
	private int sameTail = 0;
	private int span = 0;
	private int sum = 0;
	
	public Chromosome(){
		numbers = new ArrayList<Integer>(5);
		recompute = true;
	}
	
	public Chromosome(String strData){
		this();
		
		String data = "";
		// Random mode yields period 0 and five distinct numbers from 1 to 11; a drawn duplicate is
		// retried by stepping j back.
		if(strData.equalsIgnoreCase("random")){
			data = "0,";
			Random rand = new Random();
			Integer[] balls = new Integer[5];
			Integer tmpNumber;
			for(int j = 0; j < 5; j++){
				tmpNumber = Math.abs(rand.nextInt(11)) + 1;
				if(AlgorithmicUtils.arrayContains(balls, tmpNumber)){
					j--;
				}else{
					balls[j] = tmpNumber;
				}
			}
			
			String strBalls = "";
			for(int x = 0; x < balls.length; x++){
				strBalls += balls[x] + ",";
			}
			strBalls = strBalls.substring(0, strBalls.length() - 1);
			data += strBalls;
		}else{
			// Turns "123:01,02,03,04,05" into "123,01,02,03,04,05", giving the six fields
			// construct expects.
			data = strData.substring(0, strData.indexOf(':')) + "," + strData.substring(strData.indexOf(':')+1);
		}
		String[] params = data.split(",");
		
		construct(params);
	}
	
	public boolean isValid(){
		// True only for exactly five balls, which a failed construct or dropped duplicates can
		// prevent.
		return !AlgorithmicUtils.hasEmpty(numbers) && numbers.size() == 5;
	}
	
	public Chromosome(String... data){
		this();
		construct(data);
	}
	
	private void construct(String... data){
		// Index 0 is the period and 1 to 5 are balls; any other length leaves the object empty.
		if(data.length != 6){
			Log.e(this.getClass().getSimpleName(), "无法根据给定参数构建染色体！");
			return;
		}
		
		try{
			// addRedBall silently drops out-of-range or repeated values. The period is parsed
			// last, so a bad field leaves it 0 while the balls added before the error stay.
			addRedBall(Integer.parseInt(data[1]));
			addRedBall(Integer.parseInt(data[2]));
			addRedBall(Integer.parseInt(data[3]));
			addRedBall(Integer.parseInt(data[4]));
			addRedBall(Integer.parseInt(data[5]));
			
			period = Integer.parseInt(data[0]);
		}catch(Exception ex){
			Log.e(this.getClass().getSimpleName(), "构建Chromosome时出错！", ex);
		}
	}
	
	private void sortBalls(){
		// 已排好时不再排序：排序会使正在遍历此列表的迭代器失效（上期号码由各预测线程共用）
		for(int i = 1; i < numbers.size(); i++){
			if(numbers.get(i - 1) > numbers.get(i)){
				Collections.sort(numbers);
				return;
			}
		}
	}
	
	public Chromosome getLatestChromosome() {
		if(latestChromosome == null){
			// Loaded once, then kept for every instance until setLatestChromosome replaces it.
			latestChromosome = LotteryUtils.getHistoryAssociation().getLatestChromosome();
		}
		return latestChromosome;
	}

	public void setLatestChromosome(Chromosome latestChromosome) {
		Chromosome.latestChromosome = latestChromosome;
		recompute = true;
	}

	/**
	 * 表示此Chromosome代表的期号。
	 * @return
	 */
	public int getPeriod(){
		return period;
	}
	
	public void setPeriod(int period){
		this.period = period;
	}
	
	/**
	 * 获取所有的红色球。
	 * @return
	 */
	public ArrayList<Integer> getRedBalls(){
		sortBalls();
		return numbers;
	}
	
	/**
	 * 添加一个红色球。
	 * @param number
	 */
	public void addRedBall(int number){
		if(numbers == null){
			numbers = new ArrayList<Integer>();
		}
		
		// Accepts only 1 to 11, at most eight balls and no repeats; only an accepted ball marks
		// the features stale.
		if(number < 1 || number > 11){
			//不添加
		}else if(numbers.size() >= 8){
			//不添加
		}else if(numbers.contains(number)){
			//不添加
		}else{
			numbers.add(number);
			recompute = true;
		}
	}
	
	/**
	 * 添加一个红色球。
	 * @param number
	 */
	public void setBalls(int number){
		addRedBall(number);
	}
	
	/**
	 * 测试是否含有某个红色球。
	 * @param number
	 * @return
	 */
	public boolean containsRedball(int number){
		return numbers.contains(number);
	}
	
	/**
	 * 返回格式：01,02,03,04,05#
	 */
	@Override
	public String toString(){
		sortBalls();
		
		String result = "";
		int size = numbers.size();
		if(size > 0){
			// Sorts first, then prints the first five balls with two digits and turns the final
			// comma into '#', e.g. 7,1,3,9,11 gives "01,03,07,09,11#".
			for(int i = 0; i < 5; i++){
				result += String.format("%1$02d,", numbers.get(i));
			}
		}else{
			result += "00,00,00,00,00,";
		}
		
		return result.replaceAll(",$", "#");
	}
	
	/**
	 * 获取平均值。
	 * @return
	 */
	public int getAverage(){
		if(!recompute && average != 0){
			return average;
		}
		
		int sum = getSum();
		if(numbers.size() > 0 && sum >= 0){
			// Integer division: balls summing to 28 over five give 5.
			average = sum / numbers.size();
		}
		
		return average;
	}
	
	/**
	 * 获取合子中连续号码的个数，例如04,05连续，记为一个。
	 * @return
	 */
	public int getContinuous(){
		if(!recompute && continuous != 0){
			return continuous;
		}
		sortBalls();
		
		continuous = 0;
		// Starting at -10 keeps the first ball from matching. After sorting, every adjacent pair
		// counts, so 4,5,6 gives 2.
		int intCurrentNumber = -10;
		for(int number : numbers){
			if(number - intCurrentNumber == 1){
				continuous++;
			}
			intCurrentNumber = number;
		}
		
		return continuous;
	}
	
	/**
	 * 计算红色球合子中，隔一个相连的数字个数组，例如09,11。
	 * @return
	 */
	public int getInterval(){
		if(!recompute && interval != 0){
			return interval;
		}
		sortBalls();
		interval = 0;
		
		int intCurrentNumber = -10;
		// Counts pairs two apart after sorting, so 3,5,7 gives 2.
		for(int number : numbers){
			if(number - intCurrentNumber == 2){
				interval++;
			}
			intCurrentNumber = number;
		}
		
		return interval;
	}
	
	/**
	 * 获取合子中比上期某个号码小1的号码个数。
	 * @return
	 */
	public int getMinusOne(){
		if(!recompute && minusOne != 0){
			return minusOne;
		}
		
		minusOne = 0;
		
		Chromosome latest = getLatestChromosome();
		for(int number : numbers){
			for(int ball : latest.getRedBalls()){
				// A 7 in the latest draw counts a 6 here; the break keeps each own number counted
				// once.
				if(Math.abs(ball) - number == 1){
					minusOne++;
					break;
				}
			}
		}
		
		return minusOne;
	}
	
	/**
	 * 计算奇数的个数。
	 * @return
	 */
	public int getOddCount(){
		if(!recompute && oddCount != 0){
			return oddCount;
		}
		
		oddCount = 0;
		
		for(int number : numbers){
			if(number % 2 == 1){
				oddCount++;
			}
		}
		
		return oddCount;
	}
	
	/**
	 * 获取合子中含有上期号码的个数。
	 * @return
	 */
	public int getRepeatLast(){
		if(!recompute && repeatLast != 0){
			return repeatLast;
		}
		
		repeatLast = 0;
		
		for(int number : numbers){
			for(int ball : getLatestChromosome().getRedBalls()){
				if(ball == number){
					repeatLast++;
					break;
				}
			}
		}
		
		return repeatLast;
	}
	
	/**
	 * 获取最大号码与最小号码之差（跨度）。
	 * @return
	 */
	public int getSpan(){
		if(!recompute && span != 0){
			return span;
		}
		
		int intMax = 0;
		// The starting bounds lie outside 1 to 11, so any ball replaces them; an empty list gives
		// 0 - 12 = -12.
		int intMin = 12;
		for(int number : numbers){
			if(number > intMax)
				intMax = number;
			if(number < intMin){
				intMin = number;
			}
		}
		span = intMax - intMin;
		
		return span;
	}
	
	/**
	 * 获取5个红色球的和值。
	 * @return
	 */
	public int getSum(){
		if(!recompute && sum != 0){
			return sum;
		}
		
		sum = 0;
		
		for(int number : numbers){
			sum += number;
		}
		
		return sum;
	}
	
	/**
	 * 从1-11中随机抽出一个未包含的数，替代5个球中随机的一个。
	 * @param mutateRate
	 */
	public void mutate(float mutateRate){
		Random ran = new Random();
		// Skips with probability 1 - mutateRate. The redraw loop ends only on a number not already
		// present, and the random index needs at least five balls.
		if(ran.nextDouble() > mutateRate) return;
		
		int tmpNumber = 0;
		do{
			tmpNumber = ran.nextInt(11) + 1;
		}while(containsRedball(tmpNumber));
		
		int index = ran.nextInt(5);
		numbers.set(index, tmpNumber);
	}
	
	/**
	 * 将此对象副本的一部分红色球与another对象的进行交换。
	 * @param another
	 */
	public Chromosome[] crossOver(Chromosome another, float crossRate) {
		Random ran = new Random();
		if( ran.nextDouble() > crossRate) {
			// Without a cross, only another comes back, unchanged.
			return new Chromosome[]{another};
		}
		
		
		// Works on a copy so this object keeps its balls, while another is changed in place.
		Chromosome copyofthis = new Chromosome();
		for(int number : numbers){
			copyofthis.addRedBall(number);
		}
		
		if(another.getRedBalls() != null
				&& !another.getRedBalls().isEmpty()
				&& copyofthis.getRedBalls() != null
				&& !copyofthis.getRedBalls().isEmpty()){
			int size = Math.min(copyofthis.getRedBalls().size(), another.getRedBalls().size());
			int tmpNumber;
			int tmpNumber1;
			int crossed = 0;
			
			for(int i = 0; i < size; i++) {
				tmpNumber = another.getRedBalls().get(i);
				tmpNumber1 = copyofthis.getRedBalls().get(i);
				// A position is swapped only when neither value would duplicate a ball on the
				// other side; swapping stops after size / 2 swaps, which is two for five balls.
				if(!copyofthis.containsRedball(tmpNumber)
						&& !another.containsRedball(tmpNumber1)){
					another.getRedBalls().set(i, copyofthis.getRedBalls().get(i));
					copyofthis.getRedBalls().set(i, tmpNumber);
					crossed++;
				}
				if(crossed >= size / 2){
					break;
				}
			}
		}
		
		return new Chromosome[]{copyofthis, another};
	}
	
	/**
	 * 为此染色体设置信息ID。
	 * @param infoId
	 */
	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}
	
	public int getInfoId() {
		return infoId;
	}
	
	private ForecastPlan plan;
	/**
	 * 获取当前染色体所使用的预测方案。
	 * @return
	 */
	public ForecastPlan getPlan() {
		return plan;
	}
	/**
	 * 设置此染色体使用的预测方案。
	 * @param plan
	 */
	public void setPlan(ForecastPlan plan) {
		this.plan = plan;
	}
}
