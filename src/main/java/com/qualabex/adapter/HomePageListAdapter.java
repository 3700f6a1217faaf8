/*
 * Binds a list of HomePageModel products to rows of two layouts, chosen per row by its pType, and
 * runs a live countdown on rows in status B025007 whose planned date is still ahead. getView
 * reuses a recycled row through the holder in its tag, first stopping any countdown that row
 * carried. It then fills the name, rate, amount, term, type icon and a status-driven button,
 * progress bar and completion percentage. Each countdown it starts is kept in timers, so
 * cancelTimers can stop them when the list's view goes away.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.HomePageModel;
import com.qualabex.util.TimeUtils;
import com.qualabex.views.CustomTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomePageListAdapter extends BaseAdapter {
	/**
	 * These are the two view types. ListView hands getView only recycled rows of the same type, so
	 * the values must stay within 0 to TYPECOUNT-1.
	 */
	private static final int TYPE01 = 0;
	private static final int TYPE02 = 1;
	/**
	 * Formats with two decimals and at least one integer digit, so 25.0 becomes "25.00" and 0.5
	 * becomes "0.50".
	 */
	private static final DecimalFormat df = new DecimalFormat("####0.00");
	/**
	 * pPlandate must match this pattern for a countdown to start; text in any other form fails to
	 * parse.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private List<HomePageModel> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * getItemViewType writes this scratch value and reads it right away.
	 */
	String pTypeValue;
	//分类种类
	private static final int TYPECOUNT = 2;
	// The countdowns still running on the rows' views, so that cancelTimers can stop them.
	private List<CountDownTimer> timers = new ArrayList<CountDownTimer>();

	public HomePageListAdapter(List<HomePageModel> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		
		if (list != null && list.size() > 0) {
			pTypeValue = list.get(position).getpType().toString();
		}

		// Only pType B028003 uses the second layout. Every other code falls to the first,
		// including codes the icon mapping doesn't handle.
		if (pTypeValue.equals("B028003")) {//判断是哪种返回值
			
			return TYPE02;
		}
		
		return TYPE01;

	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null && list.size() > 0) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type picks both the layout to inflate and the holder class that a recycled view's
		// tag is cast to.
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// A null convertView means a fresh row: the layout is inflated, each child view is looked
		// up once, and the views are stored in a holder on the tag.
		if (convertView == null) {
			switch (type) {
			case TYPE01://正常的标
				convertView = inflater.inflate(R.layout.item_myinvest, null);
				holder1 = new ViewHolder1();
				holder1.img = (ImageView) convertView.findViewById(R.id.img_item_invest);
				holder1.tvPtypeInvest = (TextView) convertView.findViewById(R.id.tv_ptype_invest);
				holder1.tvPname = (CustomTextView) convertView.findViewById(R.id.tv_pname_invest);
				holder1.tvRateInvest = (TextView) convertView.findViewById(R.id.tv_rate_invest);
				holder1.tvDeadLineInvest = (TextView) convertView.findViewById(R.id.tv_deadline_invest);
				holder1.tvPeriodUnitInvest = (TextView) convertView.findViewById(R.id.tv_period_unit_invest);
				holder1.tvAmountInvest = (TextView) convertView.findViewById(R.id.tv_amount_invest);
				holder1.btn = (TextView) convertView.findViewById(R.id.btn_item_invest);
				holder1.pro = (ProgressBar) convertView.findViewById(R.id.progress_item_invest);
				holder1.percent = (TextView) convertView.findViewById(R.id.percent);
				holder1.remaining = (TextView) convertView.findViewById(R.id.remaining);
				// remaining starts blank. It is filled only by a running countdown or by the
				// branch for a planned date that has already passed.
				holder1.remaining.setText("");
				holder1.tvTiexi = (TextView) convertView.findViewById(R.id.tv_tiexi_invest);
				if(holder1.timer!=null){
					holder1.timer.cancel();
				}
				
				convertView.setTag(holder1);
				break;
			case TYPE02://优选投资列表
				convertView = inflater.inflate(R.layout.item_myinvest_u , null);
				holder2 = new ViewHolder2();
				holder2.img = (ImageView) convertView.findViewById(R.id.img_item_invest_u);
				holder2.pro = (ProgressBar) convertView.findViewById(R.id.progress_invest_u);
				holder2.btn = (TextView) convertView.findViewById(R.id.btn_item_invest_u);
				holder2.tvPtypeInvest_u = (TextView) convertView.findViewById(R.id.tv_ptype_invest_u);
				holder2.tvPnameInvest_u = (CustomTextView) convertView.findViewById(R.id.tv_pname_invest_u);
				holder2.tvMinrateInvest_u = (TextView) convertView.findViewById(R.id.tv_minrate_invest_u);
				holder2.tvMaxrateInvest_u = (TextView) convertView.findViewById(R.id.tv_maxrate_invest_u);
				holder2.tvMinDeadlineInvest_u = (TextView) convertView.findViewById(R.id.tv_min_deadline_invest_u);
				holder2.tvMaxDeadlineInvest_u = (TextView) convertView.findViewById(R.id.tv_max_deadline_invest_u);
				holder2.tvPeriodUnitInvest_u = (TextView) convertView.findViewById(R.id.tv_period_unit_invest_u);
				holder2.tvAmountInvest_u = (TextView) convertView.findViewById(R.id.tv_amount_invest_u);
				holder2.percent = (TextView) convertView.findViewById(R.id.percent);
				holder2.remaining = (TextView) convertView.findViewById(R.id.remaining);
				holder2.remaining.setText("");
				holder2.tvTiexi = (TextView) convertView.findViewById(R.id.tv_tiexi_invest_u);
				if(holder2.timer!=null){
					holder2.timer.cancel();
				}
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE01:
				// The recycled view belongs to an earlier row, and its countdown would keep
				// writing that row's time into remaining. So the countdown is cancelled, removed
				// from timers and cleared before the view is rebound.
				holder1 = (ViewHolder1) convertView.getTag();
				//停止复用视图上一项的倒计时
				if(holder1.timer!=null){
					holder1.timer.cancel();
					timers.remove(holder1.timer);
					holder1.timer = null;
				}
				// Cleared because the new row sets remaining only if its status is B025007.
				holder1.remaining.setText("");
				break;
			case TYPE02:
				holder2 = (ViewHolder2) convertView.getTag();
				if(holder2.timer!=null){
					holder2.timer.cancel();
					timers.remove(holder2.timer);
					holder2.timer = null;
				}
				holder2.remaining.setText("");
				break;
			}
		}
		if (list != null && list.size() > 0) {

			HomePageModel rows = list.get(position);

			// This is the fraction raised. For example, rAmountSum 250000 over amount 1000000
			// gives 0.25, which becomes 25 and shows as "25.00". Any value at or above 1 is
			// clamped to 1 and becomes 100.
			double percent = rows.getrAmountSum() / rows.getAmount();
			if(percent>=1){
				percent = 1.00d;
			}
			if(percent==0){
			   percent=0.00d;
			}else{
			   percent=percent*100;
			}
			
			switch (type) {
			case TYPE01://普通投资列表
				
				Log.e("cc", "----------------------------------");
				holder1.tvPname.setText(rows.getpName());
				holder1.tvRateInvest.setText((rows.getRate()) + "");
				// Shows the amount divided by one million as a float, so 2500000 displays as
				// "2.5".
				holder1.tvAmountInvest.setText((rows.getAmount() / 1000000f) + "");
				holder1.tvDeadLineInvest.setText(rows.getDeadline() + "");
				String pType= rows.getpType().toString();
				String status = rows.getProjectStatus()+"";
				String subType = rows.getpSubtyp().toString();
				// An empty tiexiRatio hides the badge and any other value shows it. The second
				// layout is stricter and shows the badge only for "1".
				String tiexi = rows.getTiexiRatio().toString();
				Log.e("aa", rows.getpType());
				Log.e("aa", rows.getProjectStatus()+"");
				Log.e("tiexi。。", tiexi+"0");
				//是否是贴息标
				if (tiexi.equals("")) {
					holder1.tvTiexi.setVisibility(View.GONE);
				}else{
					holder1.tvTiexi.setVisibility(View.VISIBLE);
				}
				// The sub-type picks the icon and label. Only sub-type B017001 goes on to check
				// pType, against four product codes.
				if (subType.equals("B017001")) {
					if (pType.equals("B017003")) {
						holder1.img.setImageResource(R.drawable.icon_ti);
						holder1.tvPtypeInvest.setText("体验标");
					}else if (pType.equals("B028000")) {
						holder1.img.setImageResource(R.drawable.icon_shang);
						holder1.tvPtypeInvest.setText("商票通");
					}else if (pType.equals("B028001")) {
						holder1.img.setImageResource(R.drawable.icon_che);
						holder1.tvPtypeInvest.setText("行车宝");
					}else if (pType.equals("B028002")) {
						holder1.img.setImageResource(R.drawable.icon_xing);
						holder1.tvPtypeInvest.setText("行者宝");
					}
				} else if (subType.equals("B017002")) {
					holder1.img.setImageResource(R.drawable.icon_xin);
					holder1.tvPtypeInvest.setText("新手标");
				} else if (subType.equals("B017003")){
					holder1.img.setImageResource(R.drawable.icon_ti);
					holder1.tvPtypeInvest.setText("体验标");
				}
				// A deadline type of B027000 counts the term in months; any other type counts it
				// in days.
				if (rows.getDeadlineType().equals("B027000")) {
					holder1.tvPeriodUnitInvest.setText("个月");
				} else {
					holder1.tvPeriodUnitInvest.setText("天");
				}
				// Each status branch sets the button's text and background, the progress bar and
				// the percent text together.
				if (status.equals("B025007")) {//预告
					holder1.pro.setProgress(0);
					holder1.btn.setText("敬请期待");
					holder1.btn.setBackgroundResource(R.drawable.background_blue_2);
					holder1.percent.setText("完成0.00%");
					// If pPlandate fails to parse, endTime stays null, no countdown starts and
					// remaining stays blank.
					Date endTime = null;
					try {
						Log.w("Uv", rows.pPlandate);
						endTime = DATE_FORMAT.parse(rows.pPlandate);
						Log.w("Uv", endTime.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (endTime != null) {

						// A date still ahead gets a countdown from now until that date, ticking
						// once a second. A date already past shows a zero duration once.
						if (endTime.after(new Date())) {
							// The anonymous timer needs a final reference so it writes into this
							// row's own remaining view.
							final ViewHolder1 holder = holder1;
							holder1.timer = new CountDownTimer(endTime.getTime() - System.currentTimeMillis(),
									1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									holder.remaining.setText("剩余时间 " + TimeUtils.formatDuring(millisUntilFinished));
								}

								@Override
								public void onFinish() {
								}

							};
							holder1.timer.start();
							// The timer is registered so cancelTimers can stop it, and so
							// rebinding this view can remove it again.
							timers.add(holder1.timer);
							
							
						} else {
							holder1.remaining.setText("剩余时间 " + TimeUtils.formatDuring(0));
						}
					}
				} else if (status.equals("B025008")) {//产品在投
					
					holder1.btn.setText("立即投资");
					// Progress uses a 0 to 10000 scale, the same 10000 the settled states set for
					// full, so a fraction of 0.25 gives 2500. Unlike percent, this value is not
					// clamped first.
					holder1.pro.setProgress((int) ((rows.getrAmountSum() / rows.getAmount()) * 10000));
					holder1.btn.setBackgroundResource(R.drawable.background_blue_2);
					holder1.percent.setText("完成"+df.format(percent)+"%");
					
				} else if (status.equals("B025010") || 
						   status	.equals("B025012") ||
						   status	.equals("B025013") ||
						   status	.equals("B025014") ||
						   status	.equals("B025015") ||
						   status	.equals("B025016") ||
						   status	.equals("B025017") ||
						   status	.equals("B025018")
						   ) {//正在还款
					holder1.pro.setProgress(10000);
					holder1.btn.setText("还款中");
					holder1.btn.setBackgroundResource(R.drawable.background_gray);
					holder1.percent.setText("完成100.00%");
				}else if (status.equals("B025011")) {//已还款
					holder1.btn.setText("已还款");
					holder1.pro.setProgress(10000);
					holder1.btn.setBackgroundResource(R.drawable.background_gray);
					holder1.percent.setText("完成100.00%");
				}else if (status.equals("B025009")) {//已投满
					
					holder1.btn.setText("已投满");
					holder1.pro.setProgress(10000);
					holder1.btn.setBackgroundResource(R.drawable.background_gray);
					holder1.percent.setText("完成100.00%");
				}else if (status.equals("B025021") || 
						  status.equals("B025022") ||
						  status.equals("B025023")) {//已完成
					holder1.btn.setText("已完成");
					holder1.pro.setProgress(10000);
					holder1.btn.setBackgroundResource(R.drawable.background_gray);
					holder1.percent.setText("完成100.00%");
				}
				
				// This runs after the status chain, so it overrides the B025008 branch: once the
				// raised sum reaches the amount, the row shows as full.
				if (status.equals("B025008") && rows.getrAmountSum()>=rows.getAmount()) {//已满
					holder1.btn.setText("已投满");
					holder1.pro.setProgress(10000);
					holder1.btn.setBackgroundResource(R.drawable.background_gray);
					holder1.percent.setText("完成100.00%");
				}
				if (status.equals("B025011")) {//已还款
					holder1.percent.setText("完成100.00%");
				}
				
				break;
			case TYPE02:
				
				// The rates arrive as objects whose text is parsed to double, so "8" displays as
				// "8.0".
				if (rows.getMinRate().toString() !=null) {
					Double minRate = Double.valueOf(rows.getMinRate().toString()+"").doubleValue();
					holder2.tvMinrateInvest_u.setText(minRate+"");
				}				
				if (rows.getMaxRate().toString() !=null) {
					Double maxRate = Double.valueOf(rows.getMaxRate().toString()+"").doubleValue();
					holder2.tvMaxrateInvest_u.setText(maxRate+"");
				}				
				holder2.tvPnameInvest_u.setText(rows.getpName().toString());
				holder2.tvAmountInvest_u.setText(rows.getAmount() / 1000000f + "");
				holder2.tvMinDeadlineInvest_u.setText(rows.getMinDeadLine()+"");
				holder2.tvMaxDeadlineInvest_u.setText(rows.getMaxDeadLine());
				String pType_u= rows.getpType();
				String subType_u = rows.getpSubtyp().toString();
				String status_u = rows.getProjectStatus();
				// Here the badge shows only when tiexiRatio is exactly "1"; an empty or any other
				// value hides it.
				String tiexi_u = rows.getTiexiRatio().toString();
				//是否是贴息标
				if (tiexi_u.equals("")) {
					holder2.tvTiexi.setVisibility(View.GONE);
				}else if(!tiexi_u.equals("1")){
					holder2.tvTiexi.setVisibility(View.GONE);
				}else{
					holder2.tvTiexi.setVisibility(View.VISIBLE);
				}
				// Uses the same icon and label mapping as the first layout, plus pType B028003,
				// the code that selects this layout.
				if(subType_u.equals("B017001")){
					if (pType_u.equals("B017003")) {
						holder2.img.setImageResource(R.drawable.icon_ti);
						holder2.tvPtypeInvest_u.setText("体验标");
					}else if (pType_u.equals("B028000")) {
						holder2.img.setImageResource(R.drawable.icon_shang);
						holder2.tvPtypeInvest_u.setText("商票通");
					}else if (pType_u.equals("B028001")) {
						holder2.img.setImageResource(R.drawable.icon_che);
						holder2.tvPtypeInvest_u.setText("行车宝");
					}else if (pType_u.equals("B028002")) {
						holder2.img.setImageResource(R.drawable.icon_xing);
						holder2.tvPtypeInvest_u.setText("行者宝");
					}else if (pType_u.equals("B028003")) {
						holder2.img.setImageResource(R.drawable.icon_xing);
						holder2.tvPtypeInvest_u.setText("行者宝");
					}
				} else if (subType_u.equals("B017002")) {
					holder2.img.setImageResource(R.drawable.icon_xin);
					holder2.tvPtypeInvest_u.setText("新手标");
				} else if (subType_u.equals("B017003")){
					holder2.img.setImageResource(R.drawable.icon_ti);
					holder2.tvPtypeInvest_u.setText("体验标");
				}
				if (rows.getDeadlineType().equals("B027000")) {
					holder2.tvPeriodUnitInvest_u.setText("个月");
				} else {
					holder2.tvPeriodUnitInvest_u.setText("天");
				}
				if (status_u.equals("B025007")) {//预告
					holder2.pro.setProgress(0);
					holder2.btn.setText("敬请期待");
					// Sets up the countdown the same way as the first layout; only the button
					// background differs.
					holder2.btn.setBackgroundResource(R.drawable.background_yellow);
					holder2.percent.setText("完成0.00%");
					Date endTime = null;
					try {
						Log.w("Uv", rows.pPlandate);
						endTime = DATE_FORMAT.parse(rows.pPlandate);
						Log.w("Uv", endTime.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (endTime != null) {
						
						
						if (endTime.after(new Date())) {
							final ViewHolder2 holder = holder2;
							holder2.timer = new CountDownTimer(endTime.getTime() - System.currentTimeMillis(),
									1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									holder.remaining.setText("剩余时间 " + TimeUtils.formatDuring(millisUntilFinished));
								}

								@Override
								public void onFinish() {
								}

							};
							holder2.timer.start();
							timers.add(holder2.timer);
							
						} else {
							holder2.remaining.setText("剩余时间 " + TimeUtils.formatDuring(0));
						}
					}
				} else if (status_u.equals("B025008")) {//产品在投	
					holder2.btn.setText("立即投资");
					holder2.pro.setProgress((int) ((rows.getrAmountSum() / rows.getAmount()) * 10000));
					holder2.btn.setBackgroundResource(R.drawable.background_blue_2);
					holder2.percent.setText("完成"+df.format(percent)+"%");
				} else if (status_u.equals("B025010") || 
						   status_u	.equals("B025012") ||
						   status_u	.equals("B025013") ||
						   status_u	.equals("B025014") ||
						   status_u	.equals("B025015") ||
						   status_u	.equals("B025016") ||
						   status_u	.equals("B025017") ||
						   status_u	.equals("B025018")
						   ) {//正在还款
					holder2.pro.setProgress(10000);
					holder2.btn.setText("还款中");
					holder2.btn.setBackgroundResource(R.drawable.background_gray);
					holder2.percent.setText("完成100.00%");
				}
				else if (status_u.equals("B025011")) {//已还款
					holder2.btn.setText("已还款");
					holder2.pro.setProgress(10000);
					holder2.btn.setBackgroundResource(R.drawable.background_gray);
					holder2.percent.setText("完成100.00%");
				}
				else if (status_u.equals("B025009")) {//已投满
					holder2.btn.setText("已投满");
					holder2.pro.setProgress(10000);
					holder2.btn.setBackgroundResource(R.drawable.background_gray);
					holder2.percent.setText("完成100.00%");
				}
				else if (status_u.equals("B025021") ||
						  status_u.equals("B025022") ||
						  status_u.equals("B025023")) {//已完成
					holder2.btn.setText("已完成");
					holder2.pro.setProgress(10000);
					holder2.btn.setBackgroundResource(R.drawable.background_gray);
					holder2.percent.setText("完成100.00%");
				}
				
				// As in the first layout, a product raised to its total shows as full.
				if (status_u.equals("B025008") && rows.getrAmountSum()/rows.getAmount()>=1) {
					holder2.btn.setText("已投满");
					holder2.pro.setProgress(10000);
					holder2.btn.setBackgroundResource(R.drawable.background_gray);
					holder2.percent.setText("完成100.00%");
				}
				
				break;
			}
		}
		return convertView;
	}

	/**
	 * Cancels the rows' countdowns, for when the list's view goes away.
	 */
	public void cancelTimers() {
		// Cancels every timer still in the list but leaves the list itself unchanged.
		for (CountDownTimer timer : timers) {
			timer.cancel();
		}
	}

	/**
	 * Holds the first layout's child views, plus the countdown currently bound to that row, if
	 * any.
	 */
	class ViewHolder1 {
		ImageView img;
		TextView tvPtypeInvest;
		CustomTextView tvPname;
		TextView tvRateInvest;
		TextView tvDeadLineInvest;
		TextView tvPeriodUnitInvest;
		TextView tvAmountInvest;
		TextView btn;
		ProgressBar pro;
		TextView percent;
		TextView remaining;
		CountDownTimer timer;
		TextView tvTiexi;
	}

	/**
	 * Holds the second layout's child views, which show rate and term as minimum and maximum
	 * pairs, plus the row's countdown.
	 */
	class ViewHolder2 {
		ImageView img;
		ProgressBar pro;
		TextView btn;
		TextView tvPtypeInvest_u;//标类型
		TextView tvMinrateInvest_u ;//投资利率
		TextView tvMaxrateInvest_u ;//投资利率
		CustomTextView tvPnameInvest_u;//项目优选名称
		TextView tvMinDeadlineInvest_u;//投资期限
		TextView tvMaxDeadlineInvest_u;//投资期限
		TextView tvPeriodUnitInvest_u;//投资期限单位
		TextView tvAmountInvest_u;//融资额度
		TextView percent;
		TextView remaining;
		CountDownTimer timer;
		TextView tvTiexi;
		
	}

}
