/*
 * Pages the forum's caller-built views through MyPagerAdapter, adding nothing to it.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**论坛页面Adapter*/
public class ForumViewPagerAdapter extends MyPagerAdapter {

	public ForumViewPagerAdapter(Context context, List<View> views) {
		super(context, views);
	}
}
