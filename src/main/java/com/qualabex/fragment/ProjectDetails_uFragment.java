/*
 * Shows a u-plan project: the first three risk-control entries as fixed title/text pairs, an
 * introduction text and up to two image grids. onActivityCreated reads the id from the
 * ProjectDetailActivity_u host, starts the spinner and posts the id. The Gson-parsed reply fills
 * each part that is present, then the spinner stops and the loading layout is hidden.
 */
package com.qualabex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.activity.ProjectDetailActivity_u;
import com.qualabex.adapter.GridImageAdapter;
import com.qualabex.json.ProjectNormal40;
import com.qualabex.json.ProjectNormal60;
import com.qualabex.json.ProjectNormalJson;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 压单(u计划)项目详情：风控信息，项目图片，项目说明
 */
public class ProjectDetails_uFragment extends Fragment {

	View view;
	RequestQueue mQueue;
	RotateLoading r;
	LinearLayout ll;
	/**
	 * 风控体系的前三项依次显示在这三组标题/内容里（企业，资金，还款）。
	 */
	TextView[] tvTitles;
	/**
	 * Same order as tvTitles: entry i's title goes to tvTitles[i] and its text to tvDetails[i].
	 */
	TextView[] tvDetails;
	TextView tvSindrtd;
	GridView[] gridViews;
	String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_project_details_u, null);
		r = (RotateLoading) view.findViewById(R.id.rotateloading_project_u);
		ll = (LinearLayout) view.findViewById(R.id.loading_ll_project_u);
		tvTitles = new TextView[] {
				(TextView) view.findViewById(R.id.tv_project_detail_u_company),
				(TextView) view.findViewById(R.id.tv_project_detail_u_money),
				(TextView) view.findViewById(R.id.tv_project_detail_u_backmoney) };
		tvDetails = new TextView[] {
				(TextView) view.findViewById(R.id.tv_project_detail_u_company_detail),
				(TextView) view.findViewById(R.id.tv_project_detail_u_money_detail),
				(TextView) view.findViewById(R.id.tv_project_detail_u_backmoney_detail) };
		tvSindrtd = (TextView) view.findViewById(R.id.tv_project_detail_u_sindrtd);
		gridViews = new GridView[] {
				(GridView) view.findViewById(R.id.project_u_gridview1),
				(GridView) view.findViewById(R.id.project_u_gridview2) };
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before getData so getParams has the id when the request is sent.
		id = ((ProjectDetailActivity_u) getActivity()).getId();
		// Started before queuing and stopped only after the reply is bound.
		r.start();
		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		getData(Url.PROJECT_NORMAL);
	}

	/**
	 * 获取项目详情
	 * 
	 * @param url
	 */
	private void getData(String url) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("projectU", response);
						Gson json = new Gson();
						ProjectNormalJson data = json.fromJson(response,
								ProjectNormalJson.class);
						// 风控体系
						List<ProjectNormal40> pro40 = data.getPrudt40();
						// A missing list leaves all three pairs with their layout text.
						if (pro40 != null) {
							// Bounded by both lengths: with two entries the third pair is left
							// untouched, and with five, entries 3 and 4 are not shown.
							for (int i = 0; i < tvTitles.length && i < pro40.size(); i++) {
								tvTitles[i].setText(pro40.get(i).getlDstypName());
								tvDetails[i].setText(pro40.get(i).getlDsinfo());
							}
						}
						// 项目说明
						if (data.getPrudt20() != null) {
							// Set only when present; otherwise the view keeps its layout text and
							// stays visible.
							tvSindrtd.setText(data.getPrudt20().getsIndrtd());
						}
						// 项目图片，每种lDstyp一个GridView
						List<List<ProjectNormal60>> groups = GridImageAdapter
								.groupByType(data.getPrudt60());
						// Two grids: one group fills grid 0 and hides grid 1, and a third group is
						// not shown.
						for (int i = 0; i < gridViews.length; i++) {
							if (i < groups.size()) {
								gridViews[i].setAdapter(new GridImageAdapter(
										groups.get(i), getActivity()));
							} else {
								gridViews[i].setVisibility(View.GONE);
							}
						}
						// Runs after all parts are filled, so the loading layout covers the page
						// until then.
						r.stop();
						ll.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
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
}
