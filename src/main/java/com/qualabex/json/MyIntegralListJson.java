/*
 * Holds one parsed page of points-detail rows with the reply status, read only through getters.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 积分明细列表
 */
public class MyIntegralListJson {
	String status;
	List<MyIntegralRowsJson> rows;

	public String getStatus() {
		return status;
	}

	public List<MyIntegralRowsJson> getRows() {
		return rows;
	}

}
