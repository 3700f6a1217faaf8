/*
 * Holds one home-page product entry and exposes it only through getters; no setters exist, so
 * values arrive by direct field assignment. Amount, invested sum and rate are doubles, while the
 * u-plan rate and term ranges and the deadlines stay strings.
 */
package com.qualabex.json;

/**
 * 首页产品列表条目
 */
public class HomePageModel {
	String pName;//产品名称
	String pType;//产品类型
	/**
	 * A double, so an unset amount reads as 0.0 rather than null.
	 */
	double amount;//项目金额
	String minRate;//最低年利率(U计划)
	String maxRate;//最高年利率(U计划)
	String projectStatus;//产品状态
	double rAmountSum;//已投金额
	double rate;//年利率
	String deadline;//期限
	String deadlineType;//天标月标
	String minDeadLine;//最短期限(U计划)
	String maxDeadLine;//最长期限(U计划)
	String projectId;//项目id
	String pSubtyp;//产品子类型
	/**
	 * The only public field, so other code can read or set it without the getter.
	 */
	public String pPlandate;//计划执行日期(预告倒计时)
	String tiexiRatio;//贴息比例

	public String getpName() {
		return pName;
	}

	public String getpType() {
		return pType;
	}

	public double getAmount() {
		return amount;
	}

	public String getMinRate() {
		return minRate;
	}

	public String getMaxRate() {
		return maxRate;
	}

	public String getProjectStatus() {
		return projectStatus;
	}

	public double getrAmountSum() {
		return rAmountSum;
	}

	public double getRate() {
		return rate;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getDeadlineType() {
		return deadlineType;
	}

	public String getMinDeadLine() {
		return minDeadLine;
	}

	public String getMaxDeadLine() {
		return maxDeadLine;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getpSubtyp() {
		return pSubtyp;
	}

	public String getpPlandate() {
		return pPlandate;
	}

	public String getTiexiRatio() {
		return tiexiRatio;
	}

}
