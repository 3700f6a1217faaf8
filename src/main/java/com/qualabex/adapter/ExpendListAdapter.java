/*
 * Feeds an expandable list in which each BizHelp entry is one group. The group row shows the
 * entry's title and an arrow icon, and its single child row shows the entry's content rendered
 * from HTML. Row views are inflated once and reused through holder objects kept in the view's tag.
 * A null or empty list yields no groups.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.json.BizHelp;

import java.util.List;

public class ExpendListAdapter extends BaseExpandableListAdapter{
	Context context;
	List<BizHelp> list;
	LayoutInflater inflater;
	public ExpendListAdapter(Context context,List<BizHelp> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getGroupCount() {
		if (list != null&&list.size()>0) {
			return list.size();
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		if (list != null&&list.size()>0) {
			return list.get(groupPosition);
		}
		
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (list != null&&list.size()>0) {
			return list.get(groupPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		
		// A recycled view already carries its holder in the tag, so child views are looked up only
		// when a row is first inflated.
		if (convertView == null ) {
			convertView=inflater.inflate(R.layout.item_expend_list_group, null);
			holder = new GroupHolder();
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_helpcentre_group);
			holder.img=(ImageView) convertView.findViewById(R.id.img_helpcentre_group);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		if (list != null&&list.size()>0) {
			holder.tvTitle.setText(list.get(groupPosition).gethTitle());
		}
		// The icon is set on every bind because a recycled view may come from a group in the other
		// state.
		if (isExpanded) {
			holder.img.setImageResource(R.drawable.more_icon_down);
		}else{
			holder.img.setImageResource(R.drawable.more_icon_right);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		childHolder holder =null;
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.item_expend_list_child, null);
			holder = new childHolder();
			holder.content=(TextView) convertView.findViewById(R.id.tv_helpcentre_content);
			convertView.setTag(holder);
		}else{
			holder = (childHolder) convertView.getTag();
		}
		if (list != null&&list.size()>0) {
			// Html.fromHtml turns the stored markup into styled text, so tags in the content are
			// rendered rather than shown as text.
			holder.content.setText(Html.fromHtml(list.get(groupPosition).gethContent()));
		}
	
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	
	private class GroupHolder {
		TextView tvTitle;
		ImageView img;
	}
	
	private class childHolder{
		TextView content;
	}
}
