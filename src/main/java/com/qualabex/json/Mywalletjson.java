/*
 * Holds a wallet summary as seven string fields behind plain accessor pairs; all amounts are kept
 * as text, so nothing checks that they agree with each other and any sum must be parsed by the
 * caller.
 */
package com.qualabex.json;

/**
 * 我的钱包(我的资产)
 */
public class Mywalletjson {
	String balance;
	 String collectcorpus;
	String status;


    String frozen;
    String lucreTotal;
	String collectproceeds;
	/**
	 * Not computed from balance, frozen or the other amounts; it is simply whatever string was
	 * last set.
	 */
	String totalAssets;

	public String getCollectproceeds() {
		return collectproceeds;
	}
	public void setCollectproceeds(String collectproceeds) {
		this.collectproceeds = collectproceeds;
	}
	public String getTotalAssets() {
		return totalAssets;
	}
	public void setTotalAssets(String totalAssets) {
		this.totalAssets = totalAssets;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getCollectcorpus() {
		return collectcorpus;
	}
	public void setCollectcorpus(String collectcorpus) {
		this.collectcorpus = collectcorpus;
	}
	public String getFrozen() {
		return frozen;
	}
	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}
	public String getLucreTotal() {
		return lucreTotal;
	}
	public void setLucreTotal(String lucreTotal) {
		this.lucreTotal = lucreTotal;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
