/*
 * Supplies banner pages for a ViewPager from a list of BannerInfo entries loaded through initItem.
 * Each page is inflated from item_pager_image and shows the entry's type name as a caption. Its
 * image is loaded through the singleton Universal Image Loader with a stub, memory and disc
 * caching and a fade-in. A click on a page reads the entry's ad type and starts a matching screen:
 * an activity detail, a product detail, a web page or the new-year screen, or the login screen
 * when a login is needed and missing. The pager calls instantiateItem and destroyItem, and the
 * page view itself serves as the key object.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.Base64Utils;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.modle.entity.BannerInfo;
import com.ixvenor.hengmilk.module.home.ActDetailActivity;
import com.ixvenor.hengmilk.module.home.NewYearActActivity;
import com.ixvenor.hengmilk.module.home.PrizeActivity;
import com.ixvenor.hengmilk.module.home.WebviewActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;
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

public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * Compared with the ad unique flag of a type "3" banner; a match opens the native new-year
	 * screen instead of a web view.
	 */
	private final String NEW_YEAR = "NewYearActivity";

	private ImageLoaderConfiguration configuration;
	protected ImageLoader imageLoader;
	/**
	 * Built once in the constructor and passed to every displayImage call, so all pages share the
	 * same stub and caching rules.
	 */
	private DisplayImageOptions options;

	private LayoutInflater inflater;

	/**
	 * Owned copy of the banners; it starts empty, so getCount is 0 until initItem supplies
	 * entries.
	 */
	private List<BannerInfo> imageObjList = new ArrayList<BannerInfo>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	/**
	 * Sets up the display options and initialises the singleton ImageLoader with the default
	 * configuration for this context, before the pager can instantiate any page.
	 */
	public ImagePagerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel, and the default_banner stub shows while the view is
		// reset and the image loads.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.default_banner)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Replaces the contents with a copy of items; a null argument leaves the current banners in
	 * place. The pager only sees the new count after notifyDataSetChanged, which this method does
	 * not call.
	 */
	public void initItem(List<BannerInfo> items) {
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
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the inflated page view itself as the key object.
		return view.equals(object);
	}

	/**
	 * Assumes the container is a ViewPager; since the key object is the page view, removing it
	 * detaches the page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// Inflated with attachToRoot false so that the view can be added explicitly at index 0
		// below.
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
		BannerInfo item = imageObjList.get(position);
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		TextView tv = (TextView) imageLayout.findViewById(R.id.title);
		tv.setText(item.getAdTypeName());
		String image = item.getAdImage();
		// Loading is asynchronous; the listener fades the image in only on the first successful
		// load of each URI.
		imageLoader.displayImage(image, imageView, options, animateFirstListener);
		((ViewPager) view).addView(imageLayout, 0);
		imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read again at click time, so after initItem the click acts on
				// whatever banner now sits at this position. Type "1" needs a login; without one
				// the login screen opens with MAIN_HOME as its origin.
				if ("1".equals(imageObjList.get(position).getAdType())) {// 活动
					if (PageUtil.isLogined(context)) {
						Intent intent = new Intent();
						intent.setClass(context, ActDetailActivity.class);
						intent.putExtra(ExtraNames.FORUM_ID, imageObjList.get(position).getAdUniqueFlag());
						context.startActivity(intent);
					} else {
						Intent intentLogin = new Intent(context, LoginActivity.class);
						intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
						context.startActivity(intentLogin);
					}

				} else if ("2".equals(imageObjList.get(position).getAdType())) { // 产品
					Intent intent = new Intent();
					intent.setClass(context, ProductDetailActivity.class);
					intent.putExtra(ExtraNames.PRODUCT_ID, imageObjList.get(position).getAdUniqueFlag());
					context.startActivity(intent);
				} else if ("3".equals(imageObjList.get(position).getAdType())) { // H5网页
					// The token and the Base64-encoded account are appended as query parameters;
					// when not logged in both stay empty, so the query becomes
					// "?telephone=&token=".
					String token = MainApplication.Token;
					String phoneNum = "";
					if (PageUtil.isLogined(context)) {
						phoneNum = Base64Utils.encode(PageUtil.getUserinfo(context).smaccount.getBytes());
					} else {
						token = "";
					}
					// An empty ad unique flag makes the click do nothing, because the flag serves
					// as the page address.
					if (!TextUtils.isEmpty(imageObjList.get(position).getAdUniqueFlag())) {
						String url = imageObjList.get(position).getAdUniqueFlag() + "?telephone=" + phoneNum
								+ "&token=" + token; 
						if (imageObjList.get(position).getAdUniqueFlag().equals(NEW_YEAR)) {
							if (PageUtil.isLogined(context)) {
								Intent intent = new Intent();
								intent.setClass(context, NewYearActActivity.class);
								context.startActivity(intent);
							} else {
								Intent intentLogin = new Intent(context, LoginActivity.class);
								intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
								context.startActivity(intentLogin);
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(context, WebviewActivity.class);
							intent.putExtra(ExtraNames.URL_DETAIL, url);
							intent.putExtra(ExtraNames.URL_TITLE, imageObjList.get(position).getAdTitle());
							context.startActivity(intent);
						}
					}
				}else if ("4".equals(imageObjList.get(position).getAdType())){//抽奖活动
					if(PageUtil.isLogined(context)){
						Intent intent = new Intent();
						intent.setClass(context, ActDetailActivity.class);
						intent.putExtra(ExtraNames.FORUM_ID, imageObjList.get(position).getAdUniqueFlag());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(context, PrizeActivity.class);
						intent.putExtra(ExtraNames.ACT_ID, imageObjList.get(position).getAdUniqueFlag());
						context.startActivity(intent);
					}

				}
			}
		});
		return imageLayout;
	}

	// Fades an image in only the first time it is displayed.
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance and lasts as long as the class is
		 * loaded; the synchronized wrapper guards concurrent reads and adds.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record. A URI is added only once, so a
			// later page showing the same image appears without the 500 ms fade.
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
