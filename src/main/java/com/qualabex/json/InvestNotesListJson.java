/*
 * Holds one row made of start and end date strings, a name string and an int amount, all filled at
 * once by the only constructor and changeable later through setters, with no parsing or checks on
 * any value.
 */
package com.qualabex.json;

/**
 * 投资纪录条目
 */
public class InvestNotesListJson {
	String productStartDate;
	String productEndDate;
	String pName;
	int investMoney;

	/**
	 * Because this four-argument constructor is the only one, no no-argument constructor exists
	 * and every instance must be built with all four values, passed in start date, end date, name,
	 * amount order.
	 */
	public InvestNotesListJson(String productStartDate,String productEndDate,String pName, int investMoney) {
		super();
        this.productStartDate = productStartDate;
        this.productEndDate = productEndDate;
		this.pName = pName;
		this.investMoney = investMoney;
	}

	public String getProductStartDate() {
		return productStartDate;
	}

	public void setProductStartDate(String productStartDate) {
		this.productStartDate = productStartDate;
	}

	public String getProductEndDate() {
		return productEndDate;
	}

	public void setProductEndDate(String productEndDate) {
		this.productEndDate = productEndDate;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public int getInvestMoney() {
		return investMoney;
	}

	public void setInvestMoney(int investMoney) {
		this.investMoney = investMoney;
	}
}
