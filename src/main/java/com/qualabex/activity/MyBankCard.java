/*
 * Shows the user's bound bank card and lets them open an account or change the card. On creation
 * it wires the views, shows a loading spinner, posts a card query, and registers a local broadcast
 * receiver that runs the same query again whenever the "com.junfunsoft" action arrives. Tapping
 * the add-card image first asks the server whether an account is open; the answer leads either to
 * the card-adding screen or to an inline dialog whose entries are posted as an account-opening
 * request. Every request sends the cookie held by the application object, and the spinner pd is
 * shared by the initial card query and the account-opening request.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.json.LoginMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCard extends Activity implements View.OnClickListener {
	/**
	 * Set up in data() and unregistered in onDestroy(), so data() has to have run before the
	 * activity is destroyed.
	 */
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver mItemViewListClickReceiver;
	ImageView imgAddcard;
	ImageView imgBack;
	TextView tvId;
	TextView tvName;
	TextView tvChange;
	LinearLayout ll;
	RequestQueue mQueue;
	MyApp app;
	/**
	 * name and idCode are copied from the dialog when the user confirms, and read later when
	 * Volley builds the body in getOpenAccount's getParams().
	 */
	String name;
	String idCode;
	EditText etCustName;
	EditText etIdCode;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_bankcard);
		// init() must come first because it creates mQueue, app and pd, which getCardData() and
		// its listeners use.
		init();
		getCardData(Url.MY_BANKCAED);
		data();
	}

	/**
	 * Posts attrType T001002 with the session cookie. On status "00000000" an empty "model" shows
	 * the add-card image, and any other model shows the card panel with a masked number. Any other
	 * status opens the login screen.
	 */
	private void getCardData(String url) {
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("backcard", "card data received");
						try {
							JSONObject bankcard = new JSONObject(response);
							if (bankcard.getString("status").equals("00000000")) {
								Log.e("l1", "----------");
								// "model" is read as a string, so an empty value means no card is
								// bound and only the add-card image is shown.
								if (bankcard.getString("model").equals("")) {
									imgAddcard.setVisibility(View.VISIBLE);
									Log.e("l2", "----------");
								} else {
									ll.setVisibility(View.VISIBLE);
									imgAddcard.setVisibility(View.GONE);
									JSONObject boj = bankcard
											.optJSONObject("model");
									Log.e("boj", bankcard.getString("status"));

									tvName.setText(boj.getString("accountName"));
									String cardId = boj.getString("cardId");
									// The masked number is the first four characters, eleven
									// asterisks, and everything from index 15 on. For example,
									// "1234567890123456789" becomes "1234***********6789".
									String start = cardId.substring(0, 4);
									String end = cardId.substring(15);
									tvId.setText(start + "***********" + end);
									// For cardStatus "C113001" the change link stays hidden, so
									// the user cannot replace the card from here.
									if (boj.getString("cardStatus").equals(
											"C113001")) {
										tvChange.setVisibility(View.GONE);
									}
								}
							} else {
								// Any status other than "00000000" sends the user to the login
								// screen, which leaves this screen underneath on the back stack.
								Intent intent = new Intent(MyBankCard.this,
										LoginActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The spinner shown in init() is dismissed here or in the error listener;
						// on a non-JSON exception it stays on screen.
						pd.dismiss();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						pd.dismiss();
						Toast.makeText(MyBankCard.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("attrType", "T001002");

				return map;
			}

			// app is assigned in init(), which runs before any request is queued, so the cookie is
			// available when Volley asks for headers.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Cookie", app.getCookie().toString());
				return header;
			};
		};
		mQueue.add(request);

	}

	private void init() {
		// One queue is shared by all three requests on this screen and is stopped in onDestroy().
		mQueue = Volley.newRequestQueue(MyBankCard.this);
		app = (MyApp) getApplication();
		ll = (LinearLayout) findViewById(R.id.ll_my_bankcard_cardinfo);
		imgAddcard = (ImageView) findViewById(R.id.img_my_backcard_addcard);
		tvChange = (TextView) findViewById(R.id.tv_my_bankcard_change);

		tvId = (TextView) findViewById(R.id.tv_my_bankcard_id);
		tvName = (TextView) findViewById(R.id.tv_my_bankcard_accountname);
		imgBack = (ImageView) findViewById(R.id.img_my_bankcard_back);

		imgAddcard.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		// Both the card panel and the add-card image start hidden, and the card-query response
		// decides which one to show.
		ll.setVisibility(View.GONE);
		imgAddcard.setVisibility(View.GONE);
		tvChange.setOnClickListener(this);

		pd = new ProgressDialog(MyBankCard.this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		// Shown right away for the card query; getCardData()'s listeners dismiss it.
		pd.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_my_bankcard_back:
			finish();
			break;
		case R.id.img_my_backcard_addcard:
			getData(Url.IS_OPEN_ACCOUNT);
			break;
		// The change link opens AddBankCard with type 2, while the add path after a "true" check
		// uses type 1.
		case R.id.tv_my_bankcard_change:
			Intent intent = new Intent(MyBankCard.this, AddBankCard.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends no body, only the cookie. A message of "true" opens AddBankCard with type 1, and any
	 * other message opens the account-opening dialog. A response that parses to null sends the
	 * user to login.
	 */
	private void getData(String url) {
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.e("isopen", arg0);
						Gson gson = new Gson();
						LoginMessage fromJson = gson.fromJson(arg0,
								LoginMessage.class);
						if (null != fromJson) {
							if (fromJson.getMessage().equals("true")) {
								// 去打开银行卡
								Intent intent = new Intent(MyBankCard.this,
										AddBankCard.class);
								intent.putExtra("type", 1);
								startActivity(intent);
							} else {
								// 切换到二类户
								dialog();
							}
						} else {
							Intent intents = new Intent(MyBankCard.this,
									LoginActivity.class);
							startActivity(intents);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(MyBankCard.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Cookie", app.getCookie().toString());
				return header;
			}

		};
		mQueue.add(request);

	}

	/**
	 * Builds a new dialog on each call and stores its two EditTexts in fields, so the confirm
	 * handler always reads the dialog that is currently shown.
	 */
	protected void dialog() {

		View inflate = LayoutInflater.from(MyBankCard.this).inflate(
				R.layout.dialog_open_account, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(MyBankCard.this, AlertDialog.THEME_HOLO_LIGHT);
		etCustName = (EditText) inflate.findViewById(R.id.et_regist_custname);
		etIdCode = (EditText) inflate.findViewById(R.id.et_regist_idcode);

		builder.setView(inflate);
		builder.setTitle("请填写开户信息");
		// The negative button acts as the confirm action. If the name or identity code is empty,
		// it only shows a toast and sends nothing.
		builder.setNegativeButton("确认开户", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				name = etCustName.getText().toString();
				idCode = etIdCode.getText().toString();

				if (etCustName.getText().toString().isEmpty()
						|| etIdCode.getText().toString().isEmpty()) {
					Toast.makeText(MyBankCard.this, "请输入正确姓名身份证号", Toast.LENGTH_LONG)
							.show();
				} else {
					// The request is queued before the spinner is shown. Both listeners in
					// getOpenAccount() dismiss the spinner.
					getOpenAccount(Url.OPEN_ACCOUNT);
					pd.show();

				}
			}
		});
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog ad = builder.create();
		ad.show();
		// Clearing these flags lets the EditTexts in the custom view take focus and bring up the
		// soft keyboard. The next call keeps the keyboard visible.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode( WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Posts the stored name and identity code. On status "00000000" it shows the success dialog.
	 * Otherwise it shows the server's message when the response parsed, then reopens the entry
	 * dialog so the user can try again.
	 */
	private void getOpenAccount(String url) {

		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {

						// The spinner is dismissed first, so it closes on both the success and the
						// failure branch.
						pd.dismiss();

						Log.e("openaccount", arg0);
						Gson gson = new Gson();
						LoginMessage fromJson = gson.fromJson(arg0,
								LoginMessage.class);
						if (null != fromJson
								&& fromJson.getStatus().toString()
										.equals("00000000")) {
							dialogInfo();
						} else {
							if (null != fromJson) {
								Toast.makeText(MyBankCard.this,
										fromJson.getMessage().toString(),
										Toast.LENGTH_LONG).show();
							}
							// A fresh dialog opens with empty fields, because dialog() inflates a
							// new layout each time.
							dialog();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						pd.dismiss();
						Toast.makeText(MyBankCard.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// These values are read when the request body is built, not when the request is
				// created.
				map.put("custName", name);
				map.put("identityCode", idCode);

				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Cookie", app.getCookie().toString());

				return header;
			};
		};
		mQueue.add(request);

	}

	private void dialogInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyBankCard.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示信息");
		builder.setMessage("恭喜认证成功");
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

	/**
	 * Lets another screen trigger a refresh of the card shown here by sending "com.junfunsoft"
	 * through the local broadcast manager.
	 */
	public void data() {
		// 本地广播管理者
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// 设置接收广播的类型
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.junfunsoft");
		// 实例化并重写BroadcastReceiver
		mItemViewListClickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("ko");
				getCardData(Url.MY_BANKCAED);
			}
		};
		// 注册广播接收器
		broadcastManager.registerReceiver(mItemViewListClickReceiver,
				intentFilter);
	}

	@Override
	protected void onDestroy() {
		// 注销广播接收者，在Activity或Service销毁时
		broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
		// Dismisses the spinner in case a request is still pending, then stops the queue before
		// the superclass teardown.
		pd.dismiss();
		mQueue.stop();

		super.onDestroy();
	}

}
