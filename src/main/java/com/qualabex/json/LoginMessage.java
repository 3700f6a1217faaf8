/*
 * Common reply shape: status and message strings plus an optional LoginParam for extra values.
 */
package com.qualabex.json;

/**
 * 登录及通用返回信息对象
 */
public class LoginMessage {
	String status;//返回状态
	String message;//返回信息
	LoginParam parameter;//附加参数

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public LoginParam getParameter() {
		return parameter;
	}

}
