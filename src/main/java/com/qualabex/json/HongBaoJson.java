/*
 * Reply wrapper: a status string plus the red-packet rows it carries.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 红包列表
 */
public class HongBaoJson {
	String status;
	List<HongBaoRowsJson> rows;

	public String getStatus() {
		return status;
	}

	public List<HongBaoRowsJson> getRows() {
		return rows;
	}

}
