/*
 * Shows details of one product whose id, name, type codes and status arrive as Intent extras, and
 * lets a logged-in user go on to invest. onCreate binds the views, reads the extras, then POSTs
 * the product id; the response fills the option list, amounts, progress and the invest button's
 * state, and for one status starts a countdown to the planned date. The chosen option's count,
 * rate and period live in three string fields. The server's preselection and list clicks update
 * them, and the invest confirmation reads them. Pressing invest checks login, then asks the server
 * whether an account is open, leading either to the confirmation dialog or to an account-opening
 * form that reopens when opening fails.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.qualabex.adapter.ProductDetailsAdapter;
import com.qualabex.json.LoginMessage;
import com.qualabex.json.ProductCR;
import com.qualabex.json.ProductDetailUData;
import com.qualabex.json.ProductListData;
import com.qualabex.util.ListViewForScrollView;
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

public class ProductDetailsActiivity_u extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	private ListViewForScrollView mListView;
	private ProductDetailsAdapter mAdapter;
	private ImageView imgBack;
	private TextView tvName, tvType, tvMinCash, tvCommany, tvMode, tvBalance,
			tvPro, tvMore;
	/**
	 * Filled from the Intent in getIntentData; id is sent with the detail request and passed to
	 * both the "more" screen and the invest screen.
	 */
	private String name, type, id, status, subType;
	private ProgressBar pb;
	private Button btnInvest;
	/**
	 * Countdown label; it starts empty and is filled only on the status that starts the Timer.
	 */
	TextView remaining;
	/**
	 * Shown only while the account-opening request runs; the other paths only dismiss it, which
	 * does nothing when it is not showing.
	 */
	ProgressDialog pd;
	/**
	 * One Volley queue for this screen, used by all three requests and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	/**
	 * Selected option's count, deadline and rate as strings. They come first from item 0, then
	 * from the server-checked item, then from each click; Dialog and the invest Intent read them.
	 */
	private String list_io, list_rate, list_period;
	private List<ProductCR> list;
	private MyApp app;
	/**
	 * Always two decimals: 25.0 prints as "25.00" and 0.5 as "0.50".
	 */
	private static final DecimalFormat df = new DecimalFormat("####0.00");
	/**
	 * The planned-date text must match this pattern exactly; any other shape throws ParseException
	 * and no countdown starts.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Kept so onDestroy can cancel it; null unless the countdown was started.
	 */
	CountDownTimer timer;
	/**
	 * Index of the item the server marked checked, or 0 if none is; onNothingSelected falls back
	 * to it.
	 */
	int selectedPosition = 0;
	EditText etCustName, etIdCode;
	/**
	 * Copied from the form before the open-account request is queued, because getParams reads them
	 * only when Volley builds the body.
	 */
	String username, idCode;
	private ImageView imgCounter;
	/**
	 * Taken from the first detail model and forwarded unchanged to the invest screen.
	 */
	private String deadLineType;
	private String s;
	/**
	 * Loading overlay and its spinner, started in init and hidden once the detail request either
	 * succeeds or fails.
	 */
	LinearLayout ll;
	RotateLoading r;
	ScrollView sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the no-title feature is not applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details_u);
		// Order matters: getIntentData writes into views that init finds, and the request's
		// getParams reads the id that getIntentData stores.
		init();
		getIntentData();
		getData(Url.PRODUCT_DETAILS_U);
	}

	private void init() {
		mQueue = Volley.newRequestQueue(this);
		mListView = (ListViewForScrollView) findViewById(R.id.lv_produc_det_u);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemSelectedListener(this);
		tvName = (TextView) findViewById(R.id.tv_product_details_u_pname);
		tvType = (TextView) findViewById(R.id.tv_product_details_u_ptype);
		remaining = (TextView) findViewById(R.id.remaining_priduct_u);
		remaining.setText("");
		ll = (LinearLayout) findViewById(R.id.loading_ll_pro_detail_u);
		r = (RotateLoading) findViewById(R.id.rotateloading_pro_detail_u);
		tvMinCash = (TextView) findViewById(R.id.tv_product_details_u_min_ash);
		tvCommany = (TextView) findViewById(R.id.tv_product_details_u_commnay);
		tvMode = (TextView) findViewById(R.id.tv_product_details_u_mode);
		tvBalance = (TextView) findViewById(R.id.tv_products_details_u_residual_amount);
		tvPro = (TextView) findViewById(R.id.tv_product_details_u_progress);
		tvMore = (TextView) findViewById(R.id.tv_product_details_u_more);
		pb = (ProgressBar) findViewById(R.id.progerss_product_details_u);
		btnInvest = (Button) findViewById(R.id.btn_pro_det_u_invest);
		imgBack = (ImageView) findViewById(R.id.img_product_u_back);
		tvMore.setOnClickListener(this);
		btnInvest.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		app = ((MyApp) getApplication());
		// Created here but shown only by the account-opening form.
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		// Keeps turning until one of getData's listeners stops it.
		r.start();
	}

	private void getIntentData() {
		Intent data = getIntent();
		type = data.getStringExtra("type");
		name = data.getStringExtra("name");
		id = data.getStringExtra("id");
		status = data.getStringExtra("status");
		subType = data.getStringExtra("subtype");
		Log.e("id", id);
		tvName.setText(name);
		// The subtype picks the label first, and only for B017001 does the type decide; an
		// unlisted type leaves tvType unchanged.
		if (subType.equals("B017001")) {
			if (type.equals("B017003")) {
				tvType.setText("体验标");
			} else if (type.equals("B028000")) {
				tvType.setText("商票通");
			} else if (type.equals("B028001")) {
				tvType.setText("行车宝");
			} else if (type.equals("B028002")) {
				tvType.setText("行者宝");
			}
		} else if (subType.equals("B017002")) {
			tvType.setText("新手标");
		} else if (subType.equals("B017003")) {
			tvType.setText("体验标");
		}

	}

	/**
	 * POSTs projectId, and Volley hands the response back on the main thread. It is parsed into
	 * the option list and the detail model, of which only the first entry is read.
	 */
	private void getData(String url) {
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson json = new Gson();
						ProductListData listdata = json.fromJson(response,
								ProductListData.class);
						// The code expects at least one option, since item 0 gives the default
						// selection values.
						list = listdata.getPrudtCR();
						Log.e("prolist", list.get(0).getRate() + "1");
						list_io = list.get(0).getlOptnum() + "";
						list_period = list.get(0).getDeadline();
						list_rate = list.get(0).getRate() + "";
						mAdapter = new ProductDetailsAdapter(list,
								getApplication());
						mListView.setAdapter(mAdapter);
						List<ProductDetailUData> listOther = listdata.getModel();
						// Amounts are divided by 100 in integer math, so a limit of 50000 shows
						// "500元" and 50099 shows the same.
						int minPay = listOther.get(0).getpAmntllmt() / 100;
						tvMinCash.setText(minPay + "元");
						tvCommany.setText(listOther.get(0).getsName());
						// Remaining balance: an amount of 1000000 with 250000 raised gives 750000
						// / 100 = 7500.
						int cash = (listOther.get(0).getAmount() - listOther
								.get(0).getrAmountSum()) / 100;

						// The float cast keeps the fraction: 250000 / 1000000 gives 0.25, which
						// becomes 25 below and shows as "25.00".
						double percent = (float) listOther.get(0)
								.getrAmountSum() / listOther.get(0).getAmount();
						if (percent == 0.0) {
							percent = 0.0;
						} else {
							percent *= 100;
						}

						deadLineType = listOther.get(0).getDeadlineType().toString();
						// If several items are checked, the last one wins; if none is, the item-0
						// values set above stay.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getIsCheck().toString().equals("1")) {

								mAdapter.setmSelect(i);
								selectedPosition = i;

								list_io = list.get(selectedPosition).getlOptnum() + "";
								list_period = list.get(selectedPosition).getDeadline();
								list_rate = list.get(selectedPosition).getRate() + "";
							}
						}

						// 判断"projectStatus"状态
						if (status.equals("B025007")) {
							// A status matching none of these branches leaves the button, bar and
							// texts as the layout set them.
							btnInvest.setText("敬请期待");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
							tvBalance
									.setText(listOther.get(0).getAmount() / 100
											+ "");
							tvPro.setText("0");
							pb.setProgress(0);

						} else if (status.equals("B025008")) {
							btnInvest.setText("立即投资");
							tvBalance.setText(cash + "");
							tvPro.setText(df.format(percent) + "");
							// The bar is driven on a 0 to 10000 scale: a ratio of 0.25 sets 2500,
							// and the finished states below set 10000.
							pb.setProgress((int) (((float) listOther.get(0)
									.getrAmountSum() / listOther.get(0)
									.getAmount()) * 10000));

						} else if (status.equals("B025010")
								|| status.equals("B025012")
								|| status.equals("B025013")
								|| status.equals("B025014")
								|| status.equals("B025015")
								|| status.equals("B025016")
								|| status.equals("B025017")
								|| status.equals("B025018")) {
							// All of these statuses share one display: a grey unclickable button,
							// a full bar and a zero balance.
							btnInvest.setText("还款中");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
							pb.setProgress(10000);
							tvPro.setText("100");
							tvBalance.setText("0");

						} else if (status.equals("B025011")) {
							btnInvest.setText("已还款");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
							pb.setProgress(10000);
							tvPro.setText("100");
							tvBalance.setText("0");
						} else if (status.equals("B025009")) {

							btnInvest.setText("已投满");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
							pb.setProgress(10000);

							tvPro.setText("100");
							tvBalance.setText("0");
						} else if (status.equals("B025021")
								|| status.equals("B025022")
								|| status.equals("B025023")) {
							btnInvest.setText("已完成");
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							btnInvest.setClickable(false);
							pb.setProgress(10000);

							tvPro.setText("100");
							tvBalance.setText("0");
						}

						// 判断balance的状态如果为0的话
						if (status.equals("B025008")
								&& listOther.get(0).getrAmountSum() >= listOther
										.get(0).getAmount()) {
							// Overrides the open branch when the raised sum has reached or passed
							// the amount, so the button is disabled while the status still reads
							// as open.
							btnInvest.setText("已投满");
							pb.setProgress(10000);
							btnInvest.setClickable(false);
							btnInvest.setBackgroundResource(R.drawable.background_gray);
							tvPro.setText("100");
							tvBalance.setText("0");
						}
						// 判断是否是敬请期待
						if (status.equals("B025007")) {
							// endTime stays null when parsing fails, and the countdown label then
							// stays empty.
							Date endTime = null;
							try {
								Log.w("Uv", listOther.get(0).getpPlandate()+"");
								endTime = DATE_FORMAT.parse(listOther.get(0)
										.getpPlandate());
								Log.w("Uv", endTime.toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (endTime != null) {
								Date now = new Date();
								if (endTime.after(now)) {
									// Counts down the gap in milliseconds, ticking once per
									// second; a plan date already past shows a zero duration
									// instead.
									timer = new Timer(endTime.getTime() - now
											.getTime(), 1000, remaining);
									timer.start();
								} else {
									remaining.setText("剩余时间 "
											+ (TimeUtils
													.formatDuring(0)));
								}
							}
						}
						// The loading indicators are hidden here on a successful parse, and by the
						// error listener on a failed request.
						pd.dismiss();
						r.stop();
						ll.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Hides the overlay so the screen is not left blocked; the detail fields
						// keep their layout values and the list gets no adapter.
						pd.dismiss();
						r.stop();
						ll.setVisibility(View.GONE);
						Toast.makeText(ProductDetailsActiivity_u.this,
								"服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", id + "");
				return map;
			}
			
		};
		mQueue.add(request);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Mirrors onItemClick: highlights the row and copies its option values into the shared
		// fields.
		mAdapter.changeSelected(position);
		mAdapter.setmSelect(position);
		list_io = list.get(position).getlOptnum() + "";
		list_period = list.get(position).getDeadline();
		list_rate = list.get(position).getRate() + "";

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Restores only the highlight; the three selection fields keep the last chosen values.
		mAdapter.changeSelected(selectedPosition);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// These three fields are what the confirmation dialog shows and what the invest screen
		// receives.
		list_io = list.get(position).getlOptnum() + "";
		list_period = list.get(position).getDeadline();
		list_rate = list.get(position).getRate() + "";
		mAdapter.changeSelected(position);
		mAdapter.setmSelect(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img_product_u_back:
			finish();
			break;

		// 更多
		case R.id.tv_product_details_u_more:
			// The detail screen receives only the product id.
			Intent intent = new Intent(this, ProjectDetailActivity_u.class);
			intent.putExtra("id", id);
			startActivity(intent);

			break;

		case R.id.btn_pro_det_u_invest:
			// Logged-in users go on to the account check; everyone else is sent to login and must
			// press invest again afterwards.
			if (app.getIsLogin()) {
				getDataPerson(Url.IS_OPEN_ACCOUNT);
			} else {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, showing the selected rate and period. The negative button carries the
	 * confirm label and starts WantInvestActivity, while the positive one only closes.
	 */
	private void Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		builder.setMessage("您已选择年利率为" + list_rate + "%的产品，产品周期为"
				+ list_period + "个月");
		builder.setTitle("投资确认");
		builder.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								ProductDetailsActiivity_u.this,
								WantInvestActivity.class);
						// The invest screen receives the option count, not the rate or period,
						// which are only shown in the message.
						intent.putExtra("id", id + "");
						intent.putExtra("io", list_io + "");
						intent.putExtra("model", "u计划");
						intent.putExtra("deadLineType", deadLineType);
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

	// 开户的dialog
	protected void dialogOpenAccount() {
		// A fresh view is inflated on every call, so a form reopened after a failure starts empty.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_open_account, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		etCustName = (EditText) view.findViewById(R.id.et_regist_custname);
		etIdCode = (EditText) view.findViewById(R.id.et_regist_idcode);
		builder.setView(view);
		builder.setTitle("请填写开户信息");
		builder.setNegativeButton("确认开户",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						username = etCustName.getText().toString();
						idCode = etIdCode.getText().toString();
						// Builder buttons close the dialog after this handler runs, so empty input
						// only shows a toast and the user has to press invest again.
						if (etCustName.getText().toString().isEmpty()
								|| etIdCode.getText().toString().isEmpty()) {
							Toast.makeText(ProductDetailsActiivity_u.this,
									"请输入正确姓名身份证号", Toast.LENGTH_LONG).show();
						} else {
							// The progress dialog is dismissed in the response and error
							// listeners of getOpenAccount.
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

		AlertDialog ad = builder.create();
		ad.show();
		// let the dialog's input fields take focus and bring up the soft keyboard
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	// 正在开户
	private void getOpenAccount(String url) {
		// Sends the name and identity code with the stored cookie. Status "00000000" is treated as
		// success and shows dialogInfo; anything else toasts the server message and reopens the
		// form.
		StringRequest open = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("openaccount", response);
						// Dismissed first, so the spinner is gone whichever branch follows.
						pd.dismiss();
						Gson json = new Gson();
						LoginMessage message = json.fromJson(response,
								LoginMessage.class);
						Log.e("getOpenAccount", message == null ? "null" : message.getStatus() + "");
						if (message != null
								&& "00000000".equals(message.getStatus())) {
							dialogInfo();
						} else {
							Toast.makeText(ProductDetailsActiivity_u.this,
									message == null ? "服务器访问异常" : message.getMessage().toString(),
									Toast.LENGTH_LONG).show();
							dialogOpenAccount();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Toast.makeText(ProductDetailsActiivity_u.this,
								"服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("custName", username);
				map.put("identityCode", idCode);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The same Cookie header as in getDataPerson, read from MyApp when Volley builds
				// the request.
				hashMap.put("Cookie", app.getCookie()
						.toString());
				return hashMap;
			}
		};
		mQueue.add(open);
	}

	// 判断是否开通普通账户
	private void getDataPerson(String url) {
		// Asks whether the account is open. A message of exactly "true" opens the confirmation
		// dialog and any other message opens the form; a null parse result sends the user to
		// login.
		StringRequest isopen = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("isopen", response);
						Gson json = new Gson();
						LoginMessage message = json.fromJson(response,
								LoginMessage.class);
						if (message != null) {
								if (message.getMessage().toString()
										.equals("true")) {
									Dialog();
								} else {
									dialogOpenAccount();
								}
						} else {
							Intent intent = new Intent(
									ProductDetailsActiivity_u.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ProductDetailsActiivity_u.this,
								"服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("Cookie", app.getCookie()
						.toString());
				return hashMap;
			};
		};
		mQueue.add(isopen);
	}

	/**
	 * Shown after a successful opening; the user then presses invest again, which repeats the
	 * account check.
	 */
	private void dialogInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ProductDetailsActiivity_u.this, ProgressDialog.THEME_HOLO_LIGHT);
		builder.setTitle("提示信息");
		builder.setMessage("恭喜认证成功");

		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from writing into the destroyed screen's label.
		if (timer != null) {
			timer.cancel();
		}
		// Stops the queue's dispatch threads, so requests still waiting in it are no longer sent.
		mQueue.stop();
	}

	/**
	 * Writes the remaining time into one label through TimeUtils.formatDuring, once per interval
	 * and once more at the end.
	 */
	class Timer extends CountDownTimer {
		private final TextView mTextView;
		private final int id;

		public Timer(long millisInFuture, long countDownInterval,
				TextView textView) {
			super(millisInFuture, countDownInterval);
			mTextView = textView;
			// The id captured here is compared on each tick, so text is written only while the
			// view still has that id.
			id = mTextView.getId();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mTextView != null && mTextView.getId() == id) {
				mTextView
				.setText("剩余时间 " +(TimeUtils.formatDuring(millisUntilFinished)));
			}
		}

		@Override
		public void onFinish() {
			// Ends on a zero duration, the same text shown when the plan date has already passed.
			if (mTextView != null) {
				mTextView.setText("剩余时间 "+(TimeUtils.formatDuring(0)));
			}
		}
	}
}
