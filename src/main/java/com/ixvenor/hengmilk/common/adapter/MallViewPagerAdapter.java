/*
 * Pages a caller-supplied list of views through MyPagerAdapter, which adds and removes each view
 * as the ViewPager asks.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.view.View;

import com.ixvenor.hengmilk.modle.entity.ProductInfo;

import java.util.List;

/**商城排序页面Adapter*/
public class MallViewPagerAdapter extends MyPagerAdapter {

	public MallViewPagerAdapter(Context context, List<View> views, List<ProductInfo> data) {
		super(context, views);
	}
}
