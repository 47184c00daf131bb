/*
 * Binds forum comments to list rows, with each comment's replies nested beneath it. The adapter
 * starts empty and shows rows only after initData hands it a list and triggers a redraw. getView
 * fills the comment's author, time and text, appends one sub-view per reply, and shows only the
 * first picture of the comment and of each reply. Tapping a picture opens PicActivity with its
 * path. Tapping the comment icon opens ForumCommentActivity with the comment id and the forum id
 * given at construction.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.modle.entity.CommentInfo;
import com.ixvenor.hengmilk.modle.entity.CommentPicInfo;
import com.ixvenor.hengmilk.module.forum.ForumCommentActivity;
import com.ixvenor.hengmilk.module.forum.PicActivity;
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

public class ForumCommentAdapter extends BaseAdapter {
    private List<CommentInfo> data;
    private Context mContext;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader;
    protected ImageLoader imageLoader2;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Post identifier fixed at construction. It is sent with every comment-icon tap, so all rows
     * of one adapter point to the same post.
     */
    private String forumId;
    public ForumCommentAdapter(Context context,List<CommentInfo> data,String forumId){
        this.mContext=context;
        // Starts from a new empty list, so getCount returns 0 until initData supplies comments.
        this.data=new ArrayList<CommentInfo>();
        this.forumId=forumId;

        imageLoader = ImageLoader.getInstance();
        // Both fields receive the library's single shared loader instance.
        imageLoader2 = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .showStubImage(R.drawable.default_pic)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000)).build();
        // Each new adapter calls init on the shared loader with a default configuration built from
        // this Context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        imageLoader2.init(ImageLoaderConfiguration.createDefault(context));

    }
    /**
     * Stores the given list by reference and notifies observers, so the list view queries getCount
     * and getView again. Passing null shows no rows.
     */
    public void initData(List<CommentInfo> data){
        this.data=data;
        this.notifyDataSetChanged();

    }
    @Override
    public int getCount() {
        // A null list yields 0 rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_lv_comment,null);
        ImageView iv_user_dead=(ImageView) view.findViewById(R.id.iv_user_dead);
        TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
        TextView tv_time=(TextView) view.findViewById(R.id.tv_time);
        ImageView iv_comment=(ImageView) view.findViewById(R.id.iv_comment);
        TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
        LinearLayout ll_pic=(LinearLayout)view.findViewById(R.id.ll_pic);
        LinearLayout ll_container=(LinearLayout) view.findViewById(R.id.ll_container);

        // The comment author's logo loads through imageLoader and reply images through
        // imageLoader2, which are the same loader.
        imageLoader.displayImage(data.get(position).getUserLogo(),iv_user_dead, options, animateFirstListener);
        tv_name.setText(data.get(position).getUserName());
        tv_time.setText(HelpUtil.long2Date(data.get(position).getCreateTime()));
        tv_content.setText(data.get(position).getCommentContent());
        // Both containers are emptied before filling, so only this comment's picture and replies
        // end up in them.
        ll_pic.removeAllViews();
        ll_container.removeAllViews();
        // Replies are appended in list order, one item_comment_container view each. A null or
        // empty reply list adds nothing.
        if (data.get(position).getReplyList()!=null && data.get(position).getReplyList().size()>0){
            for (int i=0;i<data.get(position).getReplyList().size();i++){

                View layout=LayoutInflater.from(mContext).inflate(R.layout.item_comment_container,null);
                ImageView iv_user_dead1=(ImageView) layout.findViewById(R.id.iv_user_dead);
                TextView tv_name1=(TextView)layout.findViewById(R.id.tv_name);
                TextView tv_content1=(TextView) layout.findViewById(R.id.tv_content);
                // This container belongs to the reply's own layout, so a reply's picture sits
                // inside that reply, not in the outer comment's containers.
                LinearLayout ll_container1=(LinearLayout)layout.findViewById(R.id.ll_container);
                imageLoader2.displayImage(data.get(position).getReplyList().get(i).getUserLogo(),iv_user_dead1,options,animateFirstListener);
                tv_name1.setText(data.get(position).getReplyList().get(i).getUserName());
                tv_content1.setText(data.get(position).getReplyList().get(i).getCommentContent());
                // Only the first image of a reply is shown. For example, a reply with three images
                // shows only images.get(0).
                if (data.get(position).getReplyList().get(i).getImageList()!=null){

                    if (data.get(position).getReplyList().get(i).getImageList().size()>0){
                        // Final so the click listener below captures this reply's own picture
                        // path.
                        final String picPath=data.get(position).getReplyList().get(i).getImageList().get(0).getResourcePath();
                        View view1= LayoutInflater.from(mContext).inflate(R.layout.view_forum_comment_pic,null);
                        ImageView iv_pic=(ImageView)view1.findViewById(R.id.iv_pic);
                        imageLoader2.displayImage(picPath,iv_pic,options,animateFirstListener);
                        ll_container1.addView(view1);
                        // Tapping opens PicActivity from the adapter's Context, passing the tapped
                        // picture's path under URL_DETAIL.
                        iv_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setClass(mContext, PicActivity.class);
                                intent.putExtra(ExtraNames.URL_DETAIL, picPath);
                                mContext.startActivity(intent);
                            }
                        });
                    }

                }

                ll_container.addView(layout);
            }
        }
        // The comment's own picture follows the same rule: only the first image of a non-empty
        // list is shown, inside ll_pic.
        if (data.get(position).getImageList()!=null && data.get(position).getImageList().size()>0){
            final String picPath = data.get(position).getImageList().get(0).getResourcePath();
            View view1= LayoutInflater.from(mContext).inflate(R.layout.view_forum_comment_pic,null);
            ImageView iv_pic=(ImageView)view1.findViewById(R.id.iv_pic);
            imageLoader2.displayImage(picPath,iv_pic,options,animateFirstListener);
            ll_pic.addView(view1);
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(mContext, PicActivity.class);
                    intent.putExtra(ExtraNames.URL_DETAIL, picPath);
                    mContext.startActivity(intent);
                }
            });
        }


        // position is final so the listener can use it. The comment is looked up in data at tap
        // time, so if initData has swapped the list by then, the id comes from the new list at
        // that index.
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setClass(mContext,ForumCommentActivity.class);
                //传入留言ID和帖子的标识
                intent1.putExtra(ExtraNames.COMMENT_ID,data.get(position).getCommentDetailId());
                intent1.putExtra(ExtraNames.FORUM_ID,forumId);
                mContext.startActivity(intent1);
            }
        });
        return view;
    }




    /**
     * Fades each image URI in on its first successful load only. This nested class is distinct
     * from the same-named ones in other adapters, so its static record is separate.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        //首次显示的图片渐入
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Null bitmaps from failed loads are not recorded, so a later success can still
            // animate.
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
