/*
 * Groups a Tzj10 object, an Award10 reward summary and a status string in one holder; each is
 * stored and returned as given and stays null until set.
 */
package com.qualabex.json;

/**
 * 投资奖励对象
 */
public class MyAwardJson {

	Tzj10 tzj10;
	Award10 award10;
	String status;

	public Award10 getAward10() {
		return award10;
	}

	public void setAward10(Award10 award10) {
		this.award10 = award10;
	}

	public Tzj10 getTzj10() {
		return tzj10;
	}

	public void setTzj10(Tzj10 tzj10) {
		this.tzj10 = tzj10;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
