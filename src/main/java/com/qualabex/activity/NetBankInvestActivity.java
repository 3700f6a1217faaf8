/*
 * Opens a payment web page inside the app's session. onCreate reads the "url" extra, and
 * setWebView gives CookieManager the raw Set-Cookie from MyApp for that URL and enables
 * JavaScript. loadUrl runs after that, so the first page request already carries the cookie.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.qualabex.R;

/**
 * 投资支付网页：加载调用方传来的"url"
 */
public class NetBankInvestActivity extends Activity implements OnClickListener {

	ImageView imgBack;
	WebView mWebView;
	MyApp app;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_netbank_invest);
		url = getIntent().getStringExtra("url");
		init();
		// Must run before loadUrl; a cookie set afterwards would miss the first page load.
		setWebView(url);
		mWebView.loadUrl(url);
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_net_bank_back);
		mWebView = (WebView) findViewById(R.id.wb_net_bank);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
	}

	/**
	 * 把登录的cookie交给WebView，网页与应用共用会话
	 */
	private void setWebView(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, app.getRawCookie());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		// Setting a plain WebViewClient makes links load inside this WebView rather than in an
		// outside browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
