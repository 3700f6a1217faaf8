/*
 * Holds four int point counters (current, used, yearly and total), each with a plain getter and
 * setter; no relation among them is computed or enforced here.
 */
package com.qualabex.json;

public class MyIntegralModelJson {
	int integral;//当前积分
	int usedIntegral;//已用积分
	int yearIntegral;//年积分
	/**
	 * Not derived from the other three counters; it holds whatever value was last set, zero by
	 * default.
	 */
	int totalIntegral;

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getUsedIntegral() {
		return usedIntegral;
	}

	public void setUsedIntegral(int usedIntegral) {
		this.usedIntegral = usedIntegral;
	}

	public int getYearIntegral() {
		return yearIntegral;
	}

	public void setYearIntegral(int yearIntegral) {
		this.yearIntegral = yearIntegral;
	}

	public int getTotalIntegral() {
		return totalIntegral;
	}

	public void setTotalIntegral(int totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
}
