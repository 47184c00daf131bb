/*
 * Pages a product list three at a time for a ViewPager, each page showing up to three slots with
 * thumbnail, name and points. The constructor splits the list once into pages, each a map from
 * slot index 0 to 2 to the product in that slot. getCount recomputes the page count from the list,
 * and instantiateItem inflates a fresh page view, fills the slots that have a product and hides
 * the rest. Tapping a slot opens ProductDetailActivity with that product's id. Images load
 * asynchronously through the shared Universal Image Loader singleton, and
 * AnimateFirstDisplayListener adds a 500 ms fade the first time a URI finishes loading.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HotProductsAdapter extends PagerAdapter{
	private List<ProductInfo> data;
	/**
	 * One map per page, keyed by slot index 0 to 2; the last page lacks the higher slots when the
	 * list runs out.
	 */
	private List<Map<Integer,ProductInfo>> pages;
	private LayoutInflater inflater;
	private Context context;
	
	protected ImageLoader imageLoader;
	
	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public HotProductsAdapter(Context context, List<ProductInfo> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// Image options: clear the target before loading, default_pic as stub, memory and disc
		// caching, RGB_565 bitmaps, and a 1000 ms fade on display.
		this.options = new DisplayImageOptions.Builder()
	    .resetViewBeforeLoading()
	    .showStubImage(R.drawable.default_pic)          
	    .cacheInMemory()
	    .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
	    .displayer(new FadeInBitmapDisplayer(1000))
	    .build();
		// Initializes the shared ImageLoader singleton with library defaults before any page is
		// shown.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// Pages are built once here. data must be non-null and must not change afterwards:
		// getCount reads data.size() live, while pages only holds the pages built now.
		pages = new ArrayList<Map<Integer,ProductInfo>>();
		int size = data.size();
		int groupSize;
		// Ceiling of size / 3. Example: 7 products give 7/3 + 1 = 3 pages, 6 give 2, and 0 give
		// none, so getCount is then 0.
		if(size%3 == 0){
			groupSize = size/3;
		} else {
			groupSize = size/3+1;
		}
		
		for(int i=0; i<groupSize; i++){
			Map<Integer,ProductInfo> map = new HashMap<Integer,ProductInfo>();
			for(int j=0; j<3; j++){
				// Only indices inside the list are added, and every page gets at least slot 0
				// because i * 3 < size for each i below groupSize. Example with 7 products: page 0
				// holds products 0 to 2, page 1 holds 3 to 5, page 2 holds only product 6 in slot
				// 0.
				if(size>i*3+j){
					map.put(j, data.get(i*3+j));
				}
			}
			pages.add(map);
		}
	}
	
	@Override
	public int getCount() {
		// Same ceiling as groupSize in the constructor; the two must agree, or
		// pages.get(position) goes out of range.
		return data.size()%3 == 0?data.size()/3:data.size()/3+1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// matches a page to its view.
		return view == object;
	}

	/**
	 * Removes the page view that instantiateItem added; the adapter keeps no reference to it, so a
	 * page that is revisited is inflated again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated against the container for its layout params but not attached; it is added
		// explicitly once the slots are filled.
		View v = inflater.inflate(R.layout.item_vp_hot_product, container,
				false);
		// position stays below getCount, which equals pages.size() while the list is unchanged.
		Map<Integer,ProductInfo> item = pages.get(position);
		LinearLayout llItem1 = (LinearLayout)v.findViewById(R.id.ll_item1);
		ImageView ivItem1 = (ImageView)v.findViewById(R.id.iv_pic_item1);
		TextView tvNameItem1 = (TextView)v.findViewById(R.id.tv_name_item1);
		TextView tvPointItem1 = (TextView)v.findViewById(R.id.tv_point_item1);
		TextView tvExchangeItem1 = (TextView)v.findViewById(R.id.tv_exchange_item1);
		
		LinearLayout llItem2 = (LinearLayout)v.findViewById(R.id.ll_item2);
		ImageView ivItem2 = (ImageView)v.findViewById(R.id.iv_pic_item2);
		TextView tvNameItem2 = (TextView)v.findViewById(R.id.tv_name_item2);
		TextView tvPointItem2 = (TextView)v.findViewById(R.id.tv_point_item2);
		TextView tvExchangeItem2 = (TextView)v.findViewById(R.id.tv_exchange_item2);
		
		LinearLayout llItem3 = (LinearLayout)v.findViewById(R.id.ll_item3);
		ImageView ivItem3 = (ImageView)v.findViewById(R.id.iv_pic_item3);
		TextView tvNameItem3 = (TextView)v.findViewById(R.id.tv_name_item3);
		TextView tvPointItem3 = (TextView)v.findViewById(R.id.tv_point_item3);
		TextView tvExchangeItem3 = (TextView)v.findViewById(R.id.tv_exchange_item3);
		
		// Keys are filled from 0 upward, so a map of size n holds exactly slots 0 to n-1, and n is
		// 1, 2 or 3.
		if(item.size() == 1){
			tvNameItem1.setText(item.get(0).getProductName());
			tvPointItem1.setText(item.get(0).getProductPoints());
			imageLoader.displayImage(item.get(0).getProductThumbnails(), ivItem1,
					options, animateFirstListener);
			llItem1.setVisibility(LinearLayout.VISIBLE);
			// INVISIBLE rather than GONE keeps the empty slots' space, so the filled slots keep
			// the width and position they have on full pages; invisible slots also receive no
			// touch events.
			llItem2.setVisibility(LinearLayout.INVISIBLE);
			llItem3.setVisibility(LinearLayout.INVISIBLE);
		} else if(item.size() == 2){
			tvNameItem1.setText(item.get(0).getProductName());
			tvPointItem1.setText(item.get(0).getProductPoints());
			imageLoader.displayImage(item.get(0).getProductThumbnails(), ivItem1,
					options, animateFirstListener);
			tvNameItem2.setText(item.get(1).getProductName());
			tvPointItem2.setText(item.get(1).getProductPoints());
			imageLoader.displayImage(item.get(1).getProductThumbnails(), ivItem2,
					options, animateFirstListener);
			llItem1.setVisibility(LinearLayout.VISIBLE);
			llItem2.setVisibility(LinearLayout.VISIBLE);
			llItem3.setVisibility(LinearLayout.INVISIBLE);
		} else if(item.size() >= 3){
			tvNameItem1.setText(item.get(0).getProductName());
			tvPointItem1.setText(item.get(0).getProductPoints());
			imageLoader.displayImage(item.get(0).getProductThumbnails(), ivItem1,
					options, animateFirstListener);
			tvNameItem2.setText(item.get(1).getProductName());
			tvPointItem2.setText(item.get(1).getProductPoints());
			imageLoader.displayImage(item.get(1).getProductThumbnails(), ivItem2,
					options, animateFirstListener);
			tvNameItem3.setText(item.get(2).getProductName());
			tvPointItem3.setText(item.get(2).getProductPoints());
			imageLoader.displayImage(item.get(2).getProductThumbnails(), ivItem3,
					options, animateFirstListener);
			llItem1.setVisibility(LinearLayout.VISIBLE);
			llItem2.setVisibility(LinearLayout.VISIBLE);
			llItem3.setVisibility(LinearLayout.VISIBLE);
		}

		((ViewPager) container).addView(v, 0);
		// Each slot starts the detail screen of the product it shows.
		llItem1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				// item is read when the tap happens, and key 0 exists on every page.
				intent.putExtra(ExtraNames.PRODUCT_ID, item.get(0).getProductId());
				context.startActivity(intent);
			}
		});
		
		// The second and third slot listeners look up keys 1 and 2; each of those keys is present
		// whenever its slot was made visible above.
		llItem2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra(ExtraNames.PRODUCT_ID, item.get(1).getProductId());
				context.startActivity(intent);
			}
		});
		
		llItem3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra(ExtraNames.PRODUCT_ID, item.get(2).getProductId());
				context.startActivity(intent);
			}
		});
		// The returned view is the key object that isViewFromObject and destroyItem later receive
		// for this position.
		return v;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static list of URIs that have already faded in, shared by all instances of this listener
	     * and kept for the life of the class.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            // The first completion of a URI fades it in over 500 ms and records it; a null
	            // bitmap or an already recorded URI gets no extra fade.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}

}
