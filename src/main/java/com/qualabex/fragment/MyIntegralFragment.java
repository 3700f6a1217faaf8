/*
 * Shows the signed-in user's points summary, rank and invitation code, with a paged list of point
 * records below. onCreateView binds the views. onActivityCreated creates the Volley queue and the
 * list adapter, sends the summary request and the first-page list request, then wires the swipe
 * layout so that loading more asks for the next page. Both requests are POSTs carrying the cookie
 * from MyApp, and both open LoginActivity when the status is not "00000000". The rows list is
 * created once in init and only ever appended to, so each loaded page appears below the previous
 * ones.
 */
package com.qualabex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.qualabex.adapter.IntegralAdapter;
import com.qualabex.json.MyIntegralJson;
import com.qualabex.json.MyIntegralListJson;
import com.qualabex.json.MyIntegralModelJson;
import com.qualabex.json.MyIntegralRowsJson;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;
import com.qualabex.util.ListViewForScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class MyIntegralFragment extends Fragment {

	ListViewForScrollView mListView;

	TextView tvIntagral, tvUsedIntagral, tvYearIntagral, tvIntalln,
			tvInvitation, tvLevel;

	IntegralAdapter mAdapter;

	RequestQueue mQueue;

	MyApp app;

	View view;

	/**
	 * Backing list for mAdapter; it is created once in init and only grows as getDataList appends
	 * pages.
	 */
	List<MyIntegralRowsJson> rows;

	/**
	 * One-based page number sent with each list request; onLoad increments it and a failed request
	 * decrements it.
	 */
	int page = 1;

	private SwipeRefreshLoadingLayout mRefreshLoadingLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initWidget depends on view, so the layout is inflated first.
		view = inflater.inflate(R.layout.fragment_my_integral, null);
		initWidget();
		return view;
	}

	@SuppressLint("ResourceAsColor")
	private void initWidget() {
		tvIntagral = (TextView) view.findViewById(R.id.tv_my_integral_integral);// 可用积分
		tvIntalln = (TextView) view.findViewById(R.id.tv_my_integral_total_integral);// 总积分
		tvInvitation = (TextView) view.findViewById(R.id.tv_my_integral_invitation);// 邀请码
		tvLevel = (TextView) view.findViewById(R.id.tv_my_integral_level);// 用户等级
		tvUsedIntagral = (TextView) view.findViewById(R.id.tv_my_integral_usedIntegral);// 已用总积分
		tvYearIntagral = (TextView) view.findViewById(R.id.tv_my_integral_year_integral);// 本年总积分

		mListView = (ListViewForScrollView) view
				.findViewById(R.id.integral_listview);

		mListView.setFocusable(false);

		mRefreshLoadingLayout = (SwipeRefreshLoadingLayout) view
				.findViewById(R.id.pulltorefresh_myIntegral);
		mRefreshLoadingLayout.setColor(R.color.color_one, R.color.color_two,
				R.color.color_three, R.color.color_four);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init must come before both requests, because they need mQueue, app, rows and mAdapter.
		init();
		getDataModel(Url.MY_INTEGRAL);
		getDataList(Url.INTEGRAL_DETAILS);

		pulltorefresh();

	}

	/**
	 * 积分列表
	 * 
	 * @param listurl
	 */
	private void getDataList(String listurl) {

		StringRequest list = new StringRequest(Request.Method.POST, listurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("integral", response);
						Gson json = new Gson();
						MyIntegralListJson list = json.fromJson(response,
								MyIntegralListJson.class);
						// The rows are read before the status check; they are appended only when
						// the status is "00000000".
						List<MyIntegralRowsJson> row = list.getRows();
						if (list.getStatus().equals("00000000")) {
							// Copies four fields of each parsed row into a new row, appended after
							// any rows from earlier pages.
							for (MyIntegralRowsJson r : row) {
								rows.add(new MyIntegralRowsJson(r
										.getOriginIntegral(), r.getGiveDate(),
										r.getCustNo(), r.getIntegralNum()));
							}
							mAdapter.notifyDataSetChanged();
							// Stops the load spinner; the error listener stops it too.
							mRefreshLoadingLayout.setLoading(false);

						} else if (isAdded()) {
							// isAdded guards against starting an activity after the fragment has
							// been detached.
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// For example, a failed load of page 4 sets page back to 3, so the next
						// load asks for 4 again; page never drops below 1.
						if (page > 1) {
							page--;
						}
						mRefreshLoadingLayout.setLoading(false);
						Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				})

		{
			// Read when Volley builds the body, so the request carries the value page holds then;
			// 10 rows per page.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("rows", "10");
				map.put("page", page + "");
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(list);
	}

	/**
	 * 积分模块
	 * 
	 * @param url
	 */
	private void getDataModel(String url) {

		StringRequest model = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("integral", response);
						// The status check below is reached only for a non-null response.
						if (response != null) {
							Gson json = new Gson();
							MyIntegralJson integral = json.fromJson(response,
									MyIntegralJson.class);
							MyIntegralModelJson modelJson = integral.getModel();
							if (integral.getStatus().equals("00000000")) {
								// The rank string is matched against VIP0 to VIP5, each with its
								// own label and icon; any other value leaves tvLevel as it was.
								String s = integral.getCustRank().toString();

								if (s.equals("VIP0")) {
									tvLevel.setText("普通用户");
									tvLevel.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.vip0, 0, 0, 0);
								} else if (s.equals("VIP1")) {
									tvLevel.setText("铜牌用户");
									tvLevel.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.vip1, 0, 0, 0);
								} else if (s.equals("VIP2")) {
									tvLevel.setText("银牌用户");
									tvLevel.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.vip2, 0, 0, 0);
								} else if (s.equals("VIP3")) {
									tvLevel.setText("黄金用户");
									tvLevel.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.vip3, 0, 0, 0);
								} else if (s.equals("VIP4")) {
									tvLevel.setText("白金用户");
									tvLevel.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.vip4, 0, 0, 0);
								} else if (s.equals("VIP5")) {
									tvLevel.setText("钻石用户");
									tvLevel.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.vip5, 0, 0, 0);
								}
								tvInvitation.setText(integral
										.getInvitationCode());
								// The empty-string concatenation turns each point total into
								// display text.
								tvIntagral.setText(modelJson.getIntegral() + "");
								tvUsedIntagral.setText(modelJson
										.getUsedIntegral() + "");
								tvYearIntagral.setText(modelJson
										.getYearIntegral() + "");
								tvIntalln
										.setText(modelJson.getTotalIntegral()
												+ "");

							} else if (isAdded()) {
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(intent);

							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed summary request only shows a toast, and the fields keep their
						// earlier text.
						Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				})

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(model);
	}

	/**
	 * 初始化
	 */
	private void init() {
		app = (MyApp) getActivity().getApplication();
		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		// The single list instance shared by the adapter and the list callback; nothing replaces
		// it.
		rows = new ArrayList<MyIntegralRowsJson>();
		mAdapter = new IntegralAdapter(rows, getActivity());

		mListView.setAdapter(mAdapter);
	}

	/**
	 * 下拉刷新与上拉加载
	 */
	private void pulltorefresh() {
		mRefreshLoadingLayout
				.setOnRefreshListener(new SwipeRefreshLoadingLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh only hides the indicator; the list and summary are not reloaded.
						mRefreshLoadingLayout.setRefreshing(false);

					}
				});
		mRefreshLoadingLayout.setOnLoadListener(new SwipeRefreshLoadingLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Increased before the request; a failed load decreases it again, so the next load
				// asks for that page.
				page++;
				getDataList(Url.INTEGRAL_DETAILS);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops this fragment's own queue, created in init, so pending responses are not processed
		// after destruction.
		mQueue.stop();
	}

}
