/*
 * Holds one rate option as a Float rate, a method string, an int sequence number, a deadline
 * string and an isCheck string, each behind plain accessors.
 */
package com.qualabex.json;

/**
 * 加息利率
 */

public class ProductCR {
	/**
	 * Boxed Float, so the rate can be null; unboxing a null value to a primitive float throws
	 * NullPointerException.
	 */
	Float rate;//利率
	String lMethod;//还款方式
	int lOptnum;//利率序号
	String deadline;//产品投资期限（天数）
	String isCheck;

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * Primitive int, so an unset sequence number reads as zero rather than null.
	 */
	public int getlOptnum() {
		return lOptnum;
	}
	public void setlOptnum(int lOptnum) {
		this.lOptnum = lOptnum;
	}
	public Float getRate() {
		return rate;
	}
	public void setRate(Float rate) {
		this.rate = rate;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public String getlMethod() {
		return lMethod;
	}
	public void setlMethod(String lMethod) {
		this.lMethod = lMethod;
	}
	

}
