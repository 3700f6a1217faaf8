/*
 * Shows one of three bank web pages, picked by the int "type" extra, with the "money" extra
 * appended to the withdraw and recharge URLs. Extras are read before init and toWeb so that the
 * title and URL can be chosen. setWebView hands MyApp's raw cookie to CookieManager before the
 * page loads. The back image and the system back key both go through back, so the refresh
 * broadcast is sent however the page is left.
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
 * 快捷支付协议（type 1）、提现（type 2）、充值（type 3）的网页；
 * 返回时发送本地广播"com.junfun"，钱包页收到后刷新
 */
public class PersonBank extends Activity implements OnClickListener {

	ImageView imgBack;
	TextView tvTitle;
	WebView mWebView;
	MyApp app;
	int type;
	/* 金额：调用方可能传int、Double或String */
	String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_bank);
		getIntentData();
		init();
		toWeb();
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when the extra is missing or is not an int; 0 matches no case in toWeb,
		// so nothing loads.
		type = bundle.getInt("type");
		// String.valueOf keeps the text form of whatever type the caller used: an int 500 gives
		// "500", a Double 500.0 gives "500.0", and a missing extra gives "null".
		money = String.valueOf(bundle.get("money"));
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_person_bank_back);
		tvTitle = (TextView) findViewById(R.id.tv_person_bank_title);
		mWebView = (WebView) findViewById(R.id.wb_person_bank);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
	}

	private void toWeb() {
		String url = null;
		switch (type) {
		case 1:
			tvTitle.setText("快捷支付协议");
			url = Url.PROTOCOL;
			break;
		case 2:
			tvTitle.setText("提现");
			// The amount text is appended as is, so the page receives exactly the form produced in
			// getIntentData.
			url = Url.ADCVANCE + money;
			break;
		case 3:
			tvTitle.setText("充值");
			url = Url.RECHARGE + money;
			break;
		}
		// An unmatched type leaves both the title and the WebView empty.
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
		cookieManager.setCookie(url, app.getRawCookie());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient());
	}

	private void back() {
		// The broadcast is sent before finish; LocalBroadcastManager delivers it only to receivers
		// inside this app.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.junfun"));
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
