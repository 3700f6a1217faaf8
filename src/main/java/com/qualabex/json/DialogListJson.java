/*
 * Immutable pair of a voucher's face value and how many vouchers share it.
 */
package com.qualabex.json;

/**
 * 投资券弹框条目(面值及张数)
 */
public class DialogListJson {
	int money;//投资券面值(分)
	int count;//张数

	public DialogListJson(int money, int count) {
		super();
		this.money = money;
		this.count = count;
	}

	public int getMoney() {
		return money;
	}

	public int getCount() {
		return count;
	}

}
