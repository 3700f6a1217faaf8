/*
 * Collects a username and password, prefilled first from saved preferences and then from intent
 * extras, and posts them with Volley to a login endpoint. The response parser stores the
 * Set-Cookie header in shared fields before the listener runs, so on a "success" status the cookie
 * and login flag go to the application object and MainActivity opens. Otherwise, unless the
 * returned parameter's username is "true", the same credentials go to an old-user check. A
 * "00000000" status there starts a migration request, which on the same status opens OpenAccount.
 * All three requests read the username and password captured at click time and share one queue.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.qualabex.tool.Url;
import com.qualabex.json.LoginMessage;
import com.qualabex.json.LoginParam;
import com.qualabex.json.RegistReturnJson;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	
	/**
	 * One queue carries the login, old-user check and migration requests; it is created in init
	 * and stopped in onDestroy.
	 */
	RequestQueue mQueue;
	
	ImageView tvBack;
	TextView tvRegister, tvGetPassword;
	Button btnLogin;
	EditText etName, etPassword;
	
	/**
	 * Holds the Set-Cookie header of the latest login response, or an empty string when the header
	 * is missing; it is written on Volley's parse path before the listener reads it.
	 */
	String rawCookies;
	/**
	 * rawCookies split on ';', so cookies[0] is the first segment: "a=1; Path=/" gives "a=1", and
	 * an empty header gives a one-element array holding "".
	 */
	String[] cookies;
	
	MyApp app;
	String name;
	String pw;
	
	/**
	 * Set from the text fields on each login click; every request's getParams reads these fields
	 * when Volley builds the body, not when the request is created.
	 */
	String username;
	String password;

	/**
	 * Extras passed in by the launching screen; non-empty values replace whatever was loaded from
	 * preferences.
	 */
	String userNameGI;
	String passWordGI;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	public final static String DATABASE = "share";
	public final static String PATH ="/data/data/code.sharedpreferences/shared_prefs/"+DATABASE+".xml";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		init();
		// Runs after init so that non-empty extras overwrite the values restored from preferences.
		getIntentData();
	}

	private void getIntentData() {
		Intent data = getIntent();
		userNameGI = data.getStringExtra("userName");
		passWordGI = data.getStringExtra("passWord");
		if (userNameGI != null && userNameGI.length() > 0) {
			etName.setText(userNameGI);
		}
		if (passWordGI != null && passWordGI.length() > 0) {
			etPassword.setText(passWordGI);
		}
	}

	private void init() {
		tvBack = (ImageView) findViewById(R.id.tv_login_back);
		tvRegister = (TextView) findViewById(R.id.tv_login_register);
		tvGetPassword = (TextView) findViewById(R.id.tv_login_getpassword);
		btnLogin = (Button) findViewById(R.id.btn_login);
		etName = (EditText) findViewById(R.id.et_login_name);
		etPassword = (EditText) findViewById(R.id.et_login_pw);
		
		tvBack.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvGetPassword.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		
		app=(MyApp) getApplication();
		sp = getSharedPreferences(DATABASE,MODE_PRIVATE);
		editor = sp.edit();
		
		// Missing keys come back as the "" defaults, so on a first run both fields are set to
		// empty text.
		name=sp.getString("name", "");
		pw=sp.getString("password", "");
		if(name!=null&&pw!=null){
			etName.setText(name.toString());
			etPassword.setText(pw);
		}
		
		mQueue = Volley.newRequestQueue(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_back://返回
			this.finish();
			break;
		case R.id.btn_login://登录
			
			//获取输入框用户名和密码
			username = etName.getText().toString();
			password = etPassword.getText().toString();
			// The username is checked before the password, so with both empty only the username
			// message shows and no request is sent.
			if (username.length() == 0) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
			} else if (password.length() == 0) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
			} else {
				getLogin(Url.LOGIN);
			}
			break;
		case R.id.tv_login_getpassword://获取密码
			Intent intent_password = new Intent(this, GetPasswordActivity.class);
			startActivity(intent_password);
			break;
		case R.id.tv_login_register://注册
			Intent intent_register = new Intent(this, RegisterActivity.class);
			startActivity(intent_register);
			break;
		}
	}

	/**
	 * Builds and queues the login POST; the anonymous subclass supplies the form body and a custom
	 * parser that captures cookies before the success listener runs.
	 */
	private void getLogin(String url) {
		
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				url, new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.e("login", response);
						//解析json
						Gson json = new Gson();
						LoginMessage login = json.fromJson(response, LoginMessage.class);
						LoginParam param = login.getParameter();
						if(login.getStatus().toString().equals("success")){
							//登录成功跳转
							Toast.makeText(LoginActivity.this, login.getMessage().toString(),Toast.LENGTH_SHORT).show();
							Log.e("login", login.getMessage().toString());
							// Only the username is persisted; the password key is removed so a
							// later launch prefills just the name.
							editor.putString("name", username);
							editor.remove("password");
							editor.commit();
							app.setIsLogin(true);
							// The cookie fields were filled in parseNetworkResponse, which Volley
							// runs for this response before delivering it here.
							app.setCookie(cookies[0]);
							app.setRawCookie(rawCookies);
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}else{
							// A "true" username parameter ends with the server message; any other
							// value sends the same credentials to the old-user check.
							if (param.getUsername().equals("true")) {
								Toast.makeText(
										LoginActivity.this,
										login.getMessage().toString(),
										Toast.LENGTH_LONG).show();
							} else { // 验证旧版本的用户
								getJiaoyanOld(Url.JIAOYAN_OLDUSER);
							}
							
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Sent as form fields under the keys username, password and platform.
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("password", password);
				map.put("platform", "android");
				return map;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String parsed;
				Response<String> parsedResponse = null;
				try {
					Map<String, String> responseHeaders = response.headers;
					// Only the single value the headers map keeps for Set-Cookie is read.
					rawCookies = responseHeaders.get("Set-Cookie");
					if (rawCookies == null) {
						rawCookies = "";
					}
					// The body is always decoded as UTF-8, whatever charset the response declares.
					parsed = new String(response.data, "UTF-8");
					
					// 按分号拆分cookie（没有Set-Cookie时为空cookie）
					cookies = rawCookies.toString().split(";");
					// Cache headers come from the response, so Volley caching follows the server's
					// directives.
					parsedResponse = Response.success(parsed,
							HttpHeaderParser.parseCacheHeaders(response));
					
				} catch (UnsupportedEncodingException e) {
					
					// An error response is routed to the error listener, which shows the generic
					// server message.
					parsedResponse = Response.error(new ParseError(e));
				}
				return parsedResponse;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 验证旧版本的用户
	 */
	protected void getJiaoyanOld(String url){
		// Posts the credentials to the old-user check; "00000000" leads to migration, "400" shows
		// the server message, and any other status gives no feedback.
		StringRequest requestOld = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("jiaoyan", response);
				// 解析Json
				Gson json = new Gson();
				RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
				if (data.getStatus().equals("00000000")) {
					getDataQY(Url.QIANYI);
				} else if (data.getStatus().equals("400")) {
					Toast.makeText(LoginActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// This endpoint and the migration endpoint expect userName and pwd instead of
				// username and password.
				map.put("userName", username); 
				map.put("pwd", password);
				map.put("platform", "android");
				return map;
			}
		};
		mQueue.add(requestOld);
	}

	/**
	 * 迁移旧用户接口
	 */
	protected void getDataQY(String url){
		// Migrates an old account; the server message is always shown, and only a "00000000"
		// status continues to OpenAccount.
		StringRequest requestQY = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("qianyi", response);
				// 解析Json
				Gson json = new Gson();
				RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
				Toast.makeText(LoginActivity.this, data.getMessage(), Toast.LENGTH_LONG).show();
				if (!"00000000".equals(data.getStatus())) {
					return;
				}
				editor.putString("name", username);
				editor.remove("password");
				editor.commit();
				// The username and password travel as the extras name and pwd.
				Intent intent = new Intent(LoginActivity.this, OpenAccount.class);
				intent.putExtra("name", username);
				intent.putExtra("pwd", password);
				startActivity(intent);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(LoginActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", username);
				map.put("pwd", password);
				map.put("platform", "android");
				return map;
			}
		};
		mQueue.add(requestQY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending requests from being dispatched once this screen is
		// gone.
		mQueue.stop();
	}
}
