/*
 * Holds one help entry as a title string and a body string, each stored and returned through a
 * plain accessor without validation.
 */
package com.qualabex.json;

/**
 * 帮助中心
 */
public class BizHelp {
	//主题
	String hTitle;
	//正文
	String hContent;
	public String gethContent() {
		return hContent;
	}
	public void sethContent(String hContent) {
		this.hContent = hContent;
	}
	public String gethTitle() {
		return hTitle;
	}
	public void sethTitle(String hTitle) {
		this.hTitle = hTitle;
	}
	
}
