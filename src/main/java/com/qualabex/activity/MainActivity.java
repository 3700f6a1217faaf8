/*
 * Hosts four bottom tabs that each put a fragment into frame_layout within one transaction. The
 * home and investment fragments are created once and later only shown or hidden, while the wallet
 * and more fragments are removed and rebuilt on every selection. init must run before
 * setChioceItem because it looks fragments up by tag, so that fragments restored after recreation
 * are reused instead of duplicated. The wallet tab needs the application's login flag; without it
 * LoginActivity opens and the tab state is left unchanged.
 */
package com.qualabex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.fragment.HomePageFragment;
import com.qualabex.fragment.MoreFragment;
import com.qualabex.fragment.MyInvestFragment;
import com.qualabex.fragment.MyWalletFragment;
import com.qualabex.tool.Constant;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tvHomePage, tvMyInvest, tvMyWallet, tvMore; // 底部4个TextView
	private MyApp app;


	private FragmentManager fragmentManager; // 用来管理Fragment
	/**
	 * Each reference matches a tag ("home", "invest", "wallet", "more") that init uses to recover
	 * it from the FragmentManager.
	 */
	private Fragment homePager, myInvest, myWallet, more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 检查更新 */
		UmengUpdateAgent.update(this);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		init();
		setChioceItem(0); // 首先默认显示第一个页面
	}

	/**
	 * Expects 0 to 3; any other index hides every fragment and commits without showing one.
	 */
	public void setChioceItem(int index) {
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Everything is hidden first, so after commit only the chosen fragment is visible.
		hideFragments(transaction);
		switch (index) {
		case 0: //首页
			if (homePager == null) {
				homePager = new HomePageFragment();
				transaction.add(R.id.frame_layout, homePager, "home");
			} else {				
				transaction.show(homePager);
			}
			break;
		case 1: // 我的投资
			if (myInvest == null) {
				myInvest = new MyInvestFragment();
				transaction.add(R.id.frame_layout, myInvest, "invest");
			} else {
				transaction.show(myInvest);
			}
			break;
		case 2: // 我的钱袋
			// Tapping the wallet twice removes the first instance and adds a fresh one, so its
			// content reloads on each selection.
			if (myWallet != null) { // 每次点击重新加载，先移除旧的
				transaction.remove(myWallet);
			}
			myWallet = new MyWalletFragment();
			transaction.add(R.id.frame_layout, myWallet, "wallet");
			break;
		case 3: // 更多
			if (more != null) {
				transaction.remove(more);
			}
			more = new MoreFragment();
			transaction.add(R.id.frame_layout, more, "more");
			break;
		}
		
		// commit is asynchronous; the fragment changes are applied on a later main-thread pass.
		transaction.commit();
	}

	// 隐藏所有的Fragment
	public void hideFragments(FragmentTransaction transaction) {
		if (homePager != null) {
			transaction.hide(homePager);
		}
		if (myInvest != null) {
			transaction.hide(myInvest);
		}
		if (myWallet != null) {
			transaction.hide(myWallet);
		}
		if (more != null) {
			transaction.hide(more);
		}

	}

	// 获取实例
	public void init() {
		// The lookups return null on a fresh start and restored instances after recreation, which
		// setChioceItem then shows instead of adding again.
		fragmentManager = getSupportFragmentManager();
		// 重建后复用FragmentManager恢复的Fragment
		homePager = fragmentManager.findFragmentByTag("home");
		myInvest = fragmentManager.findFragmentByTag("invest");
		myWallet = fragmentManager.findFragmentByTag("wallet");
		more = fragmentManager.findFragmentByTag("more");
		
		tvHomePage = (TextView) findViewById(R.id.tv_homepage);
		tvMyInvest = (TextView) findViewById(R.id.tv_myinvest);
		tvMyWallet = (TextView) findViewById(R.id.tv_mywallet);
		tvMore = (TextView) findViewById(R.id.tv_more);

		tvHomePage.setOnClickListener(this);
		tvMyInvest.setOnClickListener(this);
		tvMyWallet.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		
		// Only the background is highlighted here; the home tab's text color and icon come from
		// the layout.
		tvHomePage.setBackgroundColor(0xff2b6ab4);
		app = (MyApp) getApplication();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_homepage: // 首页
			
			initColor();
			tvHomePage.setTextColor(Color.WHITE);
			tvHomePage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home_noselected, 0,0);
			tvHomePage.setBackgroundColor(0xff2b6ab4);
			setChioceItem(0);
			break;

		case R.id.tv_myinvest: // 我的投资
			
			initColor();
			tvMyInvest.setTextColor(Color.WHITE);
			tvMyInvest.setBackgroundColor(0xff2b6ab4);
			tvMyInvest.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_investment_noselected, 0,0);
			setChioceItem(1);
			break;

		case R.id.tv_mywallet: // 我的钱包
			// Both branches end in break, so a logged-out tap never falls through into the tv_more
			// case.
			if(app.getIsLogin()){				
				initColor();
				tvMyWallet.setTextColor(Color.WHITE);
				tvMyWallet.setBackgroundColor(0xff2b6ab4);
				tvMyWallet.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_wallet_noselected, 0,0);
				setChioceItem(2);
				break;
			}else{
				Intent intent=new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			}
		case R.id.tv_more: // 更多
			
			initColor();
			tvMore.setTextColor(Color.WHITE);
			tvMore.setBackgroundColor(0xff2b6ab4);
			tvMore.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_more_noselected, 0, 0);
			setChioceItem(3);
			break;
		}
	}

	// 将四个按钮的状态都改成未选中
	public void initColor() {
		// 设置字体颜色为深灰色
		tvHomePage.setTextColor(Constant.INDEX_COLOR_NOR);
		// Resets color, icon and background on all four tabs; each click handler calls this first
		// and then highlights its own tab.
		tvMyInvest.setTextColor(Constant.INDEX_COLOR_NOR);
		tvMyWallet.setTextColor(Constant.INDEX_COLOR_NOR);
		tvMore.setTextColor(Constant.INDEX_COLOR_NOR);
		// 设置图片
		tvHomePage.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_home, 0, 0);
		tvMyInvest.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_investment, 0,0);
		tvMyWallet.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_wallet, 0, 0);
		tvMore.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_more, 0, 0);
		// 背景全部设为透明
		tvHomePage.setBackgroundColor(0x00ffffff);
		tvMyInvest.setBackgroundColor(0x00ffffff);
		tvMyWallet.setBackgroundColor(0x00ffffff);
		tvMore.setBackgroundColor(0x00ffffff);
	}
}
