/*
 * Form that sends a name and identity code, together with a user name and password taken from the
 * launching intent's "name" and "pwd" extras. Tapping confirm reads both fields and posts all four
 * values to Url.QIANYI. The server's message is shown as a toast, and the screen stays open either
 * way.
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

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.json.RegistReturnJson;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class OpenAccount extends Activity implements View.OnClickListener {

	Button btnYes;
	EditText etName;
	EditText etId;
	ImageView imgBack;
	RequestQueue mQueue;
	String name;
	String id;
	String username;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_open_account);
		init();

	}

	private void init() {
		btnYes = (Button) findViewById(R.id.btn_open_yes);
		etName = (EditText) findViewById(R.id.et_open_name);
		etId = (EditText) findViewById(R.id.et_open_idcode);
		imgBack = (ImageView) findViewById(R.id.img_openaccount_back);
		Intent intent = getIntent();
		// Both extras are read once here and reused for every submit.
		username = intent.getStringExtra("name");
		password = intent.getStringExtra("pwd");
		btnYes.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(OpenAccount.this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_yes:
			// The fields are read on each tap without an emptiness check, and the values are kept
			// in fields for getParams().
			name = etName.getText().toString();
			id = etId.getText().toString();
			getData(Url.QIANYI);
			break;
		case R.id.img_openaccount_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData(String url) {
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.e("qianyi2", arg0);
						Gson gson = new Gson();
						RegistReturnJson data = gson.fromJson(arg0,
								RegistReturnJson.class);
						// Whatever message the parsed response carries is shown, whether the call
						// succeeded or not.
						Toast.makeText(OpenAccount.this,
								data.getMessage(), Toast.LENGTH_LONG)
								.show();

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(OpenAccount.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", username);
				map.put("pwd", password);
				map.put("custName", name);
				map.put("identityCode", id);
				return map;
			}

		};
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps any still-pending request from delivering its response after
		// the activity is gone.
		mQueue.stop();
	}

}
