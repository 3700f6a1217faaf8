/*
 * Holds one points entry with a source string, a grant-date string, a customer number string and
 * an int point amount, all supplied together by the single constructor and editable through
 * setters.
 */
package com.qualabex.json;

public class MyIntegralRowsJson {
	String originIntegral;//积分来源
	String giveDate;//赠送时间
    String custNo;
	int integralNum;//积分数量

	/**
	 * Arguments go in source, date, customer number, amount order, which differs from the order
	 * the accessors appear below, so match callers by name rather than position.
	 */
	public MyIntegralRowsJson(String originIntegral,  String giveDate, String custNo, int integralNum) {
		super();
		this.originIntegral = originIntegral;
		this.giveDate = giveDate;
		this.custNo = custNo;
		this.integralNum = integralNum;
	}

	public String getCustNo() {
		return custNo;
	}

	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	public String getOriginIntegral() {
		return originIntegral;
	}
	public void setOriginIntegral(String originIntegral) {
		this.originIntegral = originIntegral;
	}
	public String getGiveDate() {
		return giveDate;
	}
	public void setGiveDate(String giveDate) {
		this.giveDate = giveDate;
	}
	public int getIntegralNum() {
		return integralNum;
	}
	public void setIntegralNum(int integralNum) {
		this.integralNum = integralNum;
	}

}
