/*
 * Collects a bank card number and passes it on to TestBankCard, together with the "type" int that
 * the caller supplied. The back image and the add button share one click handler. The card number
 * is only checked for being non-empty before it is forwarded.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;

public class AddBankCard extends Activity implements OnClickListener {
	ImageView imgBack;
	EditText etCarId;
	Button btnAdd;

	MyApp app;
	RequestQueue mQueue;
	String id;
	int type=0;
	String name;
	String idCode;
	EditText etIdCode;
	EditText etCustName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_bankcard);
		init();
		getIntentData();
	}

	private void getIntentData() {
		Intent data =getIntent();
		Bundle bundle=data.getExtras();
		// getInt yields 0 when the caller sent no "type" extra, which matches the field's default.
		type=bundle.getInt("type");
	}
	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_addcar_back);
		etCarId = (EditText) findViewById(R.id.et_add_bankcard_id);
		btnAdd = (Button) findViewById(R.id.btn_addbankcard_add);
		btnAdd.setOnClickListener(this);
		app = (MyApp) getApplication();
		mQueue = Volley.newRequestQueue(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so it also runs for the back click, where the value is not used.
		id = etCarId.getText().toString();
		switch (v.getId()) {
		case R.id.img_addcar_back:
			finish();
			break;
		case R.id.btn_addbankcard_add:
			if (id.length()>0) {
				// The "type" received from the caller is forwarded unchanged along with the card
				// number.
				Intent intent = new Intent(this, TestBankCard.class);
				intent.putExtra("carId", id);
				intent.putExtra("type", type);
				startActivity(intent);
			}else {
				Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue's dispatchers so no queued request is processed after the screen
		// is gone.
		mQueue.stop();
	}
}
