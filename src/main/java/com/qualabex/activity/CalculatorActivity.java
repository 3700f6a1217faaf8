/*
 * Shows a product's interest calculator and starts the invest flow from it. onCreate wires the
 * views, reads the product id from the intent and posts it to the calculator endpoint. The reply
 * fills the term, unit, start date and rate, sets the invest button's text and state from the
 * project status, and only then attaches a text watcher that recomputes interest and total on each
 * edit. Pressing the button asks the server whether an account is open, which leads to the invest
 * screen, the open-account dialog or the login screen; the open-account dialog posts name and ID
 * code and reopens itself on failure.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.json.LoginMessage;
import com.qualabex.json.ProductDetailUData;
import com.qualabex.json.ProductListData;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalculatorActivity extends Activity implements OnClickListener {
	TextView tvInvest;
	Button btnInvest;
	TextView tvAmount;
	TextView tvDate;
	TextView tvDeadline;
	TextView tvLineend;
	TextView tvRate;
	TextView tvTitle;
	EditText etInvest;
	String id;
	String deadlinetype;

	ImageView imgBack;
	/**
	 * Two fixed decimals, for example 1234.5 becomes "1234.50". The interest string is parsed back
	 * into a number for the total, so its format must stay parseable: a decimal point in every locale.
	 */
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	MyApp app;
	RequestQueue mQueue;
	ProgressDialog pd;
	private TextWatcher watcher;
	/**
	 * Inputs of the interest formula: money is the typed principal, rate a percentage from the
	 * server, line the term count, and period the divisor (12 or 365) that matches the term unit.
	 */
	float money;
	float rate;
	float line;
	float period;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calculator);
		init();
		// getIntentData must run before getData, because getParams reads id when the request is
		// built, and init must run first because it creates mQueue and app.
		getIntentData();
		getData(Url.CALCULATOR);
	}

	private void getData(String url) {
		StringRequest reqest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("calcelator", response);
						Gson json = new Gson();
						ProductListData info = json.fromJson(response,
								ProductListData.class);
						List<ProductDetailUData> info1 = info.getModel();
						// Only the first model entry is used. A deadline type of "B027000" selects
						// the month labels and period 12; any other value selects the day labels
						// and period 365.
						if (info1.get(0).getDeadlineType()
								.equals("B027000")) {
							tvLineend.setText("个月");
							tvTitle.setText("计息月数");
							period = 12;

						} else {
							tvLineend.setText("天");
							tvTitle.setText("计息天数");
							period = 365;
						}
						tvDeadline.setText(info1.get(0).getDeadline() + "");
						tvDate.setText(info.getInterestSetDate().toString());
						rate = info1.get(0).getRate();
						// The term is parsed as an integer, so the formula divides a whole number
						// of months or days by the period.
						line = Integer.valueOf(info1.get(0).getDeadline());
						deadlinetype=info1.get(0).getDeadlineType().toString();
						String projectStatus = info1.get(0).getProjectStatus()
								.toString();
						//根据项目状态判断按钮上显示的文字
						if (projectStatus.equals("B025007")) {
							btnInvest.setText("敬请期待");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
							
						} else if (projectStatus.equals("B025008")) {
							btnInvest.setText("立即投资");
						} else if (projectStatus.equals("B025010")
								|| projectStatus.equals("B025012")
								|| projectStatus.equals("B025013")
								|| projectStatus.equals("B025014")
								|| projectStatus.equals("B025015")
								|| projectStatus.equals("B025016")
								|| projectStatus.equals("B025017")
								|| projectStatus.equals("B025018")) {
							btnInvest.setText("还款中");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
						} else if (projectStatus.equals("B025011")) {

							btnInvest.setText("已还款");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
						} else if (projectStatus.equals("B025009")) {

							btnInvest.setText("已投满");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
						}else if(projectStatus.equals("B025021")||projectStatus.equals("B025022")||projectStatus.equals("B025023")){
							btnInvest.setText("已完成");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
						}						else {
							btnInvest.setText("已投满");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
						}
						//可投资状态下，投资合计达到项目金额时禁用按钮
						if((projectStatus.equals("B025008"))&& (info1.get(0).getrAmountSum() >= info1.get(0).getAmount())){
							btnInvest.setText("已投满");
							btnInvest.setClickable(false);
							btnInvest.setBackgroundResource(R.drawable.background_gray);
						}
						// init hid the button, so it cannot be pressed until the status above has
						// set its text and clickable state.
						btnInvest.setVisibility(View.VISIBLE);

						// The watcher is attached only after rate, line and period are set, so the
						// first calculation already uses the loaded values.
						creatWatcher();
						etInvest.addTextChangedListener(watcher);
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CalculatorActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", id);
				return map;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				// Each request sends the cookie held by the application object, so all calls from
				// this screen carry the same session.
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			}

		};
		mQueue.add(reqest);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}

	private void init() {
		tvInvest = (TextView) findViewById(R.id.tv_calculator_invest);
		btnInvest = (Button) findViewById(R.id.btn_calculator_invest);
		tvAmount = (TextView) findViewById(R.id.tv_calculator_amount);
		tvDate = (TextView) findViewById(R.id.tv_calcelator_date);
		tvDeadline = (TextView) findViewById(R.id.tv_calculator_deadline);
		tvLineend = (TextView) findViewById(R.id.tv_calculator_lineend);
		tvRate = (TextView) findViewById(R.id.tv_calculator_rate);
		tvTitle = (TextView) findViewById(R.id.tv_calculator_linetitle);
		etInvest = (EditText) findViewById(R.id.et_calcuator_invest);
		imgBack = (ImageView) findViewById(R.id.img_calculator_back);
		btnInvest.setVisibility(View.GONE);
		btnInvest.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
		mQueue = Volley.newRequestQueue(this);
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
	}

	private void creatWatcher() {
		watcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("before", "----------------");

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("ing", "----------------");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("after", "----------------");
				// An empty field counts as zero, so clearing it shows 0.00 interest and a total of
				// 0.
				if (etInvest.getText().toString().equals(""))
					money = 0;
				else
					money = Float.valueOf(etInvest.getText().toString());
				tvInvest.setText(etInvest.getText().toString());
				String value = df.format(money * rate * line / period / 100);
				tvRate.setText(value + "");
				// The total adds the rounded interest string back to the principal, so it matches
				// the shown interest. Adding a float to a double gives a double, so 10000 + 600.00
				// prints as "10600.0".
				tvAmount.setText((money + Double.valueOf(value)) + "");
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_calculator_back:
			finish();
			break;
		case R.id.btn_calculator_invest:
			// Invest does not navigate directly; getDataPerson first checks the account state and
			// picks the next screen.
			getDataPerson(Url.IS_OPEN_ACCOUNT);
			break;
		default:
			break;
		}

	}
	

	protected void dialogOpenAccount() {
		View view = LayoutInflater.from(CalculatorActivity.this).inflate(
				R.layout.dialog_open_account, null);

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CalculatorActivity.this, AlertDialog.THEME_HOLO_LIGHT);

		// The input fields are reassigned each time the dialog is inflated, so the confirm
		// listener always reads the dialog currently shown.
		etCustName = (EditText) view.findViewById(R.id.et_regist_custname);
		etIdCode = (EditText) view.findViewById(R.id.et_regist_idcode);

		dialog.setView(view);
		dialog.setTitle("请填写开户信息");
		// Confirm is placed in the negative slot and exit in the positive slot. Either button
		// closes the dialog, so after the empty-input toast the user must press invest again to
		// reopen it.
		dialog.setNegativeButton("确认开户", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The values are copied into fields because Volley calls getParams later, when it
				// builds the request body.
				username = etCustName.getText().toString();
				idCode = etIdCode.getText().toString();
				if ((etCustName.getText().toString().isEmpty())
						|| (etIdCode.getText().toString().isEmpty())) {
					Toast.makeText(CalculatorActivity.this, "请输入正确姓名身份证号", Toast.LENGTH_LONG)
							.show();
				}else {
					pd.show();
					getOpenAccount(Url.OPEN_ACCOUNT);
				}
			}
		});
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = dialog.create();
		ad.show();
		// Clearing these flags and forcing the soft input visible makes the keyboard appear for
		// the two input fields in the dialog.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	String username, idCode;
	EditText etCustName;
	EditText etIdCode;

	private void getOpenAccount(String url) {
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The progress dialog is dismissed on a reply here and on a failed
						// request in the error listener.
						pd.dismiss();
						Log.e("openaccount", response);
						Gson json = new Gson();
						LoginMessage msg = json.fromJson(response,
								LoginMessage.class);

						Log.e("getOpenAccount",
								"" + (msg == null ? null : msg.getStatus()));
						// Success is signalled by the message field equal to "00000000", not by
						// the status field. An empty reply (null msg) takes the failure branch.
						if (msg != null
								&& "00000000".equals(msg.getMessage())) {

							dialogInfo();

						} else {
							Toast.makeText(CalculatorActivity.this,
									msg == null ? "服务器访问异常" : msg.getMessage().toString(), Toast.LENGTH_LONG).show();
							// On failure a fresh, empty dialog is inflated so the user can retry.
							// The toast shows the server's message, or a generic error when the
							// reply parsed to null.
							dialogOpenAccount();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Toast.makeText(CalculatorActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();

				map.put("custName", username);
				map.put("identityCode", idCode);
				return map;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			}

		};

		mQueue.add(request);
	}
	
	private void getDataPerson(String url) {
		StringRequest reqest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("isopen", response);
						Gson json = new Gson();
						LoginMessage msg = json.fromJson(response,
								LoginMessage.class);
						// Three outcomes: a message of "true" opens the invest screen, any other
						// message opens the account dialog, and a null parse result (an empty
						// reply) opens the login screen.
						if (msg != null) {
							if (msg.getMessage().equals("true")) {
							Intent intent = new Intent(CalculatorActivity.this,
									WantInvestActivity.class);
							 // The invest screen receives the product id, a fixed model label and
							 // the deadline type stored when the calculator data loaded.
							 intent.putExtra("id", id);
							 intent.putExtra("model", "普通");
							 intent.putExtra("deadLineType", deadlinetype);
							startActivity(intent);
							} else {
								dialogOpenAccount();
							}
						} else {
							Intent intent = new Intent(CalculatorActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CalculatorActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {

			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			}

		};
		mQueue.add(reqest);
	}

	/**
	 * Shown after a successful account opening; its single button only closes it.
	 */
	private void dialogInfo() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CalculatorActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle("提示信息");
		dialog.setMessage("恭喜认证成功");
		dialog.setPositiveButton("确定", null);
		dialog.create().show();
	}
}
