/*
 * Holds one vehicle's details, such as model, plate, purchase date, mileage, prices, pledge,
 * pledge rate and handling rules, all as strings with plain accessors and no parsing or validation
 * of any value.
 */
package com.qualabex.json;

/**
 * 车辆数据
 */
public class Product11 {

	//车型
	String carVersion;

	//车牌号
	String plateNum;

	//购买时间
	String buyDate;
	//公里数
	String mileage;
	//成交价（市场价）
	String marketPrice;

	//评估价格
	String assessmentPrice;

	//抵押
	String pledge;

	//抵押率
	String pledgeRate;

	//运营规定
	String regulation;

	//预期处理
	String expectedProcessing;

	public String getCarVersion() {
		return carVersion;
	}

	public void setCarVersion(String carVersion) {
		this.carVersion = carVersion;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	/**
	 * Prices are stored as strings, so comparing the market price with the assessment price
	 * requires the caller to parse both first.
	 */
	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	/**
	 * Set independently of marketPrice; nothing here derives one price from the other.
	 */
	public String getAssessmentPrice() {
		return assessmentPrice;
	}

	public void setAssessmentPrice(String assessmentPrice) {
		this.assessmentPrice = assessmentPrice;
	}

	public String getPledge() {
		return pledge;
	}

	public void setPledge(String pledge) {
		this.pledge = pledge;
	}

	/**
	 * Returned as stored text; no ratio is computed from the pledge or price fields, so it can
	 * disagree with them.
	 */
	public String getPledgeRate() {
		return pledgeRate;
	}

	public void setPledgeRate(String pledgeRate) {
		this.pledgeRate = pledgeRate;
	}

	public String getRegulation() {
		return regulation;
	}

	public void setRegulation(String regulation) {
		this.regulation = regulation;
	}

	public String getExpectedProcessing() {
		return expectedProcessing;
	}

	public void setExpectedProcessing(String expectedProcessing) {
		this.expectedProcessing = expectedProcessing;
	}
}
