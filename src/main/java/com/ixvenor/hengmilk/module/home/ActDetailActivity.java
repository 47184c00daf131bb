/*
 * Shows one activity post, using the post passed in by the launching intent or fetching it by the
 * forum id. It fills in the header, dates, place, up to five attendee avatars and an
 * auto-scrolling image banner, then loads comments page by page as the page is scrolled to its
 * bottom. Collect, like and join taps change local state first and then post it through
 * handlePost, whose flag picks the field that is sent. Banner rotation runs on a Timer whose task
 * hands page indices to a main-thread Handler; onResume starts that Timer and onPause cancels it.
 * showData resets the user's collect, like and join state from the post and reloads comments from
 * page 1.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.ForumCommentAdapter;
import com.ixvenor.hengmilk.common.adapter.ForumDetailBannerAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.CircalImageView;
import com.ixvenor.hengmilk.common.view.MyListView;
import com.ixvenor.hengmilk.modle.entity.CommentInfo;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;
import com.ixvenor.hengmilk.modle.entity.PostPicInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.forum.ForumCommentActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActDetailActivity extends BaseActivity {

	private Context mContext;

	private boolean isCommended = true;
	/**
	 * Each flag mirrors its string param below (isColled with collParam, isZaned with zanParam);
	 * the listeners and showData always change both together.
	 */
	private boolean isColled = false;
	private boolean isZaned = false;
	/**
	 * Read from the FORUM_ID extra; sent as postDetailId or postId in every request and passed to
	 * the comment adapter and the comment screen.
	 */
	private String forumId = "";
	/**
	 * Null until onCreate reads the FORUM_INFO extra; onResume uses null to choose between showing
	 * it and fetching it, and sets an empty ForumInfo before fetching, so later resumes take the
	 * showData branch.
	 */
	private ForumInfo info = null;

	/**
	 * Request values where "1" means on: collect, praise and attend. handlePost sends the one its
	 * flag selects.
	 */
	private String zanParam = "0";
	private String collParam = "0";
	private String attendParam = "0";
	/**
	 * Copied from the post's top and boutique fields; "1" shows the matching label.
	 */
	private String isTop = "0";
	private String isBest = "0";

	private ImageView ivBack, ivColl, ivComment, ivZan;
	// 广告条
	private ViewPager vpMain;

	private TextView tvTop, tvBest, tvTitle, tvTime, tvContent, tvApplyNum,
			tvCommentNum, tvLabel, tvStartTime, tvEndTime, tvPlace;
	private CircalImageView ivHead1, ivHead2, ivHead3, ivHead4, ivHead5;
	private Handler handler;
	/**
	 * Indicator dots, one per banner page and indexed like the pager; rebuilt by adReload and
	 * updated by its page listener.
	 */
	private ImageView[] imageViews;
	private ForumDetailBannerAdapter imagePagerAdapter;
	/**
	 * Banner images from the post's resource list; cleared before each detail fetch, refilled by
	 * showData, and read by ScrollTask to wrap the page index.
	 */
	private List<PostPicInfo> bannerList;
	private LinearLayout llIndicator;
	private Button btnApply;
	private MyListView lvComment;
	private List<CommentInfo> commentInfos;
	private ForumCommentAdapter commentAdapter;
	private RelativeLayout rlComment, rlColl, rlZan;

	/**
	 * Null while rotation is paused. A new Timer is created on each restart because a cancelled
	 * Timer cannot schedule again.
	 */
	private Timer autoScrollTimer;
	/**
	 * True while the user drags the banner, so the page listener knows to start a new timer once
	 * dragging ends.
	 */
	private boolean sleep;
	private FrameLayout flMain;
	private ScrollView svMain;

	/**
	 * Comment pages are counted from 1, and pageNumber is the last page requested. totalPages is
	 * the page count from the last comment response.
	 */
	private int pageNumber = 1;
	/**
	 * Sent as numPerPage with each comment request.
	 */
	private int pageSize = 10;
	private int totalPages = 0;
	/**
	 * Server total of comments from the last response, shown in tvCommentNum rather than the
	 * loaded list size.
	 */
	private int commNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_detail);
		mContext = this;
		// Both lists exist before initViews, because the comment adapter is built around
		// commentInfos.
		commentInfos = new ArrayList<CommentInfo>();
		bannerList = new ArrayList<PostPicInfo>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			forumId = bundle.getString(ExtraNames.FORUM_ID);

			info = (ForumInfo) bundle.getSerializable(ExtraNames.FORUM_INFO);
		}
		// Runs after forumId is read because the comment adapter takes forumId when it is built.
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		vpMain = (ViewPager) findViewById(R.id.vp_main);
		llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
		flMain = (FrameLayout) findViewById(R.id.fl_main);
		tvTop = (TextView) findViewById(R.id.tv_top);
		tvBest = (TextView) findViewById(R.id.tv_best);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvLabel = (TextView) findViewById(R.id.tv_label);
		tvContent = (TextView) findViewById(R.id.tv_content);
		btnApply = (Button) findViewById(R.id.btn_add);
		ivHead1 = (CircalImageView) findViewById(R.id.iv_head1);
		ivHead2 = (CircalImageView) findViewById(R.id.iv_head2);
		ivHead3 = (CircalImageView) findViewById(R.id.iv_head3);
		ivHead4 = (CircalImageView) findViewById(R.id.iv_head4);
		ivHead5 = (CircalImageView) findViewById(R.id.iv_head5);
		tvApplyNum = (TextView) findViewById(R.id.tv_apply_num);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		lvComment = (MyListView) findViewById(R.id.lv_comment);
		rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
		rlColl = (RelativeLayout) findViewById(R.id.rl_coll);
		rlZan = (RelativeLayout) findViewById(R.id.rl_zan);
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		ivColl = (ImageView) findViewById(R.id.iv_coll);
		ivZan = (ImageView) findViewById(R.id.iv_zan);
		svMain = (ScrollView) findViewById(R.id.sv_main);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvPlace = (TextView) findViewById(R.id.tv_place);

		lvComment.setFocusable(false);

		commentAdapter = new ForumCommentAdapter(mContext, commentInfos,
				forumId);
		lvComment.setAdapter(commentAdapter);

		// Watches the scroll position to load the next comment page when the bottom is reached.
		svMain.setOnTouchListener(new TouchListenerImpl());

		ivBack.setOnClickListener(backListener);
		btnApply.setOnClickListener(applyListener);
		rlComment.setOnClickListener(commentListener);
		rlColl.setOnClickListener(collListener);
		rlZan.setOnClickListener(zanListener);

		// Built on the main thread, so its messages run there. Message 1 moves the pager to the
		// index in msg.obj without animation, sent by ScrollTask from the timer thread; message 2
		// rebuilds the banner and dots through adReload.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					vpMain.setCurrentItem((Integer) msg.obj, false);
					break;
				case 2:
					adReload();
					break;
				}
			};
		};

	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener applyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// attendParam becomes "1" before the request is sent, so later taps send nothing while it
			// runs. A failed request sets it back, and so does showData, from the server's value.
			if (attendParam.equals("0")) {
				attendParam = "1";
				handlePost(3);
			}
		}
	};

	View.OnClickListener commentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returning from the comment screen triggers onResume, and showData then reloads
			// comments from page 1.
			Intent intent = new Intent();
			intent.setClass(ActDetailActivity.this, ForumCommentActivity.class);
			intent.putExtra(ExtraNames.COMMENT_ID, "-1");
			intent.putExtra(ExtraNames.FORUM_ID, forumId);
			startActivity(intent);
		}
	};

	View.OnClickListener collListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Icon and state flip before the request is sent; handlePost only reports the outcome
			// in a toast and leaves them as set here.
			if (isColled) {
				ivColl.setImageResource(R.drawable.icon_collect);
				isColled = false;
				collParam = "0";
			} else {
				ivColl.setImageResource(R.drawable.icon_collect_on);
				isColled = true;
				collParam = "1";
			}
			handlePost(1);
		}
	};

	View.OnClickListener zanListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same pattern as collListener, for the like icon and the praise field.
			if (isZaned) {
				ivZan.setImageResource(R.drawable.icon_like);
				isZaned = false;
				zanParam = "0";
			} else {
				ivZan.setImageResource(R.drawable.icon_like_on);
				isZaned = true;
				zanParam = "1";
			}
			handlePost(2);
		}
	};

	/**
	 * Runs on the timer thread every 6 seconds and only posts the new index, leaving view changes
	 * to the handler. With 3 images the index goes 0, 1, 2, 0; with an empty banner list, size - 1
	 * is -1, so the index stays 0.
	 */
	private class ScrollTask extends TimerTask {

		@Override
		public void run() {
			if (pageIndex >= bannerList.size() - 1) {
				pageIndex = 0;
			} else {
				pageIndex++;
			}

			handler.obtainMessage(1, pageIndex).sendToTarget();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (info != null) {
			showData();
		} else {
			info = new ForumInfo();
			getForumDetail();
		}

		// A fresh timer on every resume: first tick after 6 seconds, then every 6 seconds until
		// onPause cancels it.
		autoScrollTimer = new Timer();
		autoScrollTimer.schedule(new ScrollTask(), 6000, 6000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page listener may already have cancelled and cleared the timer during a drag.
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	/**
	 * 获取帖子详情
	 */
	private void getForumDetail() {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			// Cleared before the request so showData refills the banner only from the new
			// response.
			bannerList.clear();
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

			// Response shape used by every request here: "result" is compared case-insensitively
			// with TRUE; on success "objValue" holds the data, otherwise "value" holds a message
			// shown as a toast.
			MainApplication.client.post(mContext, url, entity,
					ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								ProgressDialogUtil.dismissProgressDialog();
								String success = jsonObj.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									JSONObject obj = jsonObj
											.getJSONObject("objValue");

									// Replaces info with the parsed post, and showData then drives
									// the rest of the screen from it.
									info = JsonAnaUtils.jsonToObject(
											ForumInfo.class, obj);
									showData();
								} else {
									String errorMsg = jsonObj
											.getString("value");
									LogUtil.showTost(errorMsg);
								}
							} catch (JSONException e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							} catch (Exception e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});
		} else {
			// Without a connection the dialog is closed and nothing is requested or shown.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		if (info != null) {
			isTop = info.getTop();
			isBest = info.getBoutique();
			if (isTop.equals("1")) {
				tvTop.setVisibility(View.VISIBLE);
			} else {
				tvTop.setVisibility(View.GONE);
			}
			if (isBest.equals("1")) {
				tvBest.setVisibility(View.VISIBLE);
			} else {
				tvBest.setVisibility(View.GONE);
			}
			tvTitle.setText(info.getPostTitle());
			tvTime.setText(HelpUtil.long2Date(info.getCreateTime()));
			tvContent.setText(info.getPostContent());
			tvLabel.setText(info.getPostTags());

			// The join count from the post is passed as the format argument of the apply-count
			// string.
			tvApplyNum.setText(mContext.getResources().getString(
					R.string.str_act_detail_apply_num, info.getJoinNum()));
			String startTime = HelpUtil.long2Date(info.getActivityStartDate());
			String endTime = HelpUtil.long2Date(info.getActivityEndDate());
			// Only the text before the first space of each formatted value is shown.
			if (!TextUtils.isEmpty(startTime)) {
				int startIndex = startTime.indexOf(" ");
				startTime = startTime.substring(0, startIndex);
			}
			if (!TextUtils.isEmpty(endTime)) {
				int endIndex = endTime.indexOf(" ");
				endTime = endTime.substring(0, endIndex);
			}
			tvStartTime.setText("时间:" + startTime);
			tvEndTime.setText("至" + endTime);
			String placeStr = info.getActivityPlace();
			// An empty place leaves tvPlace with whatever text the layout gives it.
			if (!TextUtils.isEmpty(placeStr)) {
				tvPlace.setText("地点:" + placeStr);
			}

			List<CircalImageView> imageList = new ArrayList<CircalImageView>();
			imageList.add(ivHead1);
			imageList.add(ivHead2);
			imageList.add(ivHead3);
			imageList.add(ivHead4);
			imageList.add(ivHead5);
			// At most five avatars: with 8 attendees the first five are shown; with 3, only
			// ivHead1 to ivHead3 are made visible and the rest keep their layout visibility.
			if (info.getAttendList() != null) {
				if (info.getAttendList().size() > 5) {
					for (int i = 0; i < imageList.size(); i++) {
						imageList.get(i).setVisibility(View.VISIBLE);
						MainApplication.imageLoader.displayImage(info
								.getAttendList().get(i).getUdetailLogo(),
								imageList.get(i), MainApplication.options);
					}
				} else {
					for (int i = 0; i < info.getAttendList().size(); i++) {
						imageList.get(i).setVisibility(View.VISIBLE);
						MainApplication.imageLoader.displayImage(info
								.getAttendList().get(i).getUdetailLogo(),
								imageList.get(i), MainApplication.options);
					}
				}
			}
			// 广告图
			if (info.getResourceList() != null
					&& info.getResourceList().size() > 0) {
				bannerList.clear();
				bannerList.addAll(info.getResourceList());
				imagePagerAdapter = new ForumDetailBannerAdapter(this);
				imagePagerAdapter.initItem(bannerList);
				// 刷新广告图
				handler.sendEmptyMessage(2);
			} else {
				// No images hides the whole banner frame.
				flMain.setVisibility(View.GONE);
			}

			// Restores the user's own collect, like and join state; when this record is null the
			// previous values stay.
			if (info.getRelUserPost() != null) {
				if (info.getRelUserPost().getCollect().equals("1")) {
					isColled = true;
					collParam = "1";
					ivColl.setImageResource(R.drawable.icon_collect_on);
				} else {
					isColled = false;
					collParam = "0";
					ivColl.setImageResource(R.drawable.icon_collect);
				}
				if (info.getRelUserPost().getPraise().equals("1")) {
					ivZan.setImageResource(R.drawable.icon_like_on);
					isZaned = true;
					zanParam = "1";
				} else {
					ivZan.setImageResource(R.drawable.icon_like);
					isZaned = false;
					zanParam = "0";
				}
				// attendParam "0" lets applyListener send a join again; "1" blocks it and labels
				// the button as joined.
				if (info.getRelUserPost().getAttend().equals("1")) {
					attendParam = "1";
					btnApply.setText("已参加");
				} else {
					attendParam = "0";
				}
			}
			// Clearing and resetting to page 1 makes this load replace the list instead of adding
			// to it.
			commentInfos.clear();
			pageNumber = 1;
			getCommentData(pageNumber);
		}
	}

	/**
	 * 获取评论内容
	 */
	private void getCommentData(int pageNum) {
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

			MainApplication.client.post(mContext, url, entity,
					ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								ProgressDialogUtil.dismissProgressDialog();
								String success = jsonObj.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									JSONObject obj = jsonObj
											.getJSONObject("objValue");
									JSONArray arr = obj.getJSONArray("list");
									// pages and total arrive as strings; a non-numeric value ends
									// in the generic catch and the failure toast.
									totalPages = Integer.parseInt(obj
											.getString("pages"));
									commNum = Integer.parseInt(obj
											.getString("total"));
									// Appends, so pages build up in order; showData clears the
									// list before a full reload.
									commentInfos.addAll(JsonAnaUtils
											.jsonToList(CommentInfo.class, arr));
									showCommentData();
								} else {
									String errorMsg = jsonObj
											.getString("value");
									LogUtil.showTost(errorMsg);
								}
							} catch (JSONException e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							} catch (Exception e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	// 处理数据
	private void showCommentData() {
		tvCommentNum.setText(mContext.getResources().getString(
				R.string.str_forum_detail_comment_num, commNum + ""));
		// Hands the whole accumulated list to the adapter each time.
		commentAdapter.initData(commentInfos);
	}

	/**
	 * 点赞、收藏，参加活动请求
	 */
	private void handlePost(final int flag) {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			JSONObject json = new JSONObject();
			if (flag == 1) {
				try {
					json.put("postDetailId", forumId);
					json.put("collect", collParam);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (flag == 2) {
				try {
					json.put("postDetailId", forumId);
					json.put("praise", zanParam);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (flag == 3) {
				try {
					json.put("postDetailId", forumId);
					json.put("attend", attendParam);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = ComonUrlConstant.POST_POST_HANDLE;

			MainApplication.client.post(mContext, url, entity,
					ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								ProgressDialogUtil.dismissProgressDialog();
								String success = jsonObj.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									// The toast text is chosen from the param's value when the
									// response arrives.
									if (flag == 1) {
										if (collParam.equals("1")) {
											LogUtil.showTost("收藏成功");
										} else if (collParam.equals("0")) {
											LogUtil.showTost("取消收藏成功");
										}
									} else if (flag == 2) {
										if (zanParam.equals("1")) {
											LogUtil.showTost("点赞成功");
										} else if (zanParam.equals("0")) {
											LogUtil.showTost("取消点赞成功");
										}
									} else if (flag == 3) {
										// The button stops taking taps; its text changes only when
										// showData next runs with the server's attend value.
										LogUtil.showTost("参加活动成功");
										btnApply.setClickable(false);
									}
								} else {
									// A rejected join resets attendParam so the user can tap
									// again; collect and like state stays as the listener set it.
									if (flag == 3) {
										attendParam = "0";
									}
									String errorMsg = jsonObj
											.getString("value");
									LogUtil.showTost(errorMsg);
								}
							} catch (JSONException e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							} catch (Exception e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							// Same reset on network failure, so a join can be retried.
							if (flag == 3) {
								attendParam = "0";
							}
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	private int imageCount = 0;

	/**
	 * Needs imagePagerAdapter to be set, which showData does before sending message 2. It builds
	 * one dot per page, attaches the adapter at pageIndex and installs the listener that moves the
	 * selected dot.
	 */
	private void adReload() {
		imageCount = imagePagerAdapter.getCount();
		imageViews = new ImageView[imageCount];
		llIndicator.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixel values.
		params.setMargins(5, 0, 5, 0);
		for (int i = 0; i < imageCount; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(5, 0, 5, 10);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// Dot 0 starts selected.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.mall_product_detail_dot_s);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.mall_product_detail_dot);
			}
			llIndicator.addView(imageViews[i]);
		}

		vpMain.setAdapter(imagePagerAdapter);
		vpMain.setCurrentItem(pageIndex);
		vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Stores the index so ScrollTask continues from the page the user reached. Every
				// dot is set selected, then all but the current one are reset; with pageIndex 2 of
				// 4, only dot 2 stays selected.
				pageIndex = index;
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i]
							.setBackgroundResource(R.drawable.mall_product_detail_dot_s);
					if (pageIndex != i) {
						imageViews[i]
								.setBackgroundResource(R.drawable.mall_product_detail_dot);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging stops rotation; the next non-dragging state starts a new timer once,
				// since sleep is cleared right after.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					sleep = true;
					autoScrollTimer.cancel();
					autoScrollTimer = null;
				} else {
					if (sleep) {
						autoScrollTimer = new Timer();
						autoScrollTimer.schedule(new ScrollTask(), 6000, 6000);
					}
					sleep = false;
				}
			}

		});

	}

	/**
	 * Written on the main thread by onPageSelected and on the timer thread by ScrollTask.
	 */
	private int pageIndex = 0;

	/**
	 * Fires one load per arrival at the bottom: cleared on arrival, set again once the scroll
	 * moves away.
	 */
	boolean isBottom = true;

	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Checked only on ACTION_MOVE. The bottom is reached when scrollY plus the view
				// height equals the child's measured height, e.g. 1200 + 800 = 2000.
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = svMain.getChildAt(0)
						.getMeasuredHeight();
				if ((scrollY + height) == scrollViewMeasuredHeight) {
					// 滚动到底时操作
					if (isBottom) {
						isBottom = false;
						// totalPages holds the server's "pages" count. With pages = 3, the next two
						// bottom arrivals load pages 2 and 3, and later ones only show the toast.
						if (pageNumber < totalPages) {
							pageNumber++;
							getCommentData(pageNumber);
						} else {
							LogUtil.showToast(mContext, R.string.no_more_data,
									1000);
						}
					}

				} else {
					isBottom = true;
				}
				break;
			default:
				break;
			}
			// Returning false leaves the touch for the ScrollView to handle, so scrolling works as
			// usual.
			return false;
		}

	}

}
