/*
 * Serves a fixed list of caller-built views to a ViewPager, using each view itself as the page
 * key: instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
 * destroyItem removes it again.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**页面切换Adapter*/
public class MyPagerAdapter extends PagerAdapter {

	/**
	 * Pages are never created here; each stays owned by the caller and is only attached and
	 * detached.
	 */
	private List<View> views;

	public MyPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}
}
