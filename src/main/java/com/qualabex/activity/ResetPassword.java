/*
 * Password reset screen that sends a new password to the server once it is confirmed on the
 * device. A click on the confirm button copies both boxes and requires them to match and to be at
 * least eight characters long. It then posts the password together with the cookie held by MyApp.
 * A reply with status "00000000" opens the login screen and closes this one; any other status, or
 * a reply that is not JSON, ends in the same failure toast.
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

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends Activity implements View.OnClickListener{

	Button btnReset;
	ImageView imgBack;
	EditText etPwd,etPwdNew;
	String password,passwordNew;
	RequestQueue mQueue;
	/**
	 * Application object, read for the cookie that is attached to the reset request.
	 */
	MyApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		
		init();
	}
	private void init() {
		imgBack = (ImageView) this.findViewById(R.id.img_reset_back);
		etPwd = (EditText) this.findViewById(R.id.et_reset_password);
		etPwdNew = (EditText) this.findViewById(R.id.et_reset_password_new);
		btnReset = (Button) this.findViewById(R.id.btn_reset_yes);
		btnReset.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(this);
		app = (MyApp) this.getApplication();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img_reset_back:
			ResetPassword.this.finish();
			break;
			
		case R.id.btn_reset_yes:
			password = etPwd.getText().toString();
			passwordNew = etPwdNew.getText().toString();
			// Match is checked before length, so two different passwords get the mismatch message
			// even if both are short. For example, "abcdefgh" typed twice passes, while "abcdefg"
			// typed twice gets the too-short toast.
			if(password.equals(passwordNew)){
				if(password.length()>=8){
				 getReset(Url.RESETPASSWORD);
				}else{
					Toast.makeText(this, "密码太短，请重新输入", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	/**
	 * @param url
	 * 重置密码
	 */
	private void getReset(String url) {
		
		StringRequest reset = new StringRequest(StringRequest.Method.POST,url,
				
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("reset", response);
						
						try {
							JSONObject json = new JSONObject(response);
							
							// getString throws JSONException when "status" is missing, which lands
							// in the catch below and shows the same failure toast.
							if(json.getString("status").equals("00000000")){
								Toast.makeText(ResetPassword.this, "密码重置成功，请妥善保管", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(ResetPassword.this,LoginActivity.class);
								startActivity(intent);
								// Finishing after starting the login screen removes the reset
								// screen from the back stack.
								ResetPassword.this.finish();
							}else{
								Toast.makeText(ResetPassword.this, "密码重置失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ResetPassword.this, "密码重置失败", Toast.LENGTH_LONG).show();
						}
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ResetPassword.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}){
					
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map= new HashMap<String, String>();
						map.put("pwd",password);
						return map;
					}
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						
						HashMap<String, String> headers = new HashMap<String, String>();
					    headers.put("Cookie", app.getCookie());
						return headers;
					}
				};
				mQueue.add(reset);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the screen is destroyed.
		mQueue.stop();
	}
}
