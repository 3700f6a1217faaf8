/*
 * Holds one parsed page of privilege-principal rows together with the reply status.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 特权本金列表
 */
public class TqbjJson {
	String status;
	List<TqbjRowsJson> rows;

	public String getStatus() {
		return status;
	}

	public List<TqbjRowsJson> getRows() {
		return rows;
	}

}
