/*
 * Shows an about-us menu of four images plus a back image, all handled by one click handler in
 * this activity. Each numbered image opens AboutUsDetailsActivity with a "type" extra carrying the
 * text "1" to "4". That screen parses the text to pick the page it loads, and the back image
 * closes this screen.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.qualabex.R;

public class AboutUsActivity extends Activity implements OnClickListener {
	ImageView imgOne, imgTwo, imgThree, imgFour, imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		init();
	}

	private void init() {
		imgOne = (ImageView) findViewById(R.id.img_about_us_one);
		imgTwo = (ImageView) findViewById(R.id.img_about_us_two);
		imgThree = (ImageView) findViewById(R.id.img_about_us_three);
		imgFour = (ImageView) findViewById(R.id.img_about_us_four);
		imgBack = (ImageView) findViewById(R.id.img_about_us_back);
		imgOne.setOnClickListener(this);
		imgTwo.setOnClickListener(this);
		imgThree.setOnClickListener(this);
		imgFour.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_about_us_back:
			finish();
			break;
		case R.id.img_about_us_one:
			Intent one = new Intent(this, AboutUsDetailsActivity.class);
			// Sent as a String rather than an int, because the details screen reads it with
			// getStringExtra and then parses it.
			one.putExtra("type", "1");
			startActivity(one);
			break;
		case R.id.img_about_us_two:
			Intent two = new Intent(this, AboutUsDetailsActivity.class);
			two.putExtra("type", "2");
			startActivity(two);
			break;
		case R.id.img_about_us_three:
			Intent three = new Intent(this, AboutUsDetailsActivity.class);
			three.putExtra("type", "3");
			startActivity(three);
			break;
		case R.id.img_about_us_four:
			Intent four = new Intent(this, AboutUsDetailsActivity.class);
			four.putExtra("type", "4");
			startActivity(four);
			break;
		}
	}
}
