/*
 * Wraps a single list of DialogListJson items; the setter stores the list reference as passed and
 * the getter returns that same reference.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 投资卷弹框数据对象
 */
public class DialogJson {
	List<DialogListJson> touzijuan10s;


	public List<DialogListJson> getTouzijuan10s() {
		return touzijuan10s;
	}

	public void setTouzijuan10s(List<DialogListJson> touzijuan10s) {
		this.touzijuan10s = touzijuan10s;
	}
 

}
