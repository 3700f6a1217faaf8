/*
 * Shows the user's investments as a paged list, fetched by POST with Volley. Each reply is parsed
 * with Gson and its rows are appended to `list`, which is the list the adapter wraps. The first
 * load and a pull-down refresh start again from page 1 with an empty list. A pull-up moves to the
 * next page, and a failed request moves the page back. onCreateView must run first to find the
 * views; onActivityCreated then builds the adapter before the first request, because every reply
 * writes into `list` and notifies `mAdapter`. Tapping a row opens one of two detail screens,
 * chosen by the row's pType.
 */
package com.qualabex.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.activity.ProductDetailsActiivity_u;
import com.qualabex.activity.ProductDetailsActivity;
import com.qualabex.adapter.InvestListAdapter;
import com.qualabex.json.MyInvestRequest;
import com.qualabex.json.MyInvestRows;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投资
 *
 */
@SuppressLint("ResourceAsColor") public class MyInvestFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Supplies both the pull-down refresh callback and the pull-up load callback; both indicators
	 * are switched off on every reply and every error.
	 */
	private SwipeRefreshLoadingLayout mRefreshLoadingLayout;
	private InvestListAdapter mAdapter;

	private ListView mListView;
	private RequestQueue requestQueue;
	/**
	 * Holds only the rows parsed from the latest reply.
	 */
	private List<MyInvestRows> rows;
	/**
	 * Collects every page loaded so far and is the adapter's backing list, so the view changes
	 * only when this list is changed and notifyDataSetChanged is called.
	 */
	private List<MyInvestRows> list;
 ProgressDialog pd;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view =inflater.inflate(R.layout.fragment_myinvest, null);
		mRefreshLoadingLayout = (SwipeRefreshLoadingLayout) view.findViewById(R.id.pulltorefresh);
		mListView = (ListView) view.findViewById(R.id.listview_invest);
		ll = (LinearLayout) view.findViewById(R.id.loading_ll_invest);
		r = (RotateLoading) view.findViewById(R.id.rotateloading_invest);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mAdapter is created in onActivityCreated, which runs after onCreateView; cancelTimers
		// stops the adapter's timers once the list view is gone.
		mAdapter.cancelTimers();
	}
	RotateLoading r;
	LinearLayout ll;
	@SuppressLint("ResourceAsColor") 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRefreshLoadingLayout.setColor(R.color.color_one,R.color.color_two, R.color.color_three, R.color.color_four);
		// Must exist before getData runs, because onResponse appends to it.
		list = new ArrayList<MyInvestRows>();
		mAdapter = new InvestListAdapter(list, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		r.start();
		// The first load uses page 1 and keeps the spinner running until a reply arrives; a
		// network error stops it too and is told.
		getData(Url.MYINVEST_LIST_URL);
		pulltorefresh();
	}
	/**
	 * Page to request, read inside getParams when Volley builds the request body. Example: a
	 * refresh sets 1, and two pull-ups make it 3; if page 3 fails, the error handler sets it back
	 * to 2, so the next pull-up asks for 3 again.
	 */
	private int page = 1;
	public void getData(String url) {
		// The request queue is created on the first call; every refresh or load-more reuses it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		StringRequest stringRequdst = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("tag", "response->" + response);
				// 使用Gson解析
				Gson json = new Gson();
				MyInvestRequest datas = json.fromJson(response, MyInvestRequest.class);
				// If the reply has no rows, nothing is appended, but the indicators are still
				// stopped below.
				rows = datas.getRows();
				if (rows != null) {
					for (MyInvestRows mRows : rows) {
						list.add(new MyInvestRows(mRows.getpName(), mRows.getpType(), mRows.getAmount(), mRows.getMinRate(),
								mRows.getMaxRate(), mRows.getProjectStatus(),mRows.getrAmountSum(),mRows.getMethod(),mRows.getRate(),mRows.getDeadline(),mRows.getDeadlineType(),mRows.getMinDeadLine(),mRows.getMaxDeadLine(),
								mRows.getProjectId(),mRows.getpSubtyp(),mRows.getpPlandate(),mRows.getTiexiRatio()));
					}
				}
				// Logs only the first row in the list, as a check of the parsed fields.
				if (!list.isEmpty()) {
					MyInvestRows mRows = list.get(0);
					
					Log.e("bb", mRows.getpName()+","+mRows.getpType()+","+mRows.getAmount()+","+mRows.getMinRate()+","+
							mRows.getMaxRate()+","+mRows.getProjectStatus()+","+mRows.getrAmountSum()+","+mRows.getMethod()+","+mRows.getRate()
							+","+mRows.getDeadline()+","+mRows.getDeadlineType()+","+mRows.getMaxDeadLine()+","+mRows.getMinDeadLine());
				}
				mAdapter.notifyDataSetChanged();
				mRefreshLoadingLayout.setRefreshing(false);
				mRefreshLoadingLayout.setLoading(false);
				r.stop();
				ll.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("tag", error.getMessage(), error);
				// Undoes the increment from onLoad so a failed page can be retried; page never
				// drops below 1.
				if (page > 1) {
					page--;
				}
				mRefreshLoadingLayout.setRefreshing(false);
				mRefreshLoadingLayout.setLoading(false);
				r.stop();
				ll.setVisibility(View.GONE);
				Toast.makeText(mListView.getContext(), "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Five rows per page, so page n covers rows 5(n-1)+1 to 5n.
				map.put("rows", "5");
				map.put("page", page+"");
				map.put("pTypes", "B028000,B028001,B028002,B028003");
				map.put("pSubtyps", "B017001,B017002,B017003");
				return map;
			}
		};
		requestQueue.add(stringRequdst);
	}

	private void pulltorefresh() {
		mRefreshLoadingLayout.setOnRefreshListener(new SwipeRefreshLoadingLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 刷新时并清除adapter的所有数据
				if (list != null) {
					// The list is cleared before page 1 is requested, so the refreshed first page
					// replaces the old rows instead of being appended after them.
					list.clear();
					mAdapter.notifyDataSetChanged();
				}
				page = 1;
				getData(Url.MYINVEST_LIST_URL);
				ll.setVisibility(View.VISIBLE);
				r.start();
			}
		});
		mRefreshLoadingLayout.setOnLoadListener(new SwipeRefreshLoadingLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// 上拉加载
				page++;
				getData(Url.MYINVEST_LIST_URL);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row whose pType is "B028003" opens ProductDetailsActiivity_u, which gets no
		// "deadlinetype" extra. Every other row opens ProductDetailsActivity, which gets
		// "deadlinetype".
		if (!list.get(position).getpType().toString().equals("B028003")) {
			Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
			i.putExtra("status", list.get(position).getProjectStatus());
			i.putExtra("type", list.get(position).getpType().toString());
			i.putExtra("name", list.get(position).getpName().toString());
			i.putExtra("id", list.get(position).getProjectId().toString());
			i.putExtra("deadlinetype", list.get(position).getDeadlineType().toString());
			i.putExtra("subtype", list.get(position).getpSubtyp().toString());
			startActivity(i);
		}else{
			
			Intent i_u = new Intent(getActivity(), ProductDetailsActiivity_u.class);
			i_u.putExtra("status", list.get(position).getProjectStatus());
			i_u.putExtra("type", list.get(position).getpType().toString());
			i_u.putExtra("name", list.get(position).getpName().toString());
			i_u.putExtra("id", list.get(position).getProjectId().toString());
			i_u.putExtra("subtype", list.get(position).getpSubtyp().toString());
			startActivity(i_u);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// requestQueue is created on the first getData call, which onActivityCreated makes;
		// stopping it here ends any requests still queued.
		requestQueue.stop();
	}

}
