/*
 * Wraps a list of InvestNotesListJson rows; the getter returns the stored reference, which is null
 * until set.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 主页投资纪录对象
 */
public class InvestNotesJson {
	List<InvestNotesListJson> rows;

	public List<InvestNotesListJson> getRows() {
		return rows;
	}

	public void setRows(List<InvestNotesListJson> rows) {
		this.rows = rows;
	}
	

}
