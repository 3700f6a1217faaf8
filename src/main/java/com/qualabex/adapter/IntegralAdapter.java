/*
 * Binds points-detail rows to a ListView through the same row layout as InvestNotesAdapter. Each
 * row shows its origin, count and grant date. getCount reports zero rows for a null or empty list,
 * so getView, which reads the list directly, is not reached in that case. A row's views are looked
 * up once, kept in a ViewHolder tag and refilled on each reuse, with the end-date field cleared
 * every time.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.MyIntegralRowsJson;

import java.util.List;

/**
 * 积分明细列表：积分来源，积分数量，赠送时间
 */
public class IntegralAdapter extends BaseAdapter {

	List<MyIntegralRowsJson> list;
	Context context;
	LayoutInflater inflater;

	public IntegralAdapter(List<MyIntegralRowsJson> list, Context context) {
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
			// Inflated only when no recycled row is offered; the pname, money and start ids carry
			// origin, count and date here.
			convertView = inflater.inflate(R.layout.item_invest_notes, null);
			holder.tvOrigin = (TextView) convertView.findViewById(R.id.tv_item_invest_note_pname);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_item_invest_note_money);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_invest_note_start);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.tv_item_invset_note_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Relies on getCount being 0 for a null list.
		MyIntegralRowsJson rows = list.get(position);
		holder.tvOrigin.setText(rows.getOriginIntegral());
		// Concatenating with "" turns the count into text for setText.
		holder.tvNum.setText(rows.getIntegralNum() + "");
		holder.tvDate.setText(rows.getGiveDate());
		// 积分只有一个时间
		holder.tvEnd.setText("");
		return convertView;
	}

	class ViewHolder {
		TextView tvOrigin;
		TextView tvNum;
		TextView tvDate;
		TextView tvEnd;
	}
}
