/*
 * Opens a screen without a title bar and sets no content view, so it shows nothing.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class QuickPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
	}

}
