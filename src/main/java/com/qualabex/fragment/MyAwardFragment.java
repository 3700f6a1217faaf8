/*
 * Shows the signed-in user's reward summary and, below it, a paged list under one of three tabs:
 * privilege principal, junior hongbao and senior hongbao. onCreateView binds the views.
 * onActivityCreated then builds the list, the adapter and the Volley queue, sends the summary
 * request and the first privilege-list request, and wires the swipe layout. Every request is a
 * POST that carries the cookie from MyApp, and a response whose status is not "00000000" opens
 * LoginActivity. The fields page, status and type are shared: onClick sets them and resets page to
 * 1, the load listener increments page, and the list callbacks append to the list and adapter that
 * were current when the request was sent.
 */
package com.qualabex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.adapter.HongBaoAdapter;
import com.qualabex.adapter.TqbjAdapter;
import com.qualabex.json.Award10;
import com.qualabex.json.HongBaoJson;
import com.qualabex.json.HongBaoRowsJson;
import com.qualabex.json.MyAwardJson;
import com.qualabex.json.TqbjJson;
import com.qualabex.json.TqbjRowsJson;
import com.qualabex.json.Tzj10;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;
import com.qualabex.util.ListViewForScrollView;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的奖励
 */
public class MyAwardFragment extends Fragment implements View.OnClickListener {

	/**
	 * The inflated layout; initWidget looks up every child view through it, so it must be set
	 * before initWidget runs.
	 */
	View view;
	Button btnParent, btnPractice, btnPrivilege;
	TextView tvExpAmount, tvUsedExp, tvTotalExp, tvTotalHongbao, tvCount,
			tvMoney;
	LinearLayout ll;

	/**
	 * Adapter over list for the privilege tab; onClick replaces both the adapter and the list each
	 * time that tab is chosen.
	 */
	TqbjAdapter mAdapter;

	ListViewForScrollView mListView;

	Context context;

	RequestQueue mQueue;

	MyApp app;

	RotateLoading r;

	List<TqbjRowsJson> list;

	private SwipeRefreshLoadingLayout mRefreshLoadingLayout;

	/**
	 * One-based page number, sent as the "page" parameter by both list requests, so the privilege
	 * list and the hongbao lists share one counter.
	 */
	int page = 1;

	int status = 1;// 1-特权本金，2-初级红包，3-高级红包

	HongBaoAdapter hbAdapter;

	/**
	 * Backing list for hbAdapter; the hongbao callback appends to the list in place when its
	 * request was sent, not to whatever list is current when the response comes in.
	 */
	List<HongBaoRowsJson> listAdd;

