/*
 * Binds privilege-principal rows to a ListView, each showing instructions, type name, amount,
 * start date and end date. The red-packet list uses the same row layout. getCount reports zero
 * rows for a null or empty list, so getView, which indexes the list directly, is only reached when
 * there are rows. Each inflated row keeps its five TextViews in a ViewHolder tag and is refilled
 * on reuse.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.TqbjRowsJson;

import java.util.List;

/**
 * 特权本金列表：说明，类型名称，金额，开始时间，结束时间
 */
public class TqbjAdapter extends BaseAdapter {

	List<TqbjRowsJson> list;
	Context context;
	LayoutInflater inflater;

	public TqbjAdapter(List<TqbjRowsJson> list, Context context) {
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
			// Inflated only when no recycled row is offered; later binds read the holder from the
			// tag.
			convertView = inflater.inflate(R.layout.item_award_txbj, null);
			holder.tvInstructions = (TextView) convertView.findViewById(R.id.tv_item_tqbj_instructions);
			// The pname id holds the type name in this list.
			holder.tvPname = (TextView) convertView.findViewById(R.id.tv_item_tqbj_pname);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_tqbj_money);
			holder.tvStart = (TextView) convertView.findViewById(R.id.tv_item_tqbj_start);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.tv_item_tqbj_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Relies on getCount being 0 when the list is null.
		TqbjRowsJson rows = list.get(position);
		holder.tvInstructions.setText(rows.getInstructions());
		holder.tvPname.setText(rows.getTypeName());
		// Appending "" turns the money value into text, so a double 200 shows as "200.0".
		holder.tvMoney.setText(rows.getMoney() + "");
		holder.tvStart.setText(rows.getStartDate());
		holder.tvEnd.setText(rows.getEndDate());
		return convertView;
	}

	class ViewHolder {
		TextView tvInstructions;
		TextView tvPname;
		TextView tvMoney;
		TextView tvStart;
		TextView tvEnd;
	}
}
