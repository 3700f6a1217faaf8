/*
 * Lets the user recharge their balance. It shows the balance passed in by the previous screen, and
 * on the recharge button it posts to the payment-check URL with the session cookie. The server's
 * JSON reply picks the next step: the agreement prompt, the bank screen carrying the entered
 * amount, the add-card screen, a pending notice, or the login page. One Volley queue is created in
 * init and stopped in onDestroy.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 *
 */
public class RechargeActivity extends Activity implements View.OnClickListener{

	RequestQueue mQueue;//volley网络请求队列
	MyApp app;//全局变量类
	TextView tvBalance;//显示可用余额
	EditText etMoney;//充值金额
	Button btnRecharge;//确认充值按钮
	ImageView imgBack;//返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_recharge);
		
		init();
		getIntentData();//获取上一页面的值
	}

	//获取上一页面的值
	private void getIntentData() {
		Intent data = getIntent();
		tvBalance.setText(data.getStringExtra("balance"));
	}

	//初始化控件
	private void init() {
		tvBalance = (TextView) findViewById(R.id.tv_recharge_balance);
		etMoney = (EditText) findViewById(R.id.et_recharge_money);
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		imgBack = (ImageView) findViewById(R.id.img_recharge_back);
		btnRecharge.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
		
		// Each instance of this activity gets its own queue, which is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_recharge_back:
			finish();
			break;
		case R.id.btn_recharge:
			// The entered amount is not checked here. It is validated only after the server
			// answers with code "1".
			getData(Url.TEST_PAYMENT);
			break;
		}
	}
	
	//检验用户快捷支付签约
	private void getData(String url) {
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("advance", response);
					// A null body and any status other than "00000000" both lead to the login
					// page.
					if(response!=null){
						try {
							JSONObject json = new JSONObject(response);
						// getString throws JSONException when "status" or "code" is missing or the
						// body isn't JSON. The catch only prints it, so nothing changes on screen.
						if(json.getString("status").equals("00000000")){//登录状态
							if(json.getString("code").equals("0")){//未签署协议
								dialog();
							}else if(json.getString("code").equals("1")){
								Intent intent = new Intent(RechargeActivity.this, PersonBank.class);
								intent.putExtra("type", 3);
								//判断等于零不执行跳转
								//判断有值才进行跳转
								String tv = etMoney.getText().toString();
								// Empty text, or text that parses to zero such as "0" or "0.00",
								// shows the prompt instead of opening the bank screen.
								if(tv.length()==0||Double.valueOf(tv)==0||tv==null){
									Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_LONG).show();
								}else {
									//根据长度判断传int还是double
									if(tv.length()<8){//转为int型，省略小数点
										int money = Integer.valueOf(tv);
										intent.putExtra("money", money);
										startActivity(intent);
									}else {//转为double，不省略小数点
										Double money = Double.valueOf(etMoney.getText().toString());
										intent.putExtra("money", money);
										startActivity(intent);
									}
								}
							}else if(json.getString("code").equals("3")){//未绑定银行卡
								Intent intent = new Intent(RechargeActivity.this, AddBankCard.class);
								intent.putExtra("type", 2);
								startActivity(intent);
							}else if(json.getString("code").equals("4")){
								 Toast.makeText(RechargeActivity.this, "受理中...", Toast.LENGTH_LONG).show();	
							}
						}else{//不是登录状态
							intentLogin();
						}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						intentLogin();
					}
			}		
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or HTTP failure only shows this toast, and the request is not
				// retried.
				Toast.makeText(RechargeActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}){//设置头信息
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Sends the session cookie kept in MyApp, which the server uses to report login
				// state in "status".
				map.put("Cookie", app.getCookie().toString());//往头部加cookie
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	
	//跳转登录页面
	protected void intentLogin() {
		// This activity is not finished, so it stays beneath the login page on the back stack.
		Intent intent = new Intent(this, com.qualabex.activity.LoginActivity.class);
		startActivity(intent);
	}
	
	//提示框
	protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this,AlertDialog.THEME_HOLO_LIGHT);  
        builder.setMessage("您未签订快捷支付协议，无法充值，请问是否签订快捷协议");  
        builder.setTitle("提示信息");  
        // The negative button carries the confirm label and opens the bank screen with type 1. The
        // positive button carries the cancel label and only closes the dialog.
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                //跳转至协议页面
                Intent intent = new Intent(RechargeActivity.this, PersonBank.class);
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
		// Stops the queue's dispatchers, so requests still pending are not processed after the
		// activity is gone.
		mQueue.stop();
	}
}
