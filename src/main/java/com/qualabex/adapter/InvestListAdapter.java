/*
 * Fills a list with investment rows in one of two layouts. A row whose pType is "B028003" uses the
 * second layout, which shows min/max rate and deadline ranges; every other row uses the first.
 * getView inflates a fresh view on each call and fills it from the row. It maps subtype and type
 * codes to an icon and label, the deadline type to a unit, and the project status to button text,
 * background, progress and a percent label. For status "B025007" it starts a countdown to the
 * planned date and records it per position in timers, and cancelTimers stops every recorded
 * countdown.
 */
package com.qualabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.MyInvestRows;
import com.qualabex.util.TimeUtils;
import com.qualabex.views.CustomTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvestListAdapter extends BaseAdapter {

    private List<MyInvestRows> list;
    private Context context;
    private LayoutInflater inflater;

    /**
     * View type ids returned by getItemViewType; TYPECOUNT must equal the number of distinct
     * values it can return.
     */
    private final static int TYPE01 = 0;
    private final static int TYPE02 = 1;
    private final static int TYPECOUNT = 2;

    /**
     * Formats the completion percent with two decimals, e.g. 25.0 becomes "25.00".
     */
    private static final DecimalFormat df = new DecimalFormat("####0.00");
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the pType of the row last asked about; when the list is null or empty it is not
     * updated and keeps the previous value.
     */
    String pTypeText;
    /**
     * The countdown last started for each row. A redraw of the row cancels it, and cancelTimers
     * cancels them all.
     */
    private SparseArray<CountDownTimer> timers = new SparseArray<CountDownTimer>();

    public InvestListAdapter(List<MyInvestRows> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemViewType(int position) {

        if (list != null && list.size() > 0) {
            pTypeText = list.get(position).getpType().toString();
        }
        if (pTypeText.equals("B028003")) {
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
        // A null or empty list reports zero rows, so getView is not asked for any position.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (list != null && list.size() > 0) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // The type is worked out before inflating so that the layout and the holder built below
        // match each other.
        int type = getItemViewType(position);
        // The row's previous view is replaced by the fresh one below, so its countdown stops here.
        if (timers.get(position) != null) {
            timers.get(position).cancel();
        }

        switch (type) {
            case TYPE01:
                // convertView is never reused: each call inflates a new row and builds a new
                // holder.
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
                // Cleared so that only rows that start a countdown, or have a past planned date,
                // show remaining-time text.
                holder1.remaining.setText("");
                holder1.tvTiexi = (TextView) convertView.findViewById(R.id.tv_tiexi_invest);
                if (null != holder1.timer) {
                    holder1.timer.cancel();
                }

                break;

            case TYPE02:
                convertView = inflater.inflate(R.layout.item_myinvest_u, null);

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
                if (null != holder2.timer) {
                    holder2.timer.cancel();
                }

                break;

        }

        if (list != null && list.size() > 0) {
            MyInvestRows rows = list.get(position);
            // 进度的判断
            double percent = rows.getrAmountSum() / rows.getAmount();
            if (percent >= 1) {
                percent = 1;
            }
            if (percent == 0.0) {
                percent = 0.0;
            } else {
                percent = percent * 100;
            }
            switch (type) {
                case TYPE01:
                    Log.e("cc", "----------------------------------");

                    holder1.tvPname.setText(rows.getpName());
                    holder1.tvRateInvest.setText(rows.getRate() + "");
                    // The amount is shown divided by 1,000,000 as float text; for example,
                    // 5,000,000 shows "5.0".
                    holder1.tvAmountInvest.setText(rows.getAmount() / (1000000f) + "");
                    holder1.tvDeadLineInvest.setText(rows.getDeadline() + "");
                    holder1.pro.setProgress((int) (rows.getrAmountSum() / rows.getAmount()));
                    holder1.tvDeadLineInvest.setText(rows.getDeadline() + "");
                    String pType = rows.getpType().toString();
                    String status = rows.getProjectStatus() + "";
                    String subType = rows.getpSubtyp().toString();
                    String tiexi = rows.getTiexiRatio().toString();

                    Log.e("aa", rows.getpType());
                    Log.e("aa", rows.getProjectStatus() + "");
                    // The interest view is hidden unless the ratio text is exactly "1". Because
                    // the view is freshly inflated, the layout's default visibility applies
                    // otherwise.
                    if (tiexi.equals("") || tiexi.equals("1") == false) {
                        holder1.tvTiexi.setVisibility(View.GONE);
                    }
                    // The subtype is checked first. Only subtype "B017001" looks further at pType
                    // to pick the icon and label, and codes matched by no branch leave the
                    // layout's own icon and text.
                    if (subType.equals("B017001")) {
                        if (pType.equals("B017003")) {
                            holder1.img.setImageResource(R.drawable.icon_ti);
                            holder1.tvPtypeInvest.setText("体验标");
                        } else if (pType.equals("B028000")) {
                            holder1.img.setImageResource(R.drawable.icon_shang);
                            holder1.tvPtypeInvest.setText("商票通");
                        } else if (pType.equals("B028001")) {
                            holder1.img.setImageResource(R.drawable.icon_che);
                            holder1.tvPtypeInvest.setText("行车宝");
                        } else if (pType.equals("B028002")) {
                            holder1.img.setImageResource(R.drawable.icon_xing);
                            holder1.tvPtypeInvest.setText("行者宝");
                        }
                    } else if (subType.equals("B017002")) {
                        holder1.img.setImageResource(R.drawable.icon_xin);
                        holder1.tvPtypeInvest.setText("新手标");
                    } else if (subType.equals("B017003")) {
                        holder1.img.setImageResource(R.drawable.icon_ti);
                        holder1.tvPtypeInvest.setText("体验标");
                    }
                    // "B027000" selects the month unit; any other deadline type, including an
                    // unknown one, gets the day unit.
                    if (rows.getDeadlineType().equals("B027000")) {
                        holder1.tvPeriodUnitInvest.setText("个月");
                    } else {
                        holder1.tvPeriodUnitInvest.setText("天");
                    }

                    // A status matching no case leaves the button, progress and percent as the
                    // layout defines them.
                    switch (status) {

                        case "B025007":
                            holder1.btn.setText("敬请期待");
                            holder1.pro.setProgress(0);
                            holder1.btn.setBackgroundResource(R.drawable.background_blue_2);
                            holder1.percent.setText("完成0.00%");

                            // Stays null if parsing fails, which skips both the countdown and the
                            // remaining-time text.
                            Date endTime = null;
                            try {
                                Log.w("Uv", rows.getpPlandate() + "");
                                endTime = DATE_FORMAT.parse(rows.getpPlandate());
                                Log.w("Uv", endTime.toString());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (null != endTime) {
                                Date now = new Date();
                                // A future planned date starts a countdown for the gap in
                                // milliseconds, ticking every 1000 ms. For example, a date 90,000
                                // ms ahead gives about 90 ticks before onFinish writes zero. It is
                                // recorded under this position so the next redraw or cancelTimers
                                // can stop it.
                                if (endTime.after(now)) {
                                    holder1.timer = new Timer(endTime.getTime() - now.getTime(), 1000, holder1.remaining);
                                    holder1.timer.start();
                                    timers.put(position, holder1.timer);
                                } else {
                                    holder1.remaining.setText("剩余时间 " + TimeUtils.formatDuring(0));
                                }
                            }

                            break;

                        case "B025008":
                            holder1.btn.setText("立即投资");
                            // The bar uses a 0–10000 scale, the same full value the finished
                            // statuses set. A quarter raised gives 2500, and this value is not
                            // capped here.
                            holder1.pro.setProgress((int) ((rows.getrAmountSum() / rows.getAmount()) * 10000));
                            holder1.btn.setBackgroundResource(R.drawable.background_blue_2);
                            holder1.percent.setText("完成" + df.format(percent) + "%");

                            break;

                        // All these statuses share the same label, a full bar and the grey
                        // background.
                        case "B025010":
                        case "B025012":
                        case "B025013":
                        case "B025014":
                        case "B025015":
                        case "B025016":
                        case "B025017":
                        case "B025018":
                            holder1.btn.setText("还款中");
                            holder1.pro.setProgress(10000);
                            holder1.btn.setBackgroundResource(R.drawable.background_gray);
                            holder1.percent.setText("完成100.00%");
                            break;

                        case "B025011": // 已还款

                            holder1.btn.setText("已还款");
                            holder1.pro.setProgress(10000);
                            holder1.btn.setBackgroundResource(R.drawable.background_gray);
                            holder1.percent.setText("完成100.00%");
                            break;

                        case "B025009":

                            holder1.btn.setText("已投满");
                            holder1.pro.setProgress(10000);
                            holder1.btn.setBackgroundResource(R.drawable.background_gray);
                            holder1.percent.setText("完成100.00%");

                            break;

                        case "B025021":
                        case "B025022":
                        case "B025023":
                            holder1.btn.setText("已完成");
                            holder1.pro.setProgress(10000);
                            holder1.btn.setBackgroundResource(R.drawable.background_gray);
                            holder1.percent.setText("完成100.00%");

                            break;
                    }

                    // 对某些特殊状态的处理
                    if (status.equals("B025008") && rows.getrAmountSum() >= rows.getAmount()) {

                        holder1.btn.setText("已投满");
                        holder1.pro.setProgress(10000);
                        holder1.btn.setBackgroundResource(R.drawable.background_gray);
                        holder1.percent.setText("完成100.00%");

                    }
                    break;

                case TYPE02:
                    // Rates are parsed to Double, so "8" displays as "8.0", and text that is not
                    // numeric throws NumberFormatException out of getView.
                    Double minRate = Double.parseDouble(rows.getMinRate());
                    Double maxRate = Double.parseDouble(rows.getMaxRate());
                    holder2.tvPnameInvest_u.setText(rows.getpName().toString());
                    holder2.tvMinrateInvest_u.setText(minRate + "");
                    holder2.tvMaxrateInvest_u.setText(maxRate + "");
                    holder2.tvAmountInvest_u.setText((rows.getAmount() / 1000000f + ""));
                    holder2.tvMinDeadlineInvest_u.setText(rows.getMinDeadLine() + "");
                    // Unlike the min deadline, the max deadline is passed to setText as returned,
                    // without conversion to a string.
                    holder2.tvMaxDeadlineInvest_u.setText(rows.getMaxDeadLine());
                    String pType_u = rows.getpType();
                    String subType_u = rows.getpSubtyp().toString();
                    String status_u = rows.getProjectStatus();

                    String tiexi_u = rows.getTiexiRatio().toString();

                    if (tiexi_u.equals("") || tiexi_u.equals("1") == false) {
                        holder2.tvTiexi.setVisibility(View.GONE);
                    }

                    if (subType_u.equals("B017001")) {
                        if (pType_u.equals("B017003")) {
                            holder2.img.setImageResource(R.drawable.icon_ti);
                            holder2.tvPtypeInvest_u.setText("体验标");
                        } else if (pType_u.equals("B028000")) {
                            holder2.img.setImageResource(R.drawable.icon_shang);
                            holder2.tvPtypeInvest_u.setText("商票通");
                        } else if (pType_u.equals("B028001")) {
                            holder2.img.setImageResource(R.drawable.icon_che);
                            holder2.tvPtypeInvest_u.setText("行车宝");
                        } else if (pType_u.equals("B028002")) {
                            holder2.img.setImageResource(R.drawable.icon_xing);
                            holder2.tvPtypeInvest_u.setText("行者宝");
                        } else if (pType_u.equals("B028003")) {
                            holder2.img.setImageResource(R.drawable.icon_xing);
                            holder2.tvPtypeInvest_u.setText("行者宝");
                        }
                    } else if (subType_u.equals("B017002")) {
                        holder2.img.setImageResource(R.drawable.icon_xin);
                        holder2.tvPtypeInvest_u.setText("新手标");
                    } else if (subType_u.equals("B017003")) {
                        holder2.img.setImageResource(R.drawable.icon_ti);
                        holder2.tvPtypeInvest_u.setText("体验标");
                    }
                    if (rows.getDeadlineType().equals("B027000")) {
                        holder2.tvPeriodUnitInvest_u.setText("个月");
                    } else {
                        holder2.tvPeriodUnitInvest_u.setText("天");
                    }
                    switch (status_u) {
                        case "B025007":
                            holder2.pro.setProgress(0);
                            holder2.btn.setText("敬请期待");
                            holder2.btn.setBackgroundResource(R.drawable.background_blue_2);
                            holder2.percent.setText("完成0.00%");

                            Date endTime = null;
                            try {
                                Log.w("Uv", rows.pPlandate);
                                endTime = DATE_FORMAT.parse(rows.pPlandate);
                                Log.w("Uv", endTime.toString());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (null != endTime) {
                                Date now = new Date();
                                if (endTime.after(now)) {
                                    final ViewHolder2 holder = holder2;
                                    // The inline countdown measures the gap from
                                    // System.currentTimeMillis() rather than from now, and its
                                    // onFinish leaves the last tick's text in place.
                                    holder2.timer = new CountDownTimer(endTime.getTime() - System.currentTimeMillis(),
                                            1000) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            holder.remaining.setText("剩余时间 "
                                                    + TimeUtils.formatDuring(millisUntilFinished));
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    };
                                    holder2.timer.start();
                                    timers.put(position, holder2.timer);
                                } else {
                                    holder2.remaining.setText("剩余时间 " + TimeUtils.formatDuring(0));
                                }
                            }

                            break;

                        case "B025008":
                            holder2.btn.setText("立即投资");
                            // Same 0–10000 scale as the first layout; 0.4 raised gives 4000.
                            holder2.pro.setProgress((int) ((rows.getrAmountSum() / rows.getAmount()) * (10000)));
                            holder2.btn.setBackgroundResource(R.drawable.background_blue_2);
                            holder2.percent.setText("完成" + df.format(percent) + "%");

                            break;

                        case "B025009": // 已投满

                            holder2.btn.setText("已投满");
                            holder2.pro.setProgress(10000);
                            holder2.btn.setBackgroundResource(R.drawable.background_gray);
                            holder2.percent.setText("完成100.00%");

                            break;

                        case "B025010":
                        case "B025012":
                        case "B025013":
                        case "B025014":
                        case "B025015":
                        case "B025016":
                        case "B025017":
                        case "B025018": // 还款中
                            holder2.btn.setText("还款中");
                            holder2.pro.setProgress(10000);
                            holder2.btn.setBackgroundResource(R.drawable.background_gray);
                            holder2.percent.setText("完成100.00%");
                            break;

                        case "B025011": // 已还款
                            holder2.btn.setText("已还款");
                            holder2.pro.setProgress(10000);
                            holder2.btn.setBackgroundResource(R.drawable.background_gray);
                            holder2.percent.setText("完成100.00%");
                            break;

                        case "B025021":
                        case "B025022":
                        case "B025023": // 已完成
                            holder2.btn.setText("已完成");
                            holder2.pro.setProgress(10000);
                            holder2.btn.setBackgroundResource(R.drawable.background_gray);
                            holder2.percent.setText("完成100.00%");
                            break;

                    }
                    // The open-but-full override. As in the other layout, it applies once the raised
                    // sum reaches the amount.
                    if (status_u.equals("B025008") && (rows.getrAmountSum() / rows.getAmount()) >= 1) {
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
        // Cancels each recorded countdown; the entries stay in timers, so the adapter keeps
        // referring to them.
        for (int i = 0; i < timers.size(); i++) {
            timers.valueAt(i).cancel();
        }
    }

    /**
     * Countdown for the first layout that writes the remaining time into one TextView on each tick
     * and a zero duration when it finishes.
     */
    public class Timer extends CountDownTimer {

        private final TextView mTextView;
        private final int id;

        public Timer(long startTime, long interval, TextView toTv_) {
            super(startTime, interval);
            this.mTextView = toTv_;
            // The view's id at construction time; onTick compares the current id against it before
            // writing.
            this.id = toTv_.getId();
        }

        @Override
        public void onFinish() {
            // Unlike onTick, this writes the zero text without checking the view's id.
            if (mTextView != null) {
                mTextView.setText("剩余时间 " + TimeUtils.formatDuring(0));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only update if the view still carries the id it had when the timer was created
            if (mTextView != null && mTextView.getId() == id) {
                mTextView.setText("剩余时间 " + TimeUtils.formatDuring(millisUntilFinished));
            }
        }
    }

    /**
     * Views of the first layout, looked up once per getView call, plus the countdown started for
     * that row.
     */
    private class ViewHolder1 {
        private ImageView img;
        private TextView tvPtypeInvest;
        private CustomTextView tvPname;
        private TextView tvRateInvest;
        private TextView tvDeadLineInvest;
        private TextView tvPeriodUnitInvest;
        private TextView tvAmountInvest;

        private TextView btn;
        private ProgressBar pro;
        TextView percent;
        TextView remaining;
        CountDownTimer timer;
        TextView tvTiexi;
    }

    /**
     * Views of the second layout, including the min/max rate and deadline range fields, plus the
     * row's countdown.
     */
    private class ViewHolder2 {
        private ImageView img;
        private ProgressBar pro;
        private TextView btn;
        private TextView tvPtypeInvest_u;
        private CustomTextView tvPnameInvest_u;
        private TextView tvMinrateInvest_u;
        private TextView tvMaxrateInvest_u;
        private TextView tvMinDeadlineInvest_u;
        private TextView tvMaxDeadlineInvest_u;
        private TextView tvPeriodUnitInvest_u;
        private TextView tvAmountInvest_u;

        TextView percent;
        TextView remaining;
        CountDownTimer timer;
        TextView tvTiexi;
    }

}
