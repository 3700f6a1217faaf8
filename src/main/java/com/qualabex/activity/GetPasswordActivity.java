/*
 * Runs two-step password recovery for a phone number. The SMS button checks the length of the
 * number, and getPhoneTest then asks the server whether the number is registered. On the success
 * status it chains to getSmsCode, which keeps the returned smsTrace and starts the resend
 * countdown. The next button sends phone, code and smsTrace to getTestCode. There,
 * parseNetworkResponse captures the Set-Cookie header before the listener runs; on success that
 * cookie goes into MyApp and ResetPassword opens. The fields PhoneNumber, smsCode, smsTrace,
 * rawCookies and cookies carry state between these requests, so the order of calls matters.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.json.RegistReturnJson;
import com.qualabex.tool.Url;
import com.qualabex.util.MyCountTimer;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

//找回密码界面：验证手机号和短信验证码，通过后进入重置密码
public class GetPasswordActivity extends Activity implements View.OnClickListener {

	ImageView imgBack;
	EditText etPhone, etSmsCode;
	Button btnSmsCode, btnNext;
	String PhoneNumber, smsCode;
	String smsTrace;//获取短信验证码时返回的随机码，验证时需要提交
	RequestQueue mQueue;
	MyCountTimer countTime;
	MyApp app;

	/**
	 * The whole Set-Cookie header from the latest verification response; it is passed to MyApp as
	 * the raw cookie on success.
	 */
	String rawCookies;
	/**
	 * Set-Cookie split on ';', of which only element 0 is used as the request cookie; for
	 * "sid=abc; Path=/" cookies[0] is "sid=abc".
	 */
	String[] cookies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_password);
		init();
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_get_password_back);
		etPhone = (EditText) findViewById(R.id.et_getpwd_phone);
		etSmsCode = (EditText) findViewById(R.id.et_getpwd_sms);
		btnSmsCode = (Button) findViewById(R.id.btn_getpwd_getsms);
		btnNext = (Button) findViewById(R.id.btn_getpwd_next);
		imgBack.setOnClickListener(this);
		btnSmsCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(this);
		// Countdown on the SMS button; it is started only after the server confirms an SMS was
		// sent.
		countTime = new MyCountTimer(btnSmsCode, 0xFFF30008, 0xFFF30008);
		app = (MyApp) getApplication();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_get_password_back:
			finish();
			break;

		case R.id.btn_getpwd_getsms://获取短信验证码
			// Read again on every click; getParams reads this field later, when the request body
			// is built.
			PhoneNumber = etPhone.getText().toString();
			// Only the length is tested, not which characters were typed.
			if (PhoneNumber.length() == 11) {//判断手机号码是否为11位
				getPhoneTest(Url.GETPHONE);
			} else {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_getpwd_next://下一步：校验验证码
			PhoneNumber = etPhone.getText().toString();
			smsCode = etSmsCode.getText().toString();
			// Same length rule as the SMS button; the code only has to be non-empty.
			if (PhoneNumber.length() != 11) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
			} else if (smsCode.length() == 0) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			} else {
				getTestCode(Url.INTENT_RESET_PASSWORD);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 判断该手机号是否已注册，"00000000"表示已注册，可以发送验证码
	 * @param url
	 */
	private void getPhoneTest(String url) {
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("phone", response);
				Gson json = new Gson();
				RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
				// Any other status stops the chain here and shows the server's message.
				if (data.getStatus().equals("00000000")) {
					//发送验证码
					getSmsCode(Url.RESETPASSWORD_GETMSMCODE);
				} else {
					Toast.makeText(GetPasswordActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", PhoneNumber);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 获取找回密码的短信验证码
	 * @param url
	 */
	protected void getSmsCode(String url) {
		StringRequest requestCode = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("phoneCode", response);
						Gson json = new Gson();
						RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
						if (data.getStatus().equals("00000000")) {
							// Kept for getTestCode, which has to send it back together with the
							// typed code.
							smsTrace = data.getSmaTrace().toString();
							// The countdown starts only on success, so after a failed send the
							// button stays usable.
							countTime.start();
							Toast.makeText(GetPasswordActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(GetPasswordActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", PhoneNumber);
				return map;
			}
		};
		mQueue.add(requestCode);
	}

	/**
	 * 校验短信验证码，成功后保存返回的cookie并进入重置密码界面
	 * @param url
	 */
	private void getTestCode(String url) {
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("testcode", response);
				Gson json = new Gson();
				RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
				// Volley parses a response before delivering it, so parseNetworkResponse has
				// already filled rawCookies and cookies from this same response.
				if (data.getStatus().equals("00000000")) {
					app.setCookie(cookies[0]);
					app.setRawCookie(rawCookies);
					Intent intent = new Intent(GetPasswordActivity.this, ResetPassword.class);
					startActivity(intent);
					// Finishing here removes this screen, so going back from ResetPassword does
					// not return to it.
					finish();
				} else {
					Toast.makeText(GetPasswordActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", PhoneNumber);
				map.put("smsCode", smsCode);
				// String concatenation turns a null smsTrace, which is the case when no SMS was
				// requested yet, into the text "null".
				map.put("smsTrace", smsTrace + "");
				return map;
			}

			// Overridden to read the response headers, which the string listener never sees; the
			// body is decoded as UTF-8 whatever charset the headers name.
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String parsed;
				Response<String> parsedResponse = null;
				try {
					Map<String, String> responseHeaders = response.headers;
					rawCookies = responseHeaders.get("Set-Cookie");
					parsed = new String(response.data, "UTF-8");
					// 按分号拆分cookie（验证失败时服务器不返回cookie）
					if (rawCookies != null) {
						cookies = rawCookies.toString().split(";");
					}
					// The body is passed on unchanged with the cache headers, so the listener gets
					// the same string the default StringRequest would give.
					parsedResponse = Response.success(parsed,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					// Java guarantees UTF-8 support, so this branch is not expected to run; if it
					// did, Response.error would send it to the error listener.
					parsedResponse = Response.error(new ParseError(e));
				}
				return parsedResponse;
			}
		};
		mQueue.add(request);
	}
}
