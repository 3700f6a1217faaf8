/*
 * Wraps a list of BizHelp entries, storing and returning the same list reference without copying
 * it.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 帮助中心集合
 */
public class HelpcentreData {
	
	List<BizHelp> bizHelp10s;

	public List<BizHelp> getBizHelp10s() {
		return bizHelp10s;
	}

	public void setBizHelp10s(List<BizHelp> bizHelp10s) {
		this.bizHelp10s = bizHelp10s;
	}
	 
}
