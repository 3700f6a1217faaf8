/*
 * Holds one record as three strings, a user name, a date and an amount, all supplied by the single
 * constructor and editable afterwards through setters.
 */
package com.qualabex.json;

/**
 * 每次投资记录实体（得到后台过来的数据和存解析数据）
 */
public class InvestRecordItemJson {

	 String cUsername;

	   String investDate;

       String investMoney;

	/**
	 * The amount is kept as text rather than a number, so any arithmetic or sorting on it requires
	 * the caller to parse it first.
	 */
	public InvestRecordItemJson(String cUsername, String investDate, String investMoney) {
		super();
		this.cUsername = cUsername;
		this.investDate = investDate;
		this.investMoney = investMoney;
	}

	public String getcUsername() {
		return cUsername;
	}

	public void setcUsername(String cUsername) {
		this.cUsername = cUsername;
	}

	public String getInvestDate() {
		return investDate;
	}

	public void setInvestDate(String investDate) {
		this.investDate = investDate;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public void setInvestMoney(String investMoney) {
		this.investMoney = investMoney;
	}
}
