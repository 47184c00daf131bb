/*
 * Shows one forum post with its pictures, a paged comment list and collect and like toggles, all
 * fetched from the server as JSON over POST. onCreate reads the post id and top flag from the
 * intent, initViews wires the views and listeners, and onResume calls getForumDetail each time the
 * screen comes to the foreground. A successful detail response fills info and calls showData,
 * which renders the post, resets paging and asks for the first comment page; each comment page is
 * appended to commentInfos and handed to the adapter. Scrolling to rest at the last row loads the
 * next page, and the two toggles flip local state before handlePost sends both flags together.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.ForumCommentAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.CommentInfo;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumDetailActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private Context mContext;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvName;
	private TextView tvTop;
	private TextView tvContent;
	private BaseAdapter picAdapter;
	private List<CommentInfo> commentInfos;
	private TextView tvCommentNum;
	private ListView lvComment;
	private RelativeLayout rlComment;
	private RelativeLayout rlColl;
	private RelativeLayout rlZan;
	private ImageView ivColl;
	/**
	 * Tracks whether the post is collected; it is set from the server in showData and flipped by
	 * collListener.
	 */
	private boolean isColled = false;
	private ImageView ivZan;
	private boolean isZaned = false;
	private String forumId = "";
	private ForumInfo info = null;
	/**
	 * Server-side form of the like state, "1" or "0"; handlePost sends it together with collParam
	 * on every toggle.
	 */
	private String zanParam = "0";
	private String collParam = "0";
	private LinearLayout llItem1;
	private LinearLayout llItem2;
	private LinearLayout llItem3;
	/**
	 * 0 shows the top label and any other value hides it; Bundle.getInt gives 0 when the extras
	 * exist but lack the key, and with no extras the default 1 keeps the label hidden.
	 */
	private int isTop = 1;
	
	private ForumCommentAdapter commentAdapter;
	/**
	 * pageNumber is 1-based and is reset to 1 by showData; totalPages and commNum come from the
	 * comment list response.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private int totalPages = 0;
	private int commNum = 0;
	/**
	 * Index one past the last visible row, updated by onScroll and compared with the list size in
	 * onScrollStateChanged.
	 */
	private int mLastItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_detail);
		mContext = this;
		// Created before initViews because the same list object is given to ForumCommentAdapter
		// there.
		commentInfos = new ArrayList<CommentInfo>();
		Bundle bb = getIntent().getExtras();
		if(bb != null){
			forumId = bb.getString(ExtraNames.FORUM_ID);
			isTop = bb.getInt(ExtraNames.IS_TOP);
		}
		initViews();
	}
	
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTop = (TextView) findViewById(R.id.tv_top);
		tvContent = (TextView) findViewById(R.id.tv_content);

		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		lvComment = (ListView) findViewById(R.id.lv_comment);
		rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
		rlColl = (RelativeLayout) findViewById(R.id.rl_coll);
		rlZan = (RelativeLayout) findViewById(R.id.rl_zan);
		ivColl = (ImageView) findViewById(R.id.iv_coll);
		ivZan = (ImageView) findViewById(R.id.iv_zan);
		
		llItem1 = (LinearLayout) findViewById(R.id.ll_item1);
		llItem2 = (LinearLayout) findViewById(R.id.ll_item2);
		llItem3 = (LinearLayout) findViewById(R.id.ll_item3);
		lvComment.setFocusable(false);
		if(isTop == 0){
			tvTop.setVisibility(View.VISIBLE);
		}else{
			tvTop.setVisibility(View.GONE);
		}
		
		// The adapter is built empty here and is filled later through initData in showCommentData.
		commentAdapter = new ForumCommentAdapter(mContext, commentInfos, forumId);
		lvComment.setAdapter(commentAdapter);
		lvComment.setOnScrollListener(this);
		
		ivBack.setOnClickListener(backListener);
		rlComment.setOnClickListener(commentListener);
		rlColl.setOnClickListener(collListener);
		rlZan.setOnClickListener(zanListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the post and its comments when returning from
		// ForumCommentActivity; showData clears the old comments first, so no rows are repeated.
		getForumDetail();
	}
	
	/**
	 * The progress dialog is shown before the connectivity check so that every path, including no
	 * connection, failure and bad JSON, dismisses it.
	 */
	private void getForumDetail() {		
		// 显示progressDialog
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {	
			JSONObject json = new JSONObject();
			try {
				json.put("postDetailId", forumId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}			
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = ComonUrlConstant.POST_POST_DETAIL;
			MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, 
					new JsonHttpResponseHandler(){	
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {										
						ProgressDialogUtil.dismissProgressDialog();
						// The response must carry "result"; a value matching ExtraNames.TRUE
						// without regard to case means success, and otherwise "value" holds the
						// message shown.
						String success = jsonObj.getString("result");
						// 服务器返回成功
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){		
							JSONObject obj = jsonObj.getJSONObject("objValue");
							info = JsonAnaUtils.jsonToObject(ForumInfo.class, obj);
						    showData();
						}else{
							// 显示错误信息
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}catch(Exception e){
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
	 * Does nothing when info is null, so a failed or missing parse leaves the screen and comments
	 * unchanged.
	 */
	private void showData(){
		if(info != null){
			tvTitle.setText(info.getPostTitle());
			tvTime.setText(HelpUtil.long2Date(info.getCreateTime()));
			tvName.setText(info.getCreateName());
			tvContent.setText(info.getPostContent());
			// The count shown here comes from the post itself and is later replaced by the total
			// from the comment list in showCommentData.
			tvCommentNum.setText(mContext.getResources().getString(R.string.str_forum_detail_comment_num, info.getCommentNum()));
			// The three rows are emptied first because showData runs on every resume and would
			// otherwise add the same pictures again.
			llItem1.removeAllViews();
			llItem2.removeAllViews();
			llItem3.removeAllViews();
			// Pictures fill rows of three in order: for 5 pictures, indices 0 to 2 go to llItem1
			// and 3 to 4 to llItem2; for 8, rows hold 0 to 2, 3 to 5 and 6 to 7. With more than
			// nine pictures no branch matches and none are shown.
			if(info.getResourceList() != null && info.getResourceList().size() > 0){
				if(info.getResourceList().size() <= 3){
					for(int i= 0; i< info.getResourceList().size(); i++){
						View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_gv_forum_detail_pic, null);
						ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
						// 图片来自服务器
						MainApplication.imageLoader.displayImage(info.getResourceList().get(i).getResourcePath(), ivPic, MainApplication.options);
						llItem1.addView(llPic);
					}		
				}else if(info.getResourceList().size() <= 6){
					for(int i= 0; i< 3; i++){
						View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_gv_forum_detail_pic, null);
						ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
						// 图片来自服务器
						MainApplication.imageLoader.displayImage(info.getResourceList().get(i).getResourcePath(), ivPic, MainApplication.options);
						llItem1.addView(llPic);
					}
					for(int i= 3; i< info.getResourceList().size(); i++){
						View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_gv_forum_detail_pic, null);
						ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
						// 图片来自服务器
						MainApplication.imageLoader.displayImage(info.getResourceList().get(i).getResourcePath(), ivPic, MainApplication.options);
						llItem2.addView(llPic);
					}
				}else if(info.getResourceList().size() <= 9){
					for(int i= 0; i< 3; i++){
						View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_gv_forum_detail_pic, null);
						ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
						// 图片来自服务器
						MainApplication.imageLoader.displayImage(info.getResourceList().get(i).getResourcePath(), ivPic, MainApplication.options);
						llItem1.addView(llPic);
					}
					for(int i= 3; i< 6; i++){
						View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_gv_forum_detail_pic, null);
						ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
						// 图片来自服务器
						MainApplication.imageLoader.displayImage(info.getResourceList().get(i).getResourcePath(), ivPic, MainApplication.options);
						llItem2.addView(llPic);
					}
					for(int i= 6; i< info.getResourceList().size(); i++){
						View llPic = LayoutInflater.from(mContext).inflate(R.layout.item_gv_forum_detail_pic, null);
						ImageView ivPic = (ImageView) llPic.findViewById(R.id.iv_pic);
						// 图片来自服务器
						MainApplication.imageLoader.displayImage(info.getResourceList().get(i).getResourcePath(), ivPic, MainApplication.options);
						llItem3.addView(llPic);
					}
				}
			}
			// Only the exact strings "1" and "0" change the state; any other value keeps the
			// current icon and flags.
			if(info.getRelUserPost() != null){
				if(info.getRelUserPost().getCollect().equals("1")){
					isColled = true;
					collParam = "1";
					ivColl.setImageResource(R.drawable.icon_collect_on);
				}else if(info.getRelUserPost().getCollect().equals("0")){
					isColled = false;
					collParam = "0";
					ivColl.setImageResource(R.drawable.icon_collect);
				}
				if(info.getRelUserPost().getPraise().equals("1")){
					ivZan.setImageResource(R.drawable.icon_like_on);
					isZaned = true;
					zanParam = "1";
				}else if(info.getRelUserPost().getPraise().equals("0")){
					ivZan.setImageResource(R.drawable.icon_like);
					isZaned = false;
					zanParam = "0";
				}
			}
			// Resetting the page and clearing the list before the request makes the fetched first
			// page replace, not extend, the old comments.
			pageNumber = 1;
			commentInfos.clear();
			getCommentData(pageNumber);
		}
	}
	
	/**
	 * Asks for one page of pageSize (10) comments for forumId; on success the page is appended to
	 * commentInfos, so callers reset the list before asking for page 1.
	 */
	private void getCommentData(int pageNum) {		
		// 显示progressDialog
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {			
			String url = ComonUrlConstant.POST_COMMENT_LIST;
			JSONObject json = new JSONObject();
			try {
				json.put("postId", forumId);
				json.put("pageNum", pageNum);
				json.put("numPerPage", pageSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}			
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, 
					new JsonHttpResponseHandler(){	
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {										
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						// 服务器返回成功
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){		
							JSONObject obj = jsonObj.getJSONObject("objValue");
							JSONArray arr = obj.getJSONArray("list");
							// pages and total arrive as strings; a value that is not a number
							// throws NumberFormatException, which the general catch turns into the
							// failure toast.
							totalPages = Integer.parseInt(obj.getString("pages"));
							commNum = Integer.parseInt(obj.getString("total"));
							// Appending rather than replacing is what lets later pages from
							// onScrollStateChanged extend the list.
							commentInfos.addAll(JsonAnaUtils.jsonToList(CommentInfo.class, arr));
						    showCommentData();
						}else{
							// 显示错误信息
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}catch(Exception e){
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
	
	private void showCommentData(){
		// commNum is turned into a string before being passed as the format argument.
		tvCommentNum.setText(mContext.getResources().getString(R.string.str_forum_detail_comment_num, commNum + ""));
		Log.d("myLog", "----notify----");
		// The whole accumulated list is passed each time, not just the newest page.
		commentAdapter.initData(commentInfos);
		commentAdapter.notifyDataSetChanged();
    }
		
	View.OnClickListener backListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}	
	};
	
	View.OnClickListener applyListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}	
	};
	
	View.OnClickListener commentListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent in = new Intent();
			in.setClass(ForumDetailActivity.this, ForumCommentActivity.class);
			// Opens the comment screen for the post with "-1" as the comment id, while a real id
			// goes with the post id.
			in.putExtra(ExtraNames.COMMENT_ID, "-1");
			in.putExtra(ExtraNames.FORUM_ID, forumId);
			startActivity(in);
		}	
	};
	
	View.OnClickListener collListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Icon, flag and collParam are flipped before the request, so handlePost sends the new
			// state.
			if(isColled){
				ivColl.setImageResource(R.drawable.icon_collect);
				isColled = false;
				collParam = "0";
			}else{
				ivColl.setImageResource(R.drawable.icon_collect_on);
				isColled = true;
				collParam = "1";
			}
			handlePost(1);
		}	
	};
	
	View.OnClickListener zanListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(isZaned){
				ivZan.setImageResource(R.drawable.icon_like);
				isZaned = false;
				zanParam = "0";
			}else{
				ivZan.setImageResource(R.drawable.icon_like_on);
				isZaned = true;
				zanParam = "1";
			}
			handlePost(2);
		}	
	};
	
	/**
	 * Sends praise and collect together on every call, so toggling one also resends the current
	 * value of the other; attend is always "0". flag only picks the toast: 1 for collect, 2 for
	 * like.
	 */
	private void handlePost(final int flag) {		
		// 显示progressDialog
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {			
			JSONObject json = new JSONObject();
			try {
				json.put("postDetailId", forumId);
				json.put("praise", zanParam);
				json.put("collect", collParam);
				json.put("attend", "0");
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
			MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, 
					new JsonHttpResponseHandler(){	
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {										
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						// 服务器返回成功
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){						
							// The message follows the param's state after the flip: for collect,
							// "1" confirms collecting and "0" confirms uncollecting, and likes
							// work the same way.
							if(flag == 1){
								if(collParam.equals("1")){
									LogUtil.showTost("收藏成功");
								}else if(collParam.equals("0")){
									LogUtil.showTost("取消收藏成功");
								}
							}else if(flag == 2){
								if(zanParam.equals("1")){
									LogUtil.showTost("点赞成功");
								}else if(zanParam.equals("0")){
									LogUtil.showTost("取消点赞成功");
								}
							}
						}else{
							// 显示错误信息
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}catch(Exception e){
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 5 rows above the screen and 5 visible, mLastItem is 10, which equals the list size
		// after the first page of 10.
		mLastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading is only considered when the list has come to rest with its last row on screen,
		// so one fling asks for at most one page.
		if (mLastItem == commentInfos.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// With totalPages 3 and pageNumber 1, the page becomes 2 and is requested; once
			// pageNumber reaches totalPages, each further rest at the bottom shows the
			// no-more-data toast instead.
			if (pageNumber < totalPages) {
				pageNumber++;
				getCommentData(pageNumber);
			} else {
				LogUtil.showTost(R.string.no_more_data);
			}
		}
	}
}
