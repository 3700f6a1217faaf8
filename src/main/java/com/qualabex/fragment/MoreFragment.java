/*
 * Shows the "more" menu: rows that open the about, help and feedback screens, a row that offers a
 * phone call in a dialog, and two buttons whose role depends on the login flag kept in MyApp.
 * judgeIsLogin relabels the buttons from that flag. It runs during setup and again in onResume, so
 * returning from login or registration refreshes them. onClick dispatches on the view id. Logging
 * out only clears the flag and relabels the buttons, with no change of screen.
 */
package com.qualabex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qualabex.R;
import com.qualabex.activity.AboutUsActivity;
import com.qualabex.activity.FeedBackActivity;
import com.qualabex.activity.HelpCentreActivity;
import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.activity.RegisterActivity;

public class MoreFragment extends Fragment implements View.OnClickListener {

	View view;
	LinearLayout llAboutUs, llHealpCenter, llFeedBack, llPhone;
	LinearLayout llInviteFriends, llUpdata;
	Button btnLeft, btnRight;
	MyApp app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_more, null);

		// initWidget must run before onActivityCreated calls init, which sets listeners on these
		// views.
		initWidget();
		return view;
	}

	private void initWidget() {
		llAboutUs = (LinearLayout) view.findViewById(R.id.ll_about_us);
		llHealpCenter = (LinearLayout) view.findViewById(R.id.ll_help_center);
		llFeedBack = (LinearLayout) view.findViewById(R.id.ll_feed_back);
		btnLeft = (Button) view.findViewById(R.id.btn_about_left);
		btnRight = (Button) view.findViewById(R.id.btn_about_right);
		llPhone = (LinearLayout) view.findViewById(R.id.ll_phone);
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	};

	@Override
	public void onResume() {
		super.onResume();
		// Login state can change in another activity while this fragment is hidden, so the labels
		// are checked again here.
		judgeIsLogin();
	}

	/**
	 * 设置点击监听
	 */
	private void init() {
		llAboutUs.setOnClickListener(this);
		llHealpCenter.setOnClickListener(this);
		llFeedBack.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		llPhone.setOnClickListener(this);
		judgeIsLogin();
	}

	/**
	 * 初始化时判断是否登录
	 */
	private void judgeIsLogin() {
		// app is cached here and later read by onClick, so judgeIsLogin must run before any click.
		// init makes sure it does.
		app = (MyApp) getActivity().getApplication();
		if (app.getIsLogin()) { // 已登录
			btnLeft.setVisibility(View.GONE);// 隐藏注册按钮
			btnRight.setText("退出");
		} else {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText("注册");
			btnRight.setText("登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_about_us:// 关于我们
			Intent aboutUs = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(aboutUs);
			break;
		case R.id.ll_help_center:// 帮助中心
			Intent helpCentre = new Intent(getActivity(),
					HelpCentreActivity.class);
			startActivity(helpCentre);
			break;
		case R.id.ll_feed_back:// 意见反馈
			Intent feedBack = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(feedBack);
			break;
		case R.id.ll_phone:
			dialog();
			break;
		case R.id.btn_about_left:// 注册
			// When logged in this button is hidden, so this branch does nothing.
			if (app.getIsLogin()) { // 已登录
				// 隐藏注册按钮
			} else { // 未登录--注册
				Intent regist = new Intent(getActivity(),
						RegisterActivity.class);
				startActivity(regist);
			}
			break;
		case R.id.btn_about_right:// 退出登录登录
			if (app.getIsLogin()) { // 已登录--退出登录
				// Only the in-memory flag on MyApp is cleared and the buttons relabelled; this
				// method resets nothing else.
				app.setIsLogin(false);
				judgeIsLogin();
			} else { // 未登录--跳转登录
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 弹出对话框
	 */
	private void dialog() {
		// The title shows the number. The negative button dials it directly with ACTION_CALL,
		// which requires the CALL_PHONE permission, and the positive button only dismisses the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("400-000-0000");

		builder.setNegativeButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4000000000"));
				getActivity().startActivity(intent);// 启动 
			}
		});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
