/*
 * Plain settings holder for gameplay, winning rate, award, total and full-strength followup
 * counts, and a protective profit share. It holds no logic; other code sets and reads these
 * values.
 */
package com.os.soft.lottery115.beans;

import com.os.soft.lottery115.context.Enums.Gameplay;

public class ProjectConfig {
	/**
	 * Starts at 0 until set, as do the award and both followup counts.
	 */
	private float winningRate;
	private int award = 0;
	private int totalFollowups = 0;// 总跟单期数
	private int aggresiveFollowups = 0;// 全力期数
	/**
	 * Defaults to 0.05, a 5 percent share.
	 */
	private float protectiveProfitPercent = 0.05f;
	private Gameplay gameplay;

	public int getAward() {
		return award;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getTotalFollowups() {
		return totalFollowups;
	}

	public void setTotalFollowups(int totalFollowups) {
		this.totalFollowups = totalFollowups;
	}

	public int getAggresiveFollowups() {
		return aggresiveFollowups;
	}

	public void setAggresiveFollowups(int aggresiveFollowups) {
		this.aggresiveFollowups = aggresiveFollowups;
	}

	public float getProtectiveProfitPercent() {
		return protectiveProfitPercent;
	}

	public void setProtectiveProfitPercent(float protectiveProfitPercent) {
		this.protectiveProfitPercent = protectiveProfitPercent;
	}

	public Gameplay getGameplay() {
		return gameplay;
	}

	public void setGameplay(Gameplay gameplay) {
		this.gameplay = gameplay;
	}

	public float getWinningRate() {
		return winningRate;
	}

	public void setWinningRate(float winningRate) {
		this.winningRate = winningRate;
	}
}
