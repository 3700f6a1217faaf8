/*
 * Application-wide holder for the login flag and two session cookies, which activities reach
 * through getApplication(). Both cookie fields start empty; GetPasswordActivity is one of the
 * screens that sets them.
 */
package com.qualabex.activity;

import android.app.Application;

/**
 * 全局状态：登录状态和会话cookie
 */
public class MyApp extends Application {

	private boolean isLogin = false;
	/* 请求头里带的会话cookie（NAME=value） */
	private String cookie = "";
	/* 服务器返回的整个Set-Cookie，交给WebView的CookieManager */
	private String rawCookie = "";

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getRawCookie() {
		return rawCookie;
	}

	public void setRawCookie(String rawCookie) {
		this.rawCookie = rawCookie;
	}
}
