/*
 * Shows the user's wallet summary and opens the account screens from its buttons.
 * onActivityCreated calls init, then getData, then data. init wires the seven buttons, creates the
 * Volley queue and the MyApp reference, and starts the spinner. getData posts to the wallet URL
 * and fills the text views. data registers a local broadcast receiver that repeats that request.
 * Every request sends MyApp's cookie as a Cookie header. The recharge and cash buttons do not open
 * a screen directly. They first query the bank-card URL, and the reply decides between the card
 * screen, the recharge or advance screen, and login.
 */
package com.qualabex.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.activity.AdvanceActivity;
import com.qualabex.activity.AssetsStaticActivity;
import com.qualabex.activity.DealNotesActivity;
import com.qualabex.activity.InvestNotesActivity;
import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.activity.MyBankCard;
import com.qualabex.activity.MyCouponAndIntegral;
import com.qualabex.activity.RechargeActivity;
import com.qualabex.json.Mywalletjson;
import com.qualabex.util.RotateLoading;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends Fragment implements View.OnClickListener {
	RotateLoading r;
	LinearLayout ll;
	/**
	 * All seven buttons are routed to onClick by init.
	 */
	ImageView imgAssetStatistics, imgDealNote, imgInvestmentNote, imgMyticket,imgBankcard,imgCash,imgRecharge;
	/**
	 * Set only after the first successful reply; the asset statistics button reads it, so a tap
	 * before that does nothing.
	 */
	Mywalletjson wallet;
	Context context;
	/**
	 * Text of the balance from the last reply with status "00000000"; it is passed as the
	 * "balance" extra to the recharge and advance screens, and stays null until such a reply
	 * arrives.
	 */
	String balance;
	TextView tvCollectCorpus, tvTotalAssets, tvBalance, tvCollectProceeds,
			tvFrozen, tvLucreTotal;
	ProgressDialog pd;
	/**
	 * Created in init; getData, getCardData and getCardDataCash all add their requests to it.
	 */
	RequestQueue mQueue ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mywallet, null);
		imgAssetStatistics = (ImageView) view
				.findViewById(R.id.img_asset_statistics);
		imgDealNote = (ImageView) view.findViewById(R.id.img_deal_note);
		imgInvestmentNote = (ImageView) view
				.findViewById(R.id.img_investment_note);
		imgMyticket = (ImageView) view.findViewById(R.id.img_myticket);
		tvCollectCorpus = (TextView) view
				.findViewById(R.id.tv_mywallet_collectproceeds);
		tvTotalAssets = (TextView) view
				.findViewById(R.id.tv_mywallet_total_assets);
		tvBalance = (TextView) view.findViewById(R.id.tv_mywallet_balance);
		tvCollectProceeds = (TextView) view
				.findViewById(R.id.tv_mywallet_collectcorpus);
		tvFrozen = (TextView) view.findViewById(R.id.tv_mywallet_frozen);
		tvLucreTotal = (TextView) view.findViewById(R.id.tv_mywallet_lucretotal);
		
		imgRecharge = (ImageView) view.findViewById(R.id.img_mywallet_recharge);
		imgCash = (ImageView) view.findViewById(R.id.img_mywallet_cash);
		imgBankcard = (ImageView) view.findViewById(R.id.img_mywallet_bankcard);
		ll = (LinearLayout) view.findViewById(R.id.loading_ll_mywallt);
		r = (RotateLoading) view.findViewById(R.id.rotateloading_mywallt);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init has to run before getData, because getData uses mQueue and app, and both are set in
		// init.
		init();
		getData(Url.MY_WALLET);
		data();
	}
	/**
	 * Application object set in init; it provides the cookie for every request header and the
	 * context for the error toasts.
	 */
	MyApp app ;
	private void getData(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String result = response;
				Log.e("wallet", result);
				Gson json = new Gson();
				wallet = json.fromJson(result, Mywalletjson.class);
				// Only status "00000000" fills the views. Any other status opens LoginActivity,
				// and only while the fragment is attached, so getActivity is not used when it may
				// be gone.
				if (wallet.getStatus().equals("00000000")) {
					balance = wallet.getBalance().toString();
					tvBalance.setText(wallet.getBalance().toString());
					tvCollectCorpus.setText(wallet.getCollectcorpus().toString());
					tvCollectProceeds.setText(wallet.getCollectproceeds().toString());
					tvFrozen.setText(wallet.getFrozen().toString());
					tvLucreTotal.setText(wallet.getLucreTotal().toString());
					tvTotalAssets.setText(wallet.getTotalAssets().toString());
					// The spinner stops on success or an error; after a redirect to login it keeps
					// turning.
					r.stop();
					ll.setVisibility(View.GONE);
				}else if (isAdded()){
					Intent it = new Intent(getActivity(),LoginActivity.class);
					startActivity(it);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				r.stop();
				ll.setVisibility(View.GONE);
				// The toast uses the application object, so it does not depend on the fragment
				// still having an activity.
				Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		} ) {
			@Override
			public Map<String, String> getHeaders()throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session cookie held by MyApp goes with the wallet request.
				headers.put("Cookie",app.getCookie());
              return headers;
			};
		};
		mQueue.add(stringRequest);
	}

	private void init() {
		imgAssetStatistics.setOnClickListener(this);
		imgDealNote.setOnClickListener(this);
		imgInvestmentNote.setOnClickListener(this);
		imgMyticket.setOnClickListener(this);
		imgBankcard.setOnClickListener(this);
		imgCash.setOnClickListener(this);
		imgRecharge.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(getActivity());
		app = (MyApp) getActivity().getApplication();
		r.start();
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.img_mywallet_recharge:
			//充值
			//判断是否绑定银行卡
			getCardData(Url.MY_BANKCAED);
			break;
		case R.id.img_mywallet_bankcard:
			//我的银行卡
			Intent bankcard = new Intent(getActivity(),MyBankCard.class);
			startActivity(bankcard);
			break;
		case R.id.img_mywallet_cash:
			//提现
			getCardDataCash(Url.MY_BANKCAED);
			break;
		case R.id.img_asset_statistics:
			// Ignores the tap until a reply with status "00000000" has set wallet, so the getters
			// below are never called on a missing or failed reply.
			if (wallet == null || !"00000000".equals(wallet.getStatus())) {
				break;
			}
			it = new Intent(getActivity(),AssetsStaticActivity.class);
			it.putExtra("CollectProceeds", wallet.getCollectproceeds().toString());
			it.putExtra("TotalAssets", wallet.getTotalAssets().toString());
			it.putExtra("CollectCorpus", wallet.getCollectcorpus().toString());
			it.putExtra("Frozen", wallet.getFrozen().toString());
			it.putExtra("LucreTotal", wallet.getLucreTotal().toString());
			startActivity(it);
			break;
		case R.id.img_deal_note:
			//交易明细
			it = new Intent(getActivity(),DealNotesActivity.class);
			startActivity(it);
			break;
		case R.id.img_investment_note:
			//产品交易明细
			it = new Intent(getActivity(),InvestNotesActivity.class);
			startActivity(it);
			break;
		case R.id.img_myticket:
			//我的卡券
			it = new Intent(getActivity(),MyCouponAndIntegral.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	/**
	 * Matches getCardData in request, parameters and headers; it differs only in opening
	 * AdvanceActivity when the reply's model is not empty.
	 */
	private void getCardDataCash(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("backcard", response);
				// Stops before any navigation if the fragment is no longer attached, because
				// getActivity would then have no activity to start from.
				if (!isAdded()) {
					return;
				}
				Gson json = new Gson();
			JSONObject job;
				try {
					job = new JSONObject(response);
					// With status "00000000", an empty "model" string opens MyBankCard, and any
					// other model opens AdvanceActivity with the cached balance.
					if(job.getString("status").equals("00000000")){
						Log.e("l1", "----------");
						if(job.getString("model").equals("")){
							//跳转到绑定银行卡页面
							Intent bankcard = new Intent(getActivity(),MyBankCard.class);
							startActivity(bankcard);
						}else{
							Intent bankcard = new Intent(getActivity(),AdvanceActivity.class);
							bankcard.putExtra("balance", balance);
							startActivity(bankcard);
						}
					 }else if(response!=null){
							//跳转到登录页面
							intentLogin();
						}else{
							intentLogin();
						}
				} catch (JSONException e1) {
             // If the reply is not JSON, or lacks "status" or "model", the error is only printed;
             // nothing opens and no toast appears.
             e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		} ) {
			@Override 
		       protected Map<String, String> getParams() { 
				Map<String, String> map = new HashMap<String, String>();
		               // The same single parameter is sent by getCardData.
		               map.put("attrType","T001002"); 
		              return map;
		       } 
			@Override
			public Map<String, String> getHeaders()throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
              return headers;
			};
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Shared by both bank-card queries; it uses getActivity, so callers check isAdded first.
	 */
	protected void intentLogin() {
		//跳转到登录页面
		Intent it = new Intent(getActivity(),LoginActivity.class);
		startActivity(it);
	}
	/**
	 * Used by the recharge button; when the reply has status "00000000" and a non-empty model, it
	 * opens RechargeActivity with the cached balance.
	 */
	private void getCardData(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("backcard", response);
				if (!isAdded()) {
					return;
				}
				Gson json = new Gson();
			JSONObject job;
				try {
					job = new JSONObject(response);
					if(job.getString("status").equals("00000000")){
						Log.e("l1", "----------");
						// An empty "model" string opens the card screen instead of recharge.
						if(job.getString("model").equals("")){
							//跳转到绑定银行卡页面
							Intent bankcard = new Intent(getActivity(),MyBankCard.class);
							startActivity(bankcard);
						}else{
							Intent bankcard = new Intent(getActivity(),RechargeActivity.class);
							bankcard.putExtra("balance", balance);
							startActivity(bankcard);
						}
						 }else if(response!=null){
								//跳转到登录页面
								intentLogin();
							}else{
								intentLogin();
							}
				} catch (JSONException e1) {
              // A reply that cannot be parsed, or that lacks a key, is only printed.
              e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(app, "服务器访问异常", Toast.LENGTH_LONG).show();
			}
		} ) {
			@Override 
		       protected Map<String, String> getParams() { 
				Map<String, String> map = new HashMap<String, String>();
		               map.put("attrType","T001002"); 
		              return map;
		       } 
			@Override
			public Map<String, String> getHeaders()throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", app.getCookie().toString());
              return headers;
			};
		};
		mQueue.add(stringRequest);
	}
	BroadcastReceiver mItemViewListClickReceiver;
	/**
	 * Makes the wallet reload whenever a local broadcast with action "com.junfun" arrives while
	 * the receiver is registered.
	 */
	public void data() {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.junfun");
		// 创建内部的广播接收器
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("OK");
				// The reload does not restart the spinner or show the loading layout; on success
				// it only refreshes the text views.
				getData(Url.MY_WALLET);
			}
		};
		// The receiver is registered again each time onActivityCreated runs, and onDestroy
		// unregisters it.
		mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver, mIntentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in data, so broadcasts no longer trigger requests after
		// the fragment is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
		// Stops the queue that init created, ending any wallet or bank-card requests still
		// pending.
		mQueue.stop();
	}
}
