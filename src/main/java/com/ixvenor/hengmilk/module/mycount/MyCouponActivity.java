/*
 * Shows the user's coupons on two pager pages, one listing effective coupons and one listing the
 * rest, and both lists draw on the single couponInfos list. A tab click moves the pager.
 * onPageSelected then resets paging and fetches page 1 with the effective flag that matches the
 * tab, and onResume does the same refetch. Each response is appended to couponInfos and pushed
 * into the adapter of the tab named by selectItem, or that tab's empty layout is shown. Scrolling
 * to the bottom loads further pages up to totalPages. The effective list's adapter can post to
 * handler to start SweepActivity, and a returned store code opens a dialog that can reopen
 * SweepActivity.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.CouponNoAdapter;
import com.ixvenor.hengmilk.common.adapter.CouponYesAdapter;
import com.ixvenor.hengmilk.common.adapter.MyPagerAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.CouponSweepDialog;
import com.ixvenor.hengmilk.common.view.MyTitleTextView;
import com.ixvenor.hengmilk.common.view.NoScrollViewPager;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.sweep.SweepActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context mContext;
	private MyTitleTextView tvYes;
	private MyTitleTextView tvNo;
	private ImageView ivBack;
	private NoScrollViewPager mViewPager;

	private List<View> mFragmentList;
	private MyPagerAdapter myPagerAdapter;
	private View couponYes;
	private View couponNo;
	private ListView lvCouponYes;
	private ListView lvCouponNo;
	private CouponYesAdapter couponYesAdapter;
	private CouponNoAdapter couponNoAdapter;

	/**
	 * Both adapters share this one list, so it only ever holds the current tab's rows; it is
	 * cleared before every page-1 load and appended to per page.
	 */
	private List<CouponInfo> couponInfos;
	/**
	 * One past the last visible row index, set in onScroll and compared with the list size in
	 * onScrollStateChanged.
	 */
	private int mLastItem;
	/**
	 * 1-based number of the last page requested; totalPages comes from the response's "pages" and
	 * stays 0 until a load succeeds.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private int totalPages = 0;

	/**
	 * 1 selects the effective tab and 2 the other; showData uses it to pick which list and empty
	 * layout to update.
	 */
	private int selectItem = 1;

	private RelativeLayout rlCouponYes;

	private RelativeLayout rlCouponNo;

	/**
	 * Sent as the "effective" field of the request body, so it decides which kind of coupon the
	 * server returns.
	 */
	private boolean effective = true;// 是否有效 true 是 false 否

	/**
	 * Kept in fields so the dialog's back() callback in onActivityResult can reuse the coupon code
	 * from the earlier handler launch.
	 */
	private String couponCode = "";
	private String stroeCode = "";
	private String couponType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		mContext = this;
		couponInfos = new ArrayList<CouponInfo>();
		initViews();
		initData();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		tvYes = (MyTitleTextView) findViewById(R.id.tv_yes);
		tvNo = (MyTitleTextView) findViewById(R.id.tv_no);

		tvYes.setOnClickListener(this);
		tvNo.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(this);

		// Page changes are driven by onClick calling setCurrentItem, which in turn fires
		// onPageSelected to reload.
		mViewPager.setNoScroll(true);
		// 初始化选中状态
		tvYes.setIsHorizontaline(true);
		tvYes.setTextColor(getResources().getColor(R.color.tab_text));
	}

	private void initData() {
		mFragmentList = new ArrayList<View>();
		// Both pages inflate the same layout, so the list and empty-view ids are looked up inside
		// each inflated view rather than on the activity.
		couponYes = getLayoutInflater().inflate(R.layout.fragment_coupon, null);
		couponNo = getLayoutInflater().inflate(R.layout.fragment_coupon, null);
		lvCouponYes = (ListView) couponYes.findViewById(R.id.lv_mytiezi);
		lvCouponNo = (ListView) couponNo.findViewById(R.id.lv_mytiezi);

		rlCouponYes = (RelativeLayout) couponYes.findViewById(R.id.shoucan_tiezi_none_rl);
		rlCouponNo = (RelativeLayout) couponNo.findViewById(R.id.shoucan_tiezi_none_rl);
		// 适配器
		couponYesAdapter = new CouponYesAdapter(mContext, couponInfos, this, handler);
		lvCouponYes.setAdapter(couponYesAdapter);
		couponNoAdapter = new CouponNoAdapter(mContext, couponInfos, this);
		lvCouponNo.setAdapter(couponNoAdapter);
		lvCouponYes.setOnScrollListener(this);
		lvCouponNo.setOnScrollListener(this);
		mFragmentList.add(couponYes);
		mFragmentList.add(couponNo);
		myPagerAdapter = new MyPagerAdapter(mContext, mFragmentList);
		mViewPager.setAdapter(myPagerAdapter);
		// With selectItem and effective at their defaults, the first load in onResume fills this
		// first page.
		mViewPager.setCurrentItem(0);

		lvCouponYes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition yields the adapter's CouponInfo; its relMcId is passed as the
				// coupon id, and the extra added below tells the detail screen which tab it came
				// from.
				String couponId = ((CouponInfo) parent.getItemAtPosition(position)).getRelMcId();
				Intent intent = new Intent();
				intent.setClass(mContext, MyCouponDetailActivity.class);
				intent.putExtra(ExtraNames.COUPON_ID, couponId);
				intent.putExtra(ExtraNames.COUPON_EFFECTIVE, true);
				startActivity(intent);
			}
		});

		lvCouponNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String couponId = ((CouponInfo) parent.getItemAtPosition(position)).getRelMcId();
				Intent intent = new Intent();
				intent.setClass(mContext, MyCouponDetailActivity.class);
				intent.putExtra(ExtraNames.COUPON_ID, couponId);
				intent.putExtra(ExtraNames.COUPON_EFFECTIVE, false);

				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before reloading page 1 keeps rows from being duplicated each time the activity
		// returns to the foreground, for example after the detail screen or SweepActivity.
		couponInfos.clear();
		pageNumber = 1;
		getCouponData(pageNumber);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Both branches clear the shared list and restart at page 1, because rows from the other
		// tab must not mix into this one.
		if (position == 0) {
			selectItem = 1;
			effective = true;
			tvYes.setIsHorizontaline(true);
			tvYes.setTextColor(getResources().getColor(R.color.tab_text));
			tvNo.setIsHorizontaline(false);
			tvNo.setTextColor(getResources().getColor(R.color.color_black));
			couponInfos.clear();
			pageNumber = 1;
			getCouponData(pageNumber);
		} else {
			selectItem = 2;
			effective = false;
			tvNo.setIsHorizontaline(true);
			tvNo.setTextColor(getResources().getColor(R.color.tab_text));
			tvYes.setIsHorizontaline(false);
			tvYes.setTextColor(getResources().getColor(R.color.color_black));
			couponInfos.clear();
			pageNumber = 1;
			getCouponData(pageNumber);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_yes:
			selectItem = 1;
			effective = true;
			tvYes.setIsHorizontaline(true);
			tvYes.setTextColor(getResources().getColor(R.color.tab_text));
			tvNo.setIsHorizontaline(false);
			tvNo.setTextColor(getResources().getColor(R.color.color_black));
			// The reload happens in onPageSelected, which ViewPager calls only when the page
			// actually changes, so clicking the tab already shown fetches nothing.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_no:
			selectItem = 2;
			effective = false;
			tvNo.setIsHorizontaline(true);
			tvNo.setTextColor(getResources().getColor(R.color.tab_text));
			tvYes.setIsHorizontaline(false);
			tvYes.setTextColor(getResources().getColor(R.color.color_black));
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	private void getCouponData(int pageNum) {
		// The dialog is dismissed on every exit path: no connection, a success, a server error
		// result, a parse exception or an HTTP failure.
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.POST_MY_COUPON;
			JSONObject json = new JSONObject();
			try {
				// For page 2 of the effective tab the body is
				// {"effective":true,"pageNum":2,"numPerPage":10}.
				json.put("effective", effective);
				json.put("pageNum", pageNum);
				json.put("numPerPage", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The post is asynchronous; couponInfos and the lists change only later, inside these
			// callbacks.
			MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						// result is compared with ExtraNames.TRUE ignoring case; any other value
						// shows the server's "value" text as a toast and leaves the list
						// unchanged.
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							JSONObject obj = jsonObj.getJSONObject("objValue");
							// pages arrives as a string and is parsed; a non-numeric value throws
							// NumberFormatException, which the generic catch turns into the
							// failure toast.
							totalPages = Integer.parseInt(obj.getString("pages"));// 总页数
							JSONArray arr = obj.getJSONArray("list");
							// Rows are appended, so page 3 follows the rows of pages 1 and 2;
							// callers clear the list before requesting page 1.
							couponInfos.addAll(JsonAnaUtils.jsonToList(CouponInfo.class, arr));
							showData();
						} else {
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

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();

		}

	}

	private void showData() {
		// The whole accumulated list is handed to the adapter each time, not just the newly loaded
		// page.
		if (couponInfos != null && couponInfos.size() > 0) {
			if (selectItem == 1) {
				lvCouponYes.setVisibility(View.VISIBLE);
				rlCouponYes.setVisibility(View.GONE);
				couponYesAdapter.initData(couponInfos);
			} else if (selectItem == 2) {
				lvCouponNo.setVisibility(View.VISIBLE);
				rlCouponNo.setVisibility(View.GONE);
				couponNoAdapter.initData(couponInfos);
			}

		} else {
			// An empty result hides the list and shows the empty layout of the current tab only.
			if (selectItem == 1) {
				lvCouponYes.setVisibility(View.GONE);
				rlCouponYes.setVisibility(View.VISIBLE);
			} else if (selectItem == 2) {
				lvCouponNo.setVisibility(View.GONE);
				rlCouponNo.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的位置
		mLastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部并停止时加载下一页
		if (mLastItem == couponInfos.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			if (pageNumber < totalPages) {
				pageNumber++;
				getCouponData(pageNumber);
			} else {
				LogUtil.showToast(mContext, R.string.no_more_data, Constant.TOAST_DURATION);
			}

		}

	}

	/**
	 * The adapter sends what 1 with a CouponInfo as obj; its code and type id are saved and
	 * SweepActivity starts with IS_FIRST true, expecting a result under IS_FIRST_CODE.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				couponCode = ((CouponInfo) msg.obj).getCouponCode();
				couponType = ((CouponInfo) msg.obj).getCouponTypeId();
				Intent intent = new Intent();
				intent.setClass(mContext, SweepActivity.class);
				intent.putExtra(ExtraNames.IS_FIRST, true);
				intent.putExtra(ExtraNames.COUPON_CODE, couponCode);
				intent.putExtra(ExtraNames.COUPON_TYPE, couponType);
				startActivityForResult(intent, ExtraNames.IS_FIRST_CODE);
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must equal IS_FIRST_CODE before the store code
		// is read from the returned extras.
		if (resultCode == ExtraNames.IS_FIRST_CODE && requestCode == ExtraNames.IS_FIRST_CODE) {
			stroeCode = data.getExtras().getString(ExtraNames.STORE_CODE);
			if (!TextUtils.isEmpty(stroeCode)) {
				CouponSweepDialog dialog = new CouponSweepDialog(MyCouponActivity.this, "", new CouponSweepDialog.OnCustomDialogListener() {
					@Override
					public void back() {
						// back() reopens SweepActivity with IS_FIRST false, the saved coupon code
						// and the store code, using plain startActivity, so no result comes back
						// to this activity.
						Intent intent = new Intent();
						intent.setClass(mContext, SweepActivity.class);
						intent.putExtra(ExtraNames.IS_FIRST, false);
						intent.putExtra(ExtraNames.COUPON_CODE, couponCode);
						intent.putExtra(ExtraNames.STORE_CODE, stroeCode);
						mContext.startActivity(intent);
					}
				});
				dialog.show();
			}
		}

	}
}
