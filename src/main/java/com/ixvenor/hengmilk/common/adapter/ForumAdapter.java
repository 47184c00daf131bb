/*
 * Binds a list of forum posts to rows of an AdapterView. getView inflates a new row on each call
 * and fills author, time, title, content, tags and counts from the ForumInfo at that position. It
 * then lays out the post's pictures in up to three rows of three. Head images and post pictures
 * both load through the Universal Image Loader singleton with one set of display options, and
 * AnimateFirstDisplayListener fades each URI in only on its first load.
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
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.view.GrapeGridview;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;
import com.ixvenor.hengmilk.modle.entity.PostPicInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ForumAdapter extends BaseAdapter{
    /**
     * Holds the caller's list by reference, not a copy. getCount and getItem treat null as empty,
     * but getView reads it directly.
     */
    private List<ForumInfo> data;
    private Context mContext;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader;
    /**
     * ImageLoader.getInstance returns the library's single shared loader, so imageLoader and
     * imageLoader2 are the same object and share one cache.
     */
    protected ImageLoader imageLoader2;
    /**
     * One listener serves every image request of this adapter, and its record of seen URIs is
     * static.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    public ForumAdapter(Context context,List<ForumInfo> data){
        this.mContext=context;
        this.data=data;

        imageLoader = ImageLoader.getInstance();
        imageLoader2 = ImageLoader.getInstance();
        // Rows clear the target before each load and show the default_pic stub while loading.
        // Bitmaps are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel
        // instead of four, and faded in over 1000 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.default_pic)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000)).build();
        // Each new adapter calls init on the shared loader with a default configuration built from
        // the given Context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageLoader2.init(ImageLoaderConfiguration.createDefault(context));

    }
    @Override
    public int getCount() {
        // A null list yields 0 rows instead of an exception.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so the three
        // picture rows always start empty and need no clearing.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_lv_forum,null);
        ImageView iv_head=(ImageView) view.findViewById(R.id.iv_head);
        TextView tv_top=(TextView) view.findViewById(R.id.tv_top);
        TextView tv_user_name=(TextView) view.findViewById(R.id.tv_user_name);
        TextView tv_time=(TextView) view.findViewById(R.id.tv_time);
        TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
        TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
        TextView tv_label=(TextView) view.findViewById(R.id.tv_label);
        TextView tv_zan_num=(TextView) view.findViewById(R.id.tv_zan_num);
        TextView tv_comment_num=(TextView) view.findViewById(R.id.tv_comment_num);
        GrapeGridview ggv_pic=(GrapeGridview)view.findViewById(R.id.ggv_pic);
        LinearLayout ll_first=(LinearLayout) view.findViewById(R.id.ll_first);
        LinearLayout ll_second=(LinearLayout)view.findViewById(R.id.ll_second);
        LinearLayout ll_third=(LinearLayout) view.findViewById(R.id.ll_third);
        // The head image goes through imageLoader2, the same singleton as imageLoader, with the
        // same options and listener.
        imageLoader2.displayImage(data.get(position).getUdetailLogo(),iv_head, options, animateFirstListener);
        tv_user_name.setText(data.get(position).getUserAccount());
        tv_time.setText(HelpUtil.long2Date(data.get(position).getCreateTime()));
        tv_title.setText(data.get(position).getPostTitle());
        tv_content.setText(data.get(position).getPostContent());
        // The tags are prefixed with a Chinese label meaning "Tags:".
        tv_label.setText("标签："+data.get(position).getPostTags());
        tv_zan_num.setText(data.get(position).getPraiseNum());
        tv_comment_num.setText(data.get(position).getCommentNum());



        // Only the first row shows the tv_top marker. Every other row hides it with GONE, so it
        // takes no space.
        if (position==0){
            tv_top.setVisibility(View.VISIBLE);
        }else{
            tv_top.setVisibility(View.GONE);
        }
        //设置图片
        if (data.get(position).getResourceList()==null){
            // A post with no resource list shows text only.
            return view;
        }
        // Pictures fill rows of three in list order. Up to three all go into ll_first; for
        // example, two pictures add indexes 0 and 1 there and return.
        if (data.get(position).getResourceList().size()<=3){
            for (int i=0;i<data.get(position).getResourceList().size();i++){
                View ll=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic,null);
                ImageView iv_pic=(ImageView) ll.findViewById(R.id.iv_pic);
                imageLoader.displayImage(data.get(position).getResourceList().get(i).getResourcePath(), iv_pic, options, animateFirstListener);
                ll_first.addView(ll);
            }

            return view;
        }
        // Four to six pictures put indexes 0 to 2 in ll_first and the rest in ll_second. With five
        // pictures, indexes 3 and 4 land in the second row.
        if (data.get(position).getResourceList().size()<=6){
            View ll;
            ImageView iv_pic;
            for (int i=0;i<3;i++){
                ll=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic,null);
                iv_pic=(ImageView) ll.findViewById(R.id.iv_pic);
                imageLoader.displayImage(data.get(position).getResourceList().get(i).getResourcePath(), iv_pic, options, animateFirstListener);
                ll_first.addView(ll);
            }

            for (int i=3;i<data.get(position).getResourceList().size();i++){
                ll=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic,null);
                iv_pic=(ImageView) ll.findViewById(R.id.iv_pic);
                imageLoader.displayImage(data.get(position).getResourceList().get(i).getResourcePath(), iv_pic, options, animateFirstListener);
                ll_second.addView(ll);
            }

            return view;
        }
        // Seven to nine pictures add a third row: 0 to 2, then 3 to 5, then 6 onward in ll_third.
        // A list of more than nine matches no branch, so the row returns with no pictures.
        if (data.get(position).getResourceList().size()<=9){
            View ll;
            ImageView iv_pic;
            for (int i=0;i<3;i++){
                ll=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic,null);
                iv_pic=(ImageView) ll.findViewById(R.id.iv_pic);
                imageLoader.displayImage(data.get(position).getResourceList().get(i).getResourcePath(), iv_pic, options, animateFirstListener);

                ll_first.addView(ll);
            }

            for (int i=3;i<6;i++){
                ll=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic,null);
                iv_pic=(ImageView) ll.findViewById(R.id.iv_pic);
                imageLoader.displayImage(data.get(position).getResourceList().get(i).getResourcePath(), iv_pic, options, animateFirstListener);
                ll_second.addView(ll);
            }

            for (int i=6;i<data.get(position).getResourceList().size();i++){
                ll=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic,null);
                iv_pic=(ImageView) ll.findViewById(R.id.iv_pic);
                imageLoader.displayImage(data.get(position).getResourceList().get(i).getResourcePath(), iv_pic, options, animateFirstListener);
                ll_third.addView(ll);
            }

        }
        return view;
    }

    /**
     * Animates a loaded image only the first time its URI loads successfully and records that URI.
     * Later loads of the same URI appear without this extra fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        //首次显示的图片渐入
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load gives a null bitmap and is not recorded, so a later successful load of
            // that URI still fades in.
            if (loadedImage != null) {
                // Every displayImage call in this adapter targets an ImageView, so the cast holds.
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
