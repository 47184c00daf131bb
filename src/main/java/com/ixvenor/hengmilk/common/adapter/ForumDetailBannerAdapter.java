/*
 * Supplies ViewPager banner pages from a post's pictures and videos. initItem copies the resources
 * in, and instantiateItem builds one page per position. Pictures load through the image loader,
 * while videos get a fixed placeholder. Each picture view is tagged with its index among pictures
 * only, so a tap can open ShowPicActivity on the full picture list at that index. Tapping a video
 * opens VideoPlayActivity with its path.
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

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.modle.entity.PostPicInfo;
import com.ixvenor.hengmilk.module.forum.ShowPicActivity;
import com.ixvenor.hengmilk.module.forum.VideoPlayActivity;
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

public class ForumDetailBannerAdapter extends PagerAdapter {
	/**
	 * Owned by the adapter. initItem copies into it, so later changes to the caller's list do not
	 * appear here.
	 */
	private List<PostPicInfo> imageObjList = new ArrayList<PostPicInfo>();
	private LayoutInflater inflater;
	private Context context;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration configuration;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ForumDetailBannerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Banner pages show the default_banner stub while loading and otherwise use the same
		// caching, RGB_565 decoding and 1000 ms fade as the list adapters.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.default_banner)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		// Each new adapter calls init on the shared loader with a default configuration built from
		// this Context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * A null argument leaves the current items in place. Observers are not notified here, so a
	 * caller that changes the page count must call notifyDataSetChanged.
	 */
	public void initItem(List<PostPicInfo> items) {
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
		// instantiateItem returns the page view itself as its key, so an identity comparison
		// matches page to view.
		return arg0 == arg1;
	}

	/**
	 * The object is the page view returned by instantiateItem, so it can be removed directly.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflated with the pager as parent for its layout params but not attached, because it is
		// added to the pager below.
		View imageLayout = inflater
				.inflate(R.layout.item_pager_image, view, false);
		final PostPicInfo item = imageObjList.get(position);
		final ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.image);

		String image=item.getResourcePath();
		// "0" 为视频，"1" 为图片
		if (item.getResourceType().equals("0")){
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.video_banner_default));
		}
		else{

			// Any resource type other than "0" is loaded here as a picture.
			imageLoader.displayImage(image, imageView, options, animateFirstListener);
			// The id is the page's place among the images, read back on click as the gallery
			// position. For example, with [image, video, image] the two ImageViews get 0 and 1,
			// which match their places in getImgList.
			imageView.setId(getImgList(imageObjList.subList(0, position)).size());
		}
		((ViewPager) view).addView(imageLayout, 0);
		// The tap handler checks "1" and "0" with a constant-first equals. A type that is neither
		// was loaded as a picture above but does nothing when tapped.
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(item.getResourceType())) {
					Intent intent = new Intent();
					intent.setClass(context, ShowPicActivity.class);
					intent.putStringArrayListExtra(ExtraNames.SHOW_PIC_ID,
							getImgList(imageObjList));
					intent.putExtra(ExtraNames.IS_LIST, true);
					intent.putExtra(ExtraNames.POSITION,imageView.getId());
					context.startActivity(intent);
				} else if ("0".equals(item.getResourceType())){
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayActivity.class);

					intent.putExtra(ExtraNames.URL_DETAIL, item.getResourcePath());
					intent.putExtra(ExtraNames.URL_TITLE,"视频");
					context.startActivity(intent);
				}

			}

		});
		return imageLayout;
	}



	/**
	 * Collects the paths of type "1" resources in list order. For [picture A, video, picture B] it
	 * returns [A, B]. It builds the gallery from the full list, and from a prefix it gives each
	 * picture's index.
	 */
	private ArrayList<String> getImgList(List<PostPicInfo> data) {

		ArrayList<String> tempArr = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getResourceType().equals("1"))
				tempArr.add(data.get(i).getResourcePath());
		}
		return tempArr;

	}

	/**
	 * Fades each URI in on its first successful load only, using a static record separate from the
	 * list adapters' classes.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Failed loads pass a null bitmap and are not recorded, so a later success still
			// animates.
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
