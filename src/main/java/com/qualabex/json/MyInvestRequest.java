/*
 * Wraps a list of MyInvestRows entries; the reference is stored and returned unchanged.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 我的投资
 */
public class MyInvestRequest {

	List<MyInvestRows> rows;

	public List<MyInvestRows> getRows() {
		return rows;
	}

	public void setRows(List<MyInvestRows> rows) {
		this.rows = rows;
	}
	
}
