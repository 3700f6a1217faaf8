/*
 * Two-tab screen that switches between an award fragment and an integral fragment inside one frame
 * layout. Each fragment is created on its first selection, added under a tag, and afterwards only
 * hidden or shown, so the fragment's view and state survive tab switches. After a recreation,
 * init() finds the fragments by those tags. A tab click resets both tab colours and then
 * highlights the chosen tab.
 */
package com.qualabex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.fragment.MyAwardFragment;
import com.qualabex.fragment.MyIntegralFragment;

public class MyCouponAndIntegral extends FragmentActivity implements
		View.OnClickListener {

	private TextView tvAward;
	private TextView tvIntegral;
	private FragmentManager manager;
	private Fragment award;
	private Fragment integral;
	ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_coupor_and_integral);
		init();
		// First show 我的奖励
		setChioceItem(0);
	}

	/**
	 * Hides every fragment that already exists, then adds or shows the chosen one in the same
	 * transaction. Index 0 is the award tab and index 1 is the integral tab; any other index only
	 * hides the fragments.
	 */
	private void setChioceItem(int index) {
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (award == null) {
				award = new MyAwardFragment();
				// The "award" and "integral" tags must match the ones init() looks up, or a
				// recreated activity would add a second copy on top of the restored fragment.
				transaction.add(R.id.coupor_integral_frame_layout, award, "award");
			} else {
				transaction.show(award);
			}

			break;
		case 1:
			if (integral == null) {
				integral = new MyIntegralFragment();
				transaction.add(R.id.coupor_integral_frame_layout, integral, "integral");
			} else {
				transaction.show(integral);
			}
			break;
		}
		transaction.commit();
	}


	private void hideFragments(FragmentTransaction transaction) {
		if (award != null) {
			transaction.hide(award);
		}
		if (integral != null) {
			transaction.hide(integral);
		}
	}


	private void init() {
		tvAward = (TextView) findViewById(R.id.tv_my_award);
		tvIntegral = (TextView) findViewById(R.id.tv_my_integral);
		imgBack = (ImageView) findViewById(R.id.img_my_coupor_integral_back);
		tvAward.setOnClickListener(this);
		tvIntegral.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		manager = getSupportFragmentManager();
		// After a recreation the manager has restored the tabs' fragments; reuse them.
		award = manager.findFragmentByTag("award");
		integral = manager.findFragmentByTag("integral");
	}

	@Override
	public void onClick(View v) {
		// Both tabs go back to the unselected colours before the clicked one is highlighted. This
		// also runs on the back click, just before finish().
		initColor();
		switch (v.getId()) {
		case R.id.img_my_coupor_integral_back:
			finish();
			break;
		case R.id.tv_my_award:
			tvAward.setBackgroundColor(Color.WHITE);
			tvAward.setTextColor(0xff2b6ab4);
			setChioceItem(0);
			break;
		case R.id.tv_my_integral:
			tvIntegral.setBackgroundColor(Color.WHITE);
			tvIntegral.setTextColor(0xff2b6ab4);
			setChioceItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Unselected tabs have a blue background with white text, and the selected tab reverses this.
	 */
	private void initColor() {
		tvAward.setBackgroundColor(0xff2b6ab4);
		tvAward.setTextColor(Color.WHITE);
		tvIntegral.setBackgroundColor(0xff2b6ab4);
		tvIntegral.setTextColor(Color.WHITE);
	}
}
