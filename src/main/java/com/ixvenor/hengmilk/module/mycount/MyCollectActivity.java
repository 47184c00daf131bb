/*
 * Shows the user's collected items on two pages of a pager that cannot be swiped. The posts page
 * does no loading of its own, and the products grid is filled from the server a page at a time.
 * Tab labels, radio buttons and the pager's selection callback all switch pages and keep the tab
 * underline and colours in step. Moving to the products page empties productInfos and loads page 1
 * through getCollProduct, and later pages are appended when the grid stops on its last item. A
 * manage toggle flips the adapter's shared delete flag, and the adapter posts a Message to handler
 * to remove a product, after which page 1 is reloaded.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.CollectProductAdapter;
import com.ixvenor.hengmilk.common.adapter.MyPagerAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.MyTitleTextView;
import com.ixvenor.hengmilk.common.view.NoScrollViewPager;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its own widgets: grid scrolling, clicks on back, manage and both tab
 * labels, pager selection and radio button checks.
 */
public class MyCollectActivity extends BaseActivity implements AbsListView.OnScrollListener,View.OnClickListener,ViewPager.OnPageChangeListener,CompoundButton.OnCheckedChangeListener{

	private RadioButton mTieziRadioButton,mProductionRadioButton;
	private MyTitleTextView mTiezi_tv,mProduction_tv;
	private NoScrollViewPager mViewPager;
	private MyPagerAdapter myPagerAdapter;
	private List<View> mFragmentList;
	private View tiezi,product;
	/**
	 * True while manage mode is on; kept in step with CollectProductAdapter.isDelet and with the
	 * manage label's text.
	 */
	private boolean mIsDelete;
	private RelativeLayout rlNoProduct;
	private RelativeLayout rlNoTiezi;
	private ListView lvTiezi;
	private GridView lvProduct;
	private Context context;
	/**
	 * Backs the grid. When page 1 arrives it is replaced by a new list, so an adapter built on the
	 * old list no longer sees its changes.
	 */
	private List<ProductInfo> productInfos;
	private CollectProductAdapter productAdapter;
	private RelativeLayout layout_back;
	private TextView tvManager;
	/**
	 * One past the index of the last visible grid item, set in onScroll and read when scrolling
	 * stops.
	 */
	private int mLastItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		this.context = this;
		productInfos = new ArrayList<ProductInfo>();
		mIsDelete=false;
		initView();
		initData();
	}
	private void initView()
	{
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		mTieziRadioButton = (RadioButton) findViewById(R.id.rb_tiezi);
		mProductionRadioButton = (RadioButton) findViewById(R.id.rb_production);
		mTieziRadioButton.setOnCheckedChangeListener(this);
		mProductionRadioButton.setOnCheckedChangeListener(this);
		mTiezi_tv = (MyTitleTextView) findViewById(R.id.tiezi_tv);
		mProduction_tv = (MyTitleTextView) findViewById(R.id.production_tv);
		tvManager = (TextView) findViewById(R.id.tv_edit);
		mTiezi_tv.setOnClickListener(this);
		mProduction_tv.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		tvManager.setOnClickListener(this);
		// With swiping off, pages change only through setCurrentItem calls from the tab labels and
		// radio buttons.
		mViewPager.setNoScroll(true);
		mTiezi_tv.setIsHorizontaline(true);
		mTiezi_tv.setTextColor(getResources().getColor(R.color.tab_text));
	}
	private void initData(){
		mFragmentList = new ArrayList<View>();
		tiezi = getLayoutInflater().inflate(R.layout.fragment_collect_tiezi, null);
		product = getLayoutInflater().inflate(R.layout.fragment_collect_production, null);
		lvTiezi =(ListView)tiezi.findViewById(R.id.lv_mytiezi);
		lvProduct = (GridView)product.findViewById(R.id.gv_shoucan);
		rlNoProduct = (RelativeLayout)product.findViewById(R.id.shoucan_production_none_rl);
		rlNoTiezi = (RelativeLayout)tiezi.findViewById(R.id.shoucan_tiezi_none_rl);
		// The flag is static and so outlives any one screen; resetting it here keeps this screen
		// from opening in delete mode.
		CollectProductAdapter.isDelet=false;
		// The adapter gets handler so it can post delete requests back to this activity.
		productAdapter = new CollectProductAdapter(context, productInfos,handler);
		lvProduct.setAdapter(productAdapter);
		lvProduct.setOnScrollListener(this);
		mFragmentList.add(tiezi);
		mFragmentList.add(product);

		myPagerAdapter = new MyPagerAdapter(context,mFragmentList);
		mViewPager.setAdapter(myPagerAdapter);
		mViewPager.setCurrentItem(0);
		mTieziRadioButton.setChecked(true);
		lvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ProductInfo info = (ProductInfo) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent();
				intent.setClass(context, ProductDetailActivity.class);
				intent.putExtra(ExtraNames.PRODUCT_ID, info.getProductId());
				startActivity(intent);
				
				// Closing this screen means that going back from the detail screen does not return
				// here.
				finish();
			}
		});
	}

	/**
	 * Set to 1 while the posts page is selected and 2 for the products page.
	 */
	int selectItem=1;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		if(arg0==0){
			selectItem = 1;
			mTiezi_tv.setIsHorizontaline(true);
			mTiezi_tv.setTextColor(getResources().getColor(R.color.tab_text));
			mProduction_tv.setIsHorizontaline(false);
			mProduction_tv.setTextColor(getResources().getColor(R.color.color_black));


		} else {
			selectItem = 2;
			mProduction_tv.setIsHorizontaline(true);
			mProduction_tv.setTextColor(getResources().getColor(R.color.tab_text));
			mTiezi_tv.setIsHorizontaline(false);
			mTiezi_tv.setTextColor(getResources().getColor(R.color.color_black));

			// Each visit to the products page starts again from page 1 instead of keeping pages
			// loaded earlier.
			productInfos.clear();
			pageNumber=1;
			getCollProduct(pageNumber);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back://返回按钮
			finish();
			break;
		case R.id.tv_edit://管理
			// Entering manage mode only redraws the grid so its items show their delete state;
			// nothing is fetched.
			if(!mIsDelete){
				mIsDelete=true;
				tvManager.setText("完成");
				CollectProductAdapter.isDelet=true;
				productAdapter.notifyDataSetChanged();
			}else{
				tvManager.setText("管理");
				mIsDelete=false;
				CollectProductAdapter.isDelet=false;
				productAdapter.notifyDataSetChanged();
				// Leaving manage mode reloads the list from page 1.
				productInfos.clear();
				pageNumber=1;
				getCollProduct(pageNumber);
			}
			break;

		case R.id.tiezi_tv:

			selectItem = 1;
			mTiezi_tv.setIsHorizontaline(true);
			mTiezi_tv.setTextColor(getResources().getColor(R.color.tab_text));
			mProduction_tv.setIsHorizontaline(false);
			mProduction_tv.setTextColor(getResources().getColor(R.color.color_black));

			mViewPager.setCurrentItem(0);

			break;
		case R.id.production_tv:

			selectItem = 2;
			mProduction_tv.setIsHorizontaline(true);
			mProduction_tv.setTextColor(getResources().getColor(R.color.tab_text));
			mTiezi_tv.setIsHorizontaline(false);
			mTiezi_tv.setTextColor(getResources().getColor(R.color.color_black));
			// If the pager was on page 0, this also fires onPageSelected, which starts its own
			// page 1 load; the request counter lets only the later reply through.
			mViewPager.setCurrentItem(1);
			productInfos.clear();
			pageNumber=1;
			getCollProduct(pageNumber);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
		if(ischeck){
			switch (buttonView.getId()) {
			case R.id.rb_tiezi:
				selectItem = 1;
				mViewPager.setCurrentItem(0);

				break;
			case R.id.rb_production:
				selectItem = 2;
				// The products load is started by onPageSelected, which this page change fires.
				mViewPager.setCurrentItem(1);

				break;
			default:
				break;
			}
		}
	}
	/**
	 * Last page the server returned. It is set only on a successful reply, so a failed load leaves
	 * it unchanged.
	 */
	private int pageNumber=1;
	private int pageSize=10;
	/**
	 * Page count from the latest reply's "pages" field. It is 0 until a reply arrives, so
	 * scrolling before then only shows the no-more-data toast.
	 */
	private int totalPages=0;
	// Counts the loads asked for; a reply to any but the latest is dropped.
	private int requests=0;
	private void getCollProduct(final int pageNum){
		ProgressDialogUtil.showProgressDialog(context);
		// Callers empty productInfos for page 1; the grid showing it must hear of that.
		productAdapter.notifyDataSetChanged();
		final int request = ++requests;
		if(HttpUtil.haveInternet(context)){
			// The base constant must already end where query parameters begin; for page 2 this
			// appends "pageNum=2&pageSize=10".
			String url = ComonUrlConstant.COLLECT_PRODUCT_LIST+"pageNum="+pageNum+"&pageSize="+pageSize;
			MainApplication.client.get(url, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					if (request != requests) return;
					try {
						String success = jsonObj.getString("result");
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){
							JSONObject actObj = jsonObj.getJSONObject("objValue");
							JSONArray productArr = actObj.getJSONArray("list");
							// With 25 items at 10 per page, the server would report 3 here, so
							// loading stops after page 3.
							totalPages = actObj.getInt("pages");
							pageNumber=pageNum;
							if(pageNumber==1){
								// Page 1 replaces the list outright, and showProductData then
								// rebuilds the adapter on the new list.
								productInfos = JsonAnaUtils.jsonToList(ProductInfo.class, productArr);
							}else{
								productInfos.addAll(JsonAnaUtils.jsonToList(ProductInfo.class, productArr));
							}
							showProductData();
						} else {
							// When result is not true, the server's message is read from "value"
							// and shown.
							ProgressDialogUtil.dismissProgressDialog();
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
				public void onFailure(Throwable throwable, String errMsg) {
					// Network failures close the dialog and show a generic toast, whichever
					// request they belong to.
					super.onFailure(throwable, errMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}

			});
		} else{
			// Without a connection the dialog is closed and nothing else happens.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	private void showProductData(){
		ProgressDialogUtil.dismissProgressDialog();
		if(productInfos != null && productInfos.size() > 0){
			lvProduct.setVisibility(View.VISIBLE);
			rlNoProduct.setVisibility(View.GONE);
			tvManager.setVisibility(View.VISIBLE);
			// A new adapter is needed on page 1 because productInfos has just been swapped for a
			// new list; later pages add to that same list, so a redraw is enough.
			if(pageNumber==1){
				productAdapter = new CollectProductAdapter(context, productInfos,handler);
				lvProduct.setAdapter(productAdapter);
			} else {
				productAdapter.notifyDataSetChanged();
			}
		} else {
			// With no products there is nothing to manage, so the manage label is hidden along
			// with the grid.
			tvManager.setVisibility(View.GONE);
			lvProduct.setVisibility(View.GONE);
			rlNoProduct.setVisibility(View.VISIBLE);
		}
	}
	// Receives delete requests (what == 1) from the product adapter
	Handler handler = new Handler(){
		// The adapter must pass the ProductInfo to remove in msg.obj; messages with any other what
		// are ignored.
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				ProductInfo info = (ProductInfo)msg.obj;
				if(HttpUtil.haveInternet(context)){
					delete(info);
				}else{
					LogUtil.showTost("无网络");
				}
			}
		};
	};
	private void delete(ProductInfo info){
		// The connection is checked again here, and without one the call does nothing.
		if(HttpUtil.haveInternet(context)){
			ProgressDialogUtil.showProgressDialog(context);
			// Sends the product id with enable=false to the collect endpoint to drop it from the
			// collection.
			String url  = ComonUrlConstant.COLLECT_PRODUCT+"productId="+info.getProductId()+"&enable=false";
			MainApplication.client.get(url, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						String success = jsonObj.getString("result");
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){
							LogUtil.showTost("取消收藏成功");
							// After a removal the whole list is fetched again from page 1 instead
							// of removing one entry locally.
							productInfos.clear();
							pageNumber=1;
							getCollProduct(pageNumber);
						} else {
							ProgressDialogUtil.dismissProgressDialog();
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
				public void onFailure(Throwable throwable, String errMsg) {
					super.onFailure(throwable, errMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}

			});

		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With the first visible item at 6 and 4 items on screen this gives 10.
		mLastItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 items loaded and the grid at rest showing item 9 last, mLastItem is 10, so page
		// 2 is requested if totalPages is above 1.
		if (mLastItem == productInfos.size() && scrollState == SCROLL_STATE_IDLE) {  
			if(pageNumber<totalPages){
				getCollProduct(pageNumber+1);
			}else{
				// Reached when the last loaded page is also the last page the server reported.
				LogUtil.showToast(context, R.string.no_more_data, Constant.TOAST_DURATION);
			}
		}
	}
}
