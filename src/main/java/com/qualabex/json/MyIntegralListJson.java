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

	public void setStatus(String status) {
		this.status = status;
	}

	public List<MyIntegralRowsJson> getRows() {
		return rows;
	}

	public void setRows(List<MyIntegralRowsJson> rows) {
		this.rows = rows;
	}

}
