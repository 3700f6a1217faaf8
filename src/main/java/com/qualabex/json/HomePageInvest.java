/*
 * Holds a list of HomePageModel entries behind a getter and setter; the field has no default, so
 * it is null until set.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 主页轮播后台传过来的json数据
 */
public class HomePageInvest {
	List<HomePageModel> model;

	public List<HomePageModel> getModel() {
		return model;
	}

	public void setModel(List<HomePageModel> model) {
		this.model = model;
	}
	
}
