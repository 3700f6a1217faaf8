/*
 * Registration screen built on two chains of Volley POST requests, each started by a button. The
 * code button first checks an eleven-character phone number with the server. Only when that check
 * returns status "00000000" does it ask for an SMS code, and it keeps the trace value that comes
 * back. The register button copies all inputs into fields, checks the user name against two
 * endpoints in turn, checks the passwords, and finally posts the full form. The callbacks read the
 * activity's shared fields, so each later step uses the values copied by the last getText call,
 * and the progress dialog opened on register is closed on every ending path.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.json.RegistReturnJson;
import com.qualabex.util.MyCountTimer;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

//注册界面
public class RegisterActivity extends Activity implements View.OnClickListener {
	
	Button btnRegist,btnSmsCode;
	EditText etUserName,etCustName,etIdCode,etPhone,etSmsCode,
	              etPassword,etInvitation,etPasswordnew;
	ImageView imgBack;
	/**
	 * Plain copies of the input boxes: getText fills all of them before a registration, while the
	 * SMS branch refreshes only PhoneNumber.
	 */
	String username,name,id,PhoneNumber,phoneTest,password,passwordNew,invisteCode;
	RequestQueue mQueue;//请求队列Volley
	String smsTrace;//获取短信验证码时返回的随机码，注册时需要提交
	/**
	 * Status strings from the two user name checks; registration goes on only when both equal
	 * "00000000".
	 */
	String isOldUser,isNewUser;
	/**
	 * Spinner shown once a registration chain starts; every error, rejection or success path in
	 * that chain dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * Bound to the SMS button and started only after the server accepts a code request.
	 */
	MyCountTimer countTime;
	

    //初始化运行方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//setContentView 用来加载布局xml文件
		setContentView(R.layout.activity_register);
		
		//调用下面设置的init() 方法
		init();
	}

	/**
	 * Binds every view once, so it must run before any click can reach onClick; it also creates
	 * the request queue and the dialog that the callbacks use later.
	 */
	private void init() {
		
		/**
		 * 使用findViewById()找到布局中的控件
		 */
		//使用findViewById 找到注册界面用户名字的控件
		etUserName = (EditText) findViewById(R.id.et_regist_username);
		//使用findViewById 找到注册界面用户姓名的控件
		etCustName = (EditText) findViewById(R.id.et_regist_custname_main);
		
		etIdCode = (EditText) findViewById(R.id.et_regist_idcode_main);
		etPhone = (EditText) findViewById(R.id.et_regist_phone);
		etSmsCode = (EditText) findViewById(R.id.et_regist_phone_test);
		etPassword = (EditText) findViewById(R.id.et_regist_password);
		
		etPasswordnew = (EditText) findViewById(R.id.et_regist_password_new);
		etInvitation = (EditText) findViewById(R.id.et_registe_invitation_code);
		
		imgBack = (ImageView) findViewById(R.id.tv_regist_back);
		
		btnRegist = (Button) findViewById(R.id.btn_regist);
		btnSmsCode = (Button) findViewById(R.id.btn_regist_phone_test);
		btnRegist.setOnClickListener(this);
		btnSmsCode.setOnClickListener(this);
		
		imgBack.setOnClickListener(this);
		mQueue=Volley.newRequestQueue(this);
		// The two colour values are passed as they stand; the timer gets the SMS button it acts
		// on.
		countTime = new MyCountTimer(btnSmsCode,0xFFF30008,0xFFF30008);
		
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); //设置风格为圆形进度条
		pd.setMessage("正在加载..."); //设置进度条的提示信息
	}

	//判别方法（用户点击某个控件后触发的方法）
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_regist_back:
			//关闭注册界面
			finish();
			break;
			
		case R.id.btn_regist_phone_test://获取短信验证码按钮
			PhoneNumber = etPhone.getText().toString();//获取手机号码输入框里的信息
			
			// Only the length is checked, so any 11-character input is sent to the server.
			if(PhoneNumber.length()==11){//判断手机号码是否为11位
				
				getPhoneTest(Url.PHONE_ISUSER);
			}else{
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
				
			}
			break;
			
		case R.id.btn_regist://点击注册后触发方法
			
			// getText must run first because the server checks and the getParams overrides below
			// read the fields, not the views.
			getText();
			// The checks run in screen order and stop at the first empty field. The password boxes
			// and the invitation code are not checked here; the passwords are tested only after
			// the server replies.
			if(username.length()==0){
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
			}else if(name.length()==0){
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
			}else if (id.length()==0) {
				Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_LONG).show();
			}else if (PhoneNumber.length()==0) {
				Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_LONG).show();
			}else if (phoneTest.length()==0) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			}else{
				
				// The request is only queued here, and Volley delivers callbacks later on the main
				// thread, so the dialog is already showing when any callback dismisses it.
				getUserOld(Url.TestOldUser);
				
                pd.show();
			}
			break;

		default:
			break;
		}
	}
	

	/**
	 *  判断是否为老用户
	 * @param url  
	 */
	//volley请求写法：（请求方式，url，成功Listener，失败Listener）
	private void getUserOld(String url) {
		// First of the two user name checks; its success callback starts the second, so the two
		// never run in parallel.
		StringRequest	requestOld = new StringRequest(StringRequest.Method.POST,url,
				
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						Log.e("olduser", response);
						//解析json数据
						Gson json = new Gson();
						// Gson maps the reply into RegistReturnJson and only the status is kept;
						// the status is not judged here but in getUserNew.
						RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
						isOldUser = data.getStatus();
						//判断是否为新用户；data 本身已经能 序列化出 时键值对的形式，这里只需 拿到status得到 键值里的内容
						
						getUserNew(Url.TestNewUser);
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();//取消进度框
						Toast.makeText(RegisterActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}){
					
					// Volley sends this map as the form body; only the user name goes to this
					// check.
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map= new HashMap<String, String>();
						map.put("userName",username);
						return map;
					}
				};
			mQueue.add(requestOld);
	}

	/**
	 * 判断是否为新用户
	 * @param url
	 */
	protected void getUserNew(String url) {
		StringRequest requestNew = new StringRequest(
				StringRequest.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						Log.e("newuser", response);
						
						Gson json = new Gson();
						RegistReturnJson data = json.fromJson(response, RegistReturnJson.class);
						isNewUser = data.getStatus();
						
						// Both stored statuses must be "00000000", and any other value from either
						// check is reported as a taken user name. For example, "00000000" from the
						// first check and anything else from the second gives the taken-name
						// toast.
						if(isOldUser.equals("00000000")&&isNewUser.equals("00000000")){
						
							
							// The password rules apply only after both server checks pass, match
							// first and then length. For example, "abc12345" typed twice passes
							// both rules, while "abc1234" typed twice fails on length.
							if(password.equals(passwordNew)){
						   
								Log.e("regist", "+++++++++++++++++");
								
								Log.e("pass-length", password.length()+"");
								if (password.length()>=8) {
									
									getRegist(Url.Regist);
									
								} else {
									Toast.makeText(RegisterActivity.this,"密码必须大于等于8位", Toast.LENGTH_LONG).show();
									pd.dismiss();//取消进度框
								}
							
							}else{
								Toast.makeText(RegisterActivity.this,"输入的密码不一致", Toast.LENGTH_LONG).show();
								pd.dismiss();//取消进度框
							}
							
						}else{
							
							Toast.makeText(RegisterActivity.this,"该用户名已被注册过", Toast.LENGTH_LONG).show();
							pd.dismiss();//取消进度框
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();//取消进度框
						Toast.makeText(RegisterActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}){
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map= new HashMap<String, String>();
						map.put("userName",username);
						return map;
					}
				};
		mQueue.add(requestNew);
	}

	/**
	 * @param url
	 * 最终注册方法
	 */
	protected void getRegist(String url) {
		// Called only from getUserNew, once both checks and both password rules have passed.
		Log.e("testr", "username-"+username+"PhoneNumber-"+PhoneNumber+"phoneTest-"+
	    		phoneTest+"invisteCode-"+invisteCode+"smsTrace-"+smsTrace);

	    		StringRequest Regist = new StringRequest(StringRequest.Method.POST,url,
	    	    
	    		new Response.Listener<String>() {
	    	    public void onResponse(String response) {
	    	    	Log.e("regist", response);
	    	    	if(response!=null){
	    	    		Gson json = new Gson();//解析返回的json
	    	    		RegistReturnJson data = json.fromJson(response,RegistReturnJson.class);
	    	    		// Status "00000000" ends the chain with success: the login screen opens
	    	    		// with the user name and password as extras, and this screen is not
	    	    		// finished, so it stays on the back stack.
	    	    		if(data.getStatus().equals("00000000")){
	    	    			//结束进度框
	    	    			pd.dismiss();
	    	    			Toast.makeText(RegisterActivity.this, "恭喜您注册成功", Toast.LENGTH_LONG).show();
	    	    			Log.e("register---", data.getMessage().toString());
	    	    			//将用户名和密码传到登录界面
	    					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
	    					intent.putExtra("userName", username);
	    					intent.putExtra("passWord", password);
	    					startActivity(intent);
	    	    		}else if(data.getMessage().equals("验证码不能正确")){
	    	    			Toast.makeText(RegisterActivity.this, "验证码不正确", Toast.LENGTH_LONG).show();
	    	    			pd.dismiss();
	    	    		}else{
	    	    			Toast.makeText(RegisterActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
	    	    			pd.dismiss();
	    	    		}
	    	    		
	    	    	}else{
	    	    		Toast.makeText(RegisterActivity.this, "输入错误，请从新输入", Toast.LENGTH_LONG).show();
	    	    		pd.dismiss();//取消进度框
	    	    	}
	    	    
	    	    }
	    	    }, new Response.ErrorListener() {
	    		public void onErrorResponse(VolleyError error) {
	    			Log.e("sys", error.getMessage(), error);
	    			pd.dismiss();//取消进度框
	    			Toast.makeText(RegisterActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
	    	    }
	    	}){
	    		// The full form: seven of the values copied by getText, the trace from the SMS
	    		// step, and two fixed fields.
	    		@Override
	    		protected Map<String, String> getParams() {
	    			Map<String, String> map= new HashMap<String, String>();
	    			map.put("userName",username);
	    			map.put("custName",name);
	    			map.put("identityCode",id);
	    			map.put("phone",PhoneNumber);
	    			map.put("smsCode",phoneTest);
	    			map.put("pwd",password);
	    			map.put("invitationCode",invisteCode);
	    			// Appending "" makes the value a string; if no SMS code was requested on this
	    			// screen, smsTrace is still null and is sent as the text "null".
	    			map.put("smsTrace",smsTrace+"");
	    			map.put("judge","phone");
	    			map.put("platform","android");
	    			return map;
	    		}
	    	};
	    		mQueue.add(Regist);
	}

	/**
	 * Copies every input box into its field in one step, so one registration works on a single
	 * snapshot even if the boxes change while requests are in flight.
	 */
	private void getText() {
		username=etUserName.getText().toString();
		name=etCustName.getText().toString();
		id = etIdCode.getText().toString();
		PhoneNumber = etPhone.getText().toString();
		phoneTest = etSmsCode.getText().toString();
		password = etPassword.getText().toString();
		passwordNew = etPasswordnew.getText().toString();
		invisteCode = etInvitation.getText().toString();
	
	}



	/**
	 * 判断该手机号是否已经注册
	 * @param url
	 */
	private void getPhoneTest(String url) {
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				Log.e("phone", response);
				Gson json = new Gson();
				
				RegistReturnJson data = json.fromJson(response,RegistReturnJson.class);
				
				// Status "400" shows the server message and stops; "00000000" moves on to the SMS
				// request; any other status shows nothing.
				if(data.getStatus().equals("400")){
					
					Toast.makeText(RegisterActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
				}
				
				//发送验证码
				if (data.getStatus().equals("00000000")) {
				  
					// Runs only after the phone check succeeds, so a code is never requested for a
					// number the check rejected.
					getSmsCode(Url.PHONE_SMSCODE);
					
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RegisterActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map= new HashMap<String, String>();
				map.put("phone",PhoneNumber);
				return map;
			}
				};
				
		mQueue.add(request);
	}
	//点击发送验证码按钮后再获取验证码；
	protected void getSmsCode(String url) {
	StringRequest requestCode = new StringRequest(StringRequest.Method.POST,url,
			  
				new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						Log.e("phoneCode", response);
						Log.e("phoneCode", PhoneNumber);
						Gson json = new Gson();
						
						RegistReturnJson data = json.fromJson(response,RegistReturnJson.class);
						if(data.getStatus().equals("00000000")){
							
							// The trace stays in the field until getRegist sends it; a later
							// successful request overwrites it.
							smsTrace = data.getSmaTrace().toString();
							// The timer is started only on a successful code request.
							countTime.start();
							Toast.makeText(RegisterActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
							
						}else{
							
							Toast.makeText(RegisterActivity.this, data.getMessage().toString(), Toast.LENGTH_LONG).show();
						}
					}
		  },new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(RegisterActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
				}
			}){
		     @Override
				protected Map<String, String> getParams() {
					Map<String, String> map= new HashMap<String, String>();
					map.put("phone",PhoneNumber);
					return map;
				}
		  };
		  mQueue.add(requestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the screen is destroyed.
		mQueue.stop();
	}
}
