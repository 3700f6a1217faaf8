/*
 * Shows one pager page per row, each an inflated layout whose image is loaded over the network by
 * Volley's ImageLoader from Url.HOMEIMG_HEARD_URL followed by the row's getBlcon() value. The
 * request queue is static and is built by the first adapter constructed; every adapter then shares
 * it. instantiateItem adds each page to the container and returns the page view itself as its key,
 * which isViewFromObject relies on.
 */
package com.qualabex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.qualabex.R;
import com.qualabex.tool.Url;
import com.qualabex.cache.BitmapCache;
import com.qualabex.json.HomePageRows;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {
	List<HomePageRows> list_rows;
	Context context;

	static RequestQueue mQueue;

	ImageLoader imageLoader;

	public HomeViewPagerAdapter(List<HomePageRows> list_rows, Context context) {
		this.list_rows = list_rows;
		this.context = context;
		// The request queue is built once, on the application context, so it is not tied to the
		// Activity that created the adapter and every adapter built later shares it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Each adapter gets its own ImageLoader and a new BitmapCache, so cached bitmaps belong to
		// one adapter even though the request queue is shared.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

	}

	@Override
	public int getCount() {
		return list_rows.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// instantiateItem returns the page view itself as the page key, so an identity check is
		// enough to match the two.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		int positionId = position % list_rows.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View view = LayoutInflater.from(context).inflate(R.layout.item_home_viewpage, null);

		final ImageView img = (ImageView) view.findViewById(R.id.img_home_viewpage);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The same placeholder drawable is shown while the image loads and again if the request
		// fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.placeholder_pic, R.drawable.placeholder_pic);
		imageLoader.get(Url.HOMEIMG_HEARD_URL + list_rows.get(position).getBlcon(), listener);

		container.addView(view);

		return view;
	}

}
