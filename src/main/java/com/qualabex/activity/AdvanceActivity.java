/*
 * Lets the user enter a withdrawal amount against the balance passed in by the caller, then hands
 * the amount to PersonBank with type 2. The click handler checks the amount locally: it must be
 * non-empty, non-zero and not above the balance shown in tvBalance. getData posts to a given URL
 * with the cookie kept by MyApp and reads the JSON "status" and "code" fields. Depending on those
 * fields it shows the quick-payment agreement dialog, opens PersonBank or AddBankCard, or sends
 * the user to LoginActivity.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceActivity extends Activity implements OnClickListener {
	TextView tvBalance;
	EditText etMoney;
	Button btnRecharge;
	ImageView imgBack;
	
	MyApp app;
	RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advance);
		init();
		getIntentData();
	}
	
	private void getIntentData() {
		Intent data =getIntent();
		// A null extra becomes the text "null", which later makes the Double.valueOf
		// balance check throw.
		tvBalance.setText(String.valueOf(data.getStringExtra("balance")));
	}
	private void init() {
		tvBalance=(TextView) findViewById(R.id.tv_advance_balance);
		etMoney=(EditText) findViewById(R.id.et_advance_money);
		btnRecharge=(Button) findViewById(R.id.btn_advance);
		imgBack=(ImageView) findViewById(R.id.img_advance_back);
		
		btnRecharge.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		
		app=(MyApp) getApplication();
		mQueue=Volley.newRequestQueue(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_advance_back:
			finish();
			break;
		case R.id.btn_advance:
			String money = etMoney.getText().toString();
			Intent intent =new Intent(this,PersonBank.class);
			//如果money值为0的时候
			if (money.length() == 0
					|| Double.valueOf(money) == 0) {
				Toast.makeText(this, "请输入提现金额",
						Toast.LENGTH_LONG).show();
			}else {
				// The balance is re-parsed from the TextView text, so the comparison uses whatever
				// getIntentData put there; for example, an input of 100 against a balance of
				// 250.00 passes.
				if (Double.valueOf(money) <= Double
						.valueOf(tvBalance.getText().toString())) {
					// The type of the "money" extra depends on input length: "500" (3 characters)
					// is sent as int 500, while "12345678" (8 characters) is sent as the double
					// 1.2345678E7.
					if (money.length() < 8) {
						int price = Integer.valueOf(money);
						intent.putExtra("type", 2);
						intent.putExtra("money", price);
						startActivity(intent);
					} else {
						Double price_double = Double
								.valueOf(etMoney.getText().toString());
						intent.putExtra("type", 2);
						intent.putExtra("money", price_double);
						startActivity(intent);
					}
				}else {
					Toast.makeText(AdvanceActivity.this, "提现金额不能超过账户余额",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		
	}
	private void getData(String url) {
		StringRequest mQuest=new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("advance", response);
				if (response!=null) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						// Any status other than "00000000" opens the login screen, and a code
						// other than 0, 1, 3 or 4 does nothing.
						if (json.getString("status").equals("00000000")) {
							if (json.getString("code").equals("0")) {
								dialog();
							}else if(json.getString("code").equals("1")){
								Intent intent=new Intent(AdvanceActivity.this,PersonBank.class);
								intent.putExtra("type", 2);
								// Unlike onClick, this path sends the amount as the raw input
								// String.
								intent.putExtra("money", etMoney.getText().toString());
								startActivity(intent);
							}else if(json.getString("code").equals("3")){
								Intent intent=new Intent(AdvanceActivity.this,AddBankCard.class);
								intent.putExtra("type", 2);
								startActivity(intent);
							}else if (json.getString("code").equals("4")) {
								Toast.makeText(AdvanceActivity.this, "受理中...", Toast.LENGTH_LONG).show();
							}
						}else {
							intentLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else {
				intentLogin();
			}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Sends the cookie string held by MyApp as the Cookie header of this request.
				hashMap.put("Cookie", app.getCookie().toString());
				return hashMap;
			}
		};
		mQueue.add(mQuest);
	}
	protected void intentLogin() {
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	protected void dialog() {
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setMessage("您未签订快捷支付协议，无法充值，请问是否签订快捷协议");
		builder.setTitle("提示信息");
		// The negative button, labelled as confirm, opens PersonBank with type 1, while the
		// positive button, labelled as cancel, only dismisses the dialog.
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent=new Intent(AdvanceActivity.this,PersonBank.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Halts the queue's dispatcher threads so queued requests are not processed once the
		// screen is closed.
		mQueue.stop();
	}

}
