/*
 * Wraps a list of InvestRecordItemJson records; setter and getter pass the same list reference
 * straight through.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 实体分装集合
 */
public class InvestRecordListJson {

	List<InvestRecordItemJson> invest;

 
 

	public List<InvestRecordItemJson> getInvest() {
		return invest;
	}

	public void setInvest(List<InvestRecordItemJson> invest) {
		this.invest = invest;
	}
}
