/*
 * Shows one car-backed project: ten text fields for the vehicle and its pledge, and up to two
 * image grids. onCreateView finds the views. onActivityCreated reads the project id from the
 * ProjectDetailActivityCar host, starts the spinner and posts the id. The Gson-parsed reply fills
 * the fields and splits the images by type into the grids, then the spinner stops and the loading
 * layout is hidden.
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
import com.qualabex.activity.ProjectDetailActivityCar;
import com.qualabex.adapter.GridImageAdapter;
import com.qualabex.json.CarDataJson;
import com.qualabex.json.Product11;
import com.qualabex.json.ProjectNormal60;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车联网项目详情：车辆信息，抵押信息，车辆图片
 */
public class ProjectDetailsCarFragment extends Fragment {

	View view;
	RequestQueue mQueue;
	/**
	 * Started before the request and stopped in the success listener after the page is filled.
	 */
	RotateLoading r;
	/**
	 * Loading layout over the page, hidden once the data is shown.
	 */
	LinearLayout ll;
	TextView tvType,// 车型
			tvNum,// 车牌号
			tvBuyTime,// 购买时间
			tvMarkPrice,// 成交价（市场价）
			tvRunKm,// 公里数
			tvGetPrice,// 评估价格
			tvModel,// 抵押
			tvRate,// 抵押率
			tvSuppervise,// 运营规定
			tvDeta;// 预期处理
	/**
	 * Fixed at two grids, so image groups past the second are not shown.
	 */
	GridView[] gridViews;
	String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pro_details_car, null);
		r = (RotateLoading) view.findViewById(R.id.rotateloading_project_car);
		ll = (LinearLayout) view.findViewById(R.id.loading_ll_project_car);
		tvType = (TextView) view.findViewById(R.id.tv_car_type);
		tvNum = (TextView) view.findViewById(R.id.tv_car_num);
		tvBuyTime = (TextView) view.findViewById(R.id.tv_car_buytime);
		tvMarkPrice = (TextView) view.findViewById(R.id.tv_car_mark_price);
		tvRunKm = (TextView) view.findViewById(R.id.tv_car_runkm);
		tvGetPrice = (TextView) view.findViewById(R.id.tv_car_get_price);
		tvModel = (TextView) view.findViewById(R.id.tv_car_model);
		tvRate = (TextView) view.findViewById(R.id.tv_car_rate);
		tvSuppervise = (TextView) view.findViewById(R.id.tv_car_suppervise);
		tvDeta = (TextView) view.findViewById(R.id.tv_car_deta);
		gridViews = new GridView[] {
				(GridView) view.findViewById(R.id.car_gridview1),
				(GridView) view.findViewById(R.id.car_gridview2) };
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before getData so getParams has the id when the request goes out.
		id = ((ProjectDetailActivityCar) getActivity()).getId();
		// Started before queuing so the spinner runs while the page waits.
		r.start();
		// Built on the application context, so the queue does not hold the activity.
		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		getData(Url.PROJECT_NORMAL);
	}

	/**
	 * 获取车辆数据
	 * 
	 * @param url
	 */
	private void getData(String url) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("projectCar", response);
						Gson json = new Gson();
						CarDataJson data = json.fromJson(response, CarDataJson.class);
						// May be null; then all ten text fields keep their layout text.
						Product11 car = data.getPrudt11();
						if (car != null) {
							tvType.setText(car.getCarVersion());
							tvNum.setText(car.getPlateNum());
							tvBuyTime.setText(car.getBuyDate());
							tvMarkPrice.setText(car.getMarketPrice());
							tvRunKm.setText(car.getMileage());
							tvGetPrice.setText(car.getAssessmentPrice());
							tvModel.setText(car.getPledge());
							tvRate.setText(car.getPledgeRate());
							tvSuppervise.setText(car.getRegulation());
							tvDeta.setText(car.getExpectedProcessing());
						}
						// 车辆图片，每种lDstyp一个GridView
						List<List<ProjectNormal60>> groups = GridImageAdapter
								.groupByType(data.getPrudt60());
						// Pairs grid i with group i: with one group, grid 0 shows it and grid 1 is
						// hidden; with three groups, the third is dropped.
						for (int i = 0; i < gridViews.length; i++) {
							if (i < groups.size()) {
								gridViews[i].setAdapter(new GridImageAdapter(
										groups.get(i), getActivity()));
							} else {
								// GONE rather than INVISIBLE, so an unused grid takes no space in
								// the layout.
								gridViews[i].setVisibility(View.GONE);
							}
						}
						// Runs only after every field and grid is set, so the loading layout
						// covers the page until then.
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
