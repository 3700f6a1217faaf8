/*
 * Shows the details of one investment project and is the entry point for investing in it. onCreate
 * binds the views, reads the project id, type and status codes from the launching Intent, then
 * POSTs the id to the product-details URL. The response handler fills the text fields and sets the
 * invest button, progress bar and percentage from the status code, and may start a countdown.
 * Tapping invest, when logged in, asks the server whether an account is open, then either opens
 * WantInvestActivity or shows an account-opening dialog whose confirm button POSTs the name and id
 * code.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.json.LoginMessage;
import com.qualabex.json.ProductDetailUData;
import com.qualabex.json.ProductListData;
import com.qualabex.util.RotateLoading;
import com.qualabex.util.TimeUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several click paths first check app.getIsLogin() and send the user to LoginActivity when it is
 * false.
 */
public class ProductDetailsActivity extends Activity implements OnClickListener{
	/**
	 * Pattern gives exactly two decimals and at least one integer digit, e.g. 25.0 formats as
	 * "25.00"; used for the funded percentage.
	 */
	private static final DecimalFormat df = new DecimalFormat("####0.00");
	/**
	 * Parses the plan date string of the first model entry to find when the countdown ends.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TextView tvName,tvType,tvRate,tvDeadLine,tvAmount,tvBalance,tvMinPay,tvSetDate,tvLastDate;
	TextView tvMaxPay,tvDay,tvBaseName,remaining,tvPer,tvTiexi;
	LinearLayout ll;
	RotateLoading r;
	ProgressBar pb ;
	Button btnInvest;
	CountDownTimer timer;
	ProgressDialog pd;
	ImageView imgBack,imgCounter;
	TextView tvMore;
	EditText etCustName,etIdCode;
	RequestQueue mQueue;
	MyApp app;
	String subType;
	String type;
	String name;
	String id;
	String status;
	String deadLineType;
	/**
	 * Set by the account-opening dialog and read later by getOpenAccount's getParams, so they must
	 * be assigned before that request is queued.
	 */
	String username,idCode;
	
	/**
	 * Countdown that writes the remaining time into one TextView on each tick and a zero duration
	 * when it finishes.
	 */
	class Timer extends CountDownTimer {
		private final TextView mTextView;
		private final int id;

		public Timer(long millisInFuture, long countDownInterval, TextView textView) {
			super(millisInFuture, countDownInterval);
			mTextView = textView;
			id = mTextView.getId();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Only writes while the view still has the id captured in the constructor, so a view
			// whose id has changed is left alone.
			if (mTextView != null && mTextView.getId() == id) {
				mTextView.setText("剩余时间 " + TimeUtils.formatDuring(millisUntilFinished));
			}
		}

