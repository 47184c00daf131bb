/*
 * Feeds product detail images to a ViewPager carousel from its own list of picture entries.
 * initItem replaces that list's contents when given a non-null list and leaves it unchanged on
 * null; each page inflates a fresh image layout on demand and loads its picture through the shared
 * image loader.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.ProductTopPicInfo;

import java.util.ArrayList;
import java.util.List;

/**商品详情图片轮播*/
public class ProductTopPicAdapter extends PagerAdapter {
	private List<ProductTopPicInfo> imageObjList = new ArrayList<ProductTopPicInfo>();
	private LayoutInflater inflater;

	public ProductTopPicAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only the contents change, not the list object, and nothing here notifies the pager, so the
	 * new count shows after notifyDataSetChanged is called.
	 */
	public void initItem(List<ProductTopPicInfo> items) {
		if (items != null) {
			imageObjList.clear();
			imageObjList.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return imageObjList.size();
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
	public Object instantiateItem(ViewGroup view, int position) {
		// Passing the container with attachToRoot false gives the page layout params from the
		// pager without adding it; addView below attaches it at index 0.
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		MainApplication.imageLoader.displayImage(imageObjList.get(position).getImagePath(), imageView, MainApplication.options);
		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}
}
