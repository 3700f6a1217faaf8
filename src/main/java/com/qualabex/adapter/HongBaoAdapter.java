/*
 * Binds a list of red-packet rows to a ListView, reusing the row layout of the privilege-principal
 * list. getCount reports zero rows for a null or empty list, so getView, which reads the list
 * without a null check, is not reached in that case. getView inflates a row only when no recycled
 * view is offered, caches its five TextViews in a ViewHolder tag, and refills them on every bind.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.HongBaoRowsJson;

import java.util.List;

/**
 * 红包列表（初级/高级）：说明，状态，金额，发生时间；与特权本金共用一种行布局。
 */
public class HongBaoAdapter extends BaseAdapter {

	List<HongBaoRowsJson> list;
	Context context;
	LayoutInflater inflater;

	public HongBaoAdapter(List<HongBaoRowsJson> list, Context context) {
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

	/**
	 * Returns null for a null or empty list; otherwise an out-of-range position throws from
	 * List.get.
	 */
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
			// The holder is stored as the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView = inflater.inflate(R.layout.item_award_txbj, null);
			holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_item_tqbj_instructions);
			// The layout ids are named for the privilege-principal list; here the pname field
			// shows the status text.
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_tqbj_pname);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_tqbj_money);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_tqbj_start);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.tv_item_tqbj_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Relies on getCount returning 0 when the list is null.
		HongBaoRowsJson rows = list.get(position);
		holder.tvSummary.setText(rows.getSummary());
		holder.tvStatus.setText(rows.getStatusName());
		// Appending "" turns the double into text, so an amount of 5 shows as "5.0".
		holder.tvAmount.setText(rows.getAmount() + "");
		holder.tvDate.setText(rows.getOccurDate());
		// 红包只有一个时间
		holder.tvEnd.setText("");
		return convertView;
	}

	class ViewHolder {
		TextView tvSummary;
		TextView tvStatus;
		TextView tvAmount;
		TextView tvDate;
		TextView tvEnd;
	}
}
