/*
 * Loads one product's investment details from the server, lets the user enter an amount and check
 * it, and sends them on to recharge, a calculator or a purchase confirmation. onCreate binds the
 * views, reads the Intent extras, then posts a detail request; its reply fills the shared fields
 * (balance, unit, mostNum, mostCount, rate, deadLine, baseNum, the voucher list) that the later
 * click handlers read. The invest button checks the typed amount and then posts a bank-card query,
 * and only a success reply with a non-empty model calls getInvest. getInvest works out the
 * expected interest and picks the trial request, the plain confirmation dialog or the
 * privilege-principal dialog. Confirmations open NetBankInvestActivity with a purchase URL whose
 * amount is the entered value times 100, and every request goes through one Volley queue with the
 * application's cookie.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.adapter.DialogListAdapter;
import com.qualabex.json.DialogJson;
import com.qualabex.json.DialogListJson;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 投资页面
 * 
 */
public class WantInvestActivity extends Activity implements OnClickListener {
	ImageView imgBack,// 返回
			imgCounter;// 计算器
	TextView tvBalance,// 账户余额
			tvName,// 产品名称
			tvUnit,// 投资单位
			tvUseMoney,// 可投资金额
			tvMost,// 最多
			tvInvestMonety,// 确认投资页面，投资金额
			tvInvestRate,// 确认投资页面，收益
			tvTeQuanJin;// 特权金
	Button btnRecharge,// 充值按钮
			btnInvest;// 投资按钮
	EditText etCount,// 投资金额输入区
			etIdCode,etCustName;
	/**
	 * One Volley queue, created in init and shared by all four request methods.
	 */
	RequestQueue mQueue;
	/**
	 * Supplies the Cookie header that every request sends.
	 */
	MyApp app;
	ListView mList;
	/**
	 * Voucher entries parsed by Gson from the detail reply. Stays null for product type B017003,
	 * whose path never opens the privilege dialog that shows this list.
	 */
	List<DialogListJson> list;
	DialogListAdapter adapter;
	/**
	 * Entries read back from the dialog adapter on privilege confirmation; both the voucher sum
	 * and getJson iterate it.
	 */
	ArrayList<DialogListJson> list_dialog;

