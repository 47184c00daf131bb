/*
 * Binds a list of forum activity posts to rows of an Android ListView and handles the actions a
 * user takes on a row. getView fills a recycled row through a ViewHolder: it loads the author logo
 * and up to three thumbnails, sets the sign-up or draw button, and attaches click listeners.
 * Tapping a picture opens a viewer, tapping a video opens a player, and tapping comment opens the
 * comment screen. The sign-up and praise taps post JSON to one shared endpoint through the
 * application's HTTP client. A praise success updates the in-memory count and redraws, while a
 * sign-up success only messages the Handler the owner passed in.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;
import com.ixvenor.hengmilk.modle.entity.PostPicInfo;
import com.ixvenor.hengmilk.module.forum.ForumCommentActivity;
import com.ixvenor.hengmilk.module.forum.ShowPicActivity;
import com.ixvenor.hengmilk.module.forum.VideoPlayActivity;
import com.ixvenor.hengmilk.module.home.PrizeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAdapter extends BaseAdapter{
	
	/**
	 * Context used to inflate rows, read resources and start activities, so it must be able to
	 * launch activities.
	 */
	private Context mContext;
	/**
	 * Backing list read by position in every bind and every click; it may be null, and getCount
	 * then reports zero rows.
	 */
	private List<ForumInfo> data;
	/**
	 * Running counter that hands out view ids to picture thumbnails; getView resets it for each
	 * row, so ids restart at 0 per row.
	 */
	private int index=0;
	/**
	 * Owner's Handler; applyAct sends it message 1 after a successful sign-up toggle instead of
	 * changing the row here.
	 */
	private Handler handler;
	
	/**
	 * Both loader fields take the library's shared instance, and the display options apply only to
	 * thumbnails: placeholder while loading, memory and disc cache, RGB_565 to halve bitmap
	 * memory, and a one-second fade.
	 */
	public ActAdapter(Context context, List<ForumInfo> data, Handler handler){
		this.mContext=context;
		this.data=data;
		this.handler = handler;
		imageLoader = ImageLoader.getInstance();
		imageLoader2 = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.showStubImage(R.drawable.default_pic)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader2.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	/**
	 * Swaps in a new list and redraws; click listeners already attached read the list at click
	 * time, so they see the new data at their stored position.
	 */
	public void initData(List<ForumInfo> data){
		this.data=data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list; a position past the end still throws from the list
		// itself.
		return data==null?null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
		// reuse them, so every bind must reset any state a previous row may have set.
		ViewHolder holder = null;
		if(convertView == null){
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_lv_act, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvTop = (TextView) convertView.findViewById(R.id.tv_top);
			holder.tvBest = (TextView) convertView.findViewById(R.id.tv_best);
			holder.btnApply = (Button) convertView.findViewById(R.id.btn_apply);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvApplyNum = (TextView) convertView.findViewById(R.id.tv_apply_num);
			holder.tvZanNum = (TextView) convertView.findViewById(R.id.tv_zan_num);
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.llFirst = (LinearLayout) convertView.findViewById(R.id.ll_first);
			holder.llSecond = (LinearLayout) convertView.findViewById(R.id.ll_second);
			holder.llThird = (LinearLayout) convertView.findViewById(R.id.ll_third);
			holder.ivZan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.ivComment = (ImageView) convertView.findViewById(R.id.iv_comment);
			holder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader2.displayImage(data.get(position).getUdetailLogo(), holder.ivHead);
		holder.tvTime.setText(HelpUtil.long2Date(data.get(position).getCreateTime()));
		holder.tvTitle.setText(data.get(position).getPostTitle());
		// Long text is cut for the preview: a 60-character body shows its first 50 characters plus
		// "...", while a 51-character body is shown whole.
		String content = data.get(position).getPostContent();
		if(content.length()>51){
			content = content.substring(0, 50)+"...";
		}
		holder.tvContent.setText(content);
		holder.tvApplyNum.setText(mContext.getResources().getString(R.string.str_act_apply_num, 
				data.get(position).getJoinNum()));
		holder.tvZanNum.setText(data.get(position).getPraiseNum());
		holder.tvCommentNum.setText(data.get(position).getCommentNum());
		if(!TextUtils.isEmpty(data.get(position).getTop())){
			if(data.get(position).getTop().equals("1")){
				holder.tvTop.setVisibility(View.VISIBLE);
			}else{
				holder.tvTop.setVisibility(View.GONE);
			}
		}
		if(!TextUtils.isEmpty(data.get(position).getBoutique())){
			if(data.get(position).getBoutique().equals("1")){
				holder.tvBest.setVisibility(View.VISIBLE);
			}else{
				holder.tvBest.setVisibility(View.GONE);
			}
		}
		// Recycled rows still hold the previous row's thumbnails, so the containers are emptied
		// before new ones are added.
		holder.llFirst.removeAllViews();
		holder.llSecond.removeAllViews();
		holder.llThird.removeAllViews();
		// Resetting here makes the first picture of this row get id 0, matching index 0 of the
		// list that getImgList builds.
		index = 0;
		// The sign-up state comes from the user's relation to the post: attend "1" shows the
		// signed-up style and label, and any other or missing value shows the sign-up style.
		if(data.get(position).getRelUserPost()!=null&&
				!TextUtils.isEmpty(data.get(position).getRelUserPost().getAttend())){
			if(data.get(position).getRelUserPost().getAttend().equals("1")){
				holder.btnApply.setBackgroundResource(R.drawable.shape_act_apply_yes);
				holder.btnApply.setTextColor(mContext.getResources().getColor(R.color.color_post_time));
				holder.btnApply.setText("已报名");
			}else{
				holder.btnApply.setBackgroundResource(R.drawable.shape_product_detail_btn_bg);
				holder.btnApply.setTextColor(mContext.getResources().getColor(R.color.color_withe));
				holder.btnApply.setText("报名");
			}
		}else{
			holder.btnApply.setBackgroundResource(R.drawable.shape_product_detail_btn_bg);
			holder.btnApply.setTextColor(mContext.getResources().getColor(R.color.color_withe));
			holder.btnApply.setText("报名");
		}
		holder.rlBottom.setVisibility(View.VISIBLE);
		// Activity type "1" is a draw: it overrides the sign-up styling above, relabels the
		// button, and hides the bottom bar with the praise and comment actions.
		if(!TextUtils.isEmpty(data.get(position).getActivityType())&&data.get(position).getActivityType().equals("1")){
			holder.btnApply.setBackgroundResource(R.drawable.shape_product_detail_btn_bg);
			holder.btnApply.setTextColor(mContext.getResources().getColor(R.color.color_withe));
			holder.btnApply.setText("抽奖");
			holder.rlBottom.setVisibility(View.GONE);
		}
		// At most the first three resources become thumbnails, in llFirst; both branches build
		// them the same way and differ only in the loop bound.
		if(data.get(position).getResourceList()!=null){
			if(data.get(position).getResourceList().size()<=3){
				for(int i=0;i<data.get(position).getResourceList().size();i++){
					final String picUrl=data.get(position).getResourceList().get(i).getResourcePath();
					final String isPic=data.get(position).getResourceList().get(i).getResourceType();
					View llPic=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					final ImageView ivPic=(ImageView) llPic.findViewById(R.id.iv_pic);
					// Type "0" is a video and gets a fixed placeholder and no id, so videos do not
					// take up an index. For resources [picture, video, picture] the pictures get
					// ids 0 and 1, and tapping the third thumbnail opens the viewer at position 1.
					if("0".equals(isPic))
					{
						ivPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_default));
					}else
					{
						imageLoader.displayImage(picUrl, ivPic, options, animateFirstListener);
						ivPic.setId(index);
						index++;
					}
					holder.llFirst.addView(llPic);
					ivPic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The resource type is captured when the row is bound: "1" opens the
							// picture viewer with this post's picture URLs and the tapped
							// picture's id as the start position, and "0" plays the video URL.
							if("1".equals(isPic)){
								Intent intent = new Intent();
								intent.setClass(mContext, ShowPicActivity.class);
								intent.putStringArrayListExtra(ExtraNames.SHOW_PIC_ID, getImgList(data, position));
								intent.putExtra(ExtraNames.IS_LIST, true);
								intent.putExtra(ExtraNames.POSITION, ivPic.getId());
								mContext.startActivity(intent);
							}else if("0".equals(isPic)){
								Intent intent = new Intent();
								intent.setClass(mContext, VideoPlayActivity.class);
								intent.putExtra(ExtraNames.URL_DETAIL, picUrl);
								intent.putExtra(ExtraNames.URL_TITLE, "视频");
								mContext.startActivity(intent);
							}
						}
					});
				}
			}else{
				for(int i=0;i<3;i++){
					final String picUrl=data.get(position).getResourceList().get(i).getResourcePath();
					final String isPic=data.get(position).getResourceList().get(i).getResourceType();
					View llPic=LayoutInflater.from(mContext).inflate(R.layout.item_lv_hot_post_pic, null);
					final ImageView ivPic=(ImageView) llPic.findViewById(R.id.iv_pic);
					if("0".equals(isPic))
					{
						ivPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_default));
					}else
					{
						imageLoader.displayImage(picUrl, ivPic, options, animateFirstListener);
						ivPic.setId(index);
						index++;
					}
					holder.llFirst.addView(llPic);
					ivPic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if("1".equals(isPic)){
								Intent intent = new Intent();
								intent.setClass(mContext, ShowPicActivity.class);
								intent.putStringArrayListExtra(ExtraNames.SHOW_PIC_ID, getImgList(data, position));
								intent.putExtra(ExtraNames.IS_LIST, true);
								intent.putExtra(ExtraNames.POSITION, ivPic.getId());
								mContext.startActivity(intent);
							}else if("0".equals(isPic)){
								Intent intent = new Intent();
								intent.setClass(mContext, VideoPlayActivity.class);
								intent.putExtra(ExtraNames.URL_DETAIL, picUrl);
								intent.putExtra(ExtraNames.URL_TITLE, "视频");
								mContext.startActivity(intent);
							}
						}
					});
				}
			}
		}
		holder.btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is read again at click time: draws open the prize screen with the post
				// id, and other posts toggle sign-up with the current attend value, where a
				// missing relation counts as "0".
				if(!TextUtils.isEmpty(data.get(position).getActivityType())&&data.get(position).getActivityType().equals("1")){
					Intent intent = new Intent();
					intent.setClass(mContext, PrizeActivity.class);
					intent.putExtra(ExtraNames.ACT_ID, data.get(position).getPostDetailId());
					mContext.startActivity(intent);
				}else{
					String isApply = "0";
					if(data.get(position).getRelUserPost()!=null&&
							!TextUtils.isEmpty(data.get(position).getRelUserPost().getAttend())){
						isApply = data.get(position).getRelUserPost().getAttend();
					}
					applyAct(data.get(position).getPostDetailId(),isApply);
				}
			}
		});
		holder.ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ForumCommentActivity.class);
				// Opens the comment screen for this post, passing "-1" as the comment id.
				intent.putExtra(ExtraNames.COMMENT_ID, "-1");
				intent.putExtra(ExtraNames.FORUM_ID, data.get(position).getPostDetailId());
				mContext.startActivity(intent);
			}
		});
		holder.ivZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePost(position);
			}
			
		});
		return convertView;
	}
	
	/**
	 * Collects the URLs of type-"1" resources among the first three, the same ones getView shows
	 * and numbers. The list it returns therefore lines up with the thumbnail ids given to the
	 * viewer. A null resource list or resource type would throw here, but getView only wires this
	 * call for rows whose list is non-null.
	 */
	private ArrayList<String> getImgList(List<ForumInfo> data, int position){
		ArrayList<String> imgUrlArr = new ArrayList<String>();
		ArrayList<String> tempArr= new ArrayList<String>();
		List<PostPicInfo> list = data.get(position).getResourceList();
		if(list.size()<=3){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getResourceType().equals("1")){
					tempArr.add(list.get(i).getResourcePath());
				}
			}
			return tempArr;
		}else{
			for(int i=0;i<3;i++){
				if(list.get(i).getResourceType().equals("1")){
					tempArr.add(list.get(i).getResourcePath());
				}
			}
			return tempArr;
		}
	}
	
	/**
	 * Both fields hold the library's shared loader: imageLoader2 shows avatars with default
	 * options, and imageLoader shows thumbnails with the options and listener.
	 */
	protected ImageLoader imageLoader;	
	protected ImageLoader imageLoader2;	
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Runs an extra 500 ms fade only the first time a URI finishes loading. Later loads, such as
	 * recycled rows served from the cache, show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every adapter instance and loader thread shares one record
		 * of URIs already faded in; it only grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	
	/**
	 * Sends a praise for the post at this position. The progress dialog is shown first and
	 * dismissed on every path, including when there is no network, where nothing else happens.
	 */
	private void handlePost(final int position){
		ProgressDialogUtil.showProgressDialog(mContext);
		if(HttpUtil.haveInternet(mContext)){
            JSONObject json = new JSONObject();
            // A failure to build the JSON or entity is only logged, and the request still goes out
            // with whatever was built.
            try {
    			json.put("postDetailId", data.get(position).getPostDetailId());
    			json.put("praise", "1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
			String url = ComonUrlConstant.POST_POST_HANDLE;
			MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						// On success the count is raised locally rather than reloaded: "12"
						// becomes "13" and the row redraws. A count that is not an integer throws
						// NumberFormatException, which the general catch turns into a failure
						// toast.
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){
							ForumInfo info = data.get(position);
							String zanNum = info.getPraiseNum();
							int tempNum = Integer.valueOf(zanNum).intValue()+1;
							info.setPraiseNum(""+tempNum);
							notifyDataSetChanged();
						}else{
							// On a rejected request the server's "value" text is shown to the
							// user.
							String errorMsg=jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}catch (Exception e){
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					// Network or HTTP failures dismiss the dialog and show a generic failure
					// toast.
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
			});
			
		}else{
			ProgressDialogUtil.dismissProgressDialog();
		}
		
	}
	
	/**
	 * Toggles sign-up on the same endpoint as praise: a current attend of "1" sends "0"
	 * (withdraw), and anything else sends "1" (join).
	 */
	private void applyAct(String postId,final String isApply){
		ProgressDialogUtil.showProgressDialog(mContext);
		if(HttpUtil.haveInternet(mContext)){
            JSONObject json = new JSONObject();
            try {
    			json.put("postDetailId", postId);
    			if(isApply.equals("1")){
    				json.put("attend", "0");
    			}else{
    				json.put("attend", "1");
    			}
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
			String url = ComonUrlConstant.POST_POST_HANDLE;
			MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){
							// Withdrawing shows an empty toast, while joining shows a success
							// message. Either way, message 1 tells the owner to react, since this
							// adapter does not update the row itself.
							if(isApply.equals("1")){
								LogUtil.showTost("");
							}else{
								LogUtil.showTost("参加活动成功");
							}
							handler.sendEmptyMessage(1);
						}else{
							String errorMsg=jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}catch (Exception e){
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
			});
			
		}else{
			ProgressDialogUtil.dismissProgressDialog();
		}
		
	}
	
	/**
	 * Cached child views of one row, kept in the row's tag. tvName is looked up but never filled,
	 * and llSecond and llThird are only ever cleared.
	 */
	public final class ViewHolder {
		public ImageView ivHead;
		public TextView tvTop;
		public TextView tvBest;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvTitle;
		public TextView tvContent;
		public Button btnApply;
		public TextView tvApplyNum;
		public TextView tvZanNum;
		public TextView tvCommentNum;
		public LinearLayout llFirst;
		public LinearLayout llSecond;
		public LinearLayout llThird;
		public ImageView ivZan;
		public ImageView ivComment;
		public RelativeLayout rlBottom;
	}
	
}
