/*
 * Bundles a list of ProductDetailUData products with a list of ProductCR rate options and two date
 * strings; both lists are stored and returned by reference, and each field is null until set.
 */
package com.qualabex.json;

import java.util.List;

/**
 * 产品列表及加息利率的Json
 */
public class ProductListData {

	//产品对象 
    List<ProductDetailUData> model;
    //结息日期
    String interestSetDate;
	//最晚扣款日
	String latePaymentDate;
    /**
     * Kept apart from model, so nothing in this class links a given rate option to a particular
     * product.
     */
    List<ProductCR> prudtCR;

	public String getInterestSetDate() {
		return interestSetDate;
	}

	public void setInterestSetDate(String interestSetDate) {
		this.interestSetDate = interestSetDate;
	}

	public String getLatePaymentDate() {
		return latePaymentDate;
	}

	public void setLatePaymentDate(String latePaymentDate) {
		this.latePaymentDate = latePaymentDate;
	}

	public List<ProductDetailUData> getModel() {
		return model;
	}

	public void setModel(List<ProductDetailUData> model) {
		this.model = model;
	}
    //加息利率集合
    public List<ProductCR> getPrudtCR() {
		return prudtCR;
	}

	public void setPrudtCR(List<ProductCR> prudtCR) {
		this.prudtCR = prudtCR;
	}

	
}
