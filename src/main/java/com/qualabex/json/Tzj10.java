/*
 * Holds the number of investment coupons and their total amount, counted in fen.
 */
package com.qualabex.json;

/**
 * 投资券统计
 */
public class Tzj10 {
	int count;//投资券张数
	int money;//投资券金额(分)

	public int getCount() {
		return count;
	}

	public int getMoney() {
		return money;
	}

}
