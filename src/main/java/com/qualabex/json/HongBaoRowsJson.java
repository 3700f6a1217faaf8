/*
 * One red-packet record, built through the constructor or by filling the fields directly, and read
 * only through getters.
 */
package com.qualabex.json;

/**
 * 红包条目
 */
public class HongBaoRowsJson {
	String summary;//摘要
	String statusName;//状态
	String occurDate;//发生时间
	/**
	 * HongBaoAdapter appends "" to show it, so 3 becomes "3.0".
	 */
	double amount;//金额

	public HongBaoRowsJson(String summary, String statusName, String occurDate, double amount) {
		super();
		this.summary = summary;
		this.statusName = statusName;
		this.occurDate = occurDate;
		this.amount = amount;
	}

	public String getSummary() {
		return summary;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public double getAmount() {
		return amount;
	}

}
