/*
 * Feeds a list view with one row per ProductCR, showing its deadline, its rate and a text chosen
 * from its method code, and highlights the row whose position equals mSelect. Callers move the
 * highlight with changeSelected, which redraws only when the position changes. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.ProductCR;

import java.util.List;

public class ProductDetailsAdapter extends BaseAdapter {

	List<ProductCR> list;
	Context context;
	LayoutInflater inflater;
	/**
	 * Position of the highlighted row. It starts at 0, so the first row is highlighted until
	 * changeSelected or setmSelect moves it; setmSelect alone does not redraw.
	 */
	int mSelect; // 选中项
	
	public int getmSelect() {
		return mSelect;
	}

	public void setmSelect(int mSelect) {
		this.mSelect = mSelect;
	}

	public ProductDetailsAdapter(List<ProductCR> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);		
	}
	
	/**
	 * 改变item的样式
	 * @param positon
	 */
	public void changeSelected(int positon) {
		// Skipping the notify for an unchanged position avoids rebinding every visible row when
		// the same row is tapped again.
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		if (list == null || list.size() <= 0 ) {
			return 0;			
		}else {
			return list.size();	
		}
	}

	@Override
	public Object getItem(int position) {
		if (list == null || list.size() <= 0 ) {
			return null;			
		}else {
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
		// Only a freshly inflated row needs its four child views looked up; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_product_detail_u, null);
			holder.tvLine = (TextView) convertView.findViewById(R.id.tv_line_product_details_u);
			holder.tvRate = (TextView) convertView.findViewById(R.id.tv_rate_product_details_u);
			holder.tvMethod = (TextView) convertView.findViewById(R.id.tv_mothod_product_details_u);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_product_details_u);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		
		if (list != null && list.size() >0) {
			holder.tvLine.setText(list.get(position).getDeadline() + "");
			float rate = list.get(position).getRate();
			holder.tvRate.setText(rate + "");
			// These four method codes have a text; any other code shows none. A null method code
			// throws here.
			if (list.get(position).getlMethod().equals("B005001")) {// 等额本息
				holder.tvMethod.setText("等额本息");
			}else if (list.get(position).getlMethod().equals("B005002")) {// 等额本金
				holder.tvMethod.setText("等额本金");
			}else if (list.get(position).getlMethod().equals("B005003")) {// B005003    到期本息兑付
				holder.tvMethod.setText("到期本息兑付");
			}else if (list.get(position).getlMethod().equals("B005004")) {
				holder.tvMethod.setText("按月付息");
			}else {
				holder.tvMethod.setText("");
			}
		}

		// 处理点击和点击后样式改变
		if (mSelect == position ) {
			holder.ll.setBackgroundResource(R.drawable.backgroud_listview_select);
		}else {
			holder.ll.setBackgroundResource(R.drawable.backgroud_listview);
		}
		return convertView;
	}

	class ViewHolder{
		TextView tvLine;
		TextView tvRate;
		TextView tvMethod;
		LinearLayout ll;
	}
	
}
