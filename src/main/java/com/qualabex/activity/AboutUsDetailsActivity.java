/*
 * Shows one about-us page in a WebView, chosen by the "type" string extra sent from the about-us
 * menu. onCreate reads and parses that extra first, then binds the views, and only then loads the
 * page. That order ensures mWebView is found before toWeb uses it.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qualabex.R;
import com.qualabex.tool.Url;

public class AboutUsDetailsActivity extends Activity implements OnClickListener {

	WebView mWebView;
	ImageView tvBack;
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us_details);
		getIntentData();
		init();
		toWeb();
	}
	private void toWeb() {
		// Values 1 to 4 each configure the WebView and load their own Url constant; any other
		// value loads nothing and leaves the view blank.
		switch (type) {
		case 1:
			setWebView();
			mWebView.loadUrl(Url.ABOUT_US_DETAIL_ONE);
			break;
		case 2:
			setWebView();
			mWebView.loadUrl(Url.ABOUT_US_DETAIL_TWO);
			break;
		case 3:
			setWebView();
			mWebView.loadUrl(Url.ABOUT_US_DETAIL_THREE);
			break;
		case 4:
			setWebView();
			mWebView.loadUrl(Url.ABOUT_US_DETAIL_FOUR);
			break;
		}
	}
	private void getIntentData() {
		Intent data =getIntent();
		String type_str =data.getStringExtra("type");
		// For example, "3" becomes 3 and toWeb then loads ABOUT_US_DETAIL_THREE.
		type=Integer.valueOf(type_str);
	}
	private void init() {
		mWebView = (WebView) findViewById(R.id.web_view);
		tvBack=(ImageView) findViewById(R.id.img_about_us_details_back);
		tvBack.setOnClickListener(this);
	}
	private void setWebView() {
		mWebView.requestFocus();
		mWebView.requestFocusFromTouch();
		// Serves a cached copy whenever one exists, even a stale one, and goes to the network only
		// when nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultZoom(ZoomDensity.FAR);
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so every click here closes the page.
		finish();
	}
}
