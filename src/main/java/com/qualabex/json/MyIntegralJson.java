/*
 * Holds the parsed reply for the user's points screen: a status, the user rank, the invitation
 * code and the nested points figures, read only through getters.
 */
package com.qualabex.json;

/**
 * 我的积分
 */
public class MyIntegralJson {
	String status;
	String custRank;//用户等级 VIP0..VIP5
	String invitationCode;//邀请码
	MyIntegralModelJson model;//积分数据

	public String getStatus() {
		return status;
	}

	public String getCustRank() {
		return custRank;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public MyIntegralModelJson getModel() {
		return model;
	}

}
