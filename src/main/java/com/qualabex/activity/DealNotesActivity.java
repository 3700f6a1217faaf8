/*
 * Shows the user's deal records in a list that is filled once, when the screen opens. onCreate
 * calls init, which creates one backing list and hands that same list to the InvestNotesAdapter.
 * It then calls getData, which posts to the deal-notes URL with the session cookie from MyApp. The
 * response handler parses the JSON, appends its rows into that shared list and notifies the
 * adapter, so init must run before getData. There is no paging or refresh, and the back image only
 * closes the screen.
 */
package com.qualabex.activity;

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
import com.qualabex.tool.Url;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录：行的格式与投资纪录相同
 */
public class DealNotesActivity extends Activity implements OnClickListener {

	ImageView imgBack;
	ListView mListView;
	InvestNotesAdapter mAdapter;
	/**
	 * The adapter holds this exact list object, so rows are added to it in place; assigning a new
	 * list here later would not reach the adapter.
	 */
	List<InvestNotesListJson> list;
	RequestQueue mQueue;
	MyApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deal_notes);
		init();
		getData(Url.DEAL_NOTES);
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_deal_back);
		mListView = (ListView) findViewById(R.id.deal_notes_listview);
		imgBack.setOnClickListener(this);
		app = (MyApp) getApplication();
		mQueue = Volley.newRequestQueue(this);
		list = new ArrayList<InvestNotesListJson>();
		mAdapter = new InvestNotesAdapter(list, this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The POST carries no body parameters; only the Cookie header tells the server whose records
	 * to return.
	 */
	private void getData(String url) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("dealnotes", response);
						Gson json = new Gson();
						InvestNotesJson data = json.fromJson(response, InvestNotesJson.class);
						if (data != null && data.getRows() != null) {
							// A null body or a missing rows field leaves the list unchanged, but
							// the adapter is still notified below.
							list.addAll(data.getRows());
						}
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session cookie stored in MyApp is attached by hand to every request this
				// screen sends.
				headers.put("Cookie", app.getCookie());
				return headers;
			}
		};
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
