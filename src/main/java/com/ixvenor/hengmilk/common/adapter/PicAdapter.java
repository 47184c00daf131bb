/*
 * Supplies image pages for a ViewPager from a list of image URIs given to the constructor. Each
 * page is inflated from item_pic and its image is loaded through the singleton ImageLoader, with
 * the isList flag choosing which stub drawable shows during loading. Clicking any page sends
 * message 0 to the caller's Handler, so the caller decides what a click does.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvenor.hengmilk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PicAdapter extends PagerAdapter {
	private boolean isList;
	private ImageLoaderConfiguration configuration;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	private LayoutInflater inflater;

	/**
	 * Replaced by the constructor's list, which is kept by reference, so getCount reflects later
	 * changes the caller makes to it.
	 */
	private List<String> imageObjList = new ArrayList<String>();
	private Context context;
	/**
	 * Overwritten by the constructor argument; every click posts to it, so a null handler throws a
	 * NullPointerException on click.
	 */
	private Handler handle = new Handler();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public PicAdapter(Context mContext, List<String> data, Handler handler,
			boolean isList) {
		context = mContext;
		imageObjList = data;
		handle = handler;
		this.isList = isList;  
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Only the stub differs: default_pic when isList is true, default_banner otherwise;
		// caching, RGB_565 and the 1000 ms fade are the same.
		if (this.isList) {
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading()
					.showStubImage(R.drawable.default_pic).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(1000)).build();
		} else {
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading()
					.showStubImage(R.drawable.default_banner).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(1000)).build();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return imageObjList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the view returned by instantiateItem, which serves as the page key.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View imageLayout = inflater.inflate(R.layout.item_pic, view, false);
		String item = imageObjList.get(position);
		final ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.iv_content);

		imageLoader.displayImage(item, imageView, options,
				animateFirstListener);
		((ViewPager) view).addView(imageLayout, 0);
		imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message's what is 0 whatever the position, so the receiver cannot tell which
				// page was clicked.
				handle.sendEmptyMessage(0);
			}
		});
		return imageLayout;
	}

	// Fades an image in only the first time it is displayed.
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static list shared by all instances of this class; each URI is recorded after its first
		 * successful load, so it fades in for 500 ms only once.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a later successful load of that
			// URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
