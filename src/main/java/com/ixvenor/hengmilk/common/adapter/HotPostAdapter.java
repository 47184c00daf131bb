/*
 * Binds each row of a post list: the author's avatar, name, time, title, body, label, like and
 * comment counts, plus up to nine attached pictures laid out three per row. Each picture is a
 * freshly inflated item_lv_hot_post_pic view added to one of three LinearLayouts. Every image,
 * avatar or picture, loads asynchronously through the shared Universal Image Loader singleton with
 * one set of display options, and AnimateFirstDisplayListener adds a 500 ms fade the first time a
 * URI finishes loading. The adapter reads the list it was given directly and sets no click
 * handling.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.view.GrapeGridview;
import com.ixvenor.hengmilk.modle.entity.PostInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HotPostAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<PostInfo> data;
	
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public HotPostAdapter(Context mContext, List<PostInfo> data) {
		this.mContext = mContext;
		this.data = data;
		this.imageLoader = ImageLoader.getInstance();
		// Options: clear the target view before loading, show default_pic while waiting, cache in
		// memory and on disc, decode as RGB_565 with no alpha, and fade each bitmap in over 1000
		// ms.
		this.options = new DisplayImageOptions.Builder()
	    .resetViewBeforeLoading()
	    .showStubImage(R.drawable.default_pic)          
	    .cacheInMemory()
	    .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
	    .displayer(new FadeInBitmapDisplayer(1000))
	    .build();
		// Initializes the shared ImageLoader singleton with library defaults so displayImage can
		// run from getView.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	@Override
	public int getCount() {
		// A null list means no rows.
		return data == null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null :data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing convertView is inflated; a recycled row is rebound in full, with its
		// picture rows emptied below.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post, null);
		}
		ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
		TextView tvZanNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
		TextView tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
		GrapeGridview gridview = (GrapeGridview) convertView.findViewById(R.id.ggv_pic);
		LinearLayout llFirst = (LinearLayout) convertView.findViewById(R.id.ll_first);
		LinearLayout llSecond = (LinearLayout) convertView.findViewById(R.id.ll_second);
		LinearLayout llThird = (LinearLayout) convertView.findViewById(R.id.ll_third);
		// a recycled row still holds the pictures of its previous post
		llFirst.removeAllViews();
		llSecond.removeAllViews();
		llThird.removeAllViews();
		
		
		// The avatar uses the same options and first-fade listener as the post pictures.
		imageLoader.displayImage(data.get(position).getHeadUrl(), ivHead,
				options, animateFirstListener);
		tvName.setText(data.get(position).getName());
		tvTime.setText(data.get(position).getTime());
		tvTitle.setText(data.get(position).getTitle());
		tvContent.setText(data.get(position).getContent());
		// The label is shown after a fixed caption prefix.
		tvLabel.setText("标签：" + data.get(position).getLabel());
		tvZanNum.setText(data.get(position).getZanNum());
		tvCommentNum.setText(data.get(position).getCommentNum());
		// A null picture list leaves all three picture rows empty, as cleared above; an empty list
		// takes the next branch and adds nothing.
		if(data.get(position).getPicInfos() == null){
			return convertView;
		} else if (data.get(position).getPicInfos().size() <= 3){
			for(int i = 0; i < data.get(position).getPicInfos().size(); i++){
				// Each picture gets its own newly inflated cell on every bind, because the rows
				// were emptied at the start and hold no cells to reuse.
				View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
				ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
				imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPic,
						options, animateFirstListener);
				llFirst.addView(llPic);
			}
			return convertView;
		} else if (data.get(position).getPicInfos().size() <= 6){
			// Four to six pictures: the first row is always full, so its loop bound is fixed at 3.
			for(int i = 0; i < 3; i++){
				View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
				ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
				imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPic,
						options, animateFirstListener);
				llFirst.addView(llPic);
			}
			for(int i = 3; i < data.get(position).getPicInfos().size(); i++){
				View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
				ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
				imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPic,
						options, animateFirstListener);
				llSecond.addView(llPic);
			}
			return convertView;
		} else if (data.get(position).getPicInfos().size() <= 9){
			for(int i = 0; i < 3; i++){
				View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
				ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
				imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPic,
						options, animateFirstListener);
				llFirst.addView(llPic);
			}
			for(int i = 3; i < 6; i++){
				View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
				ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
				imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPic,
						options, animateFirstListener);
				llSecond.addView(llPic);
			}
			for(int i = 6; i < data.get(position).getPicInfos().size(); i++){
				View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
				ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
				imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPic,
						options, animateFirstListener);
				llThird.addView(llPic);
			}
			return convertView;
		}
		// Reached only with more than nine pictures, which leaves all three rows empty.
		return convertView;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Shared by every instance of this listener for as long as the class is loaded; it
	     * remembers each URI that has already faded in.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // A null bitmap is skipped and not recorded, so that URI may still fade in later.
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            // The first completion of a URI plays a 500 ms fade and records it; later
	            // completions of the same URI skip this fade.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}
