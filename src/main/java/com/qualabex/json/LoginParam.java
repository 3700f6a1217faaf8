/*
 * Holds one field, kept as text rather than a boolean.
 */
package com.qualabex.json;

/**
 * 登录返回的参数对象
 */
public class LoginParam {
	String username;//用户名是否存在("true"/"false")

	public String getUsername() {
		return username;
	}

}
