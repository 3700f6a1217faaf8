/*
 * Plain holder for a reward summary: one int counter and three double totals, each read and
 * written through its own accessor pair, with no checks, defaults beyond zero, or values derived
 * from one another.
 */
package com.qualabex.json;

/**
 * 投资奖励
 */
public class Award10 {
	int usedExp;//已使用投资券
	double expAmount;//可用投资券
	double totalExp;//累计获得投资券
    double totalHongbao;//累计获得红包

	public double getExpAmount() {
		return expAmount;
	}
	public void setExpAmount(int expAmount) {
		this.expAmount = expAmount;
	}
	public double getTotalExp() {
		return totalExp;
	}
	public void setTotalExp(int totalExp) {
		this.totalExp = totalExp;
	}
	public double getTotalHongbao() {
		return totalHongbao;
	}
	public void setTotalHongbao(int totalHongbao) {
		this.totalHongbao = totalHongbao;
	}
	public int getUsedExp() {
		return usedExp;
	}
	public void setUsedExp(int usedExp) {
		this.usedExp = usedExp;
	}

}
