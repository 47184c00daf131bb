/*
 * Shows the user's orders in a paged list filtered by one of three status tabs, loading 20 orders
 * per page from the server. onResume and each tab click reset to page 1, empty orderList and call
 * getAllData, and scrolling to the bottom calls it for the next page. getAllData posts a JSON
 * query. Its reply callback appends rows to the shared orderList, stores the total page count and
 * commits the page number, then updateView either rebuilds the adapter (page 1) or refreshes it.
 * The requests counter lets only the newest load's reply change that state.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.OrderListAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.MyTitleTextView;
import com.ixvenor.hengmilk.modle.entity.OrderDetailInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseActivity implements View.OnClickListener,
	AbsListView.OnScrollListener{
	private RelativeLayout layout_back;//返回
	private RelativeLayout layout_empty;
	private MyTitleTextView weifahuo_tv, yifahuo_tv, yiwanchen_tv;//未发货tv,已发货，已完成
	private Context mContext;
	
	private ListView lv_myorder;//订单listview
	
	/**
	 * Set by onScroll to the number of rows up to the last visible one, so it equals
	 * orderList.size() only when the last row is on screen.
	 */
	private int mLastItem;//滑动最后一项
	/**
	 * Total pages from the last accepted reply; it stays 0 until one arrives, so a bottom scroll
	 * before that only shows the "no more data" toast.
	 */
	private int mTotalpageNumber;//总页数
	
	/**
	 * Raised to a page only after that page's reply is accepted, so a failed load leaves it
	 * unchanged and the next bottom scroll asks for the same page again.
	 */
	private int pageNumber = 1;//当前页
	private int pageSize = 20;//每页20条数据
	
	private BaseAdapter adapter = null;
	
	private List<OrderDetailInfo> orderList = null;//订单list

	/**
	 * Sent to the server as tradeStatus and passed to each new adapter; the tab handlers in
	 * onClick change it.
	 */
	private String param = ExtraNames.ORDER_NO_SEND;//订单状态

	/**
	 * Counts the loads asked for; a reply to any but the latest is dropped.
	 */
	private int requests = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_list);
		
		mContext = this;
		orderList = new ArrayList<OrderDetailInfo>();
		mTotalpageNumber = 0;
		getAllView();
	}
 
	/**
	 * Runs on first show and on every return to this screen, so the list is always reloaded from
	 * page 1 for the current tab. The adapter is created here once so that getAllData always has
	 * one to notify.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pageNumber = 1;
		orderList.clear();
		if (adapter == null) {
			adapter = new OrderListAdapter(mContext, orderList, param);
			lv_myorder.setAdapter(adapter);
		}
		getAllData(pageNumber);
	}
	
	private void getAllView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_empty = (RelativeLayout) findViewById(R.id.myorder_none_rl);
		weifahuo_tv = (MyTitleTextView) findViewById(R.id.weifahuo_tv);
		yifahuo_tv = (MyTitleTextView) findViewById(R.id.yifahuo_tv);
		yiwanchen_tv = (MyTitleTextView) findViewById(R.id.yiwanchen_tv);
		lv_myorder = (ListView) findViewById(R.id.lv_order);
		lv_myorder.setOnScrollListener(this);
		weifahuo_tv.setIsHorizontaline(true);
		weifahuo_tv.setTextColor(getResources().getColor(R.color.tab_text));
		layout_back.setOnClickListener(this);
		weifahuo_tv.setOnClickListener(this);
		yifahuo_tv.setOnClickListener(this);
		yiwanchen_tv.setOnClickListener(this);
	}
		
	/**刷新ui显示**/
	private void updateView(){
		ProgressDialogUtil.dismissProgressDialog();
		// A page-1 reply gets a new adapter built with the current param, so after a tab switch
		// the rows use the new status and the list starts at its top; later pages only append and
		// refresh.
		if (pageNumber == 1) {
			adapter = new OrderListAdapter(mContext, orderList, param);
			lv_myorder.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		layout_empty.setVisibility(View.GONE);
		lv_myorder.setVisibility(View.VISIBLE);
	}
	
	
	private void getAllData(final int pageNumber){
		// Callers empty orderList for page 1; the list showing it must hear of that.
		adapter.notifyDataSetChanged();
		// Taken before the network check, so even an offline attempt makes any reply still pending
		// out of date.
		final int request = ++requests;
		if (HttpUtil.haveInternet(mContext)) {
			ProgressDialogUtil.showProgressDialog(mContext);
		
			JSONObject json = new JSONObject();
			try {
				// Request body: order status, page size 20, requested page, sorted by create time,
				// newest first.
				json.put("tradeStatus", param);
	
				json.put("numPerPage", pageSize);
				json.put("pageNum", pageNumber);
				json.put("pageNum", pageNumber);
				json.put("orderField", ExtraNames.CREATE_TIME);
				json.put("orderDirection", ExtraNames.SORT_DESC);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(),
						ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	
			String url = ComonUrlConstant.MY_ORDER_LIST;
			MainApplication.client.post(this, url, entity,
					ExtraNames.HTTP_HEAD_JSON_TYPE,
					new JsonHttpResponseHandler() {
	
						@Override
						public void onSuccess(JSONObject jsonObject) {
							super.onSuccess(jsonObject);
							// A reply to an outdated request is ignored. For example, if the user
							// switched tabs while page 2 of the old tab was loading, its rows do
							// not land in the new tab's list.
							if (request != requests) return;
							ProgressDialogUtil.dismissProgressDialog();
							JSONObject returnValueObject;
							try {
								String success = jsonObject.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									returnValueObject = jsonObject
											.getJSONObject("objValue");
									mTotalpageNumber = Integer.parseInt(returnValueObject.getString("pages"));
									// The page is committed only here, on success; the parameter
									// shadows the field, so the qualified name is needed.
									MyOrderListActivity.this.pageNumber = pageNumber;
									// Zero pages means no orders for this status, so the list is
									// hidden and the empty layout is shown instead of calling
									// updateView.
									if (mTotalpageNumber != 0) {
										JSONArray dataArray = returnValueObject
												.getJSONArray("list");
										try {
											orderList.addAll(JsonAnaUtils.jsonToList(OrderDetailInfo.class, dataArray));
											updateView();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										lv_myorder.setVisibility(View.GONE);
										layout_empty.setVisibility(View.VISIBLE);
									}
								} else {
									String msg = jsonObject.getString("value");
									if (msg != null && !"".equals(msg)) {
										LogUtil.showTost(msg);
									} else {
										LogUtil.showFailureTost();
									}
								}
							} catch (JSONException e) {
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
			LogUtil.showTost(R.string.no_internet);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back://返回
			finish();
			break;
		// Each tab case highlights its own title, turns the other two black, sets param, then
		// reloads from page 1 with an empty list.
		case R.id.weifahuo_tv://未发货
			weifahuo_tv.setIsHorizontaline(true);
			weifahuo_tv.setTextColor(getResources().getColor(R.color.tab_text));
			yifahuo_tv.setIsHorizontaline(false);
			yifahuo_tv.setTextColor(getResources().getColor(R.color.color_black));
			yiwanchen_tv.setIsHorizontaline(false);
			yiwanchen_tv.setTextColor(getResources().getColor(R.color.color_black));
			param = ExtraNames.ORDER_NO_SEND;
			pageNumber = 1;
			orderList.clear();
			getAllData(pageNumber);
			break;
		case R.id.yifahuo_tv://已发货
			yifahuo_tv.setIsHorizontaline(true);
			yifahuo_tv.setTextColor(getResources().getColor(R.color.tab_text));
			weifahuo_tv.setIsHorizontaline(false);
			weifahuo_tv.setTextColor(getResources().getColor(R.color.color_black));
			yiwanchen_tv.setIsHorizontaline(false);
			yiwanchen_tv.setTextColor(getResources().getColor(R.color.color_black));
			param = ExtraNames.ORDER_IS_SEND;
			pageNumber = 1;
			orderList.clear();
			getAllData(pageNumber);
			break;
		case R.id.yiwanchen_tv://已完成
			yiwanchen_tv.setIsHorizontaline(true);
			yiwanchen_tv.setTextColor(getResources().getColor(R.color.tab_text));
			weifahuo_tv.setIsHorizontaline(false);
			weifahuo_tv.setTextColor(getResources().getColor(R.color.color_black));
			yifahuo_tv.setIsHorizontaline(false);
			yifahuo_tv.setTextColor(getResources().getColor(R.color.color_black));
			param = ExtraNames.ORDER_IS_DONE;
			pageNumber = 1;
			orderList.clear();
			getAllData(pageNumber);
			break;
		default:
			break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows loaded, first visible row 12 and 8 rows visible, mLastItem is 20,
		// so stopping there requests page 2 if mTotalpageNumber is at least 2.
		if (mLastItem == orderList.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 判断滚动到底部
			// The page number is raised when the next page arrives. Once it reaches
			// mTotalpageNumber, further scrolls show only the "no more data" toast.
			if (pageNumber < mTotalpageNumber) {
				getAllData(pageNumber + 1);
			} else {
				LogUtil.showToast(mContext,R.string.no_more_data, Constant.TOAST_DURATION);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
	}
}
