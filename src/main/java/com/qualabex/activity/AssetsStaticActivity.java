/*
 * Displays asset figures passed as string extras by the caller, one TextView per figure, and
 * closes when the back image is tapped. init must run before getIntentData, because getIntentData
 * writes into the views that init binds.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualabex.R;

public class AssetsStaticActivity extends Activity implements OnClickListener {
	TextView tvCollectProceeds;
	TextView tvTotalAssets;
	TextView tvCollectCorpus;
	TextView tvFrozen;
	TextView tvLucreTotal;

	ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assets_static);
		init();
		getIntentData();
	}

	private void getIntentData() {
		Intent data = getIntent();
		// The "CollectCorpus" extra is shown in tvCollectProceeds and "CollectProceeds" in
		// tvCollectCorpus; a missing extra leaves that view with no text.
		tvCollectProceeds.setText(data.getStringExtra("CollectCorpus"));
		tvCollectCorpus.setText(data.getStringExtra("CollectProceeds"));
		tvFrozen.setText(data.getStringExtra("Frozen"));
		tvLucreTotal.setText(data.getStringExtra("LucreTotal"));
		tvTotalAssets.setText(data.getStringExtra("TotalAssets"));
	}

	private void init() {
		tvCollectProceeds = (TextView) findViewById(R.id.tv_assets_static_collectproceeds);
		tvTotalAssets = (TextView) findViewById(R.id.tv_assets_static_totalassets);
		tvCollectCorpus = (TextView) findViewById(R.id.tv_assets_static_collectcorpus);
		tvFrozen = (TextView) findViewById(R.id.tv_assets_static_frozen);
		tvLucreTotal = (TextView) findViewById(R.id.tv_assets_static_lucretotal);
		imgBack = (ImageView) findViewById(R.id.img_asset_static_back);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only imgBack registers this listener, so every click here finishes the activity.
		finish();
	}
}
