/*
 * Wraps a list of HomePageRows items; the field stays null until the setter is called.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 主页轮播后台传过来的json数据
 */
public class HomePageRequest {
	List<HomePageRows> rows;

	public List<HomePageRows> getRows() {
		return rows;
	}

	public void setRows(List<HomePageRows> rows) {
		this.rows = rows;
	}
	

}
