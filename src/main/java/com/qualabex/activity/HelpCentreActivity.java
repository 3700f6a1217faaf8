/*
 * A menu screen: init registers the back image and the six text entries with this one click
 * listener. onClick maps the tapped view's id to a category and starts the details screen.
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

/**
 * 帮助中心：六个分类，每个分类以字符串"type"（"1"到"6"）打开HelpCentreDetailsActivity
 */
public class HelpCentreActivity extends Activity implements OnClickListener {
	TextView tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix;
	ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_centre);
		init();
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_help_centre_back);
		tvOne = (TextView) findViewById(R.id.help_centre_one);
		tvTwo = (TextView) findViewById(R.id.help_centre_two);
		tvThree = (TextView) findViewById(R.id.help_centre_three);
		tvFour = (TextView) findViewById(R.id.help_centre_four);
		tvFive = (TextView) findViewById(R.id.help_centre_five);
		tvSix = (TextView) findViewById(R.id.help_centre_six);
		imgBack.setOnClickListener(this);
		tvOne.setOnClickListener(this);
		tvTwo.setOnClickListener(this);
		tvThree.setOnClickListener(this);
		tvFour.setOnClickListener(this);
		tvFive.setOnClickListener(this);
		tvSix.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the seven views registered in init reach this handler, and each of them has a case.
		switch (v.getId()) {
		case R.id.img_help_centre_back:
			finish();
			break;
		case R.id.help_centre_one:
			toDetails("1");
			break;
		case R.id.help_centre_two:
			toDetails("2");
			break;
		case R.id.help_centre_three:
			toDetails("3");
			break;
		case R.id.help_centre_four:
			toDetails("4");
			break;
		case R.id.help_centre_five:
			toDetails("5");
			break;
		case R.id.help_centre_six:
			toDetails("6");
			break;
		}
	}

	/**
	 * The type stays a String because HelpCentreDetailsActivity reads it with getStringExtra and
	 * posts it as a form field; an int extra would read back as null there.
	 */
	private void toDetails(String type) {
		Intent intent = new Intent(this, HelpCentreDetailsActivity.class);
		intent.putExtra("type", type);
		// This screen is not finished, so back returns to the menu.
		startActivity(intent);
	}
}
