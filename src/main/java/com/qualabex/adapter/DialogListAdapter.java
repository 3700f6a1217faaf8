/*
 * Backs a list of voucher denominations in which each row has a checkbox and a count field. The
 * selection state lives in two arrays indexed by position, sized once from the list in the
 * constructor, so the list must keep that size. getView binds each recycled row to its current
 * position through the ViewHolder, and the row's listeners write back into the arrays at that
 * position. getResults turns the arrays into one DialogListJson per row with the chosen count.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.DialogListJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资券选择列表：每种面值一行，勾选并输入使用张数。
 * 勾选和输入的张数按行号保存，不存在复用的条目View里。
 */
public class DialogListAdapter extends BaseAdapter {

	List<DialogListJson> list;
	Context context;
	LayoutInflater inflater;
	boolean[] checked;// 每行是否勾选
	String[] counts;// 每行输入的张数

	public DialogListAdapter(List<DialogListJson> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A null list gives zero-length arrays, so getResults returns an empty list without
		// touching list.
		int size = list == null ? 0 : list.size();
		checked = new boolean[size];
		counts = new String[size];
		for (int i = 0; i < size; i++) {
			// Filled with "" so that getView can pass it to setText and getResults can trim it
			// without a null check.
			counts[i] = "";
		}
	}

	/**
	 * 每种面值和用户选的张数：没勾选的为0，空或不是数字时为0。
	 */
	public ArrayList<DialogListJson> getResults() {
		ArrayList<DialogListJson> results = new ArrayList<DialogListJson>();
		for (int i = 0; i < checked.length; i++) {
			int count = 0;
			if (checked[i]) {
				try {
					// A checked row with " 3 " gives 3, with "" or "abc" gives 0, and with "-2"
					// gives -2; an unchecked row gives 0 whatever was typed.
					count = Integer.parseInt(counts[i].trim());
				} catch (NumberFormatException e) {
					count = 0;
				}
			}
			// Every row is returned in list order, including rows with a count of 0.
			results.add(new DialogListJson(list.get(i).getMoney(), count));
		}
		return results;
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dialog_listview, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_dialog_list_money);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_dialog_list_count);
			holder.et = (EditText) convertView.findViewById(R.id.et_dialog_list);
			// The listeners write to whatever position the row shows now.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// holder.position is read when the event fires, so the write goes to the row
					// the view shows now.
					checked[holder.position] = isChecked;
				}
			});
			holder.et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					counts[holder.position] = s.toString();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This must come before setChecked and setText below. Those calls fire the listeners,
		// which then write this row's own stored values back into this row's slots instead of the
		// previous row's.
		holder.position = position;
		DialogListJson item = list.get(position);
		// 面值以分为单位
		holder.tvMoney.setText(item.getMoney() / 100 + "元");
		holder.tvCount.setText(item.getCount() + "张");
		holder.cb.setChecked(checked[position]);
		// setText triggers afterTextChanged, which stores the same text back for the current
		// position.
		holder.et.setText(counts[position]);
		return convertView;
	}

	class ViewHolder {
		CheckBox cb;
		TextView tvMoney;
		TextView tvCount;
		EditText et;
		int position;
	}
}
