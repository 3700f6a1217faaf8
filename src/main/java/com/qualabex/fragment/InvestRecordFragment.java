/*
 * Loads one project's investment records and lists them. onCreateView inflates the list, then
 * onActivityCreated reads the project id through getProjectId, builds a Volley queue and posts the
 * id. The Gson-parsed reply is shown through the nested RecordAdapter. Subclasses override only
 * getProjectId, so the request, the parsing and the row binding are shared by every variant.
 */
package com.qualabex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.activity.ProjectDetailsActivity;
import com.qualabex.json.InvestRecordItemJson;
import com.qualabex.json.InvestRecordListJson;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目的投资记录（普通标）。车联网和u计划的页面继承它，只改读取项目id的父页面。
 */
public class InvestRecordFragment extends Fragment {

	View view;
	ListView mListView;
	RequestQueue mQueue;
	List<InvestRecordItemJson> list;
	/**
	 * Set in onActivityCreated before the request is queued; getParams reads it when Volley sends
	 * the request.
	 */
	String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_invest_record, null);
		mListView = (ListView) view.findViewById(R.id.listview_project_record);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before getData, since the request body is built from this field.
		id = getProjectId();
		// Built on the application context, so the queue does not hold the activity.
		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		getData(Url.PROJECT_RECORD);
	}

	/**
	 * 项目id，来自父页面
	 */
	protected String getProjectId() {
		// The cast requires a ProjectDetailsActivity host; the car and u-plan subclasses override
		// this for their own hosts.
		return ((ProjectDetailsActivity) getActivity()).getId();
	}

	/**
	 * 获取投资记录
	 * 
	 * @param url
	 */
	private void getData(String url) {
		// POST whose body comes from getParams; Volley delivers both listeners on the main thread,
		// so views are touched directly.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("investRecord", response);
						Gson json = new Gson();
						InvestRecordListJson data = json.fromJson(response,
								InvestRecordListJson.class);
						// A null invest list gives an adapter that shows zero rows.
						list = data.getInvest();
						// A fresh adapter is set for every reply instead of updating an existing
						// one.
						mListView.setAdapter(new RecordAdapter(list, getActivity()));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; the list keeps whatever it showed before.
						Log.e("tag", error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Sent as a form field named projectId.
				map.put("projectId", id);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 投资记录列表：投资人，投资时间，投资金额
	 */
	static class RecordAdapter extends BaseAdapter {

		List<InvestRecordItemJson> list;
		LayoutInflater inflater;

		RecordAdapter(List<InvestRecordItemJson> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (list == null || list.size() <= 0) {
				return null;
			} else {
				return list.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Uses the record layout with the invest-note ids: pname carries the investor,
				// start the date, money the amount.
				convertView = inflater.inflate(R.layout.item_invest_record, null);
				holder.tvUser = (TextView) convertView.findViewById(R.id.tv_item_invest_note_pname);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_invest_note_start);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_invest_note_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Read without a null check; getCount keeps this from running on a null list.
			InvestRecordItemJson item = list.get(position);
			holder.tvUser.setText(item.getcUsername());
			holder.tvDate.setText(item.getInvestDate());
			holder.tvMoney.setText(item.getInvestMoney());
			return convertView;
		}

		class ViewHolder {
			TextView tvUser;
			TextView tvDate;
			TextView tvMoney;
		}
	}
}
