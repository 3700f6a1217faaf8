/*
 * Fills a grid with project pictures, each cell showing an image loaded through Volley's
 * ImageLoader with a BitmapCache and the picture's description. groupByType is a static helper
 * that splits a flat picture list by lDstyp, so callers can give each group its own grid and
 * adapter. Each adapter builds its own request queue. getView cancels a recycled cell's pending
 * image request before starting the one for its new item.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.cache.BitmapCache;
import com.qualabex.json.ProjectNormal60;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目图片的GridView适配器：每格一张图片（lPath1）和它的描述（lDes）。
 * 普通、车贷和U计划三种项目详情的Fragment共用。
 */
public class GridImageAdapter extends BaseAdapter {

	List<ProjectNormal60> list;
	Context context;
	LayoutInflater inflater;
	RequestQueue mQueue;
	ImageLoader imageLoader;

	public GridImageAdapter(List<ProjectNormal60> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The queue gets the application context rather than the Context passed in.
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	/**
	 * 按lDstyp把图片分组，组的顺序是该类型第一次出现的顺序；每组填一个GridView。
	 * 列表为null时没有分组。
	 */
	public static List<List<ProjectNormal60>> groupByType(List<ProjectNormal60> pictures) {
		List<String> types = new ArrayList<String>();
		List<List<ProjectNormal60>> groups = new ArrayList<List<ProjectNormal60>>();
		if (pictures == null) {
			return groups;
		}
		for (ProjectNormal60 p : pictures) {
			// indexOf compares with equals, so types match by value and a null type forms a group
			// of its own. For the types A, B, A, C the groups are [A, A], [B], [C].
			int index = types.indexOf(p.getlDstyp());
			if (index < 0) {
				types.add(p.getlDstyp());
				groups.add(new ArrayList<ProjectNormal60>());
				// A new group is always appended last, so its index is size - 1.
				index = groups.size() - 1;
			}
			groups.get(index).add(p);
		}
		return groups;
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
			convertView = inflater.inflate(R.layout.item_gridview, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_gridview_img);
			holder.tv = (TextView) convertView.findViewById(R.id.item_gridview_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProjectNormal60 item = list.get(position);
		holder.tv.setText(item.getlDes());
		// A recycled cell cancels the load it started for its previous picture.
		if (holder.container != null) {
			// Otherwise a late response for the earlier picture could still paint the old image
			// into this cell.
			holder.container.cancelRequest();
		}
		// The same placeholder is shown while the image loads and when loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
				R.drawable.placeholder_pic, R.drawable.placeholder_pic);
		// The full URL is the base constant plus the item's lPath1; the returned container is kept
		// so that the next reuse of this cell can cancel it.
		holder.container = imageLoader.get(Url.HOMEIMG_HEARD_URL + item.getlPath1(), listener);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv;
		ImageLoader.ImageContainer container;
	}
}
