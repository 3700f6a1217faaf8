/*
 * Holds one string, bIcon, exposed through the getBlcon/setBlcon accessor pair.
 */
package com.qualabex.json;

/**
 * 主页轮播图片显示对象
 */
public class HomePageRows {

	String bIcon;
	public String getBlcon() {
		return bIcon;
	}
	public void setBlcon(String blcon) {
		this.bIcon = blcon;
	}
	
}
