/*
 * Shows the user's investment records in pages of ten, with pull-to-refresh and load-more. The
 * page field holds the last page requested: refresh resets it to 1 and load raises it, and both
 * call getData. getData posts rows and page with the MyApp session cookie. The response clears the
 * shared list only for page 1, appends the rows, notifies the adapter and stops both spinners. The
 * list created in init is the one the adapter holds, so every update happens in place.
 */
package com.qualabex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.adapter.InvestNotesAdapter;
import com.qualabex.json.InvestNotesJson;
import com.qualabex.json.InvestNotesListJson;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;
import com.qualabex.tool.Url;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投资纪录：下拉刷新取第一页，上拉加载取下一页
 */
public class InvestNotesActivity extends Activity implements OnClickListener {

	ImageView imgBack;
	ListView mListView;
	SwipeRefreshLoadingLayout mRefreshLoadingLayout;
	InvestNotesAdapter mAdapter;
	List<InvestNotesListJson> list;
	RequestQueue mQueue;
	MyApp app;
	/**
	 * Starts at 1, so the first request from onCreate asks for page 1.
	 */
	int page = 1;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invest_record);
		init();
		getData(Url.INVEST_NOTES, page);
		// The listeners are attached after the first request is queued. If a refresh also asks for
		// page 1, each of the two responses clears the list first, so page 1 does not appear
		// twice.
		pulltorefresh();
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_invest_notes_back);
		mListView = (ListView) findViewById(R.id.invest_notes_listview);
		mRefreshLoadingLayout = (SwipeRefreshLoadingLayout) findViewById(R.id.pulltorefresh_invest_notes);
		mRefreshLoadingLayout.setColor(R.color.color_one, R.color.color_two,
				R.color.color_three, R.color.color_four);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
		mQueue = Volley.newRequestQueue(this);
		list = new ArrayList<InvestNotesListJson>();
		mAdapter = new InvestNotesAdapter(list, this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * @param url
	 * @param p 请求的页码；第一页的结果替换原有数据，其余页追加
	 */
	private void getData(String url, final int p) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("investnotes", response);
						Gson json = new Gson();
						InvestNotesJson data = json.fromJson(response, InvestNotesJson.class);
						// Clearing inside the response keeps the old rows on screen until the new
						// ones arrive.
						if (p == 1) {
							list.clear();
						}
						if (data != null && data.getRows() != null) {
							list.addAll(data.getRows());
						}
						mAdapter.notifyDataSetChanged();
						// Both spinners are stopped whichever gesture started the request.
						mRefreshLoadingLayout.setRefreshing(false);
						mRefreshLoadingLayout.setLoading(false);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Both values are sent as strings; page 3, for example, goes out as "3".
				map.put("rows", "10");
				map.put("page", p + "");
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 下拉刷新与上拉加载
	 */
	private void pulltorefresh() {
		mRefreshLoadingLayout.setOnRefreshListener(new SwipeRefreshLoadingLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reset so that the next load continues from page 2.
				page = 1;
				getData(Url.INVEST_NOTES, page);
			}
		});
		mRefreshLoadingLayout.setOnLoadListener(new SwipeRefreshLoadingLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// page is raised before the request and is not lowered after an empty or failed
				// response, so the next load asks for the page after it.
				page++;
				getData(Url.INVEST_NOTES, page);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