	/**
	 * balance holds the integer part of the server balance (getInt), while tvBalance shows the
	 * double value; it is what RechargeActivity receives.
	 */
	String balance, // 账户余额
			id, // 传过来的产品id
			mostCount, // 最多投资金额
			rateM,//
			type;// 产品的类型
	String io,// U计划的期限
			name,// 用户姓名
			idCode,// 身份证号
			model;// 模块
	String deadLineType;// 期限分段
	/**
	 * unit and mostNum are server amounts divided by 100, the same scale as the typed amount;
	 * CountPoints goes back to the server multiplied by 100. balanceCount is the undivided getInt
	 * balance.
	 */
	int mostNum, balanceCount, unit, CountPoints,// 输入的投资金额
			baseNum;// 特权本金起投参数
	/**
	 * Multiplier applied to the rounded amount in dianlogTeQuan to get the privilege principal.
	 */
	double baseNumProp; // 特权本金参数
	int rate;// 产品的收益率
	int deadLine;// 投资的期限
	double touziRenci = 0;// 人次1元的年化
	/**
	 * Smaller of the voucher total and fSum, so vouchers never deduct more than the privilege
	 * principal.
	 */
	int finalSum;// 最终最优选择
	/**
	 * Sum over the chosen vouchers of count times face value divided by 100.
	 */
	int sum;// 总面值；
	DecimalFormat df = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
	/**
	 * Face values of entries whose count is non-zero; its toString, minus the brackets, becomes
	 * dataTouzijuan.
	 */
	ArrayList arr;//保存投资券金额的数组
	/**
	 * Privilege principal truncated to int, set in dianlogTeQuan and read as the cap in
	 * DialogInvestTequan.
	 */
	int fSum;
	/**
	 * s is the voucher JSON text without quotes; s1 is s without its outer braces and is sent as
	 * dataString.
	 */
	String s,s1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_want_invest);
		// init must run first because getIntentData hides imgCounter, and getIntentData must run
		// before getData because the request sends id and the reply handler reads model.
		init();
		getIntentData();
		getData(Url.INVEST_DETAI);
	}

	/**
	 * Posts projectId and fills the fields from the reply, e.g. pAmntllmt 10000 gives unit 100 and
	 * prefills the input with 100.
	 */
	private void getData(String path) {
		StringRequest mRequest = new StringRequest(Request.Method.POST, path,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.e("invest", arg0);
						try {
							if (arg0 != null) {
								JSONObject jObject = new JSONObject(arg0);
								tvBalance.setText(String.valueOf(
										jObject.getDouble("balance")));
								balance = String.valueOf(
										jObject.getInt("balance"));
								balanceCount = jObject.getInt("balance");
								baseNum = jObject.getInt("baseNum");
								baseNumProp = Double.valueOf(jObject.getString("baseNumProp"));
								JSONObject json = jObject.getJSONObject("prudt20");
								tvName.setText(String.valueOf(
										json.getString("pName")));
								unit = json.getInt("pAmntllmt") / 100;
								tvUnit.setText(String.valueOf(
										json.getInt("pAmntllmt") / 100));
								etCount.setText(String.valueOf(
										json.getInt("pAmntllmt") / 100));

								// For "u计划" the cap is the remaining amount (amount -
								// rAmountSum)/100; otherwise it is the smaller of pAmntulmt and
								// the remaining amount. Example: pAmntulmt 500000, amount 2000000,
								// rAmountSum 1800000 leaves 200000, below 500000, so mostNum is
								// 2000.
								if (model.equals("u计划")) {
									mostNum = (json.getInt("amount") - json.getInt("rAmountSum")) / 100;
									mostCount = String.valueOf(
											(json.getInt("amount") - json.getInt("rAmountSum")) / 100);
									tvUseMoney.setText(mostCount);
								} else {
									if (json.getInt("pAmntulmt") < json
											.getInt("amount")
											- json.getInt("rAmountSum")) {
										mostNum = json.getInt("pAmntulmt") / 100;
										mostCount = String.valueOf(
												json.getInt("pAmntulmt") / 100);
									} else {
										mostNum = (json.getInt("amount") - json.getInt("rAmountSum")) / 100;
										mostCount = String.valueOf(
												(json.getInt("amount") - json.getInt("rAmountSum")) / 100);
									}
									// In this branch the label shows the remaining amount even
									// when mostNum came from pAmntulmt.
									tvUseMoney
											.setText(String.valueOf((json
															.getInt("amount") - json
															.getInt("rAmountSum")) / 100));
								}

								type = json.getString("pSubtyp").toString();
								// 人次1元 人次X元
								touziRenci = (double) json.getInt("touziRenci") / 100;
								rate = json.getInt("rate");
								deadLine = json.getInt("deadline");
								Log.e("rate", String.valueOf(
										json.getInt("touziRenci")));

								// Gson reads the whole reply into DialogJson only for non-trial
								// types; getTouzijuan10s supplies the list that the privilege
								// dialog's adapter shows.
								if (!type.equals("B017003")) {
									Gson g = new Gson();
									DialogJson dia = g.fromJson(arg0,
											DialogJson.class);
									list = dia.getTouzijuan10s();
								}

							} else {
								// A null reply sends the user to the login screen.
								Intent intent = new Intent(
										WantInvestActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							// On a parse error the stack trace is printed and the fields keep
							// whatever values were set before the failing key.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// After a failed detail request mostCount stays null, so the invest button
						// rejects every amount.
						Toast.makeText(WantInvestActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", id);
				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session cookie from MyApp authenticates the request.
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			};
		};
		mQueue.add(mRequest);
	}

	/**
	 * 获取Intent中传过来的数据
	 */
	private void getIntentData() {
		// model decides the URL form and whether the rate is shown; deadLineType picks the monthly
		// or daily interest divisor; io is sent as lOptnum for "u计划".
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		model = intent.getStringExtra("model");
		io = intent.getStringExtra("io");
		deadLineType = intent.getStringExtra("deadLineType");
		Log.e("invest", String.valueOf(id));
		//隐藏u计划不需要的计算器按钮
		if (model.equals("u计划")) {
			imgCounter.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		mQueue = Volley.newRequestQueue(this);
		tvBalance = (TextView) findViewById(R.id.tv_want_invest_balance);
		tvName = (TextView) findViewById(R.id.tv_want_invest_pname);
		tvUnit = (TextView) findViewById(R.id.tv_want_invest_unit);
		tvUseMoney = (TextView) findViewById(R.id.tv_want_invest_use_money);
		tvMost = (TextView) findViewById(R.id.tv_want_invest_most);
		btnRecharge = (Button) findViewById(R.id.btn_want_invest_recharge);
		btnInvest = (Button) findViewById(R.id.btn_want_invest);
		imgCounter = (ImageView) findViewById(R.id.img_want_invest_counter);
		etCount = (EditText) findViewById(R.id.et_want_invest_count);
		imgBack = (ImageView) findViewById(R.id.img_want_invest_back);
		app = (MyApp) this.getApplication();

		// All five clickable views share this activity's onClick, which switches on the view id.
		tvMost.setOnClickListener(this);
		btnInvest.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		imgCounter.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.img_want_invest_back:
			WantInvestActivity.this.finish();
			break;
		case R.id.btn_want_invest_recharge:
			// Recharge posts the same bank-card query as investing, but getCardDataCash routes a
			// success reply to RechargeActivity instead of getInvest.
			getCardDataCash(Url.MY_BANKCAED);
			break;
		// 跳转到计算器
		case R.id.img_want_invest_counter:
			// The calculator receives only the product id.
			Intent countIntent = new Intent(this, CalculatorActivity.class);
			countIntent.putExtra("id", id);
			this.startActivity(countIntent);
			break;
		// 最多
		case R.id.tv_want_invest_most:
			etCount.setText(mostCount);
			break;
		case R.id.btn_want_invest:
			// These checks compare the typed text against mostCount and the shown balance, in
			// displayed units. Without a detail reply there is no mostCount, so no amount passes.
			if (etCount.getText().toString().length() == 0) {
				Toast.makeText(this, "投资金额不能为0", Toast.LENGTH_LONG).show();
			} else if (mostCount == null || Double.valueOf(etCount.getText().toString()) > Double
					.valueOf(mostCount)) {
				Toast.makeText(this, "投资金额不能大于投资上限", Toast.LENGTH_LONG).show();
			} else if (Double.valueOf(etCount.getText().toString()) > Double
					.valueOf(tvBalance.getText().toString())) {
				Toast.makeText(this, "余额不足，请充值", Toast.LENGTH_LONG).show();
			} else {
				// All three checks passed; the bank-card reply decides whether getInvest runs.
				getCardData(Url.MY_BANKCAED);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Button的点击事件，点击后触发
	 */
	private void getInvest() {
		// The text is parsed again as an int; the unit, cap and balance checks below use this
		// value.
		CountPoints = Integer.valueOf(etCount.getText().toString());
		// B027000 counts deadLine in months and divides by 12, other types count days and divide
		// by 365. Example: 1000 at rate 12 for 3 months gives 1000*12*3 = 36000, /100 = 360, /12 =
		// "30.00". The product is computed in int before the double division.
		if (deadLineType.equals("B027000")) {
			double lixi = CountPoints * rate * deadLine/(double)100/12;
			rateM = df.format(lixi);
			Log.e("fresh",CountPoints + "*" + rate + deadLine + "12");
		}else{
			double lixi = CountPoints * rate * deadLine/(double)100/365;
			rateM = df.format(lixi);
			Log.e("fresh",CountPoints + "*" + rate + deadLine + "12");
		}
		// Trial products need only a multiple of unit no above mostNum. Other products must also
		// not exceed balanceCount, and baseNum splits them: with unit 100 and baseNum 1000, 500
		// opens dialog(), 1000 opens dianlogTeQuan, and 1050 fails on the unit check.
		if (type.equals("B017003")) {
			if (etCount != null && (CountPoints % unit) == 0
					&& CountPoints <= mostNum) {
				// 体验标
				getInvestTiYan(Url.INVEST_TIYAN);
			} else {
				Toast.makeText(this, "输入的投资金额不正确", Toast.LENGTH_LONG).show();
			}
		} else if (etCount != null && (CountPoints % unit) == 0
				&& CountPoints <= mostNum&&CountPoints<=balanceCount && CountPoints < baseNum) {
			// 低于特权本金起投金额
			dialog();
		} else if (etCount != null && (CountPoints % unit) == 0
				&& CountPoints <= mostNum&&CountPoints<=balanceCount && CountPoints >= baseNum) {
			// 达到特权本金起投金额
			dianlogTeQuan();
		} else {
			Toast.makeText(this, "输入的投资金额不正确", Toast.LENGTH_LONG).show();
		}

	}

	// 投资体验
	private void getInvestTiYan(String path) {
		// Posts the trial purchase and shows the server's message field as a toast; a null reply
		// goes to login.
		StringRequest buyTiYan = new StringRequest(Request.Method.POST, path,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.e("tiyan", arg0);
						if (arg0 != null) {
							try {
								JSONObject json = new JSONObject(arg0);
								Toast.makeText(WantInvestActivity.this,
										json.getString("message"),
										Toast.LENGTH_LONG).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Intent intent = new Intent(
									WantInvestActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(WantInvestActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", id);
				// The amount goes back in server units, e.g. 500 is sent as "50000".
				map.put("amount", String.valueOf(CountPoints * 100));
				map.put("platform", "android");
				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			};
		};
		mQueue.add(buyTiYan);
	};

	/**
	 * Plain confirmation with no vouchers, shown when the amount is below baseNum.
	 */
	protected void dialog() {
		// 引入布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_dialog_normal, null);
		tvInvestMonety = (TextView) view
				.findViewById(R.id.tv_dialog_normal_money);
		tvInvestRate = (TextView) view.findViewById(R.id.tv_dialog_normal_rate);
		TextView tvT = (TextView) view.findViewById(R.id.tv_dialog_normal_t);
		TextView tvTt = (TextView) view.findViewById(R.id.tv_dialog_normal_tt);
		tvInvestMonety.setText(String.valueOf(CountPoints));
		// "u计划" blanks the rate and its two labels; other models show rateM from getInvest.
		if (model.equals("u计划")) {
			tvInvestRate.setText("");
			tvT.setText("");
			tvTt.setText("");
		} else {
			tvInvestRate.setText(String.valueOf(rateM));
		}
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		mBuilder.setView(view);
		mBuilder.setTitle("投资确认");
		// The negative slot carries the confirm action and the positive slot the cancel.
		mBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(WantInvestActivity.this,
						NetBankInvestActivity.class);
				// "普通" builds the URL without lOptnum, "u计划" adds lOptnum=io, and any other model
				// starts the activity with no url extra.
				if (model.equals("普通")) {
					// 无投资券
					intent.putExtra("url", Url.MAIN + "product/project-buy"
							+ "?projectId=" + id
							+ "&amount=" + CountPoints * 100
							+ "&sourceV=HTML5&dataTouzijuan=&dataJson=&platform=android");
				} else if (model.equals("u计划")) {
					intent.putExtra("url", Url.MAIN + "product/project-buy"
							+ "?projectId=" + id + "&lOptnum="
									+ io
							+ "&amount=" + CountPoints * 100
							+ "&sourceV=HTML5&dataTouzijuan=&dataJson=&platform=android");
				}
				WantInvestActivity.this.startActivity(intent);
			}

		});
		mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		mBuilder.create().show();
	}

	// 显示特权本金的dialog
	private void dianlogTeQuan() {
		// 引入布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_dialog_tequan, null);
		tvInvestMonety = (TextView) view
				.findViewById(R.id.tv_dialog_tequan_money);
		tvInvestRate = (TextView) view.findViewById(R.id.tv_dialog_tequan_rate);
		tvTeQuanJin = (TextView) view
				.findViewById(R.id.tv_dialog_tequan_tequanjin);
		TextView tvT = (TextView) view.findViewById(R.id.tv_dialog_tequan_t);
		TextView tvTt = (TextView) view.findViewById(R.id.tv_dialog_tequan_tt);
		if (model.equals("u计划")) {
			tvInvestRate.setText("");
			tvT.setText("");
			tvTt.setText("");
		} else {
			tvInvestRate.setText(String.valueOf(rateM));
		}
		mList = (ListView) view.findViewById(R.id.listview_dialog);
		// The adapter shows the voucher list from the detail reply; DialogInvestTequan later reads
		// the user's counts back with getResults.
		adapter = new DialogListAdapter(list, WantInvestActivity.this);
		mList.setAdapter(adapter);

		// Amounts below 10000 are rounded down to thousands, larger ones to ten-thousands, then
		// multiplied by baseNumProp. With prop 0.1, 8500 gives 8000*0.1 = 800.0 and 25000 gives
		// 20000*0.1 = 2000.0; fSum truncates this to int.
		if (CountPoints < 10000) {
			//不足10000的
			tvTeQuanJin.setText(String.valueOf(
					(CountPoints / 1000) * 1000 * baseNumProp));
			fSum = (int) ((CountPoints / 1000) * 1000 * baseNumProp);
		} else {
			tvTeQuanJin.setText(String.valueOf(
					(CountPoints / 10000) * 10 * 1000 * baseNumProp));
			fSum = (int) ((CountPoints / 10000) * 10 * 1000 * baseNumProp);
		}

		tvInvestMonety.setText(String.valueOf(CountPoints));
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		mBuilder.setView(view);
		mBuilder.setTitle("特权本金");
		mBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				DialogInvestTequan();
			}

		});
		mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		AlertDialog ad=mBuilder.create();
		ad.show();
		// 允许对话框中的输入框弹出软键盘
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);  
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
	}

	// 投资特权本
	private void DialogInvestTequan() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Both totals are reset so that reopening the dialog does not add to an earlier selection.
		finalSum = 0;
		sum = 0;
		list_dialog = adapter.getResults();
		arr = new ArrayList(); // 存放选中的投资券金额
		for (int i = 0; i < list_dialog.size(); i++) {
			int face = list_dialog.get(i).getMoney();
			// Example: face value 1000 with count 2 adds 20.
			sum = sum + (list_dialog.get(i).getCount() * face) / 100;
			if (list_dialog.get(i).getCount() != 0) {
				arr.add(list_dialog.get(i).getMoney());
			}
		}
		// Example: vouchers worth 30 against fSum 20 give finalSum 20, and the message shows
		// 1000-20=980.
		if (sum > fSum) {
			finalSum = fSum;
		} else {
			finalSum = sum;
		}
		mBuilder.setMessage("您的实际支付金额为：" + CountPoints + "-" + finalSum + "="
				+ (CountPoints - finalSum));
		mBuilder.setTitle("投资确认");
		mBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 获取数据
				try {
					// getJson gives text like {"1000":"2","500":"0"}; removing the quotes and then
					// the first and last characters leaves 1000:2,500:0. If this throws, the stack
					// trace is printed and s1 keeps its previous value.
					s = getJson().toString().replace("\"", "");
					s1 = s.substring(1, s.length()-1 );
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(WantInvestActivity.this,
						NetBankInvestActivity.class);
				if (model.equals("普通")) {
					// A non-zero voucher total selects the voucher URL: arr [1000, 500] becomes
					// dataTouzijuan=1000, 500, followed by a comma, and dataString wraps s1 in
					// commas. A zero total sends both parameters empty.
					if (sum != 0) {
						//选择有投资券的
						intent.putExtra("url", Url.MAIN + "product/project-buy"
								+ "?projectId=" + id
								+ "&amount=" + CountPoints * 100
								+ "&sourceV=HTML5&dataTouzijuan="
								+ arr.toString().substring(1, arr.toString().length()- 1 ) + ",&dataString=,"
								+ s1+ "&platform=android");
					}else {
						//无投资券
						intent.putExtra("url", Url.MAIN + "product/project-buy"
								+ "?projectId=" + id
								+ "&amount=" + CountPoints * 100
								+ "&sourceV=HTML5&dataTouzijuan=&dataString="
								+ "&platform=android");
					}
				} else if (model.equals("u计划")) {
					// Same choice for "u计划", with lOptnum=io added.
					if (sum != 0) {
						//选择有投资券
						intent.putExtra("url", Url.MAIN + "product/project-buy"
								+ "?projectId=" + id + "&lOptnum="
										+ io+ "&amount=" + CountPoints * 100
								+ "&sourceV=HTML5&dataTouzijuan="
								+ arr.toString().substring(1, arr.toString().length() - 1) + ",&dataString=,"
								+ s1+ "&platform=android");
					}else {
						//无投资券
						intent.putExtra("url", Url.MAIN + "product/project-buy"
								+ "?projectId=" + id + "&lOptnum="
								+ io+ "&amount=" + CountPoints * 100
								+ "&sourceV=HTML5&dataTouzijuan=" 
								+ "&dataString=" + "&platform=android");
					}
				}
				WantInvestActivity.this.startActivity(intent);
			}

		});
		mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		mBuilder.create().show();

	}

	/**
	 * Maps each entry's face value to its count as strings, zero counts included; a repeated face
	 * value replaces the earlier entry, because put overwrites the key.
	 */
	protected JSONObject getJson() throws Throwable {
		JSONObject jobj = new JSONObject(); // 存放的是 json数据
		for (int i = 0; i < list_dialog.size(); i++) {
			jobj.put(
					String.valueOf(list_dialog.get(i).getMoney()),
					String.valueOf(list_dialog.get(i).getCount()));
		}
		return jobj;
	}
	
	// 支付方式
	private void getCardDataCash(String path) {
		// Posts attrType T001002. Status "00000000" with an empty model opens MyBankCard, a
		// non-empty model opens RechargeActivity with the integer balance, and any other status
		// opens LoginActivity.
		StringRequest cardRequest = new StringRequest(Request.Method.POST, path,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.e("backcard", arg0);
						Gson gson = new Gson();
						// 获取到银行卡信息
						JSONObject jObject;
						try {
							jObject = new JSONObject(arg0);
							if (jObject.getString("status").equals("00000000")) {
								Log.e("l1", "----------");
								if (jObject.getString("model").equals("")) {
									Intent intent = new Intent(
											WantInvestActivity.this,
											MyBankCard.class);
									WantInvestActivity.this.startActivity(intent);
								} else {										
										Intent intent = new Intent(WantInvestActivity.this,RechargeActivity.class);
										intent.putExtra("balance", balance);
										WantInvestActivity.this.startActivity(intent);
								}
							} else if(arg0 == null){
								Intent intent = new Intent(
										WantInvestActivity.this, LoginActivity.class);
								startActivity(intent);
							}else {
								Intent intent = new Intent(
										WantInvestActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(WantInvestActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("attrType", "T001002");
				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			};
		};
		mQueue.add(cardRequest);
	}
	
	// 银行卡写成独立接口
	private void getCardData(String path) {
		// Sends the same query as getCardDataCash, but a success reply with a non-empty model
		// calls getInvest. An empty model opens MyBankCard and any other status opens
		// LoginActivity.
		StringRequest cardRequest = new StringRequest(Request.Method.POST, path,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.e("backcard", arg0);
						Gson gson = new Gson();
						// 获取到银行卡信息
						JSONObject jObject;
						try {
							jObject = new JSONObject(arg0);
							if (jObject.getString("status").equals("00000000")) {
								Log.e("l1", "----------");
								if (jObject.getString("model").equals("")) {
									Intent intent = new Intent(
											WantInvestActivity.this,
											MyBankCard.class);
									WantInvestActivity.this.startActivity(intent);
								} else {
									//直接投资
									getInvest();
								}
							} else if(arg0 == null){
								Intent intent = new Intent(
										WantInvestActivity.this, LoginActivity.class);
								startActivity(intent);
							}else {
								Intent intent = new Intent(
										WantInvestActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(WantInvestActivity.this, "服务器访问异常",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("attrType", "T001002");
				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
				return headers;
			};
		};
		mQueue.add(cardRequest);
	}



}
