/*
 * Fills each grid cell of a product list with the product's thumbnail, name and points, and wires
 * its exchange button. The thumbnail loads asynchronously through the shared Universal Image
 * Loader singleton, using display options built once in the constructor.
 * AnimateFirstDisplayListener adds a 500 ms fade the first time a URI finishes loading. Tapping
 * exchange opens ProductAccountActivity with the tapped ProductInfo when PageUtil.isLogined
 * reports a login; otherwise it starts LoginActivity for a result on the hosting activity. The
 * list passed in is held by reference and read again at each getView and each click.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.ProductAccountActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HotExchangeAdapter extends BaseAdapter{
	private Context mContext;
	private List<ProductInfo> data;
	
	private LayoutInflater inflater;
	
	protected ImageLoader imageLoader;
	
	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public HotExchangeAdapter(Context mContext, List<ProductInfo> data) {
		this.mContext = mContext;
		this.data = data;
		this.inflater =  LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
		// Image options: resetViewBeforeLoading clears a recycled ImageView before its new load,
		// showStubImage shows default_pic until the bitmap arrives, bitmaps are cached in memory
		// and on disc, RGB_565 stores two bytes per pixel with no alpha, and each displayed bitmap
		// fades in over 1000 ms.
		this.options = new DisplayImageOptions.Builder()
	    .resetViewBeforeLoading()
	    .showStubImage(R.drawable.default_pic)          
	    .cacheInMemory()
	    .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
	    .displayer(new FadeInBitmapDisplayer(1000))
	    .build();
		// Sets up the process-wide ImageLoader singleton with the library's default configuration,
		// which the displayImage calls in getView depend on.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so no rows are requested.
		return data == null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		// Only the null case is guarded; a position outside the list throws from List.get.
		return data == null ? null :data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an id follows the slot, not the product, when
		// the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; a recycled cell gets its image, texts
		// and click listener overwritten below, so nothing from its previous product stays
		// visible.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_hot_product, null);
		}
		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
		TextView tvExchange = (TextView) convertView.findViewById(R.id.tv_exchange);
		imageLoader.displayImage(data.get(position).getProductThumbnails(), ivPic,
				options, animateFirstListener);
		tvName.setText(data.get(position).getProductName());
		tvPoint.setText(data.get(position).getProductPoints());
		// A new listener is set on every bind, replacing the one a recycled cell held for its
		// earlier position.
		tvExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PageUtil.isLogined(mContext)){
					Bundle bundle = new Bundle();  
					// position is read at click time, so the product sent is whatever sits at that
					// index then.
					bundle.putSerializable(ExtraNames.PRODUCT_KEY, data.get(position));
					Intent intent = new Intent();
					intent.setClass(mContext, ProductAccountActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					// The cast below requires mContext to be an Activity. The login result comes
					// back to that activity's onActivityResult with REQUEST_CODE_MYACCOUNT.
					Intent intent = new Intent(mContext, LoginActivity.class);
            		intent.putExtra("from", "main");
            		((Activity) mContext).startActivityForResult(intent, FragmentMainActivity.REQUEST_CODE_MYACCOUNT);
				}
				
			}
		});
		return convertView;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static, so the record of URIs that have already faded in is shared by every instance of
	     * this listener and lasts as long as the class; the synchronized wrapper makes each
	     * contains and add call atomic on its own.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // A null bitmap is neither animated nor recorded, so that URI can still fade in on a
	        // later load.
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            // Example: the first completion for a URI plays the 500 ms fade and records the
	            // URI; a later completion for the same URI, such as from a recycled cell, shows
	            // without this extra fade.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}

}
