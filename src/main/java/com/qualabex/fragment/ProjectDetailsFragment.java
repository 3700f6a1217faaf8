/*
 * Shows a standard project's detail page in three parts: an introduction text, a risk-control list
 * and up to three titled image sections. onActivityCreated reads the id from the
 * ProjectDetailsActivity host, starts the spinner and posts the id. The Gson-parsed reply hides
 * the introduction when it is absent and binds the risk items through the nested Pro40Adapter. It
 * then fills one section per image group and hides the loading layout.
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
import com.qualabex.activity.ProjectDetailsActivity;
import com.qualabex.adapter.GridImageAdapter;
import com.qualabex.json.ProjectNormal40;
import com.qualabex.json.ProjectNormal60;
import com.qualabex.json.ProjectNormalJson;
import com.qualabex.util.ListViewForScrollView;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目详情（普通标）：项目视频说明，风控体系，项目图片
 */
public class ProjectDetailsFragment extends Fragment {

	View view;
	RequestQueue mQueue;
	RotateLoading r;
	LinearLayout ll;
	/**
	 * Filled by Pro40Adapter from the reply's prudt40 list; a null list shows no rows.
	 */
	ListViewForScrollView lvPro40;
	/**
	 * Container of the introduction text, hidden when the reply has no prudt20 part.
	 */
	LinearLayout llPro20;
	TextView tvSindrtd;
	/**
	 * Index-aligned with tvTitle60 and gridViews: section i holds title i and grid i.
	 */
	LinearLayout[] llPro60;
	TextView[] tvTitle60;
	GridView[] gridViews;
	String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_project_details, null);
		r = (RotateLoading) view.findViewById(R.id.rotateloading_project);
		ll = (LinearLayout) view.findViewById(R.id.loading_ll_project);
		lvPro40 = (ListViewForScrollView) view.findViewById(R.id.project_details_lv1);
		lvPro40.setFocusable(false);
		llPro20 = (LinearLayout) view.findViewById(R.id.ll_project_details20);
		tvSindrtd = (TextView) view.findViewById(R.id.tv_project_detail_sindrtd);
		llPro60 = new LinearLayout[] {
				(LinearLayout) view.findViewById(R.id.ll_project_detail60_1),
				(LinearLayout) view.findViewById(R.id.ll_project_detail60_2),
				(LinearLayout) view.findViewById(R.id.ll_project_detail60_3) };
		tvTitle60 = new TextView[] {
				(TextView) view.findViewById(R.id.tv_project_detail_title60_1),
				(TextView) view.findViewById(R.id.tv_project_detail_title60_2),
				(TextView) view.findViewById(R.id.tv_project_detail_title60_3) };
		gridViews = new GridView[] {
				(GridView) view.findViewById(R.id.gridview1),
				(GridView) view.findViewById(R.id.gridview2),
				(GridView) view.findViewById(R.id.gridview3) };
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 项目id来自父页面
		id = ((ProjectDetailsActivity) getActivity()).getId();
		// Started before the request so it spins until the success listener stops it.
		r.start();
		// Built on the application context, so the queue does not hold the activity.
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
						Log.e("projectNormal", response);
						Gson json = new Gson();
						ProjectNormalJson data = json.fromJson(response,
								ProjectNormalJson.class);
						// 项目视频
						if (data.getPrudt20() != null) {
							tvSindrtd.setText(data.getPrudt20().getsIndrtd());
						} else {
							// Hides the whole container, not only the text.
							llPro20.setVisibility(View.GONE);
						}
						// 风控体系
						lvPro40.setAdapter(new Pro40Adapter(data.getPrudt40(),
								getActivity()));
						// 项目图片，每种lDstyp一个GridView
						List<List<ProjectNormal60>> groups = GridImageAdapter
								.groupByType(data.getPrudt60());
						// Three sections for up to three groups: two groups fill sections 0 and 1
						// and hide section 2, and a fourth group is never shown.
						for (int i = 0; i < gridViews.length; i++) {
							if (i < groups.size()) {
								// The title is the lDstyp value of the group's first image, so
								// each group shown must hold at least one image.
								tvTitle60[i].setText(groups.get(i).get(0).getlDstyp());
								gridViews[i].setAdapter(new GridImageAdapter(
										groups.get(i), getActivity()));
								// Each section's visibility is set on both branches, so the
								// layout's default does not decide it.
								llPro60[i].setVisibility(View.VISIBLE);
							} else {
								llPro60[i].setVisibility(View.GONE);
							}
						}
						// Reached only after all three parts are bound.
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

	/**
	 * 风控体系列表：标题和内容
	 */
	static class Pro40Adapter extends BaseAdapter {

		/**
		 * May be null when the reply lacks prudt40; getCount then reports no rows.
		 */
		List<ProjectNormal40> list;
		LayoutInflater inflater;

		Pro40Adapter(List<ProjectNormal40> list, Context context) {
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
				// Inflated only when no recycled row is offered; the holder is kept in the view's
				// tag.
				convertView = inflater.inflate(R.layout.item_project_details_pro40, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_project_detail_title);
				holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_project_detail_company_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Relies on getCount being 0 for a null list.
			holder.tvTitle.setText(list.get(position).getlDstypName());
			holder.tvDetail.setText(list.get(position).getlDsinfo());
			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvDetail;
		}
	}
}
