/*
 * Holds one product's figures, with amounts, limits and rate as ints and names, dates, status and
 * ratio as strings, each behind a plain getter and setter; no field is computed from another and
 * no range or ordering is checked.
 */
package com.qualabex.json;

/**
 *产品列表对象(得到后台过来的数据和存解析数据)
*/
public class ProductDetailUData {
    //借款账号
    String sName;
    //借款金额
    int rAmountSum;
    //剩余金额
    int amount;
    //年利率
    int rate;
	//最低借款
	int pAmntllmt;
    //最高借款
	int pAmntulmt;
	//期限(天)
	String deadline;
	//项目名
	String pBaseName;
	//产品状态
	String projectStatus;
    //天标月标
    String deadlineType;
    //计划执行日期
    String pPlandate;
    //提现比例
    String tiexiRatio;

	public String getProjectStatus() {
		return projectStatus;
	}

	public void setProjectStatus(String projectStatus) {
		this.projectStatus = projectStatus;
	}

	public String getTiexiRatio() {
		return tiexiRatio;
	}

	public void setTiexiRatio(String tiexiRatio) {
		this.tiexiRatio = tiexiRatio;
	}

	public String getpPlandate() {
		return pPlandate;
	}

	public void setpPlandate(String pPlandate) {
		this.pPlandate = pPlandate;
	}

	public String getDeadlineType() {
		return deadlineType;
	}

	public void setDeadlineType(String deadlineType) {
		this.deadlineType = deadlineType;
	}

	public String getpBaseName() {
		return pBaseName;
	}
	public void setpBaseName(String pBaseName) {
		this.pBaseName = pBaseName;
	}
	/**
	 * No check ties this upper limit to pAmntllmt, so a lower limit above the upper one is stored
	 * as given.
	 */
	public int getpAmntulmt() {
		return pAmntulmt;
	}
	public void setpAmntulmt(int pAmntulmt) {
		this.pAmntulmt = pAmntulmt;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	/**
	 * Primitive int, so an unset lower limit reads as zero.
	 */
	public int getpAmntllmt() {
		return pAmntllmt;
	}
	public void setpAmntllmt(int pAmntllmt) {
		this.pAmntllmt = pAmntllmt;
	}
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	/**
	 * Set independently of amount; the two are not kept consistent here.
	 */
	public int getrAmountSum() {
		return rAmountSum;
	}
	public void setrAmountSum(int rAmountSum) {
		this.rAmountSum = rAmountSum;
	}
	/**
	 * Not derived from rAmountSum minus anything; the remaining amount is whatever value was last
	 * set.
	 */
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	/**
	 * Stored as an int, so only whole-number rates can be held in this field.
	 */
	public int getRate() {
		return rate;
	}
	public void setRate(int rate) {
		this.rate = rate;
	}

}
