/*
 * Builds the home screen: an auto-advancing image carousel on top and a short project list below.
 * Both are filled by two Volley requests that are sent in onActivityCreated and sent again on
 * pull-to-refresh. getImgUrl loads the carousel rows, pads them with a copy of the last image in
 * front and the first image at the end, and starts the timer through initRunnable. getData parses
 * the projects into a new HomePageListAdapter. The page listeners hide the padded ends by jumping
 * to the matching real page once scrolling stops, and tapping a row opens one of two detail
 * activities depending on the row's type.
 */
package com.qualabex.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.qualabex.adapter.HomePageListAdapter;
import com.qualabex.adapter.HomeViewPagerAdapter;
import com.qualabex.json.HomePageInvest;
import com.qualabex.json.HomePageModel;
import com.qualabex.json.HomePageRequest;
import com.qualabex.json.HomePageRows;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;
import com.qualabex.util.ListViewForScrollView;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页相关的fragment
 * 
 */
public class HomePageFragment extends Fragment implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	private Context context;
	private List<HomePageModel> list;
	private ListViewForScrollView mListView;
	private HomePageListAdapter mAdapter;
	private ViewPager mViewPager;
	private HomeViewPagerAdapter mPagerAdapter;
	private SwipeRefreshLoadingLayout mRefreshLoadingLayout;
	private RequestQueue requestQueue;
	private List<HomePageRows> rows;
	String[] str;
	private View dot1, dot2, dot3, dot4;
	private List<View> listDot;
	/**
	 * Never changed in this class, so initRunnable always schedules the timer.
	 */
	private boolean isContinue = true;// 控制是否在首页循环播放图片
	/**
	 * Set on each page selection and consumed when scrolling goes idle, so the silent jump in
	 * onPageScrollStateChanged runs only after a page change.
	 */
	private boolean mIsChanged = false;
	/**
	 * Real page to settle on, kept in 1..POINT_LENGTH; the padded positions 0 and POINT_LENGTH + 1
	 * map to the opposite end. The mapping assumes four real images, matching the four dots.
	 */
	private int mCurrentPagePosition = FIRST_ITEM_INDEX;
	ScrollView sv;
	ProgressDialog pd;
	RotateLoading r;
	LinearLayout ll;
	String rawCookies;
	ProgressBar pb;
	// viewpager自动滚动的时间
	private int TIME = 3000;

	// viewpager通过handler实现自动滚动
	private Handler handler;
	/**
	 * Re-posts itself every TIME ms. It is kept in a field so that initRunnable and onDestroyView
	 * can remove it.
	 */
	private Runnable viewpagerRunnable;
	// 标记ViewPager最后一页的位置
	private static final int POINT_LENGTH = 4;
	// 第一页的索引
	private static final int FIRST_ITEM_INDEX = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage, null);
		mListView = (ListViewForScrollView) view
				.findViewById(R.id.listview_home_page);
		mListView.setFocusable(false);// 处理listview解析使scrollview重新滑动到顶部
		mViewPager = (ViewPager) view.findViewById(R.id.homepage_viewpager);
		mRefreshLoadingLayout = (SwipeRefreshLoadingLayout) view
				.findViewById(R.id.pulltorefresh_homepage);
		dot1 = (View) view.findViewById(R.id.dot1);
		dot2 = (View) view.findViewById(R.id.dot2);
		dot3 = (View) view.findViewById(R.id.dot3);
		dot4 = (View) view.findViewById(R.id.dot4);
		listDot = new ArrayList<View>();
		listDot.add(dot1);
		listDot.add(dot2);
		listDot.add(dot3);
		listDot.add(dot4);
		// 加载首页的进度提示
		r = (RotateLoading) view.findViewById(R.id.rotateloading_homepage);
		ll = (LinearLayout) view.findViewById(R.id.loading_ll_homepage);
		return view;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		handler = new Handler();
		mRefreshLoadingLayout.setColor(R.color.color_one, R.color.color_two,
				R.color.color_three, R.color.color_four);
		// With four images the padded carousel has six pages, so a limit of six keeps every page
		// alive and none is rebuilt while cycling.
		mViewPager.setOffscreenPageLimit(6);
		// 设置ViewPager的滑动监听
		mViewPager.setOnPageChangeListener(this);
		mListView.setOnItemClickListener(this);
		r.start();
		// One queue serves this fragment, built on the application context. Both loaders add to
		// it, and onDestroy stops it.
		requestQueue = Volley.newRequestQueue(getActivity()
				.getApplicationContext());
		// The two requests run independently. Either one's callback turns off the refresh
		// indicators, but only the image request's callbacks hide the loading overlay started by
		// r.start().
		getImgUrl(Url.HOMEIMG_END_URL);
		getData(Url.HOMEPAGE_URL);
		pulltorefresh();
	};

	/**
	 * 获取ListView的数据，项目列表 项目名称，利率，项目金额等
	 * 
	 * @param url
	 *            数据接口
	 */
	public void getData(String url) {
		StringRequest stringRequdst = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("tag", "response->" + response);
						Gson json = new Gson();
						HomePageInvest request = json.fromJson(response,
								HomePageInvest.class);
						// list is shared with the adapter built below, with onItemClick and with
						// the refresh listener, which clears it in place.
						list = request.getModel();
						Log.e("home--", "" + list.size());
						// A new adapter is built on each response, so a refresh replaces the rows
						// rather than appending; the old one's countdowns stop.
						if (mAdapter != null) {
							mAdapter.cancelTimers();
						}
						mAdapter = new HomePageListAdapter(list, getActivity());
						mListView.setAdapter(mAdapter);
						mRefreshLoadingLayout.setRefreshing(false);
						mRefreshLoadingLayout.setLoading(false);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("tag", error.getMessage(), error);
						mRefreshLoadingLayout.setRefreshing(false);
						mRefreshLoadingLayout.setLoading(false);
						Toast.makeText(mListView.getContext(), "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Asks for page 0 with three rows, filtered by the listed type and status codes
				// sent as comma-joined strings.
				map.put("rows", "3");
				map.put("page", "0");
				map.put("pTypes", "B028000,B028001,B028002,B028003");
				map.put(
						"projectStatuss",
						"B025007,B025008,B025009,B025010,B025011,B025012,B025013,B025014,B025015,B025016,B025017,B025018");
				return map;
			}
		};
		requestQueue.add(stringRequdst);
	}

	/**
	 * 获取广告图片路径
	 * 
	 * @param url
	 *            数据接口
	 */
	public void getImgUrl(String url) {
		StringRequest imgRequest = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("tag", "response->" + response);
						Gson gson = new Gson();
						HomePageRequest homePageRequest = gson.fromJson(
								response, HomePageRequest.class);
						rows = homePageRequest.getRows();
						Log.e("tag", "" + rows.get(0).getBlcon());
						// With four images A B C D, inserting D at the front gives D A B C D.
						// rows.get(1) is then A, so the result is D A B C D A. Positions 0 and 5
						// are copies that onPageSelected maps to 4 and 1.
						rows.add(0, rows.get(rows.size() - 1));
						rows.add(rows.size(), rows.get(1));// 首尾各添加一个图片，实现viewpager可以在4张图片循环
						mPagerAdapter = new HomeViewPagerAdapter(rows,
								getActivity());
						mViewPager.setAdapter(mPagerAdapter);
						// Starts on the first real image rather than on the leading copy.
						mViewPager.setCurrentItem(FIRST_ITEM_INDEX);
						// initRunnable removes any earlier timer first, so a refresh does not
						// stack a second one.
						initRunnable();// 首次加载自动滑动
						mRefreshLoadingLayout.setRefreshing(false);
						mRefreshLoadingLayout.setLoading(false);

						r.stop();
						ll.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("tag", error.getMessage(), error);
						mRefreshLoadingLayout.setRefreshing(false);
						mRefreshLoadingLayout.setLoading(false);
						r.stop();
						ll.setVisibility(View.GONE);
						Toast.makeText(mListView.getContext(), "服务器访问异常", Toast.LENGTH_LONG).show();
					}
				});
		requestQueue.add(imgRequest);
	}

	// viewPager的三个方法

	@Override
	public void onPageScrollStateChanged(int state) {
		// 在页面滚动结束时，如果页面发生改变，就切换位置。切换位置用setCurrentItem，而不是直接滑动。
		if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
			mIsChanged = false;
			// Passing false turns off the animation, so the jump from a copy to its real page is
			// not seen.
			mViewPager.setCurrentItem(mCurrentPagePosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 增加小圆点，两个手势都会改变小圆点的位置，手势滑动和定时滑动
		for (View view : listDot) {
			view.setBackgroundResource(R.drawable.dot_normal);
		}
		if (position > 0 && position < POINT_LENGTH + 1) {
			listDot.get(position - 1).setBackgroundResource(
					R.drawable.dot_focused);
		}
		// 改变当前页面的索引
		mIsChanged = true;
		if (position > POINT_LENGTH) {
			mCurrentPagePosition = FIRST_ITEM_INDEX;
		} else if (position < FIRST_ITEM_INDEX) {
			mCurrentPagePosition = POINT_LENGTH;
		} else {
			mCurrentPagePosition = position;
		}
	}

	// 控制首页轮播的间隔时间
	protected void initRunnable() {
		// Removing first means repeated calls, one per image response, leave a single timer
		// running.
		handler.removeCallbacks(viewpagerRunnable);
		if (isContinue) {
			viewpagerRunnable = new Runnable() {
				@Override
				public void run() {
					// 切换图片
					int nowIndex = mViewPager.getCurrentItem();
					int count;
					if (rows != null) {
						count = rows.size();
					} else {
						count = 0;
					}

					// Normally the timer steps from 4 to the trailing copy at 5, and the page
					// listeners then jump to 1. It goes to 0 only if the pager already sits on the
					// last index, or if rows is null so count is 0.
					if (nowIndex >= (count - 1)) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(nowIndex + 1);
					}
					// Re-posting from inside run keeps the carousel moving every TIME ms until the
					// callback is removed.
					handler.postDelayed(viewpagerRunnable, TIME);
				}
			};
			handler.postDelayed(viewpagerRunnable, TIME);
		}

	}

	/**
	 * ListItem点击实现跳转到不同的详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// B028003新理宝，跳转到不同的产品详情页面
		if (!list.get(position).getpType().toString().equals("B028003")) {
			Intent intent = new Intent(getActivity(),
					ProductDetailsActivity.class);
			intent.putExtra("status", list.get(position).getProjectStatus());
			intent.putExtra("type", list.get(position).getpType().toString());
			intent.putExtra("name", list.get(position).getpName().toString());
			intent.putExtra("id", list.get(position).getProjectId().toString());
			intent.putExtra("deadlinetype", list.get(position).getDeadlineType()
					.toString());
			intent.putExtra("subtype", list.get(position).getpSubtyp().toString());
			startActivity(intent);
		} else {
			Intent intent_u = new Intent(getActivity(),
					ProductDetailsActiivity_u.class);
			intent_u.putExtra("status", list.get(position).getProjectStatus());
			intent_u.putExtra("type", list.get(position).getpType().toString());
			intent_u.putExtra("name", list.get(position).getpName().toString());
			intent_u.putExtra("id", list.get(position).getProjectId().toString());
			intent_u.putExtra("subtype", list.get(position).getpSubtyp().toString());
			startActivity(intent_u);
		}

	}

	/**
	 * 下拉刷新的操作实现
	 */
	private void pulltorefresh() {
		// pulltorefresh
		mRefreshLoadingLayout
				.setOnRefreshListener(new SwipeRefreshLoadingLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Shows the overlay again; only getImgUrl's callbacks hide it.
						ll.setVisibility(View.VISIBLE);
						r.start();
						if (list != null) {
							// Clearing the shared list empties the adapter's data at once, before
							// the new response arrives, so the list is told at once.
							list.clear();
							mAdapter.notifyDataSetChanged();
						}
						getImgUrl(Url.HOMEIMG_END_URL);
						getData(Url.HOMEPAGE_URL);
					}
				});
		// pulltorefresh load to the end
		mRefreshLoadingLayout
				.setOnLoadListener(new SwipeRefreshLoadingLayout.OnLoadListener() {
					@Override
					public void onLoad() {
						// Nothing more is loaded, so the load indicator is turned off at once.
						mRefreshLoadingLayout.setLoading(false);
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the carousel timer and the adapter's countdowns when the views go away.
		handler.removeCallbacks(viewpagerRunnable);
		if (mAdapter != null) {
			mAdapter.cancelTimers();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops this fragment's queue from dispatching further requests.
		requestQueue.stop();
	}
}
