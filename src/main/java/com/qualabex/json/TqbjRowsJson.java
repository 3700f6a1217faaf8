/*
 * Carries one privilege-principal entry: a description, a type name, an amount and start and end
 * dates. The constructor sets every field once, and after that the entry is only read. The dates
 * stay as strings, so any formatting or comparison is left to the caller.
 */
package com.qualabex.json;

/**
 * 特权本金条目
 */
public class TqbjRowsJson {
	String instructions;//说明
	String typeName;//类型名称
	double money;//金额
	String startDate;//开始时间
	String endDate;//结束时间

	public TqbjRowsJson(String instructions, String typeName, double money, String startDate, String endDate) {
		super();
		this.instructions = instructions;
		this.typeName = typeName;
		this.money = money;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getTypeName() {
		return typeName;
	}

	public double getMoney() {
		return money;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

}
