/*
 * Binds investment or transaction rows to a ListView, one row per entry, showing product name,
 * amount, start date and end date. getCount reports zero rows for a null or empty list, so getView
 * is not reached with a null list. Views are found once per inflated row, cached in a ViewHolder
 * tag and refilled whenever the row is reused.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.InvestNotesListJson;

import java.util.List;

/**
 * 投资纪录与交易记录共用的列表：产品名、金额、开始日期、结束日期
 */
public class InvestNotesAdapter extends BaseAdapter {

	List<InvestNotesListJson> list;
	Context context;
	LayoutInflater inflater;

	public InvestNotesAdapter(List<InvestNotesListJson> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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
			// Inflated only when no recycled view is offered; the holder goes into the view's tag
			// for later binds.
			convertView = inflater.inflate(R.layout.item_invest_notes, null);
			holder.tvPname = (TextView) convertView.findViewById(R.id.tv_item_invest_note_pname);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_invest_note_money);
			holder.tvStart = (TextView) convertView.findViewById(R.id.tv_item_invest_note_start);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.tv_item_invset_note_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read without a null check; getCount keeps this from running on a null list.
		InvestNotesListJson row = list.get(position);
		holder.tvPname.setText(row.getpName());
		// Appending "" converts the amount to text before it reaches setText.
		holder.tvMoney.setText(row.getInvestMoney() + "");
		holder.tvStart.setText(row.getProductStartDate());
		// Unlike the points and red-packet lists, this list fills the end field from the row.
		holder.tvEnd.setText(row.getProductEndDate());
		return convertView;
	}

	class ViewHolder {
		TextView tvPname, tvMoney, tvStart, tvEnd;
	}
}
