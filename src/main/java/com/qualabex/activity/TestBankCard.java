/*
 * Shows the bind or change bank-card web page, picked by the int "type" extra, with the "carId"
 * extra appended to the chosen URL. Extras are read first, init finds the views, and toWeb sets
 * the title and loads the page after setWebView has handed MyApp's raw cookie to CookieManager.
 * Both back paths go through back, which sends the local broadcast before finishing.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.tool.Url;

/**
 * 绑定（type 1）或更换（type 2）银行卡的网页；
 * 返回时发送本地广播"com.junfunsoft"，我的银行卡页收到后刷新
 */
public class TestBankCard extends Activity implements OnClickListener {

	ImageView imgBack;
	TextView tvTitle;
	WebView mWebView;
	MyApp app;
	int type;
	String carId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test_bankcard);
		getIntentData();
		init();
		toWeb();
	}

	private void getIntentData() {
		Intent data = getIntent();
		// A missing extra gives null, and the concatenation in toWeb then puts the text "null"
		// into the URL.
		carId = data.getStringExtra("carId");
		// The default 0 matches no case in toWeb, so the title stays unset and nothing loads.
		type = data.getIntExtra("type", 0);
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_test_bankcard_back);
		tvTitle = (TextView) findViewById(R.id.tv_test_bank_title);
		mWebView = (WebView) findViewById(R.id.wb_test_bankcard);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
	}

	private void toWeb() {
		String url = null;
		switch (type) {
		case 1:
			tvTitle.setText("绑定银行卡");
			url = Url.ADD_BANKCARD + carId;
			break;
		case 2:
			tvTitle.setText("更换银行卡");
			url = Url.CHANGE_BANKCARD + carId;
			break;
		}
		// Only a recognised type reaches the cookie setup and the page load.
		if (url != null) {
			setWebView(url);
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 把登录的cookie交给WebView，网页与应用共用会话
	 */
	private void setWebView(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Setting the cookie before loadUrl lets the first request of the page carry the app's
		// session.
		cookieManager.setCookie(url, app.getRawCookie());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient());
	}

	private void back() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.junfunsoft"));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		back();
	}
}
