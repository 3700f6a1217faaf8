/*
 * Shows one help category as an expandable list of questions and answers. onCreate reads the
 * "type" extra before getData queues the request, so getParams can post it. Each response builds a
 * new ExpendListAdapter over the parsed entries. No cookie is sent.
 */
package com.qualabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.adapter.ExpendListAdapter;
import com.qualabex.json.HelpcentreData;
import com.qualabex.tool.Url;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助中心列表：按"type"分类取问题，标题展开后显示正文
 */
public class HelpCentreDetailsActivity extends Activity implements OnClickListener {

	ImageView imgBack;
	ExpandableListView mListView;
	RequestQueue mQueue;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_centre_details);
		// Read before the request is queued; getParams picks it up later from this field.
		type = getIntent().getStringExtra("type");
		init();
		getData(Url.HELP_CENTRE);
	}

	private void init() {
		imgBack = (ImageView) findViewById(R.id.img_helpcentre_detail_back);
		mListView = (ExpandableListView) findViewById(R.id.expand_listview);
		imgBack.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(this);
	}

	private void getData(String url) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("helpcentre", response);
						Gson json = new Gson();
						HelpcentreData data = json.fromJson(response, HelpcentreData.class);
						// A new adapter replaces any earlier one instead of updating it, so the
						// list shows only this response's entries.
						ExpendListAdapter adapter = new ExpendListAdapter(HelpCentreDetailsActivity.this,
								data.getBizHelp10s());
						mListView.setAdapter(adapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// The category string from the menu, for example "3" for the third entry.
				map.put("type", type);
				return map;
			}
		};
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