	/**
	 * Sent as "awardType" by getDataHongBao; onClick sets it before the first request, and later
	 * load-more requests reuse whatever value the last hongbao tab set.
	 */
	String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_award, null);
		initWidget();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before the requests, because they use mQueue, app, list and mAdapter.
		init();

		// The summary and the first list page are queued together, so their responses can arrive
		// in either order.
		getDataAward(Url.MY_AWARD);

		getDataList(Url.TQBJ);

		pulltorefresh();

	}

	/**
	 * 我的红包特权本金列表
	 * 
	 * @param url
	 */
	private void getDataList(String url) {
		// Captures the list and adapter at send time, so a response that arrives after a tab
		// switch appends to the old privilege list instead of the list now on screen.
		final List<TqbjRowsJson> sentList = list;
		final TqbjAdapter sentAdapter = mAdapter;
		StringRequest tqbj = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("tqbj", response);
						Gson json = new Gson();
						// The rows are read before the status is checked; only a "00000000" status
						// appends them.
						TqbjJson tqbj = json.fromJson(response, TqbjJson.class);
						List<TqbjRowsJson> tqbjRows = tqbj.getRows();
						if (tqbj.getStatus().equals("00000000")) {
							for (TqbjRowsJson t : tqbjRows) {

								// Copies five fields of each parsed row into a new row object.
								sentList.add(new TqbjRowsJson(t.getInstructions(),
										t.getTypeName(), t.getMoney(), t
												.getStartDate(), t.getEndDate()));
							}
							sentAdapter.notifyDataSetChanged();
							// Ends the load-more spinner; the error listener ends it too.
							mRefreshLoadingLayout.setLoading(false);
						} else if (isAdded()) {
							// isAdded is checked so getActivity is not used after the fragment has
							// been detached.
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Takes back the increment made by onLoad: a failure while loading page 3
						// returns page to 2, so the next load asks for 3 again. A failure on page
						// 1 leaves it at 1.
						if (page > 1) {
							page--;
						}
						mRefreshLoadingLayout.setLoading(false);
						Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			// Volley reads this when it builds the request body, so the request sends the value
			// page holds at that moment; rows is fixed at 10 per page.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("rows", "10");
				map.put("page", page + "");
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session cookie is read from MyApp for every request, not cached here.
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(tqbj);
	}

	/**
	 * 获取奖励
	 * 
	 * @param url
	 */
	private void getDataAward(String url) {
		// Summary request with no body parameters, sent once, from onActivityCreated.
		StringRequest award = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("award", response);
						Gson json = new Gson();
						MyAwardJson data = json.fromJson(response,
								MyAwardJson.class);
						Award10 award = data.getAward10();
						Tzj10 tzj10 = data.getTzj10();
						if (data.getStatus().equals("00000000")) {
							// The empty-string concatenation turns each numeric value into display
							// text.
							tvExpAmount.setText(award.getExpAmount() + "");
							tvUsedExp.setText(award.getUsedExp() + "");
							tvTotalExp.setText(award.getTotalExp() + "");
							tvTotalHongbao.setText(award.getTotalHongbao()
									+ "");

							tvCount.setText(tzj10.getCount() + "");

							// Divided as a double, so a money value of 12345 shows as "123.45" and
							// a value of 50 shows as "0.5".
							tvMoney.setText((tzj10.getMoney() * 1.0 / 100) + "");
						} else if (isAdded()) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed summary only shows a toast; the text views keep whatever they
						// showed before.
						Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(award);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// This list and adapter serve the first privilege page, which onActivityCreated requests.
		list = new ArrayList<TqbjRowsJson>();
		mAdapter = new TqbjAdapter(list, getActivity());

		mListView.setAdapter(mAdapter);

		app = (MyApp) getActivity().getApplication();
		// The queue is built on the application context and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
	}

	/**
	 * 为控件赋值或设置点击事件
	 */
	@SuppressLint("ResourceAsColor")
	private void initWidget() {

		mListView = (ListViewForScrollView) view
				.findViewById(R.id.award_listview);
		btnParent = (Button) view.findViewById(R.id.btn_award_parent);
		btnPractice = (Button) view.findViewById(R.id.btn_award_practice);
		btnPrivilege = (Button) view.findViewById(R.id.btn_award_privilege);
		tvExpAmount = (TextView) view.findViewById(R.id.tv_award_expamount);
		tvUsedExp = (TextView) view.findViewById(R.id.tv_award_usedexp);
		tvTotalExp = (TextView) view.findViewById(R.id.tv_award_totalexp);
		tvTotalHongbao = (TextView) view
				.findViewById(R.id.tv_award_totalhongbao);
		tvCount = (TextView) view.findViewById(R.id.tv_award_count);
		tvMoney = (TextView) view.findViewById(R.id.tv_award_money);

		btnParent.setOnClickListener(this);
		btnPractice.setOnClickListener(this);
		btnPrivilege.setOnClickListener(this);

		mRefreshLoadingLayout = (SwipeRefreshLoadingLayout) view
				.findViewById(R.id.pulltorefresh_award);
		// Colour resource ids for the swipe layout's progress indicator.
		mRefreshLoadingLayout.setColor(R.color.color_one, R.color.color_two,
				R.color.color_three, R.color.color_four);
	}

	@Override
	public void onClick(View v) {
		// Resets all three buttons to the unselected background; the matching case then marks only
		// the chosen one.
		initColor();
		switch (v.getId()) {
		case R.id.btn_award_privilege:// 特权

			status = 1;

			// Each tab switch starts with a fresh, empty list, so the first page is not appended
			// to rows from another tab.
			list = new ArrayList<TqbjRowsJson>();
			mAdapter = new TqbjAdapter(list, getActivity());

			mListView.setAdapter(mAdapter);
			page = 1;
			btnPrivilege.setBackgroundResource(R.drawable.background_viol);
			getDataList(Url.TQBJ);
			break;
		case R.id.btn_award_parent:// 高级

			status = 3;

			listAdd = new ArrayList<HongBaoRowsJson>();
			hbAdapter = new HongBaoAdapter(listAdd, getActivity());

			mListView.setAdapter(hbAdapter);
			page = 1;
			btnParent.setBackgroundResource(R.drawable.background_viol);
			// The code sent as awardType for this tab; the junior tab sets its own code.
			type = "H003002";
			getDataHongBao(Url.HONGBAO);
			break;
		case R.id.btn_award_practice:// 初级

			status = 2;

			listAdd = new ArrayList<HongBaoRowsJson>();
			hbAdapter = new HongBaoAdapter(listAdd, getActivity());

			mListView.setAdapter(hbAdapter);
			page = 1;
			btnPractice.setBackgroundResource(R.drawable.background_viol);
			type = "H003001";
			getDataHongBao(Url.HONGBAO);

			break;
		}

	}

	/**
	 * 我的红包列表
	 * 
	 * @param url
	 */
	private void getDataHongBao(String url) {
		// Same send-time capture as in getDataList, applied to the hongbao list and adapter.
		final List<HongBaoRowsJson> sentList = listAdd;
		final HongBaoAdapter sentAdapter = hbAdapter;
		StringRequest hongbao = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("hongbao", response);
						Gson json = new Gson();
						HongBaoJson hongbao = json.fromJson(response,
								HongBaoJson.class);
						List<HongBaoRowsJson> hongbaoRows = hongbao.getRows();
						if (hongbao.getStatus().equals("00000000")) {
							for (HongBaoRowsJson hongbao1 : hongbaoRows) {

								sentList.add(new HongBaoRowsJson(hongbao1
										.getSummary(), hongbao1.getStatusName(),
										hongbao1.getOccurDate(), hongbao1
												.getAmount()));
							}
							// Notifies the adapter the request was sent for; if the tab changed
							// while the request was running, the new tab's list stays as it is.
							sentAdapter.notifyDataSetChanged();

							mRefreshLoadingLayout.setLoading(false);

						} else if (isAdded()) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (page > 1) {
							page--;
						}
						mRefreshLoadingLayout.setLoading(false);
						Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			// Besides the page and row count, this adds awardType from the shared type field.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("rows", "10");
				map.put("page", page + "");
				map.put("awardType", type);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(hongbao);
	}

	/**
	 * 将按钮初始化
	 */
	private void initColor() {

		btnParent.setBackgroundResource(R.drawable.background_blue);
		btnPractice.setBackgroundResource(R.drawable.background_blue);
		btnPrivilege.setBackgroundResource(R.drawable.background_blue);
	}

	/**
	 * 下拉刷新与上拉加载
	 */
	private void pulltorefresh() {
		mRefreshLoadingLayout
				.setOnRefreshListener(new SwipeRefreshLoadingLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh only hides its indicator; no data is reloaded.
						mRefreshLoadingLayout.setRefreshing(false);

					}
				});
		mRefreshLoadingLayout.setOnLoadListener(new SwipeRefreshLoadingLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page is increased before the request; a failed load takes it back, so the
				// next load asks for that page again.
				page++;

				// status picks the request. Values 2 and 3 both go to getDataHongBao and differ
				// only in the type field that onClick set.
				if (status == 1) {
					getDataList(Url.TQBJ);
					Log.e("myAwardlist", page + "," + status + "");
				} else if (status == 2) {
					getDataHongBao(Url.HONGBAO);
				} else if (status == 3) {
					getDataHongBao(Url.HONGBAO);
				}

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue created in init, so responses still pending are not processed once the
		// fragment is destroyed.
		mQueue.stop();
	}

}
