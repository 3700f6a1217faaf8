/*
 * Holds the status, message and SMS-code trace number returned by the registration and
 * code-sending calls.
 */
package com.qualabex.json;

/**
 * 注册及验证码返回对象
 */
public class RegistReturnJson {
	String status;//返回状态
	String message;//返回信息
	String smaTrace;//短信验证码流水号

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getSmaTrace() {
		return smaTrace;
	}

}
