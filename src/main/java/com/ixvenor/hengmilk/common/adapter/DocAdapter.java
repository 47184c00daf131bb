/*
 * Binds article records to rows of the item_lv_doc layout: avatar, author, time, title, body,
 * label, like and comment counts, and up to nine pictures laid out three per row. Rows are
 * recycled, but child views are looked up on every call. The three picture rows are emptied on
 * each bind and their picture cells are inflated anew. Avatars load through the image loader with
 * its default options, and pictures with the fading options and first-display listener built in
 * the constructor.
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
import com.ixvenor.hengmilk.modle.entity.DocInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 文章列表数据适配器
 * 
 */
public class DocAdapter extends BaseAdapter {
	private Context mContext;
	private List<DocInfo> data;
	/**
	 * Both loader fields hold the same library singleton returned by getInstance, so either one
	 * reaches the same cache and configuration.
	 */
	protected ImageLoader imageLoader;
	protected ImageLoader imageLoader2;
	/**
	 * Passed with every picture load, so the first completed display of each URI gets an extra
	 * fade.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * 初始化数据
	 *
	 * @param mContext
	 * @param data
	 */
	public DocAdapter(Context mContext, List<DocInfo> data) {
		this.mContext = mContext;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		imageLoader2 = ImageLoader.getInstance();
		// The options reset each picture view before loading, show the default picture meanwhile,
		// cache in memory and on disk, decode as RGB_565 and fade in over 1000 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()// 设置图片在下载前是否重置，复位
				.showStubImage(R.drawable.default_pic)// 在ImageView加载过程中显示图片
				.cacheInMemory()// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
				.displayer(new FadeInBitmapDisplayer(1000))// 是否图片加载好后渐入的动画时间
				.build();// 构建完成
		// Both calls initialize that same singleton with the library's default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		imageLoader2.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A null list counts as zero rows, so getView is not called without data.
		return data == null ? 0 : data.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化Item中的控件
		// 复用convertView
		if (convertView == null) {
			// 获取Item视图布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_doc, null);
		}
		// No holder is cached, so these lookups run on every bind, whether the row is new or
		// recycled.
		ImageView ivHead = (ImageView) convertView
				.findViewById(R.id.iv_head);
		TextView tvTop = (TextView) convertView
				.findViewById(R.id.tv_top);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tv_user_name);
		TextView tvTime = (TextView) convertView
				.findViewById(R.id.tv_time);
		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) convertView
				.findViewById(R.id.tv_content);
		TextView tvLabel = (TextView) convertView
				.findViewById(R.id.tv_label);
		TextView tvZanNum = (TextView) convertView
				.findViewById(R.id.tv_zan_num);
		TextView tvCommentNum = (TextView) convertView
				.findViewById(R.id.tv_comment_num);
		GrapeGridview gridView = (GrapeGridview) convertView
				.findViewById(R.id.ggv_pic);
		LinearLayout llFirst = (LinearLayout) convertView
				.findViewById(R.id.ll_first);
		LinearLayout llSecond = (LinearLayout) convertView
				.findViewById(R.id.ll_second);
		LinearLayout llThird = (LinearLayout) convertView
				.findViewById(R.id.ll_third);

		//填充数据
		imageLoader2.displayImage(data.get(position).getHeadUrl(), ivHead);
		tvName.setText(data.get(position).getName());
		tvTime.setText(data.get(position).getTime());
		tvTitle.setText(data.get(position).getTitle());
		tvContent.setText(data.get(position).getContent());
		tvLabel.setText("标签：" + data.get(position).getLabel());
		tvZanNum.setText(data.get(position).getZanNum());
		tvCommentNum.setText(data.get(position).getCommentNum());
		// 复用的convertView中可能残留上一条数据的图片
		llFirst.removeAllViews();
		llSecond.removeAllViews();
		llThird.removeAllViews();
		// A null list adds no pictures. Up to three pictures go in llFirst, four to six fill
		// llFirst then llSecond, and seven to nine fill all three rows; more than nine match no
		// branch and leave every row empty. For example, 5 pictures put indices 0–2 in llFirst and
		// 3–4 in llSecond, and 8 put 0–2, 3–5 and 6–7 in the three rows.
		if (data.get(position).getPicInfos() != null) {
			if (data.get(position).getPicInfos().size() <= 3) {
				for (int i = 0; i < data.get(position).getPicInfos().size(); i++) {
					// Each picture gets a freshly inflated cell because the rows were emptied
					// above; an empty list runs this loop zero times.
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					ImageView ivPopPic = (ImageView) itemView 
							.findViewById(R.id.iv_pic);
					imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPopPic, options, animateFirstListener);
					llFirst.addView(itemView);
				}
			} else if (data.get(position).getPicInfos().size() <= 6) {
				for (int i = 0; i < 3; i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					ImageView ivPopPic = (ImageView) itemView 
							.findViewById(R.id.iv_pic);
					imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPopPic, options, animateFirstListener);
					llFirst.addView(itemView);
				}
				for (int i = 3; i < data.get(position).getPicInfos().size(); i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					ImageView ivPopPic = (ImageView) itemView 
							.findViewById(R.id.iv_pic);
					imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPopPic, options, animateFirstListener);
					llSecond.addView(itemView);
				}
			} else if (data.get(position).getPicInfos().size() <= 9) {
				for (int i = 0; i < 3; i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					ImageView ivPopPic = (ImageView) itemView 
							.findViewById(R.id.iv_pic);
					imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPopPic, options, animateFirstListener);
					llFirst.addView(itemView);
				}
				for (int i = 3; i < 6; i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					ImageView ivPopPic = (ImageView) itemView 
							.findViewById(R.id.iv_pic);
					imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPopPic, options, animateFirstListener);
					llSecond.addView(itemView);
				}
				for (int i = 6; i < data.get(position).getPicInfos().size(); i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					ImageView ivPopPic = (ImageView) itemView 
							.findViewById(R.id.iv_pic);
					imageLoader.displayImage(data.get(position).getPicInfos().get(i).getUrl(), ivPopPic, options, animateFirstListener);
					llThird.addView(itemView);
				}
			}
		}
		return convertView;
	}

	/**
	 * 图片加载第一次显示监听器
	 * 
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the set of URIs that have already faded in is shared across every adapter
		 * instance and grows with each distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a later successful load of that
			// URI can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI gets the 500 ms fade; repeats, in any
				// row, show without it.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				//是否第一次显示
				if (firstDisplay) {
					//图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
