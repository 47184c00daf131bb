/*
 * Shows the user's messages as a paged list fetched from the server, with tabs that pick the
 * message type and a manage mode for deleting entries. Each load posts the page number, page size
 * and messageType as JSON; a page-1 reply replaces mallInfos and gets a fresh adapter, while later
 * pages are appended in place. Tab clicks, leaving manage mode and a successful delete all clear
 * the list and restart at page 1. The adapter reports delete taps to the handler, which calls
 * delete, and the scroll listener asks for the next page when the list rests at its last row.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.MessageMallAdapter;
import com.ixvenor.hengmilk.common.adapter.MyPagerAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.MyTitleTextView;
import com.ixvenor.hengmilk.modle.entity.MessageMallInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout layout_back;
	private ListView lvContent;
	private RadioButton rbShequ, rbMall, rbSysMessage;
	private MyTitleTextView tvShequ, tvMall, tvSysMessage;
	private MyPagerAdapter myPagerAdapter;
	private List<View> mFragmentList;
	private TextView tvManager;
	private View system, mall, shequ;
	private MessageMallAdapter mallAdapter;
	private List<MessageMallInfo> mallInfos;
	private Context context;
	private RelativeLayout rlNoData;
	/**
	 * True while manage mode is on; onClick always sets MessageMallAdapter.isDelet to the same
	 * value, and the adapter reads that static flag.
	 */
	private boolean mIsDelete;
	/**
	 * Page of the last applied reply; it is set from the reply only on success, so a failed load
	 * leaves it unchanged and the next scroll asks for the same page again.
	 */
	private int pageNumber = 1;
	/**
	 * Sent as numPerPage in every list request.
	 */
	private int pageSize = 10;
	/**
	 * Taken from "pages" in the latest accepted reply; it stays 0 until then, so a scroll to the
	 * bottom before any reply only shows the no-more-data toast.
	 */
	private int totalPages = 0;
	/**
	 * Read when the request body is built, so callers set it before calling getMessageMall; the
	 * tabs use 1 and 2.
	 */
	private int messageType = 1;
	/**
	 * Counts the loads asked for; a reply to any but the latest is dropped.
	 */
	private int requests = 0;

	/**
	 * context and mallInfos are set before initView and initData because initData builds the
	 * adapter around this list object.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg);
		context = this;
		mallInfos = new ArrayList<MessageMallInfo>();
		mIsDelete = false;
		initView();
		initData();
	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		lvContent = (ListView) findViewById(R.id.lv_content);
		rbShequ = (RadioButton) findViewById(R.id.rb_shequ);
		rbMall = (RadioButton) findViewById(R.id.rb_mall);
		rbSysMessage = (RadioButton) findViewById(R.id.rb_sys_message);
		tvShequ = (MyTitleTextView) findViewById(R.id.tv_shequ);
		tvMall = (MyTitleTextView) findViewById(R.id.tv_mall);
		tvSysMessage = (MyTitleTextView) findViewById(R.id.tv_sys_message);
		tvManager = (TextView) findViewById(R.id.tv_edit);
		rlNoData = (RelativeLayout) findViewById(R.id.shoucan_tiezi_none_rl);
		layout_back.setOnClickListener(this);
		tvShequ.setOnClickListener(this);
		tvMall.setOnClickListener(this);
		tvSysMessage.setOnClickListener(this);
		tvManager.setOnClickListener(this);
		lvContent.setOnScrollListener(this);
		tvSysMessage.setIsHorizontaline(true);
		tvSysMessage.setTextColor(getResources().getColor(R.color.tab_text));
	}

	/**
	 * The adapter shares the mallInfos object, so clearing the list here empties the first screen
	 * until the page-1 reply arrives.
	 */
	private void initData() {
		MessageMallAdapter.isDelet = false;
		mallAdapter = new MessageMallAdapter(context, mallInfos, handler);
		lvContent.setAdapter(mallAdapter);
		rbShequ.setChecked(true);
		mallInfos.clear();
		pageNumber = 1;
		getMessageMall(pageNumber);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (messageType != 3) {

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		// First tap enters manage mode; the second leaves it and reloads from page 1, so rows
		// deleted in between disappear.
		case R.id.tv_edit:
			if (!mIsDelete) {
				mIsDelete = true;
				tvManager.setText("完成");
				MessageMallAdapter.isDelet = true;
				mallAdapter.notifyDataSetChanged();
			} else {
				tvManager.setText("管理");
				mIsDelete = false;
				MessageMallAdapter.isDelet = false;
				mallAdapter.notifyDataSetChanged();
				mallInfos.clear();
				pageNumber = 1;
				getMessageMall(pageNumber);
			}
			break;
		// Each tab follows the same order: set messageType, restyle the three titles, clear the
		// list, then load page 1.
		case R.id.tv_mall:
			messageType = 2;
			tvMall.setIsHorizontaline(true);
			tvMall.setTextColor(getResources().getColor(R.color.tab_text));
			tvShequ.setIsHorizontaline(false);
			tvShequ.setTextColor(getResources().getColor(R.color.color_black));
			tvSysMessage.setIsHorizontaline(false);
			tvSysMessage
					.setTextColor(getResources().getColor(R.color.color_black));
			mallInfos.clear();
			pageNumber = 1;
			getMessageMall(pageNumber);
			break;
		case R.id.tv_sys_message:
			messageType = 1;
			tvSysMessage.setIsHorizontaline(true);
			tvSysMessage.setTextColor(getResources().getColor(R.color.tab_text));
			tvShequ.setIsHorizontaline(false);
			tvShequ.setTextColor(getResources().getColor(R.color.color_black));
			tvMall.setIsHorizontaline(false);
			tvMall.setTextColor(getResources().getColor(R.color.color_black));
			mallInfos.clear();
			pageNumber = 1;
			getMessageMall(pageNumber);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on the button becoming checked, so unchecking the previously selected tab does not
	 * start a second load.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_mall:
				messageType = 2;
				tvMall.setIsHorizontaline(true);
				tvMall.setTextColor(getResources().getColor(R.color.tab_text));
				tvShequ.setIsHorizontaline(false);
				tvShequ.setTextColor(getResources().getColor(R.color.color_black));
				tvSysMessage.setIsHorizontaline(false);
				tvSysMessage.setTextColor(getResources().getColor(R.color.color_black));
				mallInfos.clear();
				pageNumber = 1;
				getMessageMall(pageNumber);
				break;
			case R.id.rb_sys_message:
				messageType = 1;
				tvSysMessage.setIsHorizontaline(true);
				tvSysMessage.setTextColor(getResources().getColor(R.color.tab_text));
				tvShequ.setIsHorizontaline(false);
				tvShequ.setTextColor(getResources().getColor(R.color.color_black));
				tvMall.setIsHorizontaline(false);
				tvMall.setTextColor(getResources().getColor(R.color.color_black));
				mallInfos.clear();
				pageNumber = 1;
				getMessageMall(pageNumber);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获得消息列表
	 */
	private void getMessageMall(final int pageNum) {
		// Runs for page 1 and for later pages alike; pageNum is only what to ask for, and
		// pageNumber changes only when the reply is applied.
		ProgressDialogUtil.showProgressDialog(context);
		// Callers empty mallInfos for page 1; the list showing it must hear of that.
		mallAdapter.notifyDataSetChanged();
		// Example: page 2 is loading with request 1, then a tab click makes requests 2; the page-2
		// reply then fails the check in onSuccess and is ignored.
		final int request = ++requests;
		// Without a connection only the dialog is dismissed; nothing is sent and the list keeps
		// whatever the caller left in it.
		if (HttpUtil.haveInternet(context)) { // 有网络的情况
			JSONObject json = new JSONObject(); // 请求参数对象
			try {
				// A failed put is only printed; the request is still sent with the fields added so
				// far.
				json.put("pageNum", pageNum);
				json.put("numPerPage", pageSize);
				json.put("messageType", messageType);
				json.put("orderField", ExtraNames.CREATE_TIME);
				json.put("orderDirection", ExtraNames.SORT_DESC);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			// 将json对象转换成字符串实体对象
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = ComonUrlConstant.MESSAGE_LIST;
			// 发送请求
			MainApplication.client.post(context, url, entity,
					ExtraNames.HTTP_HEAD_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							// Stale replies return before touching any state, including the
							// dialog, which the newer request still owns.
							if (request != requests) return;
							try {
								String success = jsonObj
										.getString("result");
								// 2、请求成功
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									JSONObject actObj = jsonObj
											.getJSONObject("objValue");
									JSONArray messageArr = actObj
											.getJSONArray("list");
									totalPages = actObj.getInt("pages");
									// Updating pageNumber here, not when asking, is what keeps the
									// scroll check from skipping a page after a failure.
									pageNumber = pageNum;
									// Page 1 replaces the list object, so the adapter made earlier
									// still holds the old list; showData builds a new adapter for
									// this case.
									if (pageNumber == 1) {
										mallInfos = JsonAnaUtils.jsonToList(
												MessageMallInfo.class,
												messageArr);
									} else {
										// Later pages grow the list the current adapter already
										// holds, so showData only needs notifyDataSetChanged.
										mallInfos.addAll(JsonAnaUtils
												.jsonToList(
														MessageMallInfo.class,
														messageArr));
									}
									showData();
								} else {
									// The server reports its own error text in "value" when result
									// is not true.
									ProgressDialogUtil.dismissProgressDialog();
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

						// 失败后执行一些操作
						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							// pageNumber and the list stay as they were, so the user can retry by
							// scrolling to the bottom again.
							super.onFailure(throwable, errorMsg);
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});

		} else {// 没网络的情况
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * 展示请求成功后对应的数据
	 */
	private void showData() {
		// Called only after an accepted successful reply, so it closes the dialog opened by
		// getMessageMall.
		ProgressDialogUtil.dismissProgressDialog();
		// An empty page 1 shows the placeholder; an empty later page still leaves earlier rows, so
		// the list stays visible.
		if (mallInfos != null && mallInfos.size() > 0) {
			lvContent.setVisibility(View.VISIBLE);
			rlNoData.setVisibility(View.GONE);
			if (pageNumber == 1) {
				mallAdapter = new MessageMallAdapter(context, mallInfos, handler);
				lvContent.setAdapter(mallAdapter);
			} else {
				mallAdapter.notifyDataSetChanged();
			}
		} else {
			lvContent.setVisibility(View.GONE);
			rlNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除消息
	 */
	private void delete(MessageMallInfo info) {
		// Without a connection nothing is sent; the handler has already toasted in that case.
		if (HttpUtil.haveInternet(context)) {// 有网络的情况下才去请求
			ProgressDialogUtil.showProgressDialog(context);
			String url = ComonUrlConstant.DEL_MESSAGE;
			JSONObject json = new JSONObject();
			try {
				// The server identifies the message only by its id.
				json.put("messageId", info.getMessageId());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			// 将json对象转换成字符串实体对象
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			MainApplication.client.post(context, url, entity,
					ExtraNames.HTTP_HEAD_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								String success = jsonObj
										.getString("result");
								// 2、请求成功
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									// Reloading from page 1 refreshes both the rows and totalPages
									// after the removal; that load shows and dismisses the dialog
									// again.
									LogUtil.showTost("删除消息成功");
									// The delete reply is not checked against requests, so a
									// delete always restarts the list even if another load is
									// pending.
									mallInfos.clear();
									pageNumber = 1;
									getMessageMall(pageNumber);
								} else {
									ProgressDialogUtil.dismissProgressDialog();
									String errorMsg = jsonObj.getString("value");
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

						// 失败后执行一些操作
						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});
		}
	}

	/**
	 * The adapter receives this handler and sends what 1 with the tapped MessageMallInfo as obj to
	 * ask for its deletion; other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				final MessageMallInfo info = (MessageMallInfo) msg.obj;
				if (HttpUtil.haveInternet(context)) {
					delete(info);
				} else {
					LogUtil.showTost("无网络");
				}
			}
		}
	};
	/**
	 * Count of rows up to the last visible one; with first 5 and 5 visible it is 10, which equals
	 * a 10-row list when the bottom row shows.
	 */
	private int mLastItem;

	/**
	 * 滚动监听
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the list has stopped scrolling with the last row showing.
		// totalPages is a page count, so with pages=3 nothing more is requested after page 3.
		if (mLastItem == mallInfos.size()
				&& scrollState == SCROLL_STATE_IDLE) {
			// At page 2 of 3 this asks for page 3; a second stop at the bottom while that is
			// pending asks for page 3 again, and the request counter drops the first reply.
			if (pageNumber < totalPages) {
				getMessageMall(pageNumber + 1);
			} else {
				LogUtil.showToast(context, R.string.no_more_data, Constant.TOAST_DURATION);
			}
		}
	}
}