		@Override
		public void onFinish() {
			if (mTextView != null) {
				mTextView.setText("剩余时间 " + TimeUtils.formatDuring(0));
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		// init binds the views that getIntentData writes to, so it must come first.
		init();
		getIntentData();
		// Runs after getIntentData because the request body needs id and the response handler
		// branches on status.
		getData(Url.PRODUCT_DETAILS_U);
	}

	/**
	 * Queues a POST carrying projectId; the success handler reads only the first entry of the
	 * model list and stops the loading spinner at the end, and the error handler stops it and
	 * shows a toast.
	 */
	private void getData(String url) {
		StringRequest request=new StringRequest(Method.POST,url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson json = new Gson();
				ProductListData data=json.fromJson(response, ProductListData.class);
				List<ProductDetailUData> list = data.getModel();
				Log.e("product", list.get(0).getRate()+"");
				// Total shown as a float divided by 1,000,000, e.g. 250,000,000 becomes "250.0".
				float amount=list.get(0).getAmount()/1000000f;
				tvRate.setText(list.get(0).getRate()+"");
				tvDeadLine.setText(list.get(0).getDeadline().toString());
				tvAmount.setText(amount+"");
				tvBaseName.setText(list.get(0).getpBaseName().toString());
				tvLastDate.setText(data.getLatePaymentDate()+"");
				tvMaxPay.setText(list.get(0).getpAmntulmt()/100+"元");
				tvMinPay.setText(list.get(0).getpAmntllmt()/100+"元");
				tvSetDate.setText(data.getInterestSetDate()+"");
				// Progress is on a 0 to 10000 scale, matching the setProgress(10000) calls used
				// for a full bar; e.g. raised 2,500 of 10,000 gives 2500.
				int progress=(int) (10000.0F*list.get(0).getrAmountSum()/list.get(0).getAmount());
				// Each status branch sets the button text, balance, percentage and progress; the
				// B025007 branch and the later branches gray out the button and make it
				// unclickable, and a status matching no branch leaves these views as they were.
				if(status.equals("B025007")){
					btnInvest.setText("敬请期待");
					btnInvest.setBackgroundResource(R.drawable.background_gray);
					btnInvest.setClickable(false);
					tvBalance.setText(list.get(0).getAmount()/100+"");
					tvPer.setText("0.00");
					pb.setProgress(0);
				}else if(status.equals("B025008")){
					btnInvest.setText("立即投资");
					pb.setProgress(progress);
					// Raised over total, times 100 when not zero, e.g. 2,500 of 10,000 gives 0.25,
					// then 25, shown as "25.00".
					double percent=(float)list.get(0).getrAmountSum()/(float)list.get(0).getAmount();
									if(percent==0){
										percent=0;
									}else{
										percent=percent*100;
									}
					tvPer.setText(df.format(percent)+"");
					// When more has been raised than the total, the balance is pinned to 0 and the
					// percentage to 100 instead of going negative or past 100.
					if(list.get(0).getAmount()<list.get(0).getrAmountSum()){
						tvBalance.setText("0");
						tvPer.setText("100");
					}else{
						// Remaining amount divided by 100, e.g. 1,000,000 total and 250,000 raised
						// gives 7,500.
						tvBalance.setText((list.get(0).getAmount()-list.get(0).getrAmountSum())/100+"");
					}
				}else if(status.equals("B025010")||status.equals("B025012")||status.equals("B025013")||status.equals("B025014")||status.equals("B025015")
						||status.equals("B025016")||status.equals("B025017")||status.equals("B025018")){
					btnInvest.setText("还款中");
					btnInvest.setBackgroundResource(R.drawable.background_gray);
					btnInvest.setClickable(false);
					tvBalance.setText("0");
					tvPer.setText("100");
					pb.setProgress(10000);
				}else if(status.equals("B025011")){
					btnInvest.setText("已还款");
					btnInvest.setBackgroundResource(R.drawable.background_gray);
					btnInvest.setClickable(false);
					tvBalance.setText("0");
					tvPer.setText("100");
					pb.setProgress(10000);
				}else if(status.equals("B025009")){
					btnInvest.setText("已投满");
					btnInvest.setBackgroundResource(R.drawable.background_gray);
					btnInvest.setClickable(false);
					tvBalance.setText("0");
					tvPer.setText("100");
					pb.setProgress(10000);
				}else if(status.equals("B025021")||status.equals("B025022")||status.equals("B025023")){
					btnInvest.setText("已完成");
					btnInvest.setBackgroundResource(R.drawable.background_gray);
					btnInvest.setClickable(false);
					tvBalance.setText("0");
					tvPer.setText("100");
					pb.setProgress(10000);
				}
				// Runs after the branch above, so a B025008 project that is fully raised still
				// ends with a full, unclickable button.
				if(status.equals("B025008")){
					if(list.get(0).getrAmountSum()>=list.get(0).getAmount()){
						btnInvest.setText("已投满");
						pb.setProgress(10000);
						btnInvest.setClickable(false);
						btnInvest.setBackgroundResource(R.drawable.background_gray);
					}
				}
				
				// Applies to every status, so a raised sum at or over the total always shows a
				// full bar.
				if(list.get(0).getrAmountSum()>=list.get(0).getAmount()){
					pb.setProgress(10000);
				}
				// Only this status gets a countdown to the parsed plan date; a parse failure
				// leaves endTime null, so nothing is started and the remaining-time text stays
				// empty.
				if(status.equals("B025007")){
					Date endTime = null;
					try {
						Log.w("Uv", list.get(0).getpPlandate()+"");
						endTime = DATE_FORMAT.parse(list.get(0).getpPlandate());
						Log.w("Uv", endTime.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (endTime != null) {
						Date now = new Date();
						if (endTime.after(now)) {
							// Ticks once per second for the time left until the plan date; the
							// timer is kept in a field so onDestroy can cancel it.
							timer = new Timer(endTime.getTime() - now.getTime(), 1000, remaining);
							timer.start();
						} else {
							// A plan date that is not after now shows a zero duration without
							// starting a timer.
							remaining.setText("剩余时间 " + TimeUtils.formatDuring(0));
						}
					}
				}
				if(status.equals("B025011")){
					tvBalance.setText("0");
					tvPer.setText("100");
					pb.setProgress(10000);
				}
				// The tiexi label stays visible only when this value is exactly "1".
				String tiexi=list.get(0).getTiexiRatio().toString();
				if(tiexi.equals("")||!tiexi.equals("1")){
					tvTiexi.setVisibility(View.GONE);
				}
				// The loading overlay is hidden only after all fields are filled.
				pd.dismiss();
				r.stop();
				ll.setVisibility(View.GONE);
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				r.stop();
				ll.setVisibility(View.GONE);
				Toast.makeText(ProductDetailsActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}){
		@Override
		protected Map<String, String> getParams()
		throws AuthFailureError {
			Map<String, String> map=new HashMap<String, String>();
			// Sends the project id read from the launching Intent.
			map.put("projectId", id+"");
			return map;
		}
		};
		mQueue.add(request);
	}

	private void getIntentData() {
		Intent data=getIntent();
		// These extras are dereferenced without null checks here and in later handlers, so the
		// caller must supply subtype, type, status and deadlinetype.
		subType=data.getStringExtra("subtype");
		type=data.getStringExtra("type");
		name=data.getStringExtra("name");
		id=data.getStringExtra("id");
		status=data.getStringExtra("status");
		deadLineType=data.getStringExtra("deadlinetype");
		Log.e("id",id);
		tvName.setText(name);
		// The shown type depends on subtype first, and on type only when subtype is B017001;
		// unmatched codes leave tvType unchanged.
		if(subType.equals("B017001")){
			if(type.equals("B017003")){
				tvType.setText("体验标");
			}else if(type.equals("B028000")){
				tvType.setText("商票通");
			}else if(type.equals("B028001")){
				tvType.setText("行车宝");
			}else if(type.equals("B028002")){
				tvType.setText("行者宝");
			}
		}else if(subType.equals("B017002")){
			tvType.setText("新手标");
		}else if(subType.equals("B017003")){
			tvType.setText("体验标");
		}
		// B027000 selects a month unit label; any other value selects a day unit.
		if(deadLineType.equals("B027000")){
			tvDay.setText("个月");
		}else{
			tvDay.setText("天");
		}
		
	}
	private void init() {
		btnInvest=(Button)findViewById(R.id.btn_pro_det_invest);
		imgCounter=(ImageView)findViewById(R.id.img_pro_det_counter);
		tvMore=(TextView)findViewById(R.id.tv_pro_det_mor);
		imgBack=(ImageView)findViewById(R.id.img_pro_det_back);
		tvName=(TextView)findViewById(R.id.tv_product_details_pname);
		tvType=(TextView)findViewById(R.id.tv_product_detail_ptype);
		tvRate=(TextView)findViewById(R.id.tv_product_details_rate);
		tvDeadLine=(TextView)findViewById(R.id.tv_product_details_deadline);
		tvAmount=(TextView)findViewById(R.id.tv_product_details_amount);
		tvBalance=(TextView)findViewById(R.id.tv_product_details_balance);
		tvMinPay=(TextView)findViewById(R.id.tv_product_details_minpay);
		tvMaxPay=(TextView)findViewById(R.id.tv_product_details_maxpay);
		tvBaseName=(TextView)findViewById(R.id.tv_product_details_basename);
		tvSetDate=(TextView)findViewById(R.id.tv_product_details_interestsetdate);
		tvLastDate=(TextView)findViewById(R.id.tv_product_details_latepaymentdate);
		tvDay=(TextView)findViewById(R.id.tv_product_details_day);
		remaining = (TextView) findViewById(R.id.remaining_priduct);
		tvTiexi=(TextView)findViewById(R.id.tv_tiexi_product);
		tvPer=(TextView)findViewById(R.id.tv_product_details_tvrate);
		ll=(LinearLayout)findViewById(R.id.loading_ll_pro_detail);
		r=(RotateLoading)findViewById(R.id.rotateloading_pro_detail);
		remaining.setText("");
		btnInvest.setOnClickListener(this);
		imgCounter.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		pb=(ProgressBar)findViewById(R.id.pb_product_details);
		// A queue owned by this activity; all three requests go through it and onDestroy stops it.
		mQueue=Volley.newRequestQueue(this);
		app=(MyApp)getApplication();
		pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式大小，风格
		pd.setMessage("正在加载...");
		// The rotating loader runs from creation until getData gets either a response or an error.
		r.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_pro_det_back:
			finish();
			break;
		case R.id.img_pro_det_counter:
			// The calculator receives the project id; without a login the user is sent to
			// LoginActivity instead.
			if(app.getIsLogin()){
				Intent intent_counter=new Intent(this,CalculatorActivity.class);
				intent_counter.putExtra("id", id);
				startActivity(intent_counter);
			}else{
				Intent login=new Intent(this,LoginActivity.class);
				startActivity(login);
			}
			break;
		case R.id.tv_pro_det_mor:
			// Type B028001 opens ProjectDetailActivityCar, every other type opens
			// ProjectDetailsActivity, and both get the id and status.
			if(type.equals("B028001")){
				Intent intent_car=new Intent(this,ProjectDetailActivityCar.class);
				intent_car.putExtra("id", id);
				intent_car.putExtra("status", status);
				startActivity(intent_car);
			}else{
				Intent intent_pro=new Intent(this,ProjectDetailsActivity.class);
				intent_pro.putExtra("id", id);
				intent_pro.putExtra("status", status);
				startActivity(intent_pro);
			}
			
			break;
		case R.id.btn_pro_det_invest:
			// Investing needs a login and then an open account, which getDataPerson checks before
			// anything else happens.
			if(app.getIsLogin()){
				getDataPerson(Url.IS_OPEN_ACCOUNT);
			}else{
				Intent login=new Intent(this,LoginActivity.class);
				startActivity(login);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Builds the account-opening form; the negative button confirms and the positive button only
	 * closes the dialog.
	 */
	protected void dialogOpenAccount() {
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_open_account, null);
		AlertDialog.Builder builder=new AlertDialog.Builder(this,ProgressDialog.THEME_HOLO_LIGHT);
		etCustName=(EditText)view.findViewById(R.id.et_regist_custname);
		etIdCode=(EditText)view.findViewById(R.id.et_regist_idcode);
		builder.setView(view);
		builder.setTitle("请填写开户信息");
		// Empty fields only show a toast; otherwise the progress dialog is shown before the
		// request, and both of getOpenAccount's listeners dismiss it.
		builder.setNegativeButton("确认开户", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				username=etCustName.getText().toString();
				idCode=etIdCode.getText().toString();
				if(etCustName.getText().toString().isEmpty()||etIdCode.getText().toString().isEmpty()){
					Toast.makeText(ProductDetailsActivity.this, "请输入正确姓名身份证号", Toast.LENGTH_LONG).show();
				}else{
					pd.show();
					getOpenAccount(Url.OPEN_ACCOUNT);
				}
			}
		});
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad=builder.create();
		ad.show();
		// Clearing these flags lets the EditTexts inside the AlertDialog take focus and bring up
		// the soft keyboard, and the input mode then keeps the keyboard visible.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	private void getOpenAccount(String url) {
		// Posts the entered name and id code with the session cookie from the app object.
		StringRequest open=new StringRequest(Method.POST,url,new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("openaccount", response);
				pd.dismiss();
				Gson json=new Gson();
				LoginMessage message=json.fromJson(response, LoginMessage.class);
				Log.e("getOpenAccount", message==null?"null":message.getStatus()+"");
				// Status "00000000" counts as success and shows a confirmation dialog; any other
				// result shows the server message, or a generic error when parsing gave null, and
				// opens the form again so the user can retry.
				if (message!=null&&"00000000".equals(message.getStatus())) {
					dialogInfo();
				}else{
					Toast.makeText(ProductDetailsActivity.this, message==null?"服务器访问异常":message.getMessage().toString(), Toast.LENGTH_LONG).show();
					dialogOpenAccount();
				}
			}
		},new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(ProductDetailsActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}){
		@Override
		protected Map<String, String> getParams()
		throws AuthFailureError {
			Map<String, String> map=new HashMap<String, String>();
			map.put("custName", username);
			map.put("identityCode", idCode);
			return map;
		}
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			HashMap<String, String> map=new HashMap<String, String>();
			// The stored session cookie identifies the logged-in user to the server.
			map.put("Cookie", app.getCookie().toString());
			return map;
		};
		};
		mQueue.add(open);
	}
	private void getDataPerson(String url){
		// Asks the server, using the session cookie, whether the user's account is open; the
		// answer comes back as the message text.
		StringRequest isopen=new StringRequest(Method.POST, url, 
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("isopen", response);
						Gson json=new Gson();
						LoginMessage message=json.fromJson(response, LoginMessage.class);
						// A null parse result sends the user to LoginActivity; otherwise a message
						// of exactly "true" opens WantInvestActivity and any other message opens
						// the account form.
						if(message!=null){
							if(message.getMessage().equals("true")){
								// Passes the project id, a fixed model label and the deadline type
								// code read from the launching Intent.
								Intent invest=new Intent(ProductDetailsActivity.this,WantInvestActivity.class);
								invest.putExtra("id", id);
								invest.putExtra("model", "普通");
								invest.putExtra("deadLineType", deadLineType);
								startActivity(invest);
							}else{
								dialogOpenAccount();
							}
						}else{
							Intent intent=new Intent(ProductDetailsActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast, so the user can tap invest again.
						Toast.makeText(ProductDetailsActivity.this, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}){
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("Cookie", app.getCookie().toString());
				return map;
			}
		};
		mQueue.add(isopen);
	}
	
	/**
	 * Shown after the open-account request succeeds; its only button closes it.
	 */
	private void dialogInfo() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this,ProgressDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示信息");
		builder.setMessage("恭喜认证成功");
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the countdown stops further ticks from writing to views of the destroyed
		// activity.
		if(timer!=null){
			timer.cancel();
		}
		// Stops the dispatchers of this activity's request queue when the activity is destroyed.
		mQueue.stop();
	}
}
