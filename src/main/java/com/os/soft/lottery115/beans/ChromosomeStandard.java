/*
 * Holds eight float values matching the features Chromosome derives, with one method that fills
 * fixed defaults.
 */
package com.os.soft.lottery115.beans;

public class ChromosomeStandard {
	/**
	 * All fields start at 0, which initialOriginData reads as unset.
	 */
	private float average = 0; // 平均值
	private float sum = 0; // 和值
	private float continuous = 0; // 合子中连续号码的个数
	private float interval = 0; // 隔一个相连的数字个数
	private float oddCount = 0; // 奇数个数
	private float span = 0; // 跨度
	private float repeatLast = 0; // 含有上期号码的个数
	private float minusOne = 0; // 邻近上期号码个数

	/**
	 * 当平均值或和值尚未设置时，使用固定的经验常量初始化各项指标的标准值。
	 */
	public void initialOriginData() {
		// A new object passes this test and takes the defaults. If either average or sum still
		// looks unset, all eight values are overwritten, even ones that were set earlier.
		if (getAverage() <= 0.01 || getSum() < 0.1f ){
		setAverage(6);
		setContinuous(2);
		setInterval(2.5f);
		setMinusOne(1.1449487f);
		setOddCount(2.5f);
		setRepeatLast(2);
		setSpan(8);
		setSum(30);
		}
	}
    public float  getAverage(){
    	return average;
    }
    public void setAverage(float average){
    	this.average=average;
    }
    public float getContinuous(){
    	return continuous;
    }
    public void setContinuous(float continuous){
    	this.continuous=continuous;
    }
    public float getInterval(){
    	return interval;
    }
    public void setInterval(float interval){
    	this.interval=interval;
    }
    public float getMinusOne(){
    	return minusOne;
    }
    public void setMinusOne(float minusOne){
    	this.minusOne=minusOne;
    }
    public float getOddCount(){
    	return oddCount;
    }
    public void setOddCount(float oddCount){
    	this.oddCount=oddCount;
    }
    public float getRepeatLast(){
    	return repeatLast;
    }
    public void setRepeatLast(float repeatLast){
    	this.repeatLast=repeatLast;
    }
    public float getSpan(){
    	return span;
    }
    public void setSpan(float span){
    	this.span=span;
    }
    public float getSum(){
    	return sum;
    }
    public void setSum(float sum){
    	this.sum=sum;
    }
}
